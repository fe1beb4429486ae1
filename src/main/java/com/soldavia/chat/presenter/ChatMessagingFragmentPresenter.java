/*
 * Drives one chat conversation screen. initializeChatRoom loads a cached room by its jid.
 * bindView, bindMessagesDisplay and bindMessageFeatureWidget then wire the input field, the
 * message list and the feature widget; they all dereference the room, so they must run after a
 * room was found. Outgoing text, typing notices and attachments are built with mood and security
 * extensions and handed to XMPPChatServer, while incoming notifications change the room's
 * in-memory message and member lists and then commit the adapter. Locked messages are opened
 * through pressedMessageIndex, which the pattern, QR and reset-dialog callbacks share, and melting
 * messages are counted down by a LifetimeTimer whose expiry removes them.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.constants.ApplicationConstants;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.MoodGroupsDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.components.receivers.TimeTickReceiver;
import com.soldavia.chat.components.services.ChatFileAttachmentManager;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.MoodGroup;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.content.DatabaseHelper;
import com.soldavia.chat.model.remote.EntityError;
import com.soldavia.chat.model.remote.OnFileUploadRequestResult;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.remote.ServerResponseListener;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.model.smack.extensions.MoodExtension;
import com.soldavia.chat.model.smack.packets.GetLastMessageTimestampInChatIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.ItemsHelper;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.presenter.adapters.BaseImageGridViewAdapter;
import com.soldavia.chat.presenter.adapters.ChatMessagesAdapter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.CharlieMediaCloudActivity;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.GetLocationActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.QRScannerActivity;
import com.soldavia.chat.ui.dialogs.GraphicsPasswordDialog;
import com.soldavia.chat.ui.dialogs.ResetLockWithSoldaviaPasswordDialog;
import com.soldavia.chat.ui.fragments.ChatMessagingFragment;
import com.soldavia.chat.ui.holders.LockPatternHolder;
import com.soldavia.chat.ui.holders.MoodPopupHolder;
import com.soldavia.chat.ui.holders.MoodsHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.ui.widgets.MessageFeaturesWidget;
import com.soldavia.chat.ui.widgets.SearchView;
import com.soldavia.chat.ui.widgets.TabView;
import com.soldavia.chat.util.BitmapUtils;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.notify.InterestFilter;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;
import com.synolin.utilities.android.ui.widget.OnItemSelectedListener;
import com.synolin.utilities.android.uri.UriPathResolver;
import com.synolin.utilities.android.util.LifetimeListener;
import com.synolin.utilities.android.util.LifetimeTimer;
import com.synolin.utilities.android.util.TimedValue;
import com.synolin.utilities.common.FileUtils;
import com.synolin.utilities.common.ListInserter;
import com.database.LockedDatabase;
import com.google.zxing.integration.android.IntentIntegrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

public class ChatMessagingFragmentPresenter extends FragmentPresenter<ChatActivity, ChatMessagingFragment>
        implements DialogInterface.OnClickListener, PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        LockPatternHolder.OnLockPatternFinishedListener, SearchView.OnQueryTextListener, TabView.OnTabSelectedListener, NotificationListener, LifetimeListener<ChatMessage>, OnItemSelectedListener {

    private static final String TAG = ChatMessagingFragmentPresenter.class.getSimpleName();

    /**
     * Room chosen by initializeChatRoom. Many methods here use it without a null check, so they
     * depend on that lookup having succeeded first; getChatRoomJid is the exception and yields
     * null before it.
     */
    ChatRoom chatRoom;
    /**
     * Created once in bindMessagesDisplay and set back to null in unbindView. Notification
     * handlers change the room's message list first and then call commit() on it, so the list only
     * refreshes after the commit.
     */
    ChatMessagesAdapter chatMessagesAdapter;
    /**
     * Becomes true only in the event 9 branch of handleNotificationMessage, after a page of older
     * messages was appended and the view was told to jump over them.
     */
    boolean isListInitialized;

    /**
     * One-shot flag. enterLastMessageText sets it before it calls setText, and the next text
     * change clears it instead of sending a typing notice. A change that never comes leaves it
     * set, and the following real keystroke is then not reported.
     */
    boolean ignoreMessageTextChange;
    /**
     * Text that the up key, a right fling or a restore can put back into the field. sendMessage,
     * the back-key handler and restoreLastMessageText each set it.
     */
    String lastEnteredMessageText;

    /**
     * Asks for the list to show its newest end. sendMessage sets it to true; in event 8 each
     * received message overwrites it, so the last message of a batch decides, and sync-history
     * messages leave it false.
     */
    boolean scrollRecents;
    /**
     * Wall-clock milliseconds at the moment the presenter was constructed.
     */
    long lastSyncTimestamp = System.currentTimeMillis();

    Rect moodRect;
    /**
     * Position, in the room's message list, of the locked message being opened; -1 means none.
     * unlockPressedMessage and the reset dialog index the list with it directly, so it must be
     * valid whenever they run.
     */
    int pressedMessageIndex = -1;
    /**
     * Set once, on the first bindMessagesDisplay: true when the room already held at least one
     * full pack of ChatRoomDataSource.MESSAGES_PACK_SIZE messages.
     */
    boolean isShouldScroll;

    /**
     * Created together with the adapter in bindMessagesDisplay; unbindView unregisters it from the
     * application and drops the reference.
     */
    private TimeTickReceiver timeTickReceiver;


    /**
     * A new window is built on every showMoodPopup, and dismissMoodPopup dereferences it, so a
     * dismiss must follow at least one show.
     */
    private PopupWindow moodPopup;
    /**
     * Built anew on each press of the security button. hideSecurityPopup reads it without a null
     * check and relies on the ACTION_DOWN show having run first.
     */
    private PopupWindow pwSecurity;
    /**
     * Created lazily and held while shown. destroyResetPasswordDialog nulls it, so the next
     * request builds a fresh dialog.
     */
    private ResetLockWithSoldaviaPasswordDialog resetLockWithSoldaviaPasswordDialog;

    /**
     * Row positions in the security picker list. The melting row at 3 exists only when the
     * conversation type is 0, so any lookup of index 3 has to check the array length first.
     */
    private static final int SECURITY_DIALOG_ITEM_NORMAL = 0;
    private static final int SECURITY_DIALOG_ITEM_LOCKPATTERN = 1;
    private static final int SECURITY_DIALOG_ITEM_QR = 2;
    private static final int SECURITY_DIALOG_ITEM_MELTING = 3;
    /**
     * Users currently shown as typing, in arrival order. It holds exactly the same names as
     * typingUserTokens: a name is in both or in neither.
     */
    private final Queue<String> typingUsers = new ArrayDeque<String>();
    /**
     * Maps each typing user to the object used as the Handler token of that user's timeout
     * callback. removeTypingUser can then cancel just that callback. The tree map keeps one entry
     * per name.
     */
    private final Map<String, Object> typingUserTokens = new TreeMap<String, Object>();
    /**
     * Bound to the Looper of the thread that constructs the presenter. It carries the typing
     * re-arm runnable and the per-user timeouts, and unbindView removes every callback on it.
     */
    private final Handler typingHandler = new Handler();
    /**
     * Taken from the moods view holder in bindView. updateMood, onPause and
     * bindMessageFeatureWidget use it without a check, so they need bindView to have run;
     * initializeChatRoom checks it for null.
     */
    private MoodsPresenter moodsPresenter;


    @Override
    public void onClick(DialogInterface dialog, int which) {

    }


    /**
     * Maps the chosen row id to a level: melting 3, lock pin 2, lock pattern 1, anything else 0.
     * Only a change is written, to both the in-memory room and ChatRoomDataSource. Choosing lock
     * pattern in a level-0 room stores 1; choosing it again writes nothing.
     */
    @Override
    public void onItemSelected(View view, int id) {
        int level = 0;
        switch (id) {
            case R.id.llSecurityToMelting:
                level = 3;
                break;
            case R.id.llSecurityToLockPin:
                level = 2;
                break;
            case R.id.llSecurityToLockPattern:
                level = 1;
                break;
            default:
                break;
        }
        if (level != chatRoom.getSecurityLevel()) {
            chatRoom.setSecurityLevel(level);
            ChatRoomDataSource.getInstance().setSecurityLevel(chatRoom.getRoomJid(), level);
        }
    }

    /**
     * Sends a file that already exists remotely, so nothing is uploaded here. The picked item
     * comes from the "cmcfi" extra, and its MIME prefix picks displayType: audio, video or image
     * get their *_cmc value, while other or empty MIME types send an empty map. The send carries
     * the mood and security extensions, the user's jid and nickname, the file id and the current
     * time converted to server time.
     */
    public void onAttachmentFromCMCSelected(Intent data) {
        SearchFileItem file = data.getParcelableExtra("cmcfi");
        HashMap<String, String> fileInfoMap = new HashMap<String, String>();
        if (!TextUtils.isEmpty(file.getMime())) {
            if (file.getMime().startsWith("audio")) {
                fileInfoMap.put("displayType", "audio_cmc");
            } else if (file.getMime().startsWith("video")) {
                fileInfoMap.put("displayType", "video_cmc");
            } else if (file.getMime().startsWith("image")) {
                fileInfoMap.put("displayType", "photo_cmc");
            }
        }
        XMPPChatServer.getInstance().sendMagicSpellToServerWithExtensions(craftSpellextentions(getChatRoom()), getUser().getFullJid(), getChatRoomJid(), getUser().getNickname(), file.getFile_id(), XMPPChatServer.convertToServerTime(System.currentTimeMillis()), fileInfoMap);

    }

    /**
     * Static, so it outlives this presenter instance and is shared by all of them. createImageFile
     * sets it just before the camera is launched, and getmCurrentPhotoPath reads it back.
     */
    static private String mCurrentPhotoPath;

    public String getmCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    /**
     * Creates an empty file in the public Pictures directory, named "JPEG_", then the local time
     * as yyyyMMdd_HHmmss, then "_", then a suffix chosen by createTempFile, ending in ".jpg". It
     * throws IOException when the directory is missing or cannot be written.
     */
    private File createImageFile() throws IOException {

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String rndData = timeStamp;
        String imageFileName = "JPEG_" + rndData + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);

        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );


        // Kept as a "file:" URI string, not a bare path, so a reader has to strip the scheme
        // before using it as a path.
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();

        return image;


    }

    /**
     * Launches the system recorder with request code 10. The resolveActivity check stops
     * startActivityForResult from failing when no recorder app is installed.
     */
    private void takeVoice() {
        Intent recordIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        if (recordIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getView().startActivityForResult(recordIntent, 10);
        } else {
            showToast("Operation unavailable", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Launches the camera in video mode with request code 8. EXTRA_DURATION_LIMIT is in seconds,
     * so recordings stop after 30 s.
     */
    private void takeVideo() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
        if (videoIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getView().startActivityForResult(videoIntent, 8);
        } else {
            showToast("Operation unavailable", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Request code 9. The camera writes the full image into the file created here, named through
     * EXTRA_OUTPUT, so the path stored in mCurrentPhotoPath is where the result lands.
     */
    private void takePhoto() {
        Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (picIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                showToast("Operation unavailable", Toast.LENGTH_SHORT);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                picIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                getView().startActivityForResult(picIntent, 9);
            }
        } else {
            showToast("Operation unavailable", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Only RESULT_OK is handled; any other result code returns silently. A missing Uri or an empty
     * resolved path shows the file-url-empty toast. Otherwise, after the size check, an optional
     * thumbnail is Base64-encoded and sent with a "file.prepare" request for the room. When the
     * server answers, uploadFile runs with the returned token and file name plus the "lat" and
     * "lon" extras of the picked intent.
     */
    public void onAttachmentSelected(int resultCode, Intent data, String type, String strMessageen) {
        if (resultCode == Activity.RESULT_OK) {
            if ((data.getData() != null)) {
                String selectedFilePath = UriPathResolver.getPath(SoldaviaApplication.getInstance(), data.getData());
                if (!TextUtils.isEmpty(selectedFilePath)) {
                    try {
                        long length = FileUtils.getFileSize(selectedFilePath);
                        // 26214400 bytes is 25 × 1024 × 1024. A 30 MiB file (31457280 bytes) is
                        // refused with a toast, a 20 MiB file continues, and a size that cannot be
                        // read shows a different toast.
                        if (length > 26214400L) {
                            showToast(R.string.file_size_exceed_trasfer_limit, Toast.LENGTH_LONG);
                            SoldaviaApplication.class.getSimpleName();
                            String.format("File size exceeds the transfer limit: %d of %d", length / (1024 * 1024), 25L);

                            return;
                        }
                    } catch (IOException e) {
                        showToast(R.string.something_wrong_with_picked_file, Toast.LENGTH_SHORT);
                        return;
                    }


                    // Stays null for any type that mentions neither image, location nor video, and
                    // such files go to file.prepare without a thumbnail.
                    String base_string = null;
                    if (type != null && (type.contains("image") || type.contains("location"))) {
                        Bitmap imageToSend = getItemThumbnail(selectedFilePath, "image");
                        base_string = convertBitmapToBase64(imageToSend);
                        if (base_string != null) {
                            // Base64.DEFAULT wraps its output with line breaks every 76
                            // characters, so they are stripped here to send the thumbnail as a
                            // single line.
                            base_string = base_string.replace("\n", "").replace("\r", "").trim();
                        }
                    } else if (type != null && type.contains("video")) {
                        Bitmap thumb = getItemThumbnail(selectedFilePath, "video");
                        base_string = convertBitmapToBase64(thumb);
                        if (base_string != null) {
                            base_string = base_string.replace("\n", "").replace("\r", "").trim();
                        }
                    }

                    // Final copies, so the anonymous upload callback below can capture the values.
                    final String mimetipe = type;
                    final String messageen = strMessageen;
                    final String finalSelectedFilePath = selectedFilePath;
                    XMPPChatServer.queryForUploadFile("file.prepare", null, chatRoom.getRoomJid(), new OnFileUploadRequestResult() {
                        @Override
                        public void onSuccessful(UploadFileIQ result) {
                            ChatMessagingFragmentPresenter.this.uploadFile(messageen, finalSelectedFilePath, mimetipe, result.getToken(), result.getFile(),
                                    data.getStringExtra("lat"), data.getStringExtra("lon"));

                        }

                    }, type, base_string);
                    // Returning here skips the empty-path toast once a request has been queued.
                    return;
                }
            }
            showToast(R.string.file_url_is_empty, Toast.LENGTH_LONG);
        }
    }


    /**
     * Returns null for an empty type, for types other than image or video, and when the image
     * cannot be decoded. Images get a centred square crop taken from a downsampled decode, and
     * videos get the platform's MICRO_KIND frame thumbnail.
     */
    private Bitmap getItemThumbnail(String selectedFilePath, String type) {
        Bitmap thumbnail = null;
        if (!TextUtils.isEmpty(type)) {
            if (type.startsWith("image")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                // A bounds-only decode reads the full image size without allocating pixels, so the
                // loop below can pick a sample size first.
                options.inJustDecodeBounds = true;

                BitmapFactory.decodeFile(selectedFilePath, options);
                int side = Math.min(options.outWidth, options.outHeight);
                // Each step doubles the sample size and halves the side until the side is at most
                // 99. A shorter edge of 3000 goes 1500, 750, 375, 187, 93, so inSampleSize rises
                // from 4 to 128.
                while (side > 99) {
                    options.inSampleSize <<= 1;
                    side /= 2;
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(selectedFilePath, options);
                if (bitmap != null) {
                    // After the real decode, outWidth and outHeight describe the decoded bitmap,
                    // and the side × side rectangle is centred on those sizes.
                    thumbnail = Bitmap.createBitmap(bitmap, (options.outWidth - side) / 2, (options.outHeight - side) / 2, side, side);
                }
            } else if (type.startsWith("video")) {
                thumbnail = ThumbnailUtils.
                        createVideoThumbnail(selectedFilePath,
                                MediaStore.Video.Thumbnails.MICRO_KIND);
            }
        }

        return thumbnail;
    }


    /**
     * Returns null for a null or already recycled bitmap. PNG is lossless, so the quality value 30
     * has no effect. The input bitmap is always recycled afterwards, so callers must not draw it
     * again.
     */
    private static String convertBitmapToBase64(Bitmap thumb) {
        String base64thumb = null;
        if (thumb != null && !thumb.isRecycled()) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.PNG, 30, outputStream);
            try {
                byte[] bt = outputStream.toByteArray();
                base64thumb = Base64.encodeToString(bt, Base64.DEFAULT);
            } finally {
                thumb.recycle();
            }
        }

        return base64thumb;
    }

    /**
     * Does nothing while the fragment is detached. Otherwise it closes whichever attachment groups
     * are open and hides the feature widget, leaving the text field as the only open input area.
     */
    final void hideAllExtraLayouts() {
        if (getView() != null) {
            if (getView().isFirstGroupOfAttachmentsContainerActive) {
                getView().hideFirstAttachmentsContainer();
            }
            if (getView().isSecondGroupOfAttachmentsContainerActive) {
                getView().hideSecondAttachmentsContainer();
            }
            if (getView().getMessageFeaturesWidget().getVisibility() == View.VISIBLE) {
                getView().getMessageFeaturesWidget().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Queues a download only when the target already exists and is, or can be made, writable;
     * otherwise it returns without any message. A CorruptedError thrown while queueing turns into
     * a toast.
     */
    final void downloadAttachmentTo(File fileToWrite, final ChatAttachmentMessage message) {
        if (fileToWrite.exists() && (fileToWrite.canWrite() || fileToWrite.setWritable(true))) {
            try {
                ChatFileAttachmentManager.queueAttachmentDownload(
                        SoldaviaApplication.getInstance(), message, getChatRoomJid(), fileToWrite
                );
            } catch (ChatAttachmentMessage.CorruptedError ignored) {
                showToast(R.string.error_cannot_download_attachment_data, Toast.LENGTH_SHORT);
            }
        }
    }


    final void openAttachment(ChatAttachmentMessage message) {
        try {
            final String attachmentItem = message.getAttachmentItem();
            String attachmentItemMatch;
            if (attachmentItem.contains("http")) {
                attachmentItemMatch = attachmentItem.substring(attachmentItem.lastIndexOf("/"));
            } else {
                attachmentItemMatch = message.getAttachmentItemName();
            }
            // Handles a stored item name that is itself a URL, trimming it the same way to its
            // last segment.
            if (attachmentItemMatch.startsWith("http") && attachmentItemMatch.contains("/")) {
                attachmentItemMatch = attachmentItemMatch.substring(attachmentItemMatch.lastIndexOf("/"));
            }
            File fileToOpen =
                    new File(message.getAttachmentContainingFolder(),
                            attachmentItemMatch);
            // Falls back to the parent path. When neither the file nor its parent is a regular
            // file, download state 0 is saved for the attachment and nothing opens.
            if (!fileToOpen.isFile()) {
                fileToOpen = fileToOpen.getParentFile();
                if (!fileToOpen.isFile()) {
                    ChatFileAttachmentManager.saveAttachmentState(
                            getChatRoomJid(), message, 0
                    );
                    return;
                }
            }
            if (message.isGPS()) {
                Intent intent = new Intent(getContext(), GetLocationActivity.class);
                intent.putExtra("OpenMap", true);
                intent.putExtra("lat", message.getAttachmentLat());
                intent.putExtra("lon", message.getAttachmentLon());
                getView().startActivity(intent);
            } else {
                getView().launchOpenAttachmentWithDialog(Uri.fromFile(fileToOpen));
            }
        } catch (ChatAttachmentMessage.CorruptedError ignored) {
        }
    }

    public void onParticipantsAdded(int resultCode, Intent data) {
    }


    /**
     * Clears the pressed message's lock by setting its level to 0 and persisting it through
     * ChatRoomDataSource. pressedMessageIndex must be a valid list index on entry, and it is -1
     * afterwards.
     */
    private void unlockPressedMessage() {
        ChatMessage message = chatRoom.getChatRoomMessages().get(pressedMessageIndex);
        message.setSecurityLevel(0);
        ChatRoomDataSource.getInstance().updateMessage(getChatRoomJid(), message);
        pressedMessageIndex = -1;
    }

    /**
     * Dismisses the dialog only if it is showing, but always drops the reference, so a hidden
     * dialog is discarded as well.
     */
    final void destroyResetPasswordDialog() {
        if (resetLockWithSoldaviaPasswordDialog != null) {
            if (resetLockWithSoldaviaPasswordDialog.isShowing())
                resetLockWithSoldaviaPasswordDialog.dismissAnyway();
            resetLockWithSoldaviaPasswordDialog = null;
        }
    }

    /**
     * Reuses the held dialog when one exists. Its confirm and cancel callbacks both destroy it, so
     * every finished or cancelled reset builds a new instance on the next request.
     */
    public void createResetLockWithSoldaviaPasswordDialog() {
        if (resetLockWithSoldaviaPasswordDialog == null) {
            resetLockWithSoldaviaPasswordDialog = new ResetLockWithSoldaviaPasswordDialog(getContext()) {
                final ChatMessagingFragmentPresenter presenter = ChatMessagingFragmentPresenter.this;

                /**
                 * Reads the message at pressedMessageIndex, so that index must still be valid for the room's
                 * message list. Level 1 resets a pattern lock and level 2 a QR lock. Any other level only
                 * closes the dialog.
                 */
                @Override
                protected void onConfirmed(String password) {
                    ChatMessage message = presenter.chatRoom.getChatRoomMessages()
                            .get(presenter.pressedMessageIndex);
                    if (message.getSecurityLevel() == 1) {
                        // commit() writes synchronously, so the old lock entry is gone before the new lock is
                        // set up.
                        SoldaviaApplication.getSecurePreferences().edit()
                                .remove(getContext().getResources().getString(R.string.lock_pattern_key))
                                .commit();
                        GraphicsPasswordDialog dialog = new GraphicsPasswordDialog(getContext(), 1);
                        dialog.setOnLockPatternFinishedListener(presenter);
                        dialog.show();
                    } else if (message.getSecurityLevel() == 2) {
                        SoldaviaApplication.getSecurePreferences().edit()
                                .remove(getContext().getResources().getString(2131099868))
                                .commit();
                        // Request code 7 identifies the scan result when it comes back.
                        presenter.getView().startActivityForResult(new Intent(getContext(), QRScannerActivity.class), 7);
                    }
                    // Runs at every level, including those that neither branch handles, so the
                    // dialog is always discarded after a confirm.
                    presenter.destroyResetPasswordDialog();
                }

                @Override
                protected void onCancelled() {
                    destroyResetPasswordDialog();
                }
            };
        }
        resetLockWithSoldaviaPasswordDialog.show();
    }

    /**
     * On RESULT_OK the scanned value is read from the intent extra with the same name as the
     * preference key. With no stored key the first scan is committed synchronously and unlocks the
     * message; later scans must match the stored key exactly, or a wrong-pin toast is shown.
     * Result code 2 opens the reset dialog, and any other code does nothing.
     */
    public void onQRScaningFinished(int resultCode, Intent intent) {
        String keyStored = getContext().getResources().getString(R.string.key_qr_code);
        if (resultCode == Activity.RESULT_OK) {
            String locKey = SoldaviaApplication.getSecurePreferences().getString(keyStored, null);
            if (locKey == null) {
                SoldaviaApplication.getSecurePreferences().edit().putString(keyStored, intent.getStringExtra(keyStored)).commit();
                unlockPressedMessage();
            } else {
                if (locKey.equals(intent.getStringExtra(keyStored)))
                    unlockPressedMessage();
                else
                    showToast(R.string.wrong_pin, Toast.LENGTH_SHORT);
            }
        }
        if (resultCode == 2) {
            createResetLockWithSoldaviaPasswordDialog();
        }
    }

    /**
     * Only states 1, 3, 4 and 5 act. State 5 both reports the successful reset and unlocks, states
     * 3 and 5 need a valid pressedMessageIndex, and any other state, 0 and 2 included, is ignored.
     */
    @Override
    public void onPatternFinish(int currentState) {
        switch (currentState) {
            case 1:
                showToast(R.string.lock_pattern_wrong, Toast.LENGTH_SHORT);
                break;
            case 3:
                unlockPressedMessage();
                break;
            case 4:
                createResetLockWithSoldaviaPasswordDialog();
                break;
            case 5:
                showToast(R.string.lock_pattern_reset_successful, Toast.LENGTH_SHORT);
                unlockPressedMessage();
                break;
            default:
                break;
        }

    }


    public ChatRoom getChatRoom() {
        return chatRoom;
    }

    /**
     * Null before a room has been initialized, so callers that build queries or messages from it
     * expect initializeChatRoom to have succeeded.
     */
    public String getChatRoomJid() {
        final ChatRoom chatRoom = getChatRoom();
        return (chatRoom != null) ? chatRoom.getRoomJid() : null;
    }

    /**
     * Looks the jid up in the data source cache. On a miss it finishes the host activity when one
     * is attached and leaves chatRoom as it was. On a hit it may add default members, hands the
     * room to the moods presenter and the view, refreshes the action bar, and asks the server for
     * the room's last message timestamp.
     */
    public void initializeChatRoom(String chatRoomJid) {
        final Collection<ChatRoom> chatRooms = ChatRoomDataSource.getInstance().getCachedItems(new String[]{chatRoomJid});
        if (chatRooms.isEmpty()) {
            if (getContext() != null) {
                getContext().finish();
            }
        } else {
            chatRoom = chatRooms.iterator().next();
            // A type-2 room without members gets two: one built from the room jid twice, carrying
            // the avatar of the contact cached under that jid, and one for the current profile's
            // full jid. The contact lookup expects that contact to be cached.
            if ((chatRoom.getConversationType() == 2) && (chatRoom.getChatRoomMembers().size() == 0)) {
                ChatRoomMember chatRoomUser = new ChatRoomMember(chatRoom.getRoomJid(), chatRoom.getRoomJid());
                chatRoomUser.setAvatarUri(ContactDataSource.getInstance().getCachedItem(chatRoom.getRoomJid()).getAvatarUri());
                chatRoom.getChatRoomMembers().add(chatRoomUser);
                chatRoom.getChatRoomMembers().add(new ChatRoomMember(chatRoom.getRoomJid(), ProfileDataSource.getInstance().getCachedProfile().getFullJid()));
            }
            // A type-1 room whose room type is "magic" and that has no members gets a single admin
            // participant named "magic", built from the room jid.
            if (1 == chatRoom.getConversationType() && !TextUtils.isEmpty(chatRoom.getRoomType()) && chatRoom.getRoomType().equals("magic") && chatRoom.getChatRoomMembers().size() <= 0) {
                ChatRoomMember chatRoomUser = new ChatRoomMember(chatRoom.getRoomJid(), chatRoom.getRoomJid());
                chatRoomUser.setAffiliation("admin");
                chatRoomUser.setRole("participant");
                chatRoomUser.setNickname("magic");
                chatRoom.getChatRoomMembers().add(chatRoomUser);
            }
            if (moodsPresenter != null) {
                moodsPresenter.setChatRoom(chatRoom);
            }
            if (getView() != null) {
                getView().onRoomInitialized(chatRoom);
            }
            updateChatRoomData();
            // The newest local message timestamp is handed to OldestMessageTimeCallback along with
            // the server's answer. An empty list gives 0.
            final long timestamp = getRecentMessFromChat();
            XMPPChatServer.getLastMessTimeStampInChatRoom(
                    new GetLastMessageTimestampInChatIQ(chatRoom.getRoomJid()),
                    new OldestMessageTimeCallback(this, timestamp));
        }
    }

    public ChatMessagingFragmentPresenter(ChatMessagingFragment view) {
        super(view);
    }

    /**
     * The extension is lower-cased and keeps its dot: "Photo.JPG" gives ".jpg" and "notes" gives
     * "". A bodiless groupchat message carrying the mood and security extensions is queued with
     * the source file and a target named by the current milliseconds plus that extension in
     * Files/Sent. Spaces in the original name become underscores. The server token, file id,
     * coordinates and typed text are passed along as well.
     */
    final void uploadFile(String messageText, String selectedFilePath, String mimetipe, String token, String file, String lat, String lon) {

        File fileToSend = new File(selectedFilePath);
        String itemName = fileToSend.getName();
        int lastDotIdx = itemName.lastIndexOf('.');
        final String ext = lastDotIdx >= 0
                ? (itemName.substring(lastDotIdx)).toLowerCase()
                : "";
        final ChatMessage message = ItemsHelper.createChatMessageInstanceFrom(makeMessageToSend(Message.Type.groupchat, null));
        ChatFileAttachmentManager.queueAttachmentUploadServer(
                mimetipe, SoldaviaApplication.getInstance(), message, fileToSend, getFileForUpload(String.valueOf(System.currentTimeMillis()) + ext),
                token, itemName.replaceAll(" ", "_"), file, lat, lon, messageText);
    }


    /**
     * Opens the fragment's chooser with no MIME filter and request code 13; the result comes back
     * through the request-code handling.
     */
    public void selectAttachment() {
        if (getView() != null) {
            getView().launchFileChooserDialog(null, null, 13);
        }
    }


    /**
     * Addressed to the room jid and sent from the profile's full jid. The sender nickname is the
     * full name, or the nickname when the full name is empty.
     */
    private Message createSimpleMessage(Message.Type messageType) {
        final Profile userProfile = ProfileDataSource.getInstance().getCachedProfile();
        Message m = new Message(getChatRoomJid());
        m.setFrom(userProfile.getFullJid());
        m.setSenderNickname(TextUtils.isEmpty(userProfile.getFullName()) ? userProfile.getNickname() : userProfile.getFullName());
        m.setType(messageType);
        return m;
    }

    /**
     * Typing notices carry nothing beyond the basic addressing. Other types get the body when it
     * is non-empty, always the current user's mood, and a MessageExtension only when
     * getExtensionMap returns entries.
     */
    private Message makeMessageToSend(Message.Type type, String body) {
        final Message m = createSimpleMessage(type);
        if (!Message.Type.typing.equals(type)) {
            if (!TextUtils.isEmpty(body)) {
                m.setBody(body);

            }
            ChatRoomMember u = getChatRoom().getCurrentUser();
            m.addExtension(new MoodExtension(u.getMoodImage(), u.getMoodText()));
            final Map<String, String> extensionMap = getExtensionMap();
            if (!extensionMap.isEmpty()) {
                m.addExtension(new MessageExtension(extensionMap));
            }

        }
        return m;
    }

    /**
     * Builds the same extensions that makeMessageToSend attaches, as a list for the server's send
     * call. The mood comes from the room passed in, while the security entries come from this
     * presenter's room and view.
     */
    private ArrayList<PacketExtension> craftSpellextentions(ChatRoom um) {
        ArrayList<PacketExtension> extslst = new ArrayList<PacketExtension>();
        ChatRoomMember u = um.getCurrentUser();

        extslst.add(new MoodExtension(u.getMoodImage(), u.getMoodText()));
        final Map<String, String> extensionMap = getExtensionMap();
        if (!extensionMap.isEmpty()) {
            extslst.add(new MessageExtension(extensionMap));
        }
        return extslst;
    }

    /**
     * The two entries come from different sources: securityLevel from the stored room level when
     * it is non-zero, and melting=30000 from the view's current selection. Level 3 with melting
     * selected gives {securityLevel=3, melting=30000}. Level 0 with normal selected gives an empty
     * map, and then no MessageExtension is attached. The view must be attached.
     */
    public Map<String, String> getExtensionMap() {
        final Map<String, String> extensionMap = new HashMap<String, String>();
        final int securityLevel = chatRoom.getSecurityLevel();
        if (securityLevel != 0) {
            extensionMap.put("securityLevel", String.valueOf(securityLevel));
        }
        if (getView().getSelectedSecurityViewId() == R.id.llSecurityToMelting)
            extensionMap.put("melting", String.valueOf(30000));

        return extensionMap;
    }

    /**
     * Stamps the message with server time and delivery state 1. If the adapter exists and the data
     * source accepts the message, it replaces an equal entry in the room list or is inserted in
     * descending order, and the list is asked to show its newest end. The packet is sent whether
     * or not the local add succeeded.
     */
    final void sendMessage(Message.Type type, String text) {
        final ChatMessage message = ItemsHelper.createChatMessageInstanceFrom(
                makeMessageToSend(type, text));
        message.setTimestamp(XMPPChatServer.convertToServerTime(message.getTimestamp()));
        message.setDeliveryState(1);
        if ((chatMessagesAdapter != null) && ChatRoomDataSource.getInstance().addMessage(chatRoom.getRoomJid(), message)) {
            final int mIdx = getChatRoom().getChatRoomMessages().indexOf(message);
            if (mIdx >= 0) {
                getChatRoom().getChatRoomMessages().set(mIdx, message);
            } else {
                ListInserter.insertSorted(
                        getChatRoom().getChatRoomMessages(), message,
                        ChatMessage.COMPARATOR_DESCENDING_ORDER
                );
            }
            scrollRecents = true;
            chatMessagesAdapter.commit();
        }
        XMPPChatServer.sendMessage(message);
    }

    /**
     * popMessageText takes the text out of the field. Null, empty or whitespace-only text shows a
     * warning and sends nothing; otherwise the trimmed text is remembered for later restore and
     * sent as groupchat.
     */
    private void sendMessage() {
        if (getView() != null) {
            String messageText = getView().popMessageText();
            if ((messageText == null) || TextUtils.isEmpty(messageText.trim())) {
                showToast(R.string.warning_message_must_have_contents, Toast.LENGTH_SHORT);
            } else {
                sendMessage(Message.Type.groupchat, lastEnteredMessageText = CommonUtils.trimMessageText(messageText));
            }
        }
    }


    /**
     * The local clear in the task takes no time range: after the packet goes out, the whole room
     * history is cleared for the current profile.
     */
    public void sendSyncDeleteMessage(long timestamp_start, long timestamp_end) {
        final Message m = createSimpleMessage(Message.Type.groupchat);
        m.addExtension(MessageExtension.getSyncDeleteMessageExtension(timestamp_start, timestamp_end));
        XMPPChatServer.submitTask(new XMPPChatServer.ServerTask("serverTaskSendSyncDeleteMessage") {
            // Server task that sends the prepared delete message and then clears the local history of the
            // current room.
            final Message deleteMessage = m;
            final ChatMessagingFragmentPresenter presenter = ChatMessagingFragmentPresenter.this;

            /**
             * Without a connection nothing is sent or cleared. Only a toast is shown.
             */
            @Override
            public void onNotConnected(XMPPConnection connection) {
                presenter.performOnContext(new ContextAccessor<ChatActivity>() {
                    /**
                     * runOnUiThread runs the toast at once when already on the UI thread, and otherwise posts it
                     * there.
                     */
                    @Override
                    public void takeContext(final ChatActivity activity) {
                        activity.runOnUiThread(new Runnable() {
                            final ChatActivity context = activity;

                            /**
                             * Duration 0 is Toast.LENGTH_SHORT. The activity passed in supplies the context.
                             */
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.toast_can_use_option_if_online, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void perform(XMPPConnection connection) {
                // If sending throws, the next line is skipped and the local history stays.
                connection.sendPacket(deleteMessage);
                ChatRoomDataSource.getInstance().clearChatRoomHistory(presenter.getChatRoomJid(),
                        ProfileDataSource.getInstance().getCachedProfile().getFullJid());
            }
        });
    }

    /**
     * Does nothing when no earlier text exists. The flag is set before setText, so the change it
     * causes is not sent as typing. A fling passes true and selects the whole text, while the up
     * key and restore pass false and put the caret at the end. The field then goes to the
     * application's soft-input helper with true.
     */
    final void enterLastMessageText(final boolean shouldSelectText) {
        if (!TextUtils.isEmpty(lastEnteredMessageText)) {
            ignoreMessageTextChange = true;

            if (getView().getIbSendMessage().getVisibility() != View.VISIBLE) {
                getView().llContainerSendAttachmentsLive.setVisibility(View.GONE);
                getView().getIbSendMessage().setVisibility(View.VISIBLE);
            }
            final EditText message = getView().getMessage();
            message.setText(lastEnteredMessageText);
            final int len = message.length();
            if (len > 0) {
                if (shouldSelectText) {
                    message.selectAll();
                } else {
                    message.setSelection(len);
                }
            }


            SoldaviaApplication.softInputMethodStateManage(message, true);
        }
    }

    /**
     * Non-empty field text is stored with needs_restore true. An empty field falls back to
     * lastEnteredMessageText, stored with needs_restore false, and when that is empty too the
     * room's row is deleted. "hi" in the field stores ("hi", true); an empty field with "ok"
     * remembered stores ("ok", false). The row is keyed by room jid in _id, and the lock is
     * released in finally.
     */
    private void saveLastMessageText(String currentMessageText) {
        DatabaseHelper databaseHelper = SoldaviaApplication.getInstance().getActualDatabase();
        if (databaseHelper != null) {
            LockedDatabase lockedDatabase = databaseHelper.acquireLockedDatabaseWritable();
            try {
                final SQLiteDatabase database = lockedDatabase.getDatabase();
                boolean restore;
                if (TextUtils.isEmpty(currentMessageText)) {
                    currentMessageText = lastEnteredMessageText;
                    restore = false;
                } else {
                    restore = true;
                }
                if (TextUtils.isEmpty(currentMessageText)) {
                    database.delete(
                            "last_entered_messages_text_table",
                            "_id=?",
                            new String[]{getChatRoomJid()}
                    );
                } else {
                    final ContentValues values = new ContentValues();
                    values.put("_id", getChatRoomJid());
                    values.put("_last_entered_message_text", currentMessageText);
                    values.put("_last_entered_message_needs_restore", restore);
                    database.insert(
                            "last_entered_messages_text_table",
                            null, values
                    );
                }
            } finally {
                lockedDatabase.release();
            }
        }
    }

    /**
     * The saved text always becomes lastEnteredMessageText, but it goes back into the field only
     * when needs_restore is non-zero, which is the case when the field still held text at save
     * time. bindView posts this call, so it runs after bindView returns.
     */
    public void restoreLastMessageText() {
        DatabaseHelper databaseHelper = SoldaviaApplication.getInstance().getActualDatabase();
        if (databaseHelper != null) {
            LockedDatabase lockedDatabase = databaseHelper.acquireLockedDatabaseReadable();
            try {
                final Cursor cursor = lockedDatabase.getDatabase().query(
                        "last_entered_messages_text_table",
                        new String[]{
                                "_last_entered_message_text",
                                "_last_entered_message_needs_restore"

                        },
                        "_id=?",
                        new String[]{getChatRoomJid()},
                        null, null, null
                );
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        lastEnteredMessageText = cursor.getString(cursor.getColumnIndex("_last_entered_message_text"));
                        if (cursor.getInt(cursor.getColumnIndex("_last_entered_message_needs_restore")) != 0) {
                            enterLastMessageText(false);
                        }
                    }
                    cursor.close();
                }
            } finally {
                lockedDatabase.release();
            }
        }
    }


    /**
     * An empty queue clears the label and puts back the saved subtitle. Otherwise the names are
     * joined with commas, the last comma becomes a space, and the plural string for the count is
     * appended: [ann, bob] becomes "ann,bob " followed by the plural text for 2. The same string
     * also goes to the action bar.
     */
    public void updateTyping(TextView view) {
        if (typingUsers.isEmpty()) {
            view.setText(null);
            getView().updateActionBar(getView().getTempSubtitle());
        } else {
            final StringBuilder typingString = new StringBuilder();
            for (String s : typingUsers) {
                typingString.append(s).append(",");
            }
            typingString.replace(
                    typingString.lastIndexOf(","),
                    typingString.length(), " "
            );
            typingString.append(
                    getView().getResources().getQuantityString(
                            R.plurals.plural_chat_user, typingUsers.size()
                    )
            );
            view.setText(typingString);
            getView().updateActionBar(typingString.toString());

        }
    }

    /**
     * Throttle for outgoing typing notices: false from a send until the delayed runnable re-arms
     * it 5000 ms later.
     */
    boolean shouldSendTyping = true;

    /**
     * Sends only in conversation types other than 1 and 2. With keystrokes arriving every second,
     * the first sends a notice and the next four within 5 s are dropped.
     */
    final void sendMeTypingMessage() {
        if (shouldSendTyping && (chatRoom.getConversationType() != 2 && chatRoom.getConversationType() != 1)) {
            shouldSendTyping = false;
            typingHandler.postDelayed(new Runnable() {
                /**
                 * Only re-arms shouldSendTyping. Whatever schedules this runnable decides the delay.
                 */
                @Override
                public void run() {
                    shouldSendTyping = true;
                }
            }, 5000L);
            XMPPChatServer.sendPacket(
                    makeMessageToSend(Message.Type.typing, null)
            );
        }
    }

    /**
     * Unknown users are ignored. The queue and the map hold the same names, so the token removed
     * here is non-null; that matters, because removeCallbacksAndMessages(null) would clear every
     * callback on the handler.
     */
    final void removeTypingUser(String user) {
        if (typingUsers.remove(user)) {
            typingHandler.removeCallbacksAndMessages(typingUserTokens.remove(user));

            updateTyping(getView().getTyping());
        }
    }

    /**
     * A user already listed is ignored, so repeated notices do not extend the timeout: the name
     * disappears 8000 ms after the first notice, unless a message or a stop notice removes it
     * sooner.
     */
    private void addTypingUser(final String user) {
        if (!typingUserTokens.containsKey(user)) {
            final Object timeoutToken = new Object();
            if ((typingUserTokens.put(user, timeoutToken) == null) && typingUsers.offer(user)) {
                // The jid is fixed per runnable, so each scheduled removal affects exactly one typing user.
                typingHandler.postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        removeTypingUser(user);
                    }
                }, timeoutToken, SystemClock.uptimeMillis() + 8000L);
                updateTyping(getView().getTyping());
            }
        }
    }

    /**
     * Shows the current user's mood. The group title comes from the cached groups sorted by
     * MOOD_GROUPS_COMPARATOR and indexed by the mood's group id, so group id 2 picks the third
     * group after sorting; custom moods use the default group. A missing text becomes empty, and
     * the image loads into the message widget button.
     */
    public void updateMood() {

        Mood mood = new Mood(
                getChatRoom().getCurrentUser().getMoodImage(),
                getChatRoom().getCurrentUser().getMoodText()
        );
        final List<MoodGroup> moodGroups = new ArrayList<>(MoodGroupsDataSource.getInstance().getCachedItems());
        Collections.sort(moodGroups, MoodGroup.MOOD_GROUPS_COMPARATOR);
        final String description = mood.getMoodText() == null ? "" : mood.getMoodText();
        final String moodGroupName = getContext().getResources().getString(mood.isCustom() ?
                MoodGroupsDataSource.DEFAULT_GROUP.getTitleId() :
                moodGroups.get((int) mood.getGroupId()).getTitleId());
        moodsPresenter.hostHolder.moodDescriptionGroupCurrent
                .setText(getContext().getResources().getString(R.string.mood_with_group_format, moodGroupName));
        moodsPresenter.hostHolder.moodDescriptionCurrent.setText(description);
        mood.checkBitmapAndLoad(getView().getMessageWidgetButton(), ImageCacheManager.getImageLoader(1));
    }

    /**
     * Fills the action bar from the room type. Type 1 uses the room-type subtitle and room avatar
     * for sup chats, or "<n> members" otherwise. Type 0 takes title, subtitle, status icon and
     * avatar from the other member's cached contact. Type 2 uses its own name and avatar with an
     * empty subtitle. When the view is detached, nothing is shown.
     */
    public void updateChatRoomData() {
        String roomname = null;
        String roomSubTitle = null;
        String avatarUri = null;
        int statusResId = 0;
        final ChatRoom chatRoom = getChatRoom();
        if (chatRoom != null) {
            roomname = chatRoom.getDisplayName();
            if (chatRoom.getConversationType() == 1) {
                if (chatRoom.isSupChat()) {
                    roomSubTitle = ChatRoom.roomTypeToDisplayString(chatRoom.getRoomType());
                    avatarUri = !TextUtils.isEmpty(chatRoom.getRoomAva()) ? chatRoom.getRoomAva() : null;
                } else {
                    String members = TextUtils.isEmpty(chatRoom.getMembers()) ? "" : chatRoom.getMembers() + " members";
                    roomSubTitle = members;
                }
                updateMood();

            } else if (chatRoom.getConversationType() == 0) {
                updateMood();
                for (ChatRoomMember user : chatRoom.getChatRoomMembers()) {
                    // Skips the member whose distinct attribute matches the own profile, so only
                    // the other party's contact is used.
                    if (!user.getDistinctAttribute().equals(ProfileDataSource.getInstance().getCachedProfile().getDistinctAttribute())) {
                        if (ContactDataSource.getInstance().getCachedItems(new String[]{user.getDistinctAttribute()}).iterator().hasNext()) {
                            Contact mContact = ContactDataSource.getInstance().getCachedItems(new String[]{user.getDistinctAttribute()}).iterator().next();
                            if (chatRoom.getConversationType() == 0) {
                                roomSubTitle = TextUtils.isEmpty(mContact.getFullName()) ? mContact.getPhone() : mContact.getFullName();
                                roomname = mContact.getNickname();
                                statusResId = mContact.isOnline() ? R.drawable.communication_status_online : R.drawable.communication_status_offline;
                            }
                            avatarUri = !TextUtils.isEmpty(mContact.getAvatarUri()) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", mContact.getAvatarUri()) : avatarUri;
                        } else {
                            // If any other member has no cached contact, the method returns
                            // without touching the action bar, leaving the previous title in
                            // place.
                            return;
                        }

                    }
                }
            } else if (chatRoom.getConversationType() == 2) {
                avatarUri = !TextUtils.isEmpty(chatRoom.getRoomAva()) ? chatRoom.getRoomAva() : null;
                roomname = !TextUtils.isEmpty(chatRoom.getName()) ? chatRoom.getName() : roomname;
                roomSubTitle = "";
            }

        }
        if (getView() != null) {
            getView().updateActionBar(
                    roomname, roomSubTitle, avatarUri, statusResId, ImageCacheManager.getImageLoader(0));
        }
    }

    /**
     * Image-only chooser with request code 6; onMoodImageSelected handles the result.
     */
    public void selectMoodImage() {
        if (getView() != null) {
            getView().launchFileChooserDialog("image/*", null, 6);
        }
    }

    /**
     * A non-OK result, a missing Uri or an empty resolved path is dropped without any message.
     */
    public void onMoodImageSelected(int resultCode, Intent data) {
        if ((resultCode == Activity.RESULT_OK) && (data.getData() != null)) {
            String selectedFilePath = UriPathResolver.getPath(SoldaviaApplication.getInstance(), data.getData());
            if (!TextUtils.isEmpty(selectedFilePath)) {
                setMoodImageFromPath(selectedFilePath);
            }

        }

    }

    /**
     * The image is decoded toward a square of MOOD_IMAGE_APPROPRIATE_SIZE_PIXELS and then scaled
     * by the smaller of the two ratios, so both edges fit. With that size as S, a decoded bitmap
     * S×2S wide-by-high has ratios 1 and 0.5 and becomes S/2 × S. Read failures show a toast.
     */
    private void setMoodImageFromPath(String selectedFilePath) {
        try {
            Bitmap base = BitmapUtils.decodeFile(
                    new File(selectedFilePath),
                    Mood.MOOD_IMAGE_APPROPRIATE_SIZE_PIXELS, Mood.MOOD_IMAGE_APPROPRIATE_SIZE_PIXELS,
                    BitmapUtils.DecodeType.BOTH_SHOULD_BE_EQUAL_CUT
            );
            final float widthMs = (float) Mood.MOOD_IMAGE_APPROPRIATE_SIZE_PIXELS / base.getWidth();
            final float heightMs = (float) Mood.MOOD_IMAGE_APPROPRIATE_SIZE_PIXELS / base.getHeight();
            final float minMs = Math.min(widthMs, heightMs);
            final Bitmap target = Bitmap.createScaledBitmap(
                    base, (int) (base.getWidth() * minMs),
                    (int) (base.getHeight() * minMs), true
            );
            moodsPresenter.setPreviewImage(target);
        } catch (IOException e) {
            Toast.makeText(getContext(), R.string.something_wrong_with_picked_file, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Create and update show a progress dialog and save through MoodSaveCallback. Select sets the
     * room mood directly, with no progress dialog or server call. Any other action does nothing.
     */
    final void addNewMood(Mood newMood, MoodsPresenter.MoodActions action) {
        // Result of the mood request. An empty result is treated like an error: the same toast, and no mood
        // is set.
        final Callback<Collection<Mood>, Exception> listener = new Callback<Collection<Mood>, Exception>() {
            final ChatMessagingFragmentPresenter presenter = ChatMessagingFragmentPresenter.this;

            @Override
            public void anyway() {
                presenter.getContext().hideProgressDialog();
            }

            @Override
            public void onComplete(Collection<Mood> moods) {
                if (moods.isEmpty()) {
                    Toast.makeText(presenter.getContext(), R.string.error_mood_load_error, Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first mood of the collection is used.
                    ChatRoomDataSource.getInstance().setMood(presenter.chatRoom.getRoomJid(),
                            moods.iterator().next());
                    // Clicking the widget button goes through onClick, which toggles the feature
                    // widget, so a successful save closes or opens it the same way a tap would.
                    presenter.getView().getMessageWidgetButton().performClick();
                }
                presenter.hideProgressDialog();
            }

            @Override
            public void onError(Exception exception) {
                Toast.makeText(presenter.getContext(), R.string.error_mood_load_error, Toast.LENGTH_SHORT).show();
                presenter.hideProgressDialog();
            }
        };

        if (MoodsPresenter.MoodActions.SHOULD_CREATE.equals(action)) {
            getContext().showProgressDialog();
            MoodGroupsDataSource.getInstance().saveMoods(Arrays.asList(newMood), new MoodSaveCallback(this, listener));
        } else if (MoodsPresenter.MoodActions.SHOULD_UPDATE.equals(action)) {
            getContext().showProgressDialog();
            MoodGroupsDataSource.getInstance().updateMoods(Arrays.asList(newMood), new MoodSaveCallback(this, listener));
        } else if (MoodsPresenter.MoodActions.SHOULD_SELECT.equals(action)) {
            ChatRoomDataSource.getInstance().setMood(getChatRoom().getRoomJid(), newMood);
        }

    }

    @Override
    public void onClick(View item) {

        // Request codes by source: photo picker 4, video picker 3, audio picker 2, location 11,
        // cloud file picker 12. The camera, recorder and any-file chooser use their own codes in
        // the helper methods.
        switch (item.getId()) {
            case R.id.llAddPhotoAttachment:
                getView().launchFileChooserDialog("image/*", null, 4);
                break;
            case R.id.llAddVideoAttachment:
                getView().launchFileChooserDialog("video/*", null, 3);
                break;
            case R.id.llAddAudioAttachment:
                getView().launchFileChooserDialog("audio/*", null, 2);
                break;
            case R.id.llSendLocation:
                getView().startActivityForResult(new Intent(getContext(), GetLocationActivity.class), 11);
                break;
            case R.id.ibPickedLocalFile:
                selectAttachment();
                break;
            case R.id.llSendPhoto:
                takePhoto();
                break;
            case R.id.llSendVideo:
                takeVideo();
                break;
            case R.id.llSendVoice:
                takeVoice();
                break;
            case R.id.llAddFromCMCAttachment:
                Intent intent = new Intent(getContext(), CharlieMediaCloudActivity.class);
                intent.putExtra("chat_room_jid", chatRoom.getRoomJid());
                getView().startActivityForResult(intent, 12);
                break;
            case R.id.ibSendMessage:
                // Extra layouts close before the text is read and sent, so the screen returns to
                // the plain input state.
                hideAllExtraLayouts();
                sendMessage();
                break;
            case R.id.messageWidgetButton:
                // Hides the keyboard and closes the attachment groups before the feature widget is
                // toggled, so only one input area is open at a time.
                final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );
                if (inputManager.isActive()) {
                    inputManager.hideSoftInputFromWindow(item.getWindowToken(), 0);
                }

                if (getView().isFirstGroupOfAttachmentsContainerActive) {
                    getView().hideFirstAttachmentsContainer();
                }
                if (getView().isSecondGroupOfAttachmentsContainerActive) {
                    getView().hideSecondAttachmentsContainer();
                }
                // Refreshes the mood labels like updateMood, but loads the image into the moods
                // preview instead of the widget button.
                Mood mood = new Mood(
                        getChatRoom().getCurrentUser().getMoodImage(),
                        getChatRoom().getCurrentUser().getMoodText()
                );
                final List<MoodGroup> moodGroups = new ArrayList<>(MoodGroupsDataSource.getInstance().getCachedItems());
                Collections.sort(moodGroups, MoodGroup.MOOD_GROUPS_COMPARATOR);
                final String description = mood.getMoodText() == null ? "" : mood.getMoodText();
                final String moodGroupName = getContext().getResources().getString(mood.isCustom() ?
                        MoodGroupsDataSource.DEFAULT_GROUP.getTitleId() :
                        moodGroups.get((int) mood.getGroupId()).getTitleId());
                moodsPresenter.hostHolder.moodDescriptionGroupCurrent
                        .setText(getContext().getResources().getString(R.string.mood_with_group_format, moodGroupName));
                moodsPresenter.hostHolder.moodDescriptionCurrent.setText(description);
                mood.checkBitmapAndLoad(moodsPresenter.hostHolder.moodPreviewImageCurrent, ImageCacheManager.getImageLoader(1));


                // Profile fields in the form "<text>-spliter-<url>" become moods of groups 1, 2
                // and 3. "Team-spliter-img/a.png" yields Mood("1:img/a.png", "Team") in group 1.
                // Parts after the second one are ignored, and a field without the separator adds
                // nothing.
                if ((getUser()).getEmployer() != null) {

                    if (((getUser()).getEmployer().contains("-spliter-"))) {
                        String[] array = ((getUser()).getEmployer()).split("-spliter-");
                        if (array.length >= 2) {
                            addAppropriateMoodAssociations(array[1], array[0], 1);
                        }
                    }
                }


                if ((getUser()).getMembership() != null) {

                    if (((getUser()).getMembership().contains("-spliter-"))) {

                        String[] array = ((getUser()).getMembership()).split("-spliter-");
                        if (array.length >= 2) {
                            addAppropriateMoodAssociations(array[1], array[0], 2);
                        }
                    }
                }

                if ((getUser()).getAttendance() != null) {
                    if (((getUser()).getAttendance().contains("-spliter-"))) {
                        String[] array = ((getUser()).getAttendance()).split("-spliter-");
                        if (array.length >= 2) {
                            addAppropriateMoodAssociations(array[1], array[0], 3);
                        }
                    }
                }
                // Selection and widget visibility flip together. When the button ends up
                // unselected, the text field is enabled again.
                item.setSelected(!item.isSelected());

                MessageFeaturesWidget mfw = getView().getMessageFeaturesWidget();
                mfw.setVisibility((mfw.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);

                if (!item.isSelected()) {
                    getView().getMessage().setEnabled(true);
                } else {
                    if (mfw.getSelectedTabId() != 2131624728) {
                        mfw.getSelectedTabId();
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Rooms of type 0 list four levels and other rooms three. The preselected row follows the
     * view's current id: lock pattern row 1, lock pin row 2, melting row 3, anything else row 0.
     * Row clicks go to the adapter, because setAdapter gets no listener.
     */
    public void showSecurityDialog() {

        final String[] pickerItems;
        int selectedItem = 0;
        if (chatRoom.getConversationType() == 0) {
            pickerItems = new String[]{
                    getContext().getResources().getString(R.string.mood_security_levels_pattern),
                    getContext().getResources().getString(R.string.mood_security_levels_draw_pattern),
                    getContext().getResources().getString(R.string.mood_security_levels_qr_code),
                    getContext().getResources().getString(R.string.mood_security_levels_melting_messages)
            };
        } else {
            pickerItems = new String[]{getContext().getResources().getString(R.string.mood_security_levels_pattern), getContext().getResources().getString(R.string.mood_security_levels_draw_pattern), getContext().getResources().getString(R.string.mood_security_levels_qr_code)
            };
        }
        if (getView().getSelectedSecurityViewId() == R.id.llSecurityToLockPattern) {
            selectedItem = SECURITY_DIALOG_ITEM_LOCKPATTERN;
        } else if (getView().getSelectedSecurityViewId() == R.id.llSecurityToLockPin) {
            selectedItem = SECURITY_DIALOG_ITEM_QR;
        } else if (getView().getSelectedSecurityViewId() == R.id.llSecurityToMelting) {
            selectedItem = SECURITY_DIALOG_ITEM_MELTING;
        }
        final SecurityDialogAdapter adapter = new SecurityDialogAdapter(
                getContext(),
                0,
                Arrays.asList(pickerItems),
                selectedItem
        );
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.mood_security_levels)
                .setAdapter(adapter, null)
                .setPositiveButton(R.string.done, null);
        final AlertDialog dialogToShow = builder.create();
        dialogToShow.show();
        // getButton returns null until the dialog is shown. Replacing the positive button's
        // listener after show() also stops the automatic dismiss, so the Done handler decides when
        // to close.
        final Button btn = dialogToShow.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setOnClickListener(new DoNotDismissDialogListener(dialogToShow, adapter));
    }

    /**
     * Assumes showSecurityPopup already created the window; the button's touch listener calls them
     * in that order.
     */
    final void hideSecurityPopup() {
        if (pwSecurity.isShowing()) {
            pwSecurity.dismiss();
        }
    }

    /**
     * Builds a new popup per press, showing the icon and label of the current security selection.
     * It is placed at x 0 and y = anchor top − (screen width − anchor left − button width). A
     * button of width 120 at left 960 on a 1080-wide screen gives y equal to its top, and one at
     * left 840 gives top − 120.
     */
    final void showSecurityPopup(View button) {
        pwSecurity = new PopupWindow(button.getContext());
        pwSecurity.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View securityView = LayoutInflater.from(getContext()).inflate(R.layout.security_popup_layout, null);
        final ImageView ivSecurityIcon = (ImageView) securityView.findViewById(R.id.ivSecurityIcon);
        final TextView securityText = (TextView) securityView.findViewById(R.id.tvSecurityIcon);
        final String[] pickerItems;
        if (chatRoom.getConversationType() == 0) {
            pickerItems = new String[]{
                    getContext().getResources().getString(R.string.mood_security_levels_pattern),
                    getContext().getResources().getString(R.string.mood_security_levels_draw_pattern),
                    getContext().getResources().getString(R.string.mood_security_levels_qr_code),
                    getContext().getResources().getString(R.string.mood_security_levels_melting_messages)
            };
        } else {
            pickerItems = new String[]{getContext().getResources().getString(R.string.mood_security_levels_pattern), getContext().getResources().getString(R.string.mood_security_levels_draw_pattern), getContext().getResources().getString(R.string.mood_security_levels_qr_code)
            };
        }
        int drawableId;
        int stringId;
        if (getView().getSelectedSecurityViewId() == R.id.llSecurityToLockPattern) {
            drawableId = R.drawable.communication_security_draw_pattern_wh;
            stringId = 1;
        } else if (getView().getSelectedSecurityViewId() == R.id.llSecurityToLockPin) {
            drawableId = R.drawable.communication_security_qr_wh;
            stringId = 2;
        } else if (getView().getSelectedSecurityViewId() == R.id.llSecurityToMelting) {
            drawableId = R.drawable.communication_security_melting_messages_wh;
            stringId = 3;
        } else {
            drawableId = R.drawable.communication_security_normal_wh;
            stringId = 0;
        }
        ivSecurityIcon.setImageResource(drawableId);
        securityText.setText(pickerItems[stringId]);
        pwSecurity.setContentView(securityView);

        final int[] location = new int[2];
        button.getLocationOnScreen(location);
        final Rect anchorRect = new Rect();
        anchorRect.left = location[0];
        anchorRect.top = location[1];

        final int windowwidth = getContext().getWindowManager().getDefaultDisplay().getWidth();

        pwSecurity.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pwSecurity.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        pwSecurity.showAtLocation(button, Gravity.TOP | Gravity.LEFT, 0, anchorRect.top - (windowwidth - anchorRect.left - button.getWidth()));
    }

    /**
     * Shows the mood of a message, not the user's. If image loading throws, the default image is
     * used instead. The group is resolved as in updateMood, and the text reads as the group name
     * followed by the description, centred in the anchor's window.
     */
    final void showMoodPopup(final ChatMessage message, View anchor) {
        moodPopup = new PopupWindow(getContext());
        moodPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View previewView = MoodPopupHolder.initCreator(getContext()).create(null);
        MoodPopupHolder moodPopupHolder = (MoodPopupHolder) MoodPopupHolder.retrieve(previewView, -1);
        Mood mood = new Mood(message.getMoodImage(), message.getMoodText());
        final ImageLoader imageLoader = ImageCacheManager.getImageLoader(1);
        try {
            mood.checkBitmapAndLoad(moodPopupHolder.moodImage, imageLoader);
        } catch (Exception e) {

            moodPopupHolder.moodImage.setImageResource(R.drawable.communication_image_default);
        }
        final List<MoodGroup> moodGroups = new ArrayList<>(MoodGroupsDataSource.getInstance().getCachedItems());
        Collections.sort(moodGroups, MoodGroup.MOOD_GROUPS_COMPARATOR);
        final String description = message.getMoodText() == null ? "" : message.getMoodText();
        final String moodGroupName = getView().getString(mood.isCustom() ?
                MoodGroupsDataSource.DEFAULT_GROUP.getTitleId() :
                moodGroups.get((int) mood.getGroupId()).getTitleId());

        moodPopupHolder.moodText.setText(getView().getString(R.string.mood_with_group_format, moodGroupName + " " + description));
        moodPopup.setContentView(previewView);
        moodPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        moodPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        moodPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Assumes showMoodPopup has run at least once, since the window is only created there.
     */
    final void dismissMoodPopup() {
        if (moodPopup.isShowing()) {
            moodPopup.dismiss();
        }
    }

    /**
     * The lifetime timer gets the setting 1000 while the screen is in the foreground and 15000
     * from onPause.
     */
    public void onResume() {
        messageLifetime.setTimeout(1000);
    }

    public void onPause() {
        messageLifetime.setTimeout(15000);
        // Also closes the moods presenter's long-tap popup, which relies on bindView having set
        // that presenter.
        moodsPresenter.dismissMoodPopupLongTap();
    }



    @Override
    public void onTabSelected(int identifier) {

    }

    /**
     * Leaving either of the two listed tabs re-enables the text field; other tab ids change
     * nothing.
     */
    @Override
    public void onTabUnselected(int identifier) {
        switch (identifier) {
            case 2131624727:
                getView().getMessage().setEnabled(true);
                break;
            case 2131624728:
                getView().getMessage().setEnabled(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabReselected(int identifier) {

    }

    @Override
    public void onQueryTextSubmit(CharSequence s) {
    }

    @Override
    public void onQueryTextChange(CharSequence s) {
    }

    /**
     * Called by the lifetime timer when a message's countdown ends. The melting value is set to
     * Long.MIN_VALUE before the message is removed from the data source for this room.
     */
    @Override
    public void lifetimeIsOver(ChatMessage user) {
        user.setMelting(Long.MIN_VALUE);
        ChatRoomDataSource.getInstance().removeMessage(getChatRoomJid(), user);
    }


    /**
     * The adapter observes this timer and the presenter is its listener. bindMessagesDisplay sets
     * both up and unbindView removes them.
     */
    private final LifetimeTimer<ChatMessage> messageLifetime = ChatMessage.getLifeitmeCountdown();

    /**
     * Needs an initialized room. It fetches the moods presenter, may apply the profile's default
     * mood, wires key, touch and text handling for the field, registers for notifications, posts
     * the text restore and a connection-state replay, and makes the security popup appear while
     * its button is held.
     */
    @Override
    public void bindView() {
        ChatMessagingFragment mFragment = getView();
        assert mFragment != null;
        ChatActivity chatActivity = mFragment.getHostActivity();
        moodsPresenter = ((MoodsHolder) ViewHolderBase.retrieve(getView().getMessageFeaturesWidget().getMoodsContent(), -1)).getPresenter(chatRoom);
        // True when the current mood text is null or empty; only then may the profile's default
        // mood replace it, and only when parseDefaultMood returns a mood.
        final boolean isObtained = getChatRoom().getCurrentUser().getMoodText() == null || getChatRoom().getCurrentUser().getMoodText().isEmpty();
        if ((isObtained) && (getUser().getDefaultMoodStatus() != null && !getUser().getDefaultMoodStatus().isEmpty())) {
            Mood newMood = Profile.parseDefaultMood(getUser().getDefaultMoodStatus());
            if (newMood != null) {
                ChatRoomDataSource.getInstance().setMood(getChatRoomJid(), newMood);
            }
        }
        // Type-2 rooms always show the send button instead of the attachments bar; the text
        // watcher below never swaps them back for this type.
        if (chatRoom.getConversationType() == 2) {
            getView().llContainerSendAttachmentsLive.setVisibility(View.GONE);
            getView().getIbSendMessage().setVisibility(View.VISIBLE);
        }
        // Only its key and touch handling are used: the manager below forwards those events to it
        // as well.
        final OnToucherListener iDoNothingAndYouCanDoNotDismissTouchListener = new OnToucherListener(chatActivity);

        final EditText messageView = mFragment.getMessage();
        final ChatMessageInputManager inputManager = new ChatMessageInputManager(this, chatActivity) {
            /**
             * Swaps the send button and the attachments bar depending on whether there is text, except in
             * conversation type 2, where both stay as they are.
             */
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                presenter.hideAllExtraLayouts();
                // 8 is View.GONE and 0 below is View.VISIBLE. Clearing the field swaps in the
                // attachments bar, and typing swaps the send button back.
                if ((presenter.chatRoom.getConversationType() != 2)
                        && (presenter.getView().getIbSendMessage().getVisibility() != 8)
                        && (TextUtils.isEmpty(text))) {
                    presenter.getView().getIbSendMessage().setVisibility(View.GONE);
                    ((ChatMessagingFragment) presenter.getView()).llContainerSendAttachmentsLive.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(text)) {
                    // Any typed text collapses open attachment groups.
                    if (((ChatMessagingFragment) presenter.getView()).isFirstGroupOfAttachmentsContainerActive) {
                        presenter.getView().hideFirstAttachmentsContainer();
                    }
                    if (((ChatMessagingFragment) presenter.getView()).isSecondGroupOfAttachmentsContainerActive) {
                        presenter.getView().hideSecondAttachmentsContainer();
                    }
                }
                if ((presenter.chatRoom.getConversationType() != 2)
                        && (presenter.getView().getIbSendMessage().getVisibility() != 0) && (text != null)
                        && (!text.toString().isEmpty())) {
                    ((ChatMessagingFragment) presenter.getView()).llContainerSendAttachmentsLive.setVisibility(View.GONE);
                    presenter.getView().getIbSendMessage().setVisibility(View.VISIBLE);
                }
                // The flag skips exactly one change, so a change flagged in advance is not reported as
                // typing.
                if (presenter.ignoreMessageTextChange) {
                    presenter.ignoreMessageTextChange = false;
                } else {
                    presenter.sendMeTypingMessage();
                }
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The non-short-circuit | makes both handlers run for every key event. The helper
                // always returns false, so the result comes from the manager.
                return iDoNothingAndYouCanDoNotDismissTouchListener.onKeyDown(keyCode, event)
                        | super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return iDoNothingAndYouCanDoNotDismissTouchListener.onTouch(view, event)
                        | super.onTouch(view, event);
            }
        };
        chatActivity.setOnKeyDownListener(inputManager);
        messageView.setOnTouchListener(inputManager);
        messageView.addTextChangedListener(inputManager);
        // Registers this presenter with the notification center for the listed ids; unbindView
        // unregisters it.
        NotificationCenter.registerListener(this, new InterestFilter(
                        65537,
                        393219,
                        393217,
                        393218,
                        327682,
                        327684,
                        196610,
                        196611,
                        327683,
                        589825,
                        589827,
                        1310721,
                        -1
                )
        );
        final View root = mFragment.getView();
        assert root != null;
        // Posting defers the work until after bindView returns, when the room and the field are
        // already bound.
        root.post(new Runnable() {
            @Override
            public void run() {
                restoreLastMessageText();
            }
        });
        root.post(new Runnable() {
            /**
             * Replays the current connection state through the notification handler, with id 65537 and no
             * payload object.
             */
            @Override
            public void run() {
                handleNotificationMessage(65537, XMPPChatServer.getInstance().getConnectionState(), 0, null);
            }
        });
        mFragment.btnsecurityControlsPopup.setOnTouchListener((new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        showSecurityPopup(v);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        hideSecurityPopup();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the button keeps its own
                // pressed-state handling while the popup follows the finger.
                return false;
            }
        }));

    }

    /**
     * The adapter, its listeners, the timer links and the time-tick receiver are built only on the
     * first call. Every call recommits the adapter, attaches it to the given list and adds a new
     * layout listener and scroll listener.
     */
    public void bindMessagesDisplay(ListView messages) {
        if (chatMessagesAdapter == null) {
            isShouldScroll = getChatRoom().getChatRoomMessages().size() >= ChatRoomDataSource.MESSAGES_PACK_SIZE;
            chatMessagesAdapter = new ChatMessagesAdapter(((ChatMessagingFragment) getView()).getHostActivity(), chatRoom);
            chatMessagesAdapter.setOnAttachmentItemActionClickListener(new AttachmentActionClickListener(this));
            chatMessagesAdapter.setOnMessageClickListener(new MessageClickListener(this));
            chatMessagesAdapter.setOnMessageImageTouchListener(new MessageImageTouchListener(this));
            chatMessagesAdapter.setOnMessageReadListener(new MessageReadListener(this));
            chatMessagesAdapter.registerDataSetObserver(new RecentsScrollObserver(this));

            messageLifetime.addObserver(chatMessagesAdapter);
            messageLifetime.setListener(this);
            timeTickReceiver = new CommitOnTimeTickReceiver(this, SoldaviaApplication.getInstance());

        }
        chatMessagesAdapter.commit();
        messages.setAdapter(chatMessagesAdapter);

        messages.getViewTreeObserver().addOnGlobalLayoutListener(new JumpToRecentLayoutListener(this, messages));
        messages.setOnScrollListener(new MessagesScrollListener(this));
    }


    /**
     * Scans from position 0 and returns the timestamp of the first item that holds a ChatMessage.
     * When none does, an empty list for example, it returns the current time.
     */
    final long oldestMessageInList() {
        final int messageCount = chatMessagesAdapter.getCount();
        Object item;
        for (int i = 0; i < messageCount; i++) {
            item = chatMessagesAdapter.getItem(i).getData();
            if ((item != null) && (chatMessagesAdapter.getItem(i).getData() instanceof ChatMessage))
                return ((ChatMessage) item).getTimestamp();
        }
        return System.currentTimeMillis();
    }

    /**
     * Sets up the sticker grid, its click handling, the tab listener and the add-mood listener. It
     * uses moodsPresenter, so bindView must run first.
     */
    public void bindMessageFeatureWidget(MessageFeaturesWidget widget) {
        widget.setAdapter(R.id.mfwStickersSelectionView, new AssetImageGridAdapter(this, getContext(), BaseImageGridViewAdapter.stickers));
        widget.setOnItemClickListener(R.id.mfwStickersSelectionView, new EmoticonItemClickListener(this));
        widget.setOnTabSelectedListener(this);
        moodsPresenter.setListener(new AddMoodClickListener(this));

    }


    /**
     * Any tap in the text field closes the attachment groups and the feature widget.
     */
    public void bindMessage(final EditText message) {
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAllExtraLayouts();
            }
        });
    }

    /**
     * Undoes the bind steps, then cancels every typing callback, and last of all saves the field
     * text. The save needs the field, so it runs only while the fragment is present.
     */
    @Override
    public void unbindView() {
        NotificationCenter.unregisterListener(this);
        NotificationCenter.unregisterListener(moodsPresenter);
        ChatMessagingFragment mFragment = getView();
        ChatActivity chatActivity = getContext();
        if (mFragment != null) {
            final EditText messageView = mFragment.getMessage();

            messageView.setOnTouchListener(null);
        }
        if (chatActivity != null) {
            chatActivity.setOnKeyDownListener(null);
        }

        if (timeTickReceiver != null) {
            SoldaviaApplication.getInstance().unregisterReceiver(timeTickReceiver);
        }
        timeTickReceiver = null;

        if (chatMessagesAdapter != null) {
            messageLifetime.removeObserver(chatMessagesAdapter);
        }
        messageLifetime.setListener(null);

        if (chatMessagesAdapter != null) {
            chatMessagesAdapter.clear();
        }
        chatMessagesAdapter = null;
        typingHandler.removeCallbacksAndMessages(null);
        if (mFragment != null) {
            saveLastMessageText(mFragment.getMessageText());
        }


    }

    /**
     * Only the other-users item acts, by expanding the group with friends; false is returned for
     * every item.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.menu_other_users:
                MultipurposeActivity.expandGroupWithFriends(getContext(), getChatRoomJid());
                break;
            default:
                break;
        }
        return false;
    }




    /**
     * Passes the connection state straight to the fragment, and does nothing while it is detached.
     */
    private void dispatchConnectionStateChanged(int state) {
        final ChatMessagingFragment fragment = getView();
        if (fragment != null) {
            fragment.toggleUIState(state);
        }
    }

    /**
     * Recommits the list when the server time offset changes, so times converted with the old
     * offset are rebuilt.
     */
    private void dispatchServerTimeOffsetChanged() {
        if (chatMessagesAdapter != null) {
            chatMessagesAdapter.commit();
        }
    }

    /**
     * Notices for other rooms are ignored. The name is the sender nickname, or the username part
     * of the from jid. arg1 0 adds a typing user, 1 removes one, and any other value throws an
     * Error.
     */
    private void dispatchChatRoomUserTyping(final Message data, final int arg1) {
        if (TextUtils.equals(getChatRoomJid(), data.getTo())) {
            final String user = TextUtils.isEmpty(data.getSenderNickname()) ? XMPPHelper.getUsernameFromJid(data.getFrom()) : data.getSenderNickname();
            switch (arg1) {
                case 0: {
                    addTypingUser(user);
                    break;
                }
                case 1: {
                    removeTypingUser(user);
                    break;
                }
                default: {
                    throw new Error("This better never to happen.");
                }
            }
        }
    }

    /**
     * Ids 65537, 327683, 327684 and 393219 are handled directly. Every other id is decided by the
     * payload: a ChatRoom goes through the room update events, and a Contact is acted on only when
     * it is a member of this room.
     */
    @Override
    public void handleNotificationMessage(int event, int arg1, int arg2, Object arg3) {
        switch (event) {
            case 65537:
                dispatchConnectionStateChanged(arg1);
                break;

            case 327683:
                if (getContext() != null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("This Room was deleted by owner.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    getContext().onBackPressed();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
                break;

            case 327684:
                dispatchChatRoomUserTyping(((Message) arg3), arg1);
                break;

            case 393219:
                dispatchServerTimeOffsetChanged();
                break;

            default:
                // For another room, only event 8 matters: the host activity shows the first
                // received message as a popup. All further branches act only when the payload
                // equals this room.
                if (arg3 instanceof ChatRoom) {
                    final ChatRoom chatRoom = (ChatRoom) arg3;

                    final boolean isSame = getChatRoom().equals(chatRoom);
                    final ChatRoom.UpdateEvent lastUpdateEvent = chatRoom.getLastUpdateEvent();
                    if (lastUpdateEvent != null && lastUpdateEvent.getEventId() == 8 && !isSame) {
                        List<ChatMessage> list = new ArrayList<ChatMessage>((Collection<? extends ChatMessage>) lastUpdateEvent.getEventObject());
                        if (!list.isEmpty()) {
                            ChatMessage message = list.get(0);
                            BaseActivity activity = getContextReference().get();
                            if (activity != null) {
                                activity.showMessagePopup(message);
                            }
                        }
                    }
                    if ((lastUpdateEvent != null) && isSame) {
                        switch (lastUpdateEvent.getEventId()) {
                            case 3:
                                getChatRoom().setName((String) lastUpdateEvent.getEventObject());
                                updateChatRoomData();
                                break;
                            // Members are upserted: an equal member is replaced in place, and a
                            // new one is appended.
                            case 4:
                                final List<ChatRoomMember> toBecome = new ArrayList<ChatRoomMember>((Collection<? extends ChatRoomMember>) lastUpdateEvent.getEventObject());
                                for (ChatRoomMember item : toBecome) {
                                    final int idx = getChatRoom().getChatRoomMembers().indexOf(item);
                                    if (idx == -1) {
                                        getChatRoom().getChatRoomMembers().add(item);
                                    } else {
                                        getChatRoom().getChatRoomMembers().set(idx, item);
                                    }
                                }
                                updateChatRoomData();
                                break;
                            // Only members already present are replaced, and new ones are ignored.
                            // The moods adapter is refreshed because it shows member data.
                            case 5:
                                final List<ChatRoomMember> candidates = new ArrayList<ChatRoomMember>((Collection<? extends ChatRoomMember>) lastUpdateEvent.getEventObject());
                                for (ChatRoomMember item : candidates) {
                                    final int idx = getChatRoom().getChatRoomMembers().indexOf(item);
                                    if (idx != -1) {
                                        getChatRoom().getChatRoomMembers().set(idx, item);
                                    }
                                }
                                updateChatRoomData();
                                if (moodsPresenter != null && moodsPresenter.getAdapter() != null) {
                                    moodsPresenter.getAdapter().notifyDataSetChanged();
                                }
                                break;

                            case 6:
                                final List<ChatRoomMember> obsoletes = new ArrayList<ChatRoomMember>((Collection<? extends ChatRoomMember>) lastUpdateEvent.getEventObject());

                                for (ChatRoomMember item : obsoletes) {
                                    getChatRoom().getChatRoomMembers().remove(item);

                                }
                                // Group rooms (type 1) refresh after members leave, while other
                                // types leave the screen.
                                if (getChatRoom().getConversationType() == 1) {
                                    updateChatRoomData();
                                } else {
                                    if (getContext() != null) {
                                        getContext().onBackPressed();
                                    }

                                }
                                break;

                            case 8:
                                // Received messages are upserted in descending order and their
                                // senders leave the typing list. The last message of the batch
                                // decides scrolling: a sync-history message at the end keeps the
                                // list where it is.
                                final List<ChatMessage> receivedMessages = new ArrayList<ChatMessage>((Collection<? extends ChatMessage>) lastUpdateEvent.getEventObject());
                                if (!receivedMessages.isEmpty()) {
                                    for (ChatMessage item : receivedMessages) {
                                        final int index = getChatRoom().getChatRoomMessages().indexOf(item);
                                        if (index >= 0) {
                                            getChatRoom().getChatRoomMessages().set(index, item);
                                        } else {
                                            ListInserter.insertSorted(
                                                    getChatRoom().getChatRoomMessages(), item,
                                                    ChatMessage.COMPARATOR_DESCENDING_ORDER
                                            );
                                        }
                                        removeTypingUser(item.getSender());
                                        scrollRecents = !item.isFromSyncHistory();
                                    }
                                    chatMessagesAdapter.commit();
                                }
                                break;

                            case 9:

                                final List<ChatMessage> newMessages = new ArrayList<ChatMessage>((Collection<? extends ChatMessage>) lastUpdateEvent.getEventObject());
                                // Older messages are appended without sorting. That keeps the
                                // descending order only when the whole page is older than
                                // everything already shown; the view then jumps by the page size
                                // to keep its place.
                                if (getChatRoom().getChatRoomMessages().addAll(newMessages)) {
                                    chatMessagesAdapter.commit();
                                    if (getView() != null) {
                                        getView().jumpBy(newMessages.size());
                                        isListInitialized = true;
                                    }
                                }
                                break;

                            case 10:
                                final Collection<ChatMessage> candidatesMessages = (Collection<ChatMessage>) lastUpdateEvent.getEventObject();
                                int updatedCount = 0;
                                for (ChatMessage item : candidatesMessages) {
                                    int index = getChatRoom().getChatRoomMessages().indexOf(item);
                                    if (index >= 0) {
                                        getChatRoom().getChatRoomMessages().set(index, item);
                                        updatedCount++;
                                    }
                                    // A delivered message with a positive melting value gets at
                                    // most one countdown: an equal message already in the timer is
                                    // matched by equals.
                                    if (item.getDeliveryState() == 4 && item.getMelting() > 0) {
                                        boolean shouldPutOn = true;
                                        for (Object entry : messageLifetime.getEntries()) {
                                            if (((TimedValue) entry).getValue().equals(item)) {
                                                shouldPutOn = false;
                                                // The new copy shows the running countdown's deadline.
                                                item.setMelting(((ChatMessage) ((TimedValue) entry).getValue()).getMelting());
                                                break;
                                            }
                                        }
                                        if (shouldPutOn) {
                                            chatMessagesAdapter.beginMessageCountdown(messageLifetime, item);
                                        }
                                    }
                                }
                                // The list is recommitted only when at least one updated message
                                // was already in it; starting a countdown alone does not force a
                                // commit.
                                if (updatedCount > 0) {
                                    chatMessagesAdapter.commit();
                                }
                                break;

                            case 12:
                                final List<ChatMessage> messages = new ArrayList<ChatMessage>((Collection<? extends ChatMessage>) lastUpdateEvent.getEventObject());
                                final String logMessage = ("messages removed " + messages.size());
                                if (getChatRoom().getChatRoomMessages().removeAll(messages)) {
                                    chatMessagesAdapter.commit();
                                }
                                break;
                            case 14:
                                // The whole in-memory list is cleared and replaced by a single
                                // notice from secondServerAddress that names "You" when the
                                // deleting jid is the own profile, or else the username part of
                                // that jid.
                                getChatRoom().getChatRoomMessages().clear();
                                final String deletedBy = (String) lastUpdateEvent.getEventObject();
                                final ChatMessage m = new ChatMessage();
                                final Calendar c = Calendar.getInstance();
                                m.setTimestamp(c.getTimeInMillis());
                                m.setSender(ApplicationConstants.secondServerAddress());
                                final Date current = new Date(XMPPChatServer.convertToLocalTime(m.getTimestamp()));
                                m.setText(
                                        String.format(
                                                "Chat history was deleted by %s on %s at %s",
                                                (TextUtils.equals(ProfileDataSource.getInstance().getCachedProfile().getFullJid(), deletedBy) ? "You" : XMPPHelper.getUsernameFromJid(deletedBy)),
                                                new SimpleDateFormat("dd/MM/yyy").format(current),
                                                new SimpleDateFormat("HH:mm").format(current))
                                );
                                // The notice is added through the data source, and the list is
                                // recommitted only if that add was accepted.
                                if (ChatRoomDataSource.getInstance().addMessage(chatRoom.getRoomJid(), m))
                                    chatMessagesAdapter.commit();
                                break;

                            case 16:
                                getChatRoom().setRoomType((String) lastUpdateEvent.getEventObject());
                                updateChatRoomData();
                                break;
                            case 17:
                                getChatRoom().setRoomAva((String) lastUpdateEvent.getEventObject());
                                updateChatRoomData();
                                break;

                            default:
                                updateChatRoomData();
                                break;
                        }
                    }
                    break;
                }
                // The contact is converted to a member so that it can be compared with the room's
                // members. For a member of this room, 196610 refreshes the action bar, and 196611
                // leaves the screen in a type-0 room.
                if (arg3 instanceof Contact) {
                    final Contact contact = (Contact) arg3;
                    final ChatRoomMember item = new ChatRoomMember();
                    item.convertFrom(contact);
                    if (getChatRoom().getChatRoomMembers().contains(item)) {

                        switch (event) {
                            case 196610: {
                                updateChatRoomData();
                                break;
                            }
                            case 196611: {
                                if (getChatRoom().getConversationType() == 0) {
                                    getContext().onBackPressed();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                break;
        }

    }

    /**
     * Shared input handling for the message field: the up key and a right fling restore the last
     * message. Subclasses supply the onTextChanged behaviour.
     */
    abstract static class ChatMessageInputManager
            implements TextWatcher, View.OnTouchListener, BaseActivity.OnKeyDownListener {
        /**
         * Outer presenter, read by subclasses to reach the room, the view and the restore logic.
         */
        final ChatMessagingFragmentPresenter presenter;
        private final GestureDetectorCompat gestureDetector;

        public ChatMessageInputManager(final ChatMessagingFragmentPresenter presenter,
                Context context) {
            this.presenter = presenter;
            gestureDetector = new GestureDetectorCompat(context, new GestureDetector.OnGestureListener() {
                final ChatMessageInputManager manager = ChatMessageInputManager.this;

                /**
                 * Returning false leaves the text field's own touch handling in place.
                 */
                @Override
                public boolean onDown(MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                    // With velocityX 1000, a velocityY of 300 passes (1000 > 600) and restores the
                    // text; 600 fails (1000 < 1200). Leftward flings have a negative velocityX and
                    // never pass.
                    boolean handled = true;
                    // A mostly horizontal fling to the right restores the last entered message
                    if (velocityX > Math.abs(2.0F * velocityY)) {
                        manager.presenter.enterLastMessageText(true);
                    } else {
                        handled = false;
                    }
                    return handled;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                        float distanceY) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent event) {
                }

                /**
                 * Hides the extra layouts but returns false, so the tap still reaches the field.
                 */
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    manager.presenter.hideAllExtraLayouts();
                    return false;
                }
            });
            // With long press disabled, the detector reports no long presses.
            gestureDetector.setIsLongpressEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // The key is consumed only when text was restored; otherwise false lets other handlers
            // see it.
            boolean handled = false;
            // The up key restores the last entered message
            if ((keyCode == 19) && (!TextUtils.isEmpty(presenter.lastEnteredMessageText))) {
                presenter.enterLastMessageText(false);
                handled = true;
            }
            return handled;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // True only for a handled fling, since every other callback returns false, so ordinary
            // taps and scrolls still reach the text field.
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Helper whose key and touch handlers always return false, so it only adjusts layouts and
     * never consumes events.
     */
    private class OnToucherListener implements BaseActivity.OnKeyDownListener, View.OnTouchListener, TextWatcher {

        private ChatActivity activity;

        OnToucherListener(ChatActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // If the send button is visible, back remembers the field text for later restore,
            // closes the attachment groups and swaps the attachments bar back in. Back still
            // propagates.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getView().getIbSendMessage().getVisibility() == View.VISIBLE) {
                    lastEnteredMessageText = getView().getMessageText();
                }
                if (getView().isFirstGroupOfAttachmentsContainerActive) {
                    getView().hideFirstAttachmentsContainer();
                }

                if (getView().isSecondGroupOfAttachmentsContainerActive) {
                    getView().hideSecondAttachmentsContainer();
                }

                if (getView().getIbSendMessage().getVisibility() == View.VISIBLE) {
                    getView().getIbSendMessage().setVisibility(View.GONE);
                    getView().llContainerSendAttachmentsLive.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // The first group closes only on ACTION_DOWN. When that test fails, the second group
            // closes on any action, moves and ups included. The send button is then made visible.
            if ((motionEvent.getAction() == MotionEvent.ACTION_DOWN) && getView().isFirstGroupOfAttachmentsContainerActive) {
                getView().hideFirstAttachmentsContainer();
            } else if (getView().isSecondGroupOfAttachmentsContainerActive) {
                getView().hideSecondAttachmentsContainer();
            }
            if (getView().getIbSendMessage().getVisibility() != View.VISIBLE) {
                getView().llContainerSendAttachmentsLive.setVisibility(View.GONE);
                getView().getIbSendMessage().setVisibility(View.VISIBLE);
            }

            return false;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Text put in by enterLastMessageText is not typing
            if (ignoreMessageTextChange) {
                ignoreMessageTextChange = false;
            } else {
                sendMeTypingMessage();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Rows use the platform single-choice layout with a tinted icon per position. chosenPosition
     * marks the initially checked row, and lastSelectedOption tracks the checked view across
     * clicks.
     */
    private class SecurityDialogAdapter extends ArrayAdapter<String> implements View.OnClickListener {

        private final int chosenPosition;
        private CheckedTextView lastSelectedOption;

        private SecurityDialogAdapter(Context context, int resource, List<String> objects, int chosenPosition) {
            super(context, resource, objects);
            this.chosenPosition = chosenPosition;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            }
            final CheckedTextView tvView = (CheckedTextView) convertView;
            tvView.setText(getItem(position));
            Resources resources = getContext().getResources();
            switch (position) {
                case SECURITY_DIALOG_ITEM_NORMAL:
                    tvView.setCompoundDrawablesWithIntrinsicBounds(
                            resources.getDrawable(R.drawable.communication_security_normal_dl),
                            null, null, null
                    );
                    break;
                case SECURITY_DIALOG_ITEM_LOCKPATTERN:
                    tvView.setCompoundDrawablesWithIntrinsicBounds(
                            resources.getDrawable(R.drawable.communication_security_draw_pattern_dl),
                            null, null, null
                    );
                    break;
                case SECURITY_DIALOG_ITEM_QR:
                    tvView.setCompoundDrawablesWithIntrinsicBounds(
                            resources.getDrawable(R.drawable.communication_security_qr_dl),
                            null, null, null
                    );
                    break;
                case SECURITY_DIALOG_ITEM_MELTING:
                    if (chatRoom.getConversationType() == 0) {
                        tvView.setCompoundDrawablesWithIntrinsicBounds(
                                resources.getDrawable(R.drawable.communication_security_melting_messages_dl),
                                null, null, null
                        );

                    } else {
                        // The melting row is hidden for rooms other than type 0, which also
                        // matches the shorter three-item list those rooms get.
                        tvView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            // Index 0 is the left compound drawable; rows without one skip the tint.
            final Drawable icon = tvView.getCompoundDrawables()[0];
            if (icon != null) {
                icon.setColorFilter(
                        resources.getColor(R.color.light_itemforeground),
                        PorterDuff.Mode.MULTIPLY
                );
            }
            // Only the first view bound at the chosen position becomes checked, because
            // lastSelectedOption is set then and blocks later matches.
            if (lastSelectedOption == null && position == chosenPosition) {
                lastSelectedOption = tvView;
                tvView.setChecked(true);
            }
            tvView.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View view) {
            setOptionChecked((CheckedTextView) view, ((CheckedTextView) view).getText());
        }

        /**
         * Matches the clicked row by its text. A newly chosen normal row becomes dark on white and
         * the previous row light on blue; any other new row is light on blue, with the previous
         * one dark on white. The fragment's selected id, content description and icon then update
         * on every click, even for the row already selected.
         */
        private void setOptionChecked(CheckedTextView item, CharSequence optionText) {
            final String[] pickerItemsName;
            final Resources resources = getContext().getResources();
            final ChatMessagingFragment fragment = ChatMessagingFragmentPresenter.this.getView();

            if (lastSelectedOption == null) {
                lastSelectedOption = item;
            }
            // The names are rebuilt per click, in the same order as the dialog rows, so the
            // position constants index both lists.
            if (chatRoom.getConversationType() == 0) {
                pickerItemsName = new String[]{
                        getContext().getResources().getString(R.string.mood_security_levels_pattern),
                        getContext().getResources().getString(R.string.mood_security_levels_draw_pattern),
                        getContext().getResources().getString(R.string.mood_security_levels_qr_code),
                        getContext().getResources().getString(R.string.mood_security_levels_melting_messages)
                };
            } else {
                pickerItemsName = new String[]{
                        getContext().getResources().getString(R.string.mood_security_levels_pattern),
                        getContext().getResources().getString(R.string.mood_security_levels_draw_pattern),
                        getContext().getResources().getString(R.string.mood_security_levels_qr_code)
                };
            }
            if (item != lastSelectedOption && TextUtils.equals(optionText, pickerItemsName[SECURITY_DIALOG_ITEM_NORMAL])) {
                item.setTextColor(resources.getColor(R.color.dark_text));
                item.setBackgroundResource(R.drawable.white_holo_list_selector_dl);
                item.setChecked(true);

                lastSelectedOption.setTextColor(resources.getColor(R.color.light_text));
                (lastSelectedOption).setBackgroundResource(R.drawable.blue_holo_list_selector_dl);
                (lastSelectedOption).setChecked(false);
                lastSelectedOption = item;
            } else if (item != lastSelectedOption && TextUtils.equals(optionText, pickerItemsName[SECURITY_DIALOG_ITEM_LOCKPATTERN])) {
                item.setTextColor((resources.getColor(R.color.light_text)));
                item.setBackgroundResource(R.drawable.blue_holo_list_selector_dl);
                item.setChecked(true);

                lastSelectedOption.setTextColor(resources.getColor(R.color.dark_text));
                (lastSelectedOption).setBackgroundResource(R.drawable.white_holo_list_selector_dl);
                (lastSelectedOption).setChecked(false);
                lastSelectedOption = item;
            } else if (item != lastSelectedOption && TextUtils.equals(optionText, pickerItemsName[SECURITY_DIALOG_ITEM_QR])) {
                item.setTextColor((resources.getColor(R.color.light_text)));
                item.setBackgroundResource(R.drawable.blue_holo_list_selector_dl);
                item.setChecked(true);

                lastSelectedOption.setTextColor(resources.getColor(R.color.dark_text));
                (lastSelectedOption).setBackgroundResource(R.drawable.white_holo_list_selector_dl);
                (lastSelectedOption).setChecked(false);
                lastSelectedOption = item;
            } else if (item != lastSelectedOption && pickerItemsName.length > SECURITY_DIALOG_ITEM_MELTING && TextUtils.equals(optionText, pickerItemsName[SECURITY_DIALOG_ITEM_MELTING])) {
                item.setTextColor((resources.getColor(R.color.light_text)));
                item.setBackgroundResource(R.drawable.blue_holo_list_selector_dl);
                item.setChecked(true);

                lastSelectedOption.setTextColor(resources.getColor(R.color.dark_text));
                (lastSelectedOption).setBackgroundResource(R.drawable.white_holo_list_selector_dl);
                (lastSelectedOption).setChecked(false);
                lastSelectedOption = item;
            }


            if (TextUtils.equals(optionText, pickerItemsName[SECURITY_DIALOG_ITEM_NORMAL])) {
                fragment.setSelectedSecurityViewId(R.id.llSecurityToNormal);
                fragment.btnsecurityControlsPopup.setContentDescription(pickerItemsName[0]);
                fragment.btnsecurityControlsPopup.setImageResource(R.drawable.communication_security_normal_wh);
            } else if (TextUtils.equals(optionText, pickerItemsName[SECURITY_DIALOG_ITEM_LOCKPATTERN])) {
                fragment.setSelectedSecurityViewId(R.id.llSecurityToLockPattern);
                fragment.btnsecurityControlsPopup.setContentDescription(pickerItemsName[1]);
                fragment.btnsecurityControlsPopup.setImageResource(R.drawable.communication_security_draw_pattern_wh);
            } else if (TextUtils.equals(optionText, pickerItemsName[SECURITY_DIALOG_ITEM_QR])) {
                // The QR row maps to the lock-pin id, which onItemSelected turns into level 2, the
                // same level the reset dialog treats as a QR lock.
                fragment.setSelectedSecurityViewId(R.id.llSecurityToLockPin);
                fragment.btnsecurityControlsPopup.setContentDescription(pickerItemsName[2]);
                fragment.btnsecurityControlsPopup.setImageResource(R.drawable.communication_security_qr_wh);

            } else if (pickerItemsName.length > SECURITY_DIALOG_ITEM_MELTING && TextUtils.equals(optionText, pickerItemsName[SECURITY_DIALOG_ITEM_MELTING])) {
                fragment.setSelectedSecurityViewId(R.id.llSecurityToMelting);
                fragment.btnsecurityControlsPopup.setContentDescription(pickerItemsName[3]);
                fragment.btnsecurityControlsPopup.setImageResource(R.drawable.communication_security_melting_messages_wh);
            }

        }
    }


    /**
     * Done-button handler that may leave the dialog open. Because it replaces the button's
     * listener, the dialog closes only through the dismiss below.
     */
    private class DoNotDismissDialogListener implements View.OnClickListener {

        private AlertDialog parentDialog;
        private SecurityDialogAdapter parentAdapter;

        private DoNotDismissDialogListener(AlertDialog parentDialog, SecurityDialogAdapter parentAdapter) {
            this.parentDialog = parentDialog;
            this.parentAdapter = parentAdapter;
        }

        /**
         * Re-applying the last selected row through the adapter's onClick commits that choice to
         * the fragment before the dialog closes; with no row selected the dialog just closes.
         */
        @Override
        public void onClick(final View v) {
            // Melting messages need a usable connection: offline, the choice is refused with a toast and
            // the dialog stays open.
            if (parentAdapter.lastSelectedOption != null
                    && parentAdapter.getPosition(parentAdapter.lastSelectedOption.getText().toString()) == SECURITY_DIALOG_ITEM_MELTING
                    && (!SoldaviaApplication.getInstance().isOnline() || !XMPPChatServer.isConnectionUsable())) {
                showToast(R.string.toast_offline_melting, Toast.LENGTH_SHORT);
                return;
            }
            if (parentAdapter.lastSelectedOption != null) {
                parentAdapter.onClick(parentAdapter.lastSelectedOption);
            }
            this.parentDialog.dismiss();
        }
    }


    /**
     * mkdir creates only the last level, Sent, so the Files directory must already exist. The
     * returned path names a file that is not created here.
     */
    private File getFileForUpload(final String rndData) {

        final File dir = new File(SoldaviaApplication.getInstance().getAppPublicDir("Files"), "Sent");
        if (!dir.exists()) {
            dir.mkdir();
        }
        final File wallpaperDirectory = new File(dir, rndData);


        return wallpaperDirectory;
    }


    /**
     * Same layout as the upload directory, with Download as the last level; mkdir likewise creates
     * only that level.
     */
    final File getDownloadDir() {

        final File dir = new File(SoldaviaApplication.getInstance().getAppPublicDir("Files"), "Download");
        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir;
    }

    /**
     * The type becomes both the URL prefix and the group id: type 2 with "img/b.png" gives
     * "2:img/b.png" in group 2. Types outside 1 to 3 are ignored.
     */
    private void addAppropriateMoodAssociations(String mood_url, String mood_text, int type) {
        switch (type) {
            case 1:
                final Mood item = new Mood("1:" + mood_url, mood_text);
                item.setGroupId(type);
                updateMoods(item);
                break;
            case 2:
                final Mood itemMembership = new Mood("2:" + mood_url, mood_text);
                itemMembership.setGroupId(type);
                updateMoods(itemMembership);
                break;
            case 3:
                final Mood itemAttendance = new Mood("3:" + mood_url, mood_text);
                itemAttendance.setGroupId(type);
                updateMoods(itemAttendance);
                break;
            default:
                break;
        }
    }

    /**
     * Saves without showing progress and ignores both the result and errors. Only the progress
     * dialog is hidden, and only while a context is attached.
     */
    private void updateMoods(Mood newMoods) {
        MoodGroupsDataSource.getInstance().updateMoods(Arrays.asList(newMoods), new MoodSaveCallback(this, new Callback<Collection<Mood>, Exception>() {
            @Override
            public void onComplete(Collection<Mood> moods) {
            }

            @Override
            public void onError(Exception exception) {
            }

            @Override
            public void anyway() {
                if (getContext() != null) {
                    getContext().hideProgressDialog();
                }
            }
        }));
    }

    /**
     * Reads the cached profile on every call, so changes to the cache show up at once.
     */
    public Profile getUser() {
        return ProfileDataSource.getInstance().getCachedProfile();
    }

    /**
     * Maximum over all message timestamps, independent of list order: [5, 9, 7] gives 9, and an
     * empty list gives 0.
     */
    private long getRecentMessFromChat() {
        long ts = 0;
        for (ChatMessage mess : chatRoom.getChatRoomMessages()) {
            if (mess.getTimestamp() > ts) {
                ts = mess.getTimestamp();
            }
        }
        return ts;
    }



}
