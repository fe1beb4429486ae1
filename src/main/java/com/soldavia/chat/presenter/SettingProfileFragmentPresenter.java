/*
 * Drives the profile settings screen. bindView copies the profile from getUser into the fragment's
 * widgets, and onClick, the date picker and the chooser dialogs collect the user's edits.
 * saveSettings writes every widget back through the setters of the profile returned by getUser and
 * saves it with ProfileDataSource. An avatar change runs on a worker thread: it shrinks the picked
 * image, gets an upload slot from the chat server and uploads a JPEG; it then sends an avatar
 * presence, writes the profile and posts notification 131078, which this presenter listens for so
 * it can flush its image caches. Employer, attendance and membership picks come back through
 * common-preferences keys that workingAt, attendingTo, memberOf and saveSettings use up.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.constants.ApplicationConstants;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.ServerUploadTask;
import com.soldavia.chat.model.smack.extensions.AvatarExtension;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.dialogs.ChangePasswordDialog;
import com.soldavia.chat.ui.fragments.SelectYourSupFriendFragment;
import com.soldavia.chat.ui.fragments.SettingProfileFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.BitmapUtils;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.background.NetworkTaskExecutor;
import com.synolin.utilities.android.notify.InterestFilter;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;
import com.synolin.utilities.android.uri.UriPathResolver;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * Presenter of the profile settings screen: fills the view from the cached profile,
 * handles the user's edits and saves them back.
 */

public final class SettingProfileFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends
        ActionBarHolder<A>>,
        F extends SettingProfileFragment<A>>
        extends FineNavigationFragmentPresenter<A, F>
        implements DatePickerDialog.OnDateSetListener, View.OnClickListener, NotificationListener, DialogListener {

    @SuppressWarnings({"unused", "hiding"})
    private static final String TAG = SettingProfileFragmentPresenter.class.getSimpleName();
    /**
     * Request code used by selectImage. onActivityResult treats only this code with RESULT_OK as
     * an avatar pick and passes every other result to callbackManager.
     */
    public static final int REQUEST_ID_IMAGE_GET = 1;
    /**
     * The same pattern writes the birthday in onDateSet and parses it back in onClick, so the
     * button text goes both ways; 5 March 1990 is shown as 05/03/1990.
     */
    private static final SimpleDateFormat BIRTHDAY_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * One loader serves the avatar, the mood images and the supFriend logos.
     * handleNotificationMessage evicts avatar entries from its memory and disk caches.
     */
    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);

    /**
     * Items for the country spinner. The constructor puts a "Country" placeholder at index 0, and
     * saveSettings stores that placeholder as-is when it is selected.
     */
    List<String> countries = CommonUtils.getCountries();
    /**
     * Created on the first Twitter, LinkedIn or Google+ login and reused after that. This
     * presenter is its DialogListener.
     */
    private SocialAuthAdapter adapterSocial;
    /**
     * Lower-case provider name set by onFinish. onComplete reads it to skip Facebook and to take
     * the one-letter network key.
     */
    private String adapterName;
    /**
     * Set by showPasswordDialog and cleared again by destroyChangePasswordDialog.
     */
    private ChangePasswordDialog changePasswordDialog;
    /**
     * Injected through setCallbackManager. While it is null, activity results other than a
     * successful avatar pick are dropped.
     */
    private CallbackManager callbackManager;

    public SettingProfileFragmentPresenter(F view) {
        super(view);
        // With the placeholder at index 0, each real country sits one position later in the
        // spinner than in the list CommonUtils returned.
        countries.add(0, "Country");
    }

    /**
     * Asks the data source on every call instead of keeping a field. saveSettings and uploadAvatar
     * call setters on the object it returns and then write that object.
     */
    public Profile getUser(){
        return ProfileDataSource.getInstance().getCachedProfile();
    }

    /**
     * Dismisses the dialog only if it is showing, then drops the reference. Does nothing when no
     * dialog exists.
     */
    final void destroyChangePasswordDialog() {
        if (changePasswordDialog != null) {
            if (changePasswordDialog.isShowing())
                changePasswordDialog.dismissAnyway();

            changePasswordDialog = null;

        }
    }

    /**
     * Builds a new dialog on each call. Of the three passwords, only the new one is used by the
     * confirm handler.
     */
    private void showPasswordDialog() {
        changePasswordDialog = new ChangePasswordDialog(getContext()) {
            @Override
            protected void onConfirmed(String currentPassword, final String newPassword, String retypedPassword) {
                // The progress dialog stays up until onResult runs, on both success and failure.
                showProgressDialog();
                // The account change is submitted as a chat-server task. performImpl receives the
                // live connection, and onResult receives either a null exception or the one that
                // was thrown.
                XMPPChatServer.getInstance().submit(new XMPPChatServer.ExternalTask<Void>(newPassword) {
                    @Override
                    public Void performImpl(XMPPConnection connection) throws XMPPException {
                        // Smack's AccountManager changes the password of the account logged in on
                        // this connection.
                        AccountManager accountManager = new AccountManager(connection);
                        accountManager.changePassword(newPassword);
                        return null;
                    }

                    @Override
                    public void onResult(Void result, Exception e) {
                        hideProgressDialog();
                        if (e == null) {

                            // On success the stored password is replaced in secure preferences.
                            // commit writes synchronously before the toast is shown.
                            SoldaviaApplication.getSecurePreferences().edit().putString("currentUser::Password", newPassword).commit();

                            // The toast text is one resource string formatted with a second
                            // resource string as its argument.
                            showToast(String.format(getContext().getResources().getString(2131100262), getContext().getResources().getString(2131099837)), Toast.LENGTH_SHORT);
                        } else {
                            // On failure the raw exception text is shown and the stored password
                            // is left unchanged.
                            showToast(e.toString(), Toast.LENGTH_SHORT);
                        }
                    }
                });
            }

            @Override
            protected void onCancelled() {
                // Cancelling tears down the dialog through the same helper, so the field ends up
                // null.
                destroyChangePasswordDialog();
            }
        };
        changePasswordDialog.show();
    }

    /**
     * Upper bound in pixels for both sides of the decoded avatar in uploadAvatar.
     */
    static int getBitmapSizeRequired() {
        return 500;
    }


    /**
     * Maps the stored avatar URI with getImageUriFor and loads it through the caching loader; with
     * no URI a fixed drawable is shown. handleNotificationMessage evicts that same mapped key
     * before calling this, which makes the loader fetch the image again.
     */
    public void downloadAvatar() {
        if (!TextUtils.isEmpty(getUser().getAvatarUri())) {
            cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", getUser().getAvatarUri()), getView().avatarView);
        } else {
            getView().avatarView.setImageResource(2130837823);
        }
    }

    private void uploadAvatar(final Uri uri) {
        // A null URI, or a URI the resolver cannot turn into a file path, ends the method with no
        // message.
        if (uri != null) {

            final Profile user = getUser();
            final String path = UriPathResolver.getPath(SoldaviaApplication.getInstance(), uri);
            if (path != null) {

                final File file = new File(path);

                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The extension is taken from the file URI. A MIME type is found only for
                // extensions MimeTypeMap knows.
                final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                final String mimeType = mime.getMimeTypeFromExtension(extension.toLowerCase());

                // Only a known non-image type is rejected. report.pdf maps to application/pdf and
                // stops here; a file whose extension is not recognized gives null and is still
                // uploaded.
                if (mimeType != null && !mimeType.startsWith("image")) {

                    showToast("Unsupported file format, please select other picture", Toast.LENGTH_SHORT);
                    return;

                }

                // Decoding, compressing and the upload request run on this worker thread. Widget
                // changes are posted to the progress bar's handler or made in the task callbacks.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Gives this worker thread its own Looper, as Looper.prepare does for any
                        // thread without one.
                        Looper.prepare();
                        if (getView() != null) {
                            // getHandler returns the handler of the window the bar is attached to,
                            // so the visibility change runs on the UI thread.
                            getView().progressBar.getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null) {
                                        getView().progressBar.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                        String oldPath = null;
                        // When the stored avatar URI starts with this prefix, oldPath becomes its
                        // last segment including the slash; a URI ending in /abc gives /abc. A
                        // non-empty oldPath selects the re-prepare request below; otherwise a
                        // fresh avatar slot is requested.
                        if (!TextUtils.isEmpty(user.getAvatarUri()) && user.getAvatarUri().startsWith("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s")) {
                            oldPath = user.getAvatarUri().substring(user.getAvatarUri().lastIndexOf("/"));
                        }

                        // The image is decoded to at most 500 by 500 pixels, with the mode
                        // BitmapUtils applies for that decode type.
                        int maxDimen = getBitmapSizeRequired();
                        try {
                            // read the uri
                            Bitmap thumb = BitmapUtils.decodeUri(getContext(), uri, maxDimen, maxDimen, BitmapUtils.DecodeType.BOTH_SHOULD_BE_EQUAL_IF_LARGER_OR_LESS);
                            // Re-encodes the thumbnail as JPEG at quality 70. The upload task
                            // below sends this stream, not the original file.
                            final InputStream cacheStream = CommonUtils.getInputStreamFromBitmap(thumb, Bitmap.CompressFormat.JPEG, 70);

                            String charset = "";

                            // URLEncoder turns image/jpeg into image%2Fjpeg, the form placed in
                            // the mimetype query parameter.
                            try {
                                // The picture is sent re-encoded as JPEG.
                                charset = URLEncoder.encode("image/jpeg", "utf-8");
                            } catch (UnsupportedEncodingException e) {
                            }

                            // Copied into a final local so the anonymous callback can read it. It
                            // stays empty only if encoding throws, and UTF-8 is a charset every
                            // Java runtime supports.
                            final String finalMimeType = charset;
                            // First of two steps: the chat server answers with an UploadFileIQ
                            // that carries a file name and a token. The HTTP upload starts only
                            // after that answer arrives.
                            XMPPChatServer.queryForUploadFile(TextUtils.isEmpty(oldPath) ? "avatar.prepare" : "public-file.re-prepare", oldPath, ApplicationConstants.secondServerAddress(), new Callback<UploadFileIQ, Exception>() {
                                @Override
                                public void onComplete(final UploadFileIQ packet) {
                                    // Second step: the upload URL is built from the reply's file
                                    // and token, the URI-encoded local file name and the encoded
                                    // MIME type. The picked URI is passed as the source, but
                                    // resolveLocalUri is overridden to return the compressed JPEG
                                    // stream.
                                    NetworkTaskExecutor.runTask(new ServerUploadTask(String.format("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s?token=%s&filename=%s&mimetype=%s", packet.getFile(), packet.getToken(), Uri.encode(file.getName()), finalMimeType), uri.toString()) {
                                        @Override
                                        protected InputStream resolveLocalUri() {
                                            return cacheStream;
                                        }

                                        @Override
                                        public void onStart() {
                                            // onStart may run after the fragment is gone, so the
                                            // view is checked first.
                                            if (getView() != null)
                                                getView().progressBar.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onFinish(Boolean result) {

                                            // A null result is handled apart from false: no error
                                            // toast is shown, and the bar is hidden before the
                                            // current avatar is reloaded.
                                            if (result == null) {
                                                // no result: show the current avatar again
                                                if (getView() != null)
                                                    getView().progressBar.setVisibility(View.GONE);
                                                downloadAvatar();
                                            } else {
                                                if (result) {

                                                    // The new avatar URI is the server prefix followed
                                                    // by the file name from the prepare reply.
                                                    user.setAvatarUri(String.format("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s", packet.getFile()));

                                                    // An avatar_changed presence carrying the new URI in
                                                    // an AvatarExtension is sent before the profile is
                                                    // written locally.
                                                    Presence avatarChanged = new Presence(Presence.Type.avatar_changed);
                                                    avatarChanged.setFrom(user.getFullJid());
                                                    avatarChanged.addExtension(new AvatarExtension(user.getAvatarUri()));
                                                    XMPPChatServer.sendPacket(avatarChanged);

                                                    // After the write succeeds, posting 131078 reaches
                                                    // handleNotificationMessage, which hides the
                                                    // progress bar and reloads the avatar. That is the
                                                    // only place the success path hides the bar.
                                                    ProfileDataSource.getInstance().writeItems(Collections.singletonList(user), new Callback<Collection<Profile>, Exception>() {
                                                        @Override
                                                        public void onComplete(Collection<Profile> profiles) {
                                                            NotificationCenter.postNotification(131078);

                                                        }

                                                        @Override
                                                        public void onError(Exception e) {
                                                            // Every failure in the upload chain shows the same
                                                            // message resource and hides the bar.
                                                            showToast(2131099817, Toast.LENGTH_SHORT);
                                                            if (getView() != null)
                                                                getView().progressBar.setVisibility(View.GONE);
                                                        }
                                                    });

                                                } else {
                                                    // A false result from the upload task keeps the old
                                                    // avatar URI in the profile.
                                                    showToast(2131099817, Toast.LENGTH_SHORT);
                                                    if (getView() != null)
                                                        getView().progressBar.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Exception e) {
                                    // Reached when the prepare request fails, so no HTTP upload
                                    // was started.
                                    showToast(2131099817, Toast.LENGTH_SHORT);
                                    if (getView() != null)
                                        getView().progressBar.setVisibility(View.GONE);
                                }
                            });

                        } catch (IOException e) {

                            // An IOException from decoding or compressing ends the attempt before
                            // any server call.
                            showToast(2131099817, Toast.LENGTH_SHORT);
                            // The hide is posted to the UI thread because this catch runs on the
                            // worker thread.
                            if (getView() != null)
                                getView().progressBar.getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getView() != null)
                                            getView().progressBar.setVisibility(View.GONE);
                                    }
                                });
                        }
                    }
                }).start();

            }
        }
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Opens a content picker limited to image types. The chosen URI comes back through
     * onActivityResult with REQUEST_ID_IMAGE_GET.
     */
    public void selectImage() {
        Intent pickImage = new Intent(Intent.ACTION_GET_CONTENT);
        pickImage.setType("image/*");

        getView().startActivityForResult(pickImage, REQUEST_ID_IMAGE_GET);
    }

    /**
     * A cancelled image pick has this request code but not RESULT_OK, so it also goes to the else
     * branch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ID_IMAGE_GET && resultCode == Activity.RESULT_OK) {
            uploadAvatar(data.getData());
        } else {
            // Facebook login results started from onClick arrive here.
            if(callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Registered in bindView for 131078 only. Builds the same cache key downloadAvatar uses and
     * evicts it from memory and disk so the next display fetches the new file.
     */
    @Override
    public void handleNotificationMessage(int notificationId, int senderId, int priority, Object jsonData) {

        String uriFor = AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", getUser().getAvatarUri());
        MemoryCacheUtils.removeFromCache(uriFor, cacheAvatars.getMemoryCache());

        File discCacheFile = cacheAvatars.getDiscCache().get(uriFor);
        // If the disk file cannot be deleted now, it is scheduled for deletion when the JVM exits.
        if(discCacheFile.exists()){
            boolean delete = discCacheFile.delete();
            if(!delete){
                discCacheFile.deleteOnExit();
            }
        }

        // Hides the bar that uploadAvatar left visible on its success path.
        getView().progressBar.setVisibility(View.GONE);
        downloadAvatar();
    }

    @Override
    public void bindView() {
        // Paired with unregisterListener in unbindView. 131078 is the id uploadAvatar posts after
        // saving a new avatar.
        NotificationCenter.registerListener(this, new InterestFilter(Integer.valueOf(131078)));

        // set user details
        final F view = getView();
        Profile user = getUser();
        // set first last name on header
        setUpdateFirstLastNameHeadNeadAvatar(view, user);

        // The online indicator shows the connection state only at the moment of binding.
        if (XMPPChatServer.isConnectionUsable()) {
            view.ivIsOnline.setImageResource(2130837605);
        } else
            view.ivIsOnline.setImageResource(2130837608);

        view.etName.setText(user.getGivenName());
        view.etLastName.setText(user.getFamilyName());
        view.etNickName.setText(user.getNickname());
        view.etInterests.setText(user.getInterests());

        view.etEmail.setText(user.getEmail());
        // Each call sets this presenter as the icon's click listener. For a non-empty link it also
        // copies the link into the view field that saveSettings later reads.
        activateSocialLinks(view.imLoginFacebook, user.getFacebook());
        activateSocialLinks(view.imLoginTwitter, user.getTwitter());
        activateSocialLinks(view.imLoginLinkedIn, user.getLinkedIn());
        activateSocialLinks(view.imLoginGooglePlus, user.getGooglePlus());

        view.etPhone.setText(user.getPhone());

        view.etState.setText(user.getState());
        view.etCity.setText(user.getCity());
        view.etZip.setText(user.getZipCode());

        // Birthday
        view.bBirthday.setText(user.getBirthday());

        // Runs after activateSocialLinks, so for an account registered through a network the link
        // rebuilt from the account name replaces the stored one.
        showRegisteredUserSocialLinks(view, user);

        if (user.getJobTitle() != null)
            view.etJobTitle.setText(user.getJobTitle());

        // The raw mood string is kept in the view; saveSettings starts from it.
        if (user.getDefaultMoodStatus() != null)
            view.etDefaultMoodStatus = user.getDefaultMoodStatus();

        // Default Mood
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getContext(), 2130903229,
                getContext().getResources().getStringArray(2131492877));
        // The spinner items come from a string array resource. Item 0 means no mood, and items 1
        // to 3 pair with employer, attendance and membership in the listener below.
        view.spDefMood.setAdapter(spinner_adapter);

        if (view.etDefaultMoodStatus == null || view.etDefaultMoodStatus.isEmpty()) {
            getView().llDefMood.setVisibility(View.GONE);
        } else {

            // Turning the group id into a spinner position swaps 2 and 3: group 2 selects item 3,
            // group 3 selects item 2, and any other group selects its own index. saveSettings
            // applies the inverse.
            Mood mood = Profile.parseGlobalMood(view.etDefaultMoodStatus);
            if (mood != null) {
                int position = (int) mood.getGroupId();

                if (position == 2) {
                    view.spDefMood.setSelection(position + 1);
                } else if (position == 3) {
                    view.spDefMood.setSelection(position - 1);
                } else {
                    view.spDefMood.setSelection(position);
                }

                getView().llDefMood.setVisibility(View.VISIBLE);
                // The preview image and text come from the parsed mood, not from the profile
                // fields.
                this.cacheAvatars.displayImage(mood.getMoodImage(), view.imDefMood_spf);
                view.defMoodText = mood.getMoodText();
            }
        }


        // Choosing an item fills the mood preview from the matching profile field, which holds a
        // name and a logo URL joined by -spliter-. Item 0 hides the preview and clears both
        // values, so saveSettings writes an empty mood.
        view.spDefMood.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View mView, int position, long id) {

                switch (position) {

                    case 0:
                        view.llDefMood.setVisibility(View.GONE);
                        view.defMoodLogoUrl = null;
                        view.defMoodText = null;
                        break;
                    case 1:

                        // For an employer value Acme-spliter-logoRef, the preview shows Acme and
                        // loads logoRef as the image. Without the separator, a toast asks the user
                        // to pick an employer first and the earlier preview stays.
                        if (getUser().getEmployer() != null && !getUser().getEmployer().isEmpty() && getUser().getEmployer().contains("-spliter-")) {

                            String[] mArray = getUser().getEmployer().split("-spliter-");

                            if (mArray[0] != null && !mArray[0].isEmpty() && mArray[1] != null && !mArray[1].isEmpty()) {

                                getView().llDefMood.setVisibility(View.VISIBLE);

                                getView().etDefMood_spf.setText(mArray[0]);

                                SettingProfileFragmentPresenter.this.cacheAvatars.displayImage(mArray[1], getView().imDefMood_spf);

                                // These two view fields are what saveSettings checks before it
                                // builds a mood.
                                view.defMoodText = mArray[0];
                                view.defMoodLogoUrl = mArray[1];
                            }
                        } else {
                            showToast("Select your employee first", Toast.LENGTH_SHORT);
                        }
                        break;
                    case 2:

                        // Same handling as the employer case, reading the attendance field.
                        if (getUser().getAttendance() != null && !getUser().getAttendance().isEmpty() && getUser().getAttendance().contains("-spliter-")) {

                            String[] mArray = getUser().getAttendance().split("-spliter-");

                            if (mArray[0] != null && !mArray[0].isEmpty() && mArray[1] != null && !mArray[1].isEmpty()) {

                                getView().llDefMood.setVisibility(View.VISIBLE);

                                getView().etDefMood_spf.setText(mArray[0]);

                                SettingProfileFragmentPresenter.this.cacheAvatars.displayImage(mArray[1], getView().imDefMood_spf);

                                view.defMoodText = mArray[0];
                                view.defMoodLogoUrl = mArray[1];
                            }
                        } else {
                            showToast("Select your attendance first", Toast.LENGTH_SHORT);
                        }

                        break;
                    case 3:

                        // Same handling again, reading the membership field.
                        if (getUser().getMembership() != null && !getUser().getMembership().isEmpty() && getUser().getMembership().contains("-spliter-")) {

                            String[] mArray = getUser().getMembership().split("-spliter-");

                            if (mArray[0] != null && !mArray[0].isEmpty() && mArray[1] != null && !mArray[1].isEmpty()) {

                                getView().llDefMood.setVisibility(View.VISIBLE);

                                getView().etDefMood_spf.setText(mArray[0]);

                                SettingProfileFragmentPresenter.this.cacheAvatars.displayImage(mArray[1], getView().imDefMood_spf);

                                view.defMoodText = mArray[0];
                                view.defMoodLogoUrl = mArray[1];
                            }
                        } else {
                            showToast("Select your membership first", Toast.LENGTH_SHORT);
                        }

                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // This overrides the visibility set above and depends only on whether a mood string is
        // stored.
        if (TextUtils.isEmpty(user.getDefaultMoodStatus())) {
            view.llDefMood.setVisibility(View.GONE);
        } else {
            view.llDefMood.setVisibility(View.VISIBLE);
        }
        // The share buttons are filled only after the social links have been applied.
        fillSharedOptions(view, user);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                2130903228, countries);
        view.spCountry.setAdapter(adapter);

        // Selects the stored country's index in the list that starts with the placeholder.
        if (!TextUtils.isEmpty(user.getCountry()))
            view.spCountry.setSelection(countries.indexOf(user.getCountry()));

    }

    /**
     * Joins the two names with a space: Ann and Lee give Ann Lee, Ann alone gives "Ann " with a
     * trailing space, and Lee alone gives Lee. If both are empty the header is hidden.
     */
    final void setUpdateFirstLastNameHeadNeadAvatar(SettingProfileFragment view, Profile user) {
        String firstLastName = "";
        if (TextUtils.isEmpty(user.getGivenName()) && TextUtils.isEmpty(user.getFamilyName())) {
            view.firstAndLastName.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(user.getGivenName())) {
                firstLastName = user.getGivenName() + " ";
            }
            if (!TextUtils.isEmpty(user.getFamilyName())) {
                firstLastName += user.getFamilyName();
            }

            view.firstAndLastName.setVisibility(View.VISIBLE);
            view.firstAndLastName.setText(firstLastName);
        }
    }

    private void showRegisteredUserSocialLinks(SettingProfileFragment view, Profile user) {
        // Applies only when the short JID starts with f, t, l or g and does not contain the
        // profile's user name.
        String shortJid = user.getShortJid();

        // if not connecting through social network return
        if (TextUtils.isEmpty(shortJid)
                || shortJid.contains(user.getUserName())
                || !(shortJid.startsWith("f") || shortJid.startsWith("t")
                || shortJid.startsWith("l") || shortJid.startsWith("g")))
            return;

        // The first letter picks the network, and it is also the key craftSocLinkByID expects.
        String key = String.valueOf(shortJid.charAt(0));

        int keyId;
        switch (key) {
            case "f":
                keyId = 0;
                break;
            case "t":
                keyId = 1;
                break;
            case "l":
                keyId = 2;
                break;
            case "g":
                keyId = 3;
                break;

            default:
                keyId = -1;
                break;
        }

        switch (keyId) {

            case 0:
                if (!TextUtils.isEmpty(user.getFacebook())) {
                    // The link is rebuilt only if the profile already holds one for that network.
                    // The id is the username from XMPPHelper minus its first character, so a
                    // username of f12345 gives 12345.
                    view.etFacebook = craftSocLinkByID(XMPPHelper.getUsernameFromJid(shortJid).substring(1), key);
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(user.getTwitter())) {
                    view.etTwitter = craftSocLinkByID(XMPPHelper.getUsernameFromJid(shortJid).substring(1), key);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(user.getLinkedIn())) {
                    view.etLinkedIn = craftSocLinkByID(XMPPHelper.getUsernameFromJid(shortJid).substring(1), key);
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(user.getGooglePlus())) {
                    view.etGooglePlus = craftSocLinkByID(XMPPHelper.getUsernameFromJid(shortJid).substring(1), key);
                }
                break;

        }
    }


    private void fillSharedOptions(SettingProfileFragment view, Profile user) {
        // When an email exists but no share option is stored, the button shows a default resource
        // string. saveShareOption later reads that text back as the option.
        if (!TextUtils.isEmpty(user.getEmail()) && TextUtils.isEmpty(user.getEmailShareOption()))
            view.btnEmailShare.setText(view.getResources().getString(2131100027));
        else
            view.btnEmailShare.setText(user.getEmailShareOption());

        view.btnFacebookShare.setText(user.getFacebookShareOption());
        view.btnTwitterShare.setText(user.getTwitterShareOption());
        view.btnLinkedInShare.setText(user.getLinkedInShareOption());
        view.btnGooglePlusShare.setText(user.getGooglePlusShareOption());

        view.btnEmployerShare.setText(user.getEmployerShareOption());
        view.btnJobTitleShare.setText(user.getJobTitleShareOption());
        view.btnAttendanceShare.setText(user.getAttendanceShareOption());
        view.btnMembershipShare.setText(user.getMembershipShareOption());

        view.btnBirthdayFormat.setText(user.getBirthdayFormat());
        view.btnBirthdayReminder.setText(user.getBirthdayReminder());

        view.btnInterestsShare.setText(user.getInterestsShareOption());
        view.btnNewFriendsAcceptance.setText(user.getNewFriendsAcceptancePolicy());
    }

    @Override
    public void unbindView() {
        // Stops 131078 notifications from reaching a presenter whose view is unbound.
        NotificationCenter.unregisterListener(this);
    }

    /**
     * Reads every widget into the profile, writes it and reports the result with a toast, or
     * returns at once if the view is gone. The chooser dialogs and the supFriend methods also call
     * it, so each choice is saved immediately.
     */
    public void saveSettings() {

        final F view = getView();
        if (view == null)
            return;

        // set user details
        Profile user = getUser();

        String email = CommonUtils.getText(view.etEmail);
        // Social links come from view fields set by activateSocialLinks or
        // showRegisteredUserSocialLinks, not from editable text. A null link is stored as an empty
        // string.
        final String facebook = checkSocialLink(view.etFacebook);
        final String twitter = checkSocialLink(view.etTwitter);
        final String linkedIn = checkSocialLink(view.etLinkedIn);
        final String googlePlus = checkSocialLink(view.etGooglePlus);
        String givenName = CommonUtils.getText(view.etName);
        String familyName = CommonUtils.getText(view.etLastName);
        String nickname = CommonUtils.getText(view.etNickName);
        // The birthday is stored as the button's text in dd/MM/yyyy, or empty if none was set.
        String birthday = view.bBirthday.getText().toString();
        String phone = CommonUtils.getText(view.etPhone);

        String country = (String) view.spCountry.getSelectedItem();
        String city = CommonUtils.getText(view.etCity);
        String state = CommonUtils.getText(view.etState);
        String zipCode = CommonUtils.getText(view.etZip);

        String interests = CommonUtils.getText(view.etInterests);
        String employer = "";
        String employerTxt = CommonUtils.getText(view.etEmployer);
        // The stored employer is kept when the typed name equals its name part. Otherwise a
        // pending logo in preferences builds a new value: typed Acme with logo L and id 7 gives
        // Acme-spliter-L-spliter-7. With neither, the employer becomes empty.
        if (user.getEmployer() != null && user.getEmployer().contains("-spliter-")
                && user.getEmployer().split("-spliter-")[0].equals(employerTxt)) {

            employer = user.getEmployer();

        } else {
            if (SoldaviaApplication.getCommonPreferences().contains("currentUser::KEY_SUPFRIEND_LOGO_URL_WORKING_AT")) {
                employer = employerTxt + "-spliter-" + SoldaviaApplication.getCommonPreferences().getString("currentUser::KEY_SUPFRIEND_LOGO_URL_WORKING_AT", "");


                if (!SoldaviaApplication.getCommonPreferences().getString("currentUser::KEY_SUPFRIEND_ID_WORKING_AT", "").isEmpty()) {
                    employer += "-spliter-" + SoldaviaApplication.getCommonPreferences().getString("currentUser::KEY_SUPFRIEND_ID_WORKING_AT", "");
                    // The id key and then the logo key are removed once used. A later save with an
                    // unchanged name therefore keeps the stored value.
                    SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::KEY_SUPFRIEND_ID_WORKING_AT").apply();
                }
                SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::KEY_SUPFRIEND_LOGO_URL_WORKING_AT").apply();
            }

        }

        String jobTitle = CommonUtils.getText(view.etJobTitle);


        String attendance = "";
        String attendanceTxt = CommonUtils.getText(view.etAttendance);
        // Same rule as the employer, with the attendance field and keys.
        if (user.getAttendance() != null && user.getAttendance().contains("-spliter-")
                && user.getAttendance().split("-spliter-")[0].equals(attendanceTxt)) {
            attendance = user.getAttendance();
        } else {

            if (SoldaviaApplication.getCommonPreferences().contains("currentUser::SUPFRIEND_LOGO_URL_ATTENDING_TO")) {
                attendance = attendanceTxt + "-spliter-" + SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_LOGO_URL_ATTENDING_TO", "");


                if (!SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_ID_ATTENDING_TO", "").isEmpty()) {
                    attendance += "-spliter-" + SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_ID_ATTENDING_TO", "");
                    SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::SUPFRIEND_ID_ATTENDING_TO").apply();
                }
                SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::SUPFRIEND_LOGO_URL_ATTENDING_TO").apply();
            }
        }

        String membership = "";
        String membershipTxt = CommonUtils.getText(view.etMembership);
        // Same rule again, with the membership field and keys.
        if (user.getMembership() != null && user.getMembership().contains("-spliter-")
                && user.getMembership().split("-spliter-")[0].equals(membershipTxt)) {

            membership = user.getMembership();

        } else {

            if (SoldaviaApplication.getCommonPreferences().contains("currentUser::SUPFRIEND_LOGO_URL_MEMBER_OF")) {
                membership = membershipTxt + "-spliter-" + SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_LOGO_URL_MEMBER_OF", "");


                if (!SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_ID_MEMBER_OF", "").isEmpty()) {
                    membership += "-spliter-" + SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_ID_MEMBER_OF", "");
                    SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::SUPFRIEND_ID_MEMBER_OF").apply();
                }
                SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::SUPFRIEND_LOGO_URL_MEMBER_OF").apply();
            }
        }


        String defaultMood = "";
        // Starts from the mood string that bindView copied into the view.
        if (view.etDefaultMoodStatus != null) {
            defaultMood = view.etDefaultMoodStatus;
        }

        // A visible preview with both text and logo rebuilds the mood. A hidden or incomplete
        // preview clears it, even when a stored mood was loaded.
        if (view.llDefMood.getVisibility() == View.VISIBLE && view.defMoodText != null && view.defMoodLogoUrl != null) {

            int position = view.spDefMood.getSelectedItemPosition();
            if (position > 0) {

                // Maps the spinner position to a group id: 1 stays 1, 2 becomes 3 and 3 becomes 2,
                // the inverse of bindView. Position 0 keeps the starting value.
                switch (position) {
                    case 1:
                        position = 1;
                        break;

                    case 2:
                        position = 2 + 1;
                        break;

                    case 3:
                        position = 3 - 1;
                        break;

                    default:
                        position = -1;
                        break;
                }

                if (position > 0 && position < 4) {
                    // The mood id is the group, a colon and the logo URL, for example 3:logoRef.
                    // getGlobalMoodStringFrom turns it into the stored form that bindView parses
                    // with parseGlobalMood.
                    Mood mood = new Mood(position + ":" + view.defMoodLogoUrl, view.defMoodText);
                    mood.setGroupId(position);

                    defaultMood = Profile.getGlobalMoodStringFrom(mood);
                }
            }

        } else {
            defaultMood = "";
        }


        // Every field is overwritten, including those whose widgets were left empty.
        user.setEmail(email);
        user.setFacebook(facebook);
        user.setTwitter(twitter);
        user.setLinkedIn(linkedIn);
        user.setGooglePlus(googlePlus);
        user.setGivenName(givenName);
        user.setFamilyName(familyName);
        user.setNickname(nickname);
        user.setBirthday(birthday);
        user.setPhone(phone);
        user.setCountry(country);
        user.setState(state);
        user.setCity(city);
        user.setZipCode(zipCode);

        user.setInterests(interests);
        user.setEmployer(employer);
        user.setJobTitle(jobTitle);

        user.setAttendance(attendance);
        user.setMembership(membership);

        user.setDefaultMoodStatus(defaultMood);

        // Share options
        saveShareOption(view, user);

        // The progress dialog is hidden on both the success and the error path.
        showProgressDialog();

        ProfileDataSource.getInstance().writeItems(Collections.singletonList(user), new Callback<Collection<Profile>, Exception>() {
            @Override
            public void onComplete(Collection<Profile> profiles) {
                hideProgressDialog();
                showToast(2131100258, Toast.LENGTH_SHORT);

                // Only the first non-null profile that is returned is used; the loop breaks after
                // it.
                for (Profile p : profiles) {
                    if (p == null) continue;

                    // set new name and avatar
                    setUpdateFirstLastNameHeadNeadAvatar(view, p);

                    // If the given name, family name, a real country or the avatar is missing, the
                    // reminder flag is left on if it was on. Only when all are present is it
                    // switched off.
                    if (TextUtils.isEmpty(p.getGivenName()) || TextUtils.isEmpty(p.getFamilyName()) || TextUtils.isEmpty(p.getCountry()) || p.getCountry().equals("Country")||TextUtils.isEmpty(p.getAvatarUri())) {

                        if (SoldaviaApplication.getShowRemindFillUserData()) {
                            SoldaviaApplication.setShowRemindFillUserData(true);
                        }
                    } else {
                        SoldaviaApplication.setShowRemindFillUserData(false);
                    }
                    break;
                }


            }

            @Override
            public void onError(Exception e) {
                hideProgressDialog();
                showToast(2131099817, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View view) {
        Resources res = getContext().getResources();
        switch (view.getId()) {

            case R.id.avatar:
                selectImage();
                break;

            // Opens the date picker at the stored birthday, or at today when the text is empty or
            // does not parse as dd/MM/yyyy.
            case R.id.bBirthday:
                String birthday = getView().bBirthday.getText().toString();

                Calendar calendar = Calendar.getInstance();
                if (!TextUtils.isEmpty(birthday)) {
                    try {
                        calendar.setTime(BIRTHDAY_DATE_FORMAT.parse(birthday));
                    } catch (ParseException e) {
                    }
                }

                DatePickerDialog dialog = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();


                break;

            case R.id.btnEmailShare:

                // The whole email title is colored.
                String messageEmail = res.getString(2131100077);
                Spannable sbNameShareEmail = new SpannableString(messageEmail);
                sbNameShareEmail.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), 0,
                        sbNameShareEmail.length(), 0);

                showChooserDialog(sbNameShareEmail, getView().btnEmailShare, res.getTextArray(2131492871));
                break;
            case R.id.imLoginFacebook:

                // Auth with Facebook

                LoginManager.getInstance().logInWithReadPermissions(getContext(), Arrays.asList("public_profile"));
                break;
            case R.id.btnFacebookShare:

                // A network's share options open only after its link is set, which requires
                // logging in through its icon.
                if (getView().etFacebook == null || getView().etFacebook.isEmpty()) {
                    Toast.makeText(getContext(), "Click Facebook icon to login first.", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String messageFacebook = res.getString(2131100081);
                    Spannable sbNameShareFacebook = new SpannableString(messageFacebook);

                    // All four networks share one option array.
                    showChooserDialog(sbNameShareFacebook, getView().btnFacebookShare, res.getTextArray(2131492876));
                }
                break;

            case R.id.imLoginTwitter:

                // Twitter, LinkedIn and Google+ all use the socialauth flow. Its callbacks are
                // onComplete, onError, onCancel and onBack.
                signUpThroughSocialNetworks(Provider.TWITTER);

                break;

            case R.id.btnTwitterShare:

                if (getView().etTwitter == null || getView().etTwitter.isEmpty()) {
                    Toast.makeText(getContext(), "Click Twitter icon to login first.", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String messageTwitter = res.getString(2131100102);
                    Spannable sbNameShareTwitter = new SpannableString(messageTwitter);

                    showChooserDialog(sbNameShareTwitter, getView().btnTwitterShare, res.getTextArray(2131492876));
                }
                break;

            case R.id.imLoginLinkedIn:

                signUpThroughSocialNetworks(Provider.LINKEDIN);

                break;

            case R.id.btnLinkedInShare:

                if (getView().etLinkedIn == null || getView().etLinkedIn.isEmpty()) {
                    Toast.makeText(getContext(), "Click LinkedIn icon to login first.", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String messageLinkedIn = res.getString(2131100090);
                    Spannable sbNameShareLinledIn = new SpannableString(messageLinkedIn);

                    showChooserDialog(sbNameShareLinledIn, getView().btnLinkedInShare, res.getTextArray(2131492876));
                }
                break;

            case R.id.imLoginGooglePlus:

                signUpThroughSocialNetworks(Provider.GOOGLEPLUS);

                break;

            case R.id.btnGooglePlusShare:

                if (getView().etGooglePlus == null || getView().etGooglePlus.isEmpty()) {
                    Toast.makeText(getContext(), "Click Google+ icon to login first.", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    String messageGooglePlus = res.getString(2131100084);
                    Spannable sbNameShareGooglePlus = new SpannableString(messageGooglePlus);

                    showChooserDialog(sbNameShareGooglePlus, getView().btnGooglePlusShare, res.getTextArray(2131492876));
                }
                break;
            case R.id.llSelectSupfriendEmployer:

                // The picker fragment learns which field it serves from a boolean bundle flag. The
                // choice comes back through preferences that workingAt reads.
                A baseActivitys = getContext();
                final SelectYourSupFriendFragment fragmentWorkingAt = new SelectYourSupFriendFragment();
                Bundle bundleWorkingAt = new Bundle();
                bundleWorkingAt.putBoolean("BUNDLE_KEY_SUP_FRIEND_EMPLOYER", true);
                fragmentWorkingAt.setArguments(bundleWorkingAt);
                baseActivitys.switchFragment(fragmentWorkingAt, true);

                break;

            case R.id.btnEmployerShare:

                String messageEmployer = res.getString(2131100134);
                Spannable sbNameShareEmployer = new SpannableString(messageEmployer);

                // Colors the text from the first double quote to the last one, both included.
                sbNameShareEmployer.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), messageEmployer.indexOf("\""),
                        messageEmployer.lastIndexOf("\"") + 1, 0);

                showChooserDialog(sbNameShareEmployer, getView().btnEmployerShare, res.getTextArray(2131492872));
                break;

            case R.id.btnJobTitleShare:

                String messageJobTitle = res.getString(2131100087);
                Spannable sbNameJobTitleShare = new SpannableString(messageJobTitle);
                // Colors from the first j to the last e, both included.
                sbNameJobTitleShare.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), messageJobTitle.indexOf("j"),
                        messageJobTitle.lastIndexOf("e") + 1, 0);

                showChooserDialog(sbNameJobTitleShare, getView().btnJobTitleShare, res.getTextArray(2131492874));
                break;
            case R.id.llSelectSupfriendAttendance:

                // Same as the employer picker, with the attendance flag. attendingTo reads the
                // result.
                A baseActivity = getContext();
                SelectYourSupFriendFragment fragmentAttendance = new SelectYourSupFriendFragment();
                Bundle bundleAttendance = new Bundle();
                bundleAttendance.putBoolean("BUNDLE_KEY_SUP_FRIEND_ATTENDANCE", true);
                fragmentAttendance.setArguments(bundleAttendance);
                baseActivity.switchFragment(fragmentAttendance, true);

                break;
            case R.id.btnAttendanceShare:

                String messageAttendance = res.getString(2131100133);
                Spannable sbNameShareAttendance = new SpannableString(messageAttendance);
                sbNameShareAttendance.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), messageAttendance.indexOf("\""),
                        messageAttendance.lastIndexOf("\"") + 1, 0);

                showChooserDialog(sbNameShareAttendance, getView().btnAttendanceShare, res.getTextArray(2131492870));
                break;

            case R.id.llSelectSupfriendMemberOf:

                // Same as the employer picker, with the membership flag. memberOf reads the
                // result.
                A baseActivityMember = getContext();
                SelectYourSupFriendFragment fragmentMember = new SelectYourSupFriendFragment();
                Bundle bundleMember = new Bundle();
                bundleMember.putBoolean("BUNDLE_KEY_SUP_FRIEND_MEMBER_OF", true);
                fragmentMember.setArguments(bundleMember);
                baseActivityMember.switchFragment(fragmentMember, true);

                break;
            case R.id.btnMembershipShare:

                String messageMembership = res.getString(2131100135);
                Spannable sbNameShareMembership = new SpannableString(messageMembership);
                sbNameShareMembership.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), messageMembership.indexOf("\""),
                        messageMembership.lastIndexOf("\"") + 1, 0);

                showChooserDialog(sbNameShareMembership, getView().btnMembershipShare, res.getTextArray(2131492875));
                break;

            case R.id.btnBirthdayFormat:

                String messageBirthdayFormat = res.getString(2131100071);
                Spannable sbNameShareBirthdayFormat = new SpannableString(messageBirthdayFormat);
                // Colors from the first bi to the end of the last ay, which is why 2 is added.
                sbNameShareBirthdayFormat.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), messageBirthdayFormat.indexOf("bi"),
                        messageBirthdayFormat.lastIndexOf("ay") + 2, 0);

                showChooserDialog(sbNameShareBirthdayFormat, getView().btnBirthdayFormat, res.getTextArray(2131492867));
                break;

            case R.id.btnBirthdayReminder:

                String messageBirthdayReminder = res.getString(2131100179);
                Spannable sbNameShareBirthdayReminder = new SpannableString(messageBirthdayReminder);
                // Colors from the first bi to the end of the last er.
                sbNameShareBirthdayReminder.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), messageBirthdayReminder.indexOf("bi"),
                        messageBirthdayReminder.lastIndexOf("er") + 2, 0);

                showChooserDialog(sbNameShareBirthdayReminder, getView().btnBirthdayReminder, res.getTextArray(2131492868));
                break;

            case R.id.changePassword:
                showPasswordDialog();
                break;
            case R.id.btnInterestsShare:

                String messageSelectInterestsShare = res.getString(2131100085);
                Spannable sbNameShareInterests = new SpannableString(messageSelectInterestsShare);
                // Colors from the first in to the end of the last gs.
                sbNameShareInterests.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), messageSelectInterestsShare.indexOf("in"),
                        messageSelectInterestsShare.lastIndexOf("gs") + 2, 0);

                showChooserDialog(sbNameShareInterests, getView().btnInterestsShare, res.getTextArray(2131492873));
                break;

            case R.id.btnNewFriendsAcceptance:

                String messageNewFriends = res.getString(2131100136);
                Spannable sbNewFriends = new SpannableString(messageNewFriends);
                sbNewFriends.setSpan(new ForegroundColorSpan(res.getColor(2131558586)), messageNewFriends.indexOf("Ne"),
                        messageNewFriends.lastIndexOf("cy?") + 2, 0);

                showChooserDialog(sbNewFriends, getView().btnNewFriendsAcceptance, res.getTextArray(2131492869));
                break;

            case R.id.saveButton:
                // The save button runs the same save that each option choice triggers.
                saveSettings();
                break;
        }
    }

    @Override
    public void onQueryTextChange(CharSequence s) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month arrives zero-based from DatePicker and Calendar uses the same base, so no
        // adjustment is needed.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // The text is written in the same pattern onClick parses, so the next picker opens on this
        // date.
        getView().bBirthday.setText(BIRTHDAY_DATE_FORMAT.format(calendar.getTime()));

        // set values if user change birthday date
        getView().btnBirthdayFormat.setText(2131099981);
        // A changed birthday also resets the birthday format and reminder buttons to fixed
        // resource values, which the next save stores.
        getView().btnBirthdayReminder.setText(2131099749);
    }

    /**
     * Hides the keyboard and preselects the item whose text equals the button's current text; -1
     * leaves nothing checked. Picking an item writes it to the button and saves all settings at
     * once. Cancel leaves the button unchanged.
     */
    private void showChooserDialog(final Spannable sb, final Button buttonsParent, final CharSequence[] itemsSource) {
        InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(buttonsParent.getWindowToken(), 0);
        }

        Resources res = getContext().getResources();

        CharSequence text = buttonsParent.getText();
        int position = -1;
        for (int i = 0; i < itemsSource.length; i++) {
            // Items are compared as strings, so a button showing text not in the array opens with
            // nothing checked.
            if (itemsSource[i].toString().equals(text.toString())) {
                position = i;
                break;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(sb).setCancelable(true)
                .setSingleChoiceItems(itemsSource, position, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        buttonsParent.setText(itemsSource[which]);
                        saveSettings();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(res.getString(2131100046), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void saveShareOption(SettingProfileFragment view, Profile profile) {
        // Copies the thirteen option buttons into the profile through CommonUtils.getOptionText.
        // saveSettings calls this just before writing.
        String emailShareOption = CommonUtils.getOptionText(view.btnEmailShare);
        String facebookShareOption = CommonUtils.getOptionText(view.btnFacebookShare);
        String twitterShareOption = CommonUtils.getOptionText(view.btnTwitterShare);
        String linkedInShareOption = CommonUtils.getOptionText(view.btnLinkedInShare);
        String googlePlusShareOption = CommonUtils.getOptionText(view.btnGooglePlusShare);
        String employerShareOption = CommonUtils.getOptionText(view.btnEmployerShare);
        String jobTitleShareOption = CommonUtils.getOptionText(view.btnJobTitleShare);
        String attendanceShareOption = CommonUtils.getOptionText(view.btnAttendanceShare);
        String membershipShareOption = CommonUtils.getOptionText(view.btnMembershipShare);
        String birthdayFormatOption = CommonUtils.getOptionText(view.btnBirthdayFormat);
        String birthdayReminderOption = CommonUtils.getOptionText(view.btnBirthdayReminder);
        String interestsShareOption = CommonUtils.getOptionText(view.btnInterestsShare);
        String newFriendsAcceptancePolicy = CommonUtils.getOptionText(view.btnNewFriendsAcceptance);

        profile.setEmailShareOption(emailShareOption);
        profile.setFacebookShareOption(facebookShareOption);
        profile.setTwitterShareOption(twitterShareOption);
        profile.setLinkedInShareOption(linkedInShareOption);
        profile.setGooglePlusShareOption(googlePlusShareOption);
        profile.setEmployerShareOption(employerShareOption);
        profile.setJobTitleShareOption(jobTitleShareOption);
        profile.setAttendanceShareOption(attendanceShareOption);
        profile.setMembershipShareOption(membershipShareOption);
        profile.setBirthdayFormat(birthdayFormatOption);
        profile.setBirthdayReminder(birthdayReminderOption);
        profile.setInterestsShareOption(interestsShareOption);
        profile.setNewFriendsAcceptancePolicy(newFriendsAcceptancePolicy);
    }

    /*
    * Working At
    * */
    public void workingAt() {
        // use the supFriend stored in the preferences, if any
        if (SoldaviaApplication.getCommonPreferences().contains("currentUser::SUPFRIEND_NAME_WORKING_AT")) {

            // A pending pick is recognized by the name key. The name and the logo must both be
            // non-empty, or nothing changes.
            String supName = SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_NAME_WORKING_AT", "");
            String logoUrlSup = SoldaviaApplication.getCommonPreferences().getString("currentUser::KEY_SUPFRIEND_LOGO_URL_WORKING_AT", "");

            if (!supName.isEmpty() && !logoUrlSup.isEmpty()) {

                getView().etEmployer.setText(supName);
                // Shows the picked name and logo before saving.
                cacheAvatars.displayImage(logoUrlSup, getView().imSupFriendNameWorkingAt);

                // Only the name key is removed here. The logo and id keys stay for saveSettings,
                // which sees a new name and uses them to build the stored employer value.
                SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::SUPFRIEND_NAME_WORKING_AT").apply();
                // A new employer pick resets its share option to a fixed resource value.
                getView().btnEmployerShare.setText(2131100020);

                // Saves straight away so the pick is stored while its preference keys are still
                // present.
                saveSettings();
            }
        } else {

            // Check if there is supFriend name already choosen before
            if (getUser().getEmployer() != null && !getUser().getEmployer().isEmpty() && getUser().getEmployer().contains("-spliter-")) {

                // With no pending pick, the stored name and logo are shown again.
                String[] mArray = getUser().getEmployer().split("-spliter-");

                if (mArray[0] != null && !mArray[0].isEmpty() && mArray[1] != null && !mArray[1].isEmpty()) {
                    getView().etEmployer.setText(mArray[0]);
                    cacheAvatars.displayImage(mArray[1], getView().imSupFriendNameWorkingAt);
                }
            }
        }
    }
    /*
   * Attending to
   * */
    public void attendingTo() {
        // use the supFriend stored in the preferences, if any
        if (SoldaviaApplication.getCommonPreferences().contains("currentUser::SUPFRIEND_NAME_ATTENDING_TO")) {

            // Same flow as workingAt, using the attendance keys and widgets.
            String supName = SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_NAME_ATTENDING_TO", "");
            String logoUrlSup = SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_LOGO_URL_ATTENDING_TO", "");

            if (!supName.isEmpty() && !logoUrlSup.isEmpty()) {

                getView().etAttendance.setText(supName);
                cacheAvatars.displayImage(logoUrlSup, getView().imSupFriendNameAttendance);

                // The logo and id keys stay for saveSettings to use while it builds the attendance
                // value.
                SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::SUPFRIEND_NAME_ATTENDING_TO").apply();
                getView().btnAttendanceShare.setText(2131100021);

                saveSettings();
            }
        } else {

            // Check if there is supFriend name already choosen before
            if (getUser().getAttendance() != null && !getUser().getAttendance().isEmpty() && getUser().getAttendance().contains("-spliter-")) {

                // With no pending pick, the stored attendance name and logo are shown again.
                String[] mArray = getUser().getAttendance().split("-spliter-");

                if (mArray[0] != null && !mArray[0].isEmpty() && mArray[1] != null && !mArray[1].isEmpty()) {
                    getView().etAttendance.setText(mArray[0]);
                    cacheAvatars.displayImage(mArray[1], getView().imSupFriendNameAttendance);
                }
            }
        }
    }

    /*
   * Member of
   * */
    public void memberOf() {
        // use the supFriend stored in the preferences, if any
        if (SoldaviaApplication.getCommonPreferences().contains("currentUser::SUPFRIEND_NAME_MEMBER_OF")) {

            // Same flow as workingAt, using the membership keys and widgets.
            String supName = SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_NAME_MEMBER_OF", "");
            String logoUrlSup = SoldaviaApplication.getCommonPreferences().getString("currentUser::SUPFRIEND_LOGO_URL_MEMBER_OF", "");

            if (!supName.isEmpty() && !logoUrlSup.isEmpty()) {

                getView().etMembership.setText(supName);
                cacheAvatars.displayImage(logoUrlSup, getView().imSupFriendNameMemberOf);

                // The logo and id keys stay for saveSettings to use while it builds the membership
                // value.
                SoldaviaApplication.getCommonPreferences().edit().remove("currentUser::SUPFRIEND_NAME_MEMBER_OF").apply();
                getView().btnMembershipShare.setText(2131100021);

                saveSettings();
            }
        } else {

            // Check if there is supFriend name already choosen before
            if (getUser().getMembership() != null && !getUser().getMembership().isEmpty() && getUser().getMembership().contains("-spliter-")) {

                // With no pending pick, the stored membership name and logo are shown again.
                String[] mArray = getUser().getMembership().split("-spliter-");

                if (mArray[0] != null && !mArray[0].isEmpty() && mArray[1] != null && !mArray[1].isEmpty()) {
                    getView().etMembership.setText(mArray[0]);
                    cacheAvatars.displayImage(mArray[1], getView().imSupFriendNameMemberOf);
                }
            }
        }
    }


    //________________________________
    // Social networks

    private void activateSocialLinks(ImageView view, String socAddress) {
        // The icon and the link change only for a non-empty address.
        if (socAddress != null && !socAddress.isEmpty()) {
            switch (view.getId()) {

                case R.id.imLoginFacebook:
                    view.setImageResource(2130837731);
                    getView().etFacebook = socAddress;
                    break;

                case R.id.imLoginTwitter:
                    view.setImageResource(2130837935);
                    getView().etTwitter = socAddress;
                    break;

                case R.id.imLoginLinkedIn:
                    view.setImageResource(2130837876);
                    getView().etLinkedIn = socAddress;
                    break;

                case R.id.imLoginGooglePlus:
                    view.setImageResource(2130837740);
                    getView().etGooglePlus = socAddress;
                    break;
            }
        }
        // The click listener is set in every case, so an unlinked icon still starts a login.
        view.setOnClickListener(this);
    }

    private String checkSocialLink(String socialLink) {
        return socialLink == null ? "" : socialLink;
    }


    //=====================================
    // After getting social profile to build social link

    public void setSocialLinkAfterLogin(String mProfileId, String socUsernameOrId) {

        // The letter keys f, t, l and g are the same ones showRegisteredUserSocialLinks and
        // onComplete use. Any other key is ignored.
        switch (mProfileId) {
            case "f":
                activateSocialLinks(getView().imLoginFacebook, craftSocLinkByID(socUsernameOrId, mProfileId));
                break;
            case "t":
                activateSocialLinks(getView().imLoginTwitter, craftSocLinkByID(socUsernameOrId, mProfileId));
                break;
            case "l":
                activateSocialLinks(getView().imLoginLinkedIn, craftSocLinkByID(socUsernameOrId, mProfileId));
                break;
            case "g":
                activateSocialLinks(getView().imLoginGooglePlus, craftSocLinkByID(socUsernameOrId, mProfileId));
                break;
            default:
                break;
        }
    }


    /**
     * Builds the link as a per-network resource prefix followed by the id. An unknown key returns
     * an empty string.
     */
    private String craftSocLinkByID(String mUsernameOrId, String profileId) {
        String link = "";
        Resources res = getContext().getResources();

        switch (profileId) {
            case "f":
                link = res.getString(2131099824) + mUsernameOrId;
                break;
            case "t":
                link = res.getString(2131100277) + mUsernameOrId;
                break;
            case "l":
                link = res.getString(2131099961) + mUsernameOrId;
                break;
            case "g":
                link = res.getString(2131099825) + mUsernameOrId;
                break;

        }

        return link;
    }

    private void signUpThroughSocialNetworks(Provider provider) {

        // One adapter is kept for all later logins.
        if (adapterSocial == null)
            adapterSocial = new SocialAuthAdapter(this);

        // onFinish hides this progress dialog, and every listener callback calls onFinish.
        getContext().showProgressDialog();

        adapterSocial.authorize(getContext(), provider);

    }

    private void onFinish() {
        getContext().hideProgressDialog();

        if (adapterSocial.getCurrentProvider() != null) {
            // If no current provider is set, adapterName keeps its previous value. A provider
            // class named TwitterImpl gives twitter.
            adapterName = adapterSocial.getCurrentProvider().getClass().getSimpleName().replace("Impl", "").toLowerCase();
        }
    }

    @Override
    public void onComplete(Bundle values) {
        onFinish();

        // Facebook is skipped here. For other providers the first letter of the name, such as l
        // for linkedin, selects both the link and the sign-out.
        if (!"facebook".equals(adapterName)) {
            // The validated id from the user profile becomes the tail of the crafted link.
            String idOrUserName = adapterSocial.getUserProfile().getValidatedId();

            String cAdap = adapterName;
            setSocialLinkAfterLogin(cAdap.substring(0, 1), idOrUserName);
            singOutAfterGettinkSocLink(cAdap.substring(0, 1));
        }
    }

    @Override
    public void onError(SocialAuthError socialAuthError) {
        onFinish();
        socialAuthError.getMessage();
    }

    @Override
    public void onCancel() {
        onFinish();
    }

    @Override
    public void onBack() {
        onFinish();
    }


    /**
     * Signs out of the provider matching the letter once its link has been captured in the view.
     */
    private void singOutAfterGettinkSocLink(String mProfileId) {

        switch (mProfileId) {
            case "f":
                adapterSocial.signOut(getContext(), Provider.FACEBOOK.toString());
                break;
            case "t":
                adapterSocial.signOut(getContext(), Provider.TWITTER.toString());
                break;
            case "l":
                adapterSocial.signOut(getContext(), Provider.LINKEDIN.toString());
                break;
            case "g":
                adapterSocial.signOut(getContext(), Provider.GOOGLEPLUS.toString());
                break;
        }
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }
}
