/*
 * Drives the screen that shows, creates and edits a group chat described by a vCard. It turns
 * widget values into a SupChat model and back, and forwards user actions to the XMPP server. An
 * existing chat is loaded with initSupChatDescription, and a new one starts from
 * initSupChatCreation. Both leave the model in the supChat field, which viewToSupChat, the click
 * handlers and the async callbacks all read and write. A successful save reloads the chat from the
 * server, so the view shows the server's copy. An avatar change goes from a chosen image to an
 * upload request, an HTTP upload and then a save, and shouldUpdateAVA carries the new logo into
 * the room cache on the load that follows.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.constants.ApplicationConstants;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.SearchSupChatItemDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.client.items.SupChat;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.ServerUploadTask;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.ForResultActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.SupChatsActionsDialog;
import com.soldavia.chat.ui.fragments.SupChatsDescriptionFragment;
import com.soldavia.chat.ui.fragments.SupFriendDetailedInfoFragment;
import com.soldavia.chat.util.BitmapUtils;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.background.NetworkTaskExecutor;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;
import com.synolin.utilities.android.uri.UriPathResolver;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.packet.VCard;

public final class SupChatsDescriptionFragmentPresenter
        extends FragmentPresenter<ProfileInfoActivity, SupChatsDescriptionFragment>
        implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener, View.OnClickListener, NotificationListener {

    /**
     * Request codes for startActivityForResult, each distinct so that onActivityResult can tell
     * which launch a result answers.
     */
    public static final int REQUEST_ID_IMAGE_GET = 1;
    public static final int REQUEST_ID_OWNER_INVITES_PEOPLE = 2;


    public static final String REQUEST_CODE = "requestCode";

    public final static int REQUEST_ID_CHOOSE_PROVIDER = 13;

    /**
     * Supplier id that showProvider parses from the providedBy string. A non-owner's tap on the
     * provider row opens that supplier's details only while this is set.
     */
    private String providedBySupfriendID;

    public SupChatsDescriptionFragmentPresenter(SupChatsDescriptionFragment extendable) {
        super(extendable);
    }

    /**
     * One loader from the image cache manager, used for every avatar this presenter displays, so
     * all of them load through the same cache.
     */
    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);

    /**
     * Registers for notifications, marks the presenter bound and then lets the view read its
     * arguments. Async callbacks check isBinded before they touch the view.
     */
    @Override
    public void bindView() {
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-1 << 16, 327680));
        isBinded = true;
        getView().initFromBundle();
    }

    /**
     * Undoes bindView. Clearing the supplier id means it stays empty until showProvider runs
     * again.
     */
    @Override
    public void unbindView() {
        NotificationCenter.unregisterListener(this);
        isBinded = false;
        providedBySupfriendID = null;
    }

    /**
     * AmazonAwareImageDownloader turns a non-empty id into an image address, which loads through
     * the shared cache. An empty or null id shows a fixed drawable instead.
     */
    public void downloadAvatar(String id, ImageView ivSupProviderPic) {

        String uri;
        if (!TextUtils.isEmpty(id)) {
            uri = AmazonAwareImageDownloader.getImageUriFor("exampleavatars", id);
            cacheAvatars.displayImage(uri, ivSupProviderPic);
        } else
            ivSupProviderPic.setImageResource(2130837823);
    }
    /**
     * Opens any app that returns content of an image type. The picked URI comes back in
     * onActivityResult under REQUEST_ID_IMAGE_GET.
     */
    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        getView().startActivityForResult(intent, REQUEST_ID_IMAGE_GET);

    }

    /**
     * Passes the owner and room address to the invite search screen, so supChat must already be
     * set. The answer comes back under REQUEST_ID_OWNER_INVITES_PEOPLE and is sent by
     * ownerInvitePeopleRequestSend.
     */
    private void ownerInvitePeoplePrepare() {
        Bundle extras = new Bundle();
        extras.putString("owner", supChat.getOwner());
        extras.putString("roomJID", supChat.getRoomJid());
        MultipurposeActivity.startSearchForInviteFriendsToSuproom(getView().getHostActivity(),
                REQUEST_ID_OWNER_INVITES_PEOPLE, extras);
    }

    /**
     * Loads the chat's vCard from the server and shows it. When offline or when the connection is
     * unusable, it returns with no toast or progress dialog and leaves isExist unchanged.
     */
    public void initSupChatDescription(String supChatJabberId) {
        if (SoldaviaApplication.isOfflineMode() || !XMPPChatServer.isConnectionUsable() || !SoldaviaApplication.getInstance().isOnline()) {
            return;
        }
        // Set before the request, so the chat counts as existing while it loads and even if the
        // load fails.
        isExist = true;
        showProgressDialog();
        XMPPChatServer.loadVCard(supChatJabberId, new Callback<VCard, XMPPException>() {
            @Override
            public void onComplete(VCard item) {
                // A reply without a jabber id counts as an error. The method shows the error text,
                // or "Error" if there is none, and closes the host activity.
                if (TextUtils.isEmpty(item.getJabberId())) {
                    showToast(item.getError() != null ? item.getError().getMessage() : "Error", Toast.LENGTH_SHORT);
                    getContext().finish();
                } else {
                    supChat = new SupChat();
                    supChat.convertFrom(item);
                    // The flag is set after an avatar upload. The first successful load after that
                    // pushes the new logo into the room cache and clears the flag.
                    if (shouldUpdateAVA && !TextUtils.isEmpty(supChat.getRoomJid())) {
                        ChatRoomDataSource.getInstance().onRoomAvaUpdated(supChat.getRoomJid(), supChat.getSupLogo());
                        ChatRoomDataSource.getInstance().onRoomAvaUpdated(supChat.getRoomJid(), supChat.getSupLogo());
                        shouldUpdateAVA = false;
                    }
                    // The reply may arrive after the fragment was unbound or released, so the view
                    // is filled only while both still hold.
                    if (isBinded &&
                            getExtendable().get() != null) {
                        getExtendable().get().fillView(supChat);
                    }

                }
            }

            @Override
            public void onError(XMPPException err) {
                if (err != null && !TextUtils.isEmpty(err.getMessage())) {
                    showToast(err.getMessage(), Toast.LENGTH_SHORT);
                } else {
                    showToast(2131099817, Toast.LENGTH_SHORT);
                }
                // The host may already be gone when the error arrives.
                if (getContextReference().get() != null) {
                    getContextReference().get().finish();
                }
            }

            @Override
            public void anyway() {
                hideProgressDialog();
            }

        });

    }

    /**
     * Starts a new chat locally, and nothing is sent until saveSupChatDescription. The user
     * becomes the owner. Because isExist is false, the first successful save also loads the room
     * into the room cache.
     */
    public void initSupChatCreation(String jid) {

        isExist = false;
        getView().imOwner = true;

        // The model gets a freshly generated group room address with "/suproom" appended, along
        // with the given id.
        supChat = new SupChat(ChatRoom.generateGroupRoomJid() + "/suproom", jid);

        getView().fillView(supChat);

    }

    /**
     * Reads providedBy in the form name-spliter-avatar-spliter-id, as written by onActivityResult.
     * For example, "Shop-spliter-logoUri-spliter-42" splits into three parts: it shows "Shop",
     * loads logoUri and keeps "42". Any other part count, or an empty part, leaves the view and
     * the supplier id untouched. Split drops trailing empty strings, so an empty id yields two
     * parts and is rejected.
     */
    public void showProvider() {
        String tmp = supChat.getProvidedBy();
        if (!TextUtils.isEmpty(tmp) && tmp.contains("-spliter-")) {
            String[] s = tmp.split("-spliter-");
            if (s.length == 3 && !TextUtils.isEmpty(s[0]) && !TextUtils.isEmpty(s[1]) && !TextUtils.isEmpty(s[2])) {
                getView().tvSupProviderName.setText(s[0]);

                cacheAvatars.displayImage(s[1], getView().ivSupProviderPic);
                providedBySupfriendID = s[2];
            }
        }

    }

    /**
     * Deletion is offered only when the room is in the local room cache; otherwise the call does
     * nothing. The parameter hides the field of the same name.
     */
    public void delSupChat(final SupChat supChat) {
        final ChatRoom roomEntity = ChatRoomDataSource.getInstance().getCachedItem(supChat.getRoomJid());
        if (roomEntity != null) {
            final SupChatsActionsDialog dialog = new SupChatsActionsDialog(getContext(), true, roomEntity.getRoomType());
            dialog.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog item's id, not its position, selects the action. Only id 1
                    // deletes, and every other id does nothing.
                    switch ((int) id) {
                        case 1:
                            // Connectivity is checked at tap time, not when the dialog opened,
                            // because the connection can drop while the dialog is showing.
                            if (SoldaviaApplication.isOfflineMode() || !XMPPChatServer.isConnectionUsable() || !SoldaviaApplication.getInstance().isOnline()) {
                                showToast(2131100254, Toast.LENGTH_SHORT);
                                return;
                            }

                            // The room is removed from the search cache first, if it is there, and
                            // then from the room cache. Neither erasure passes a callback.
                            SearchSupChatItem itemSearch = SearchSupChatItemDataSource.getInstance().getCachedItem(roomEntity.getRoomJid());
                            if (itemSearch != null)
                                SearchSupChatItemDataSource.getInstance().eraseItems(Collections.singletonList(itemSearch), null);
                            ChatRoomDataSource.getInstance().eraseItems(Collections.singletonList(roomEntity), null);
                            break;
                        default:
                            break;
                    }
                }
            });

            dialog.setTitle(2131099772);
            dialog.show();
        }

    }

    /**
     * Checks its inputs, converts the model into a vCard addressed to the chat's jabber id and
     * saves it. Being offline, an empty title or a failed conversion stops it early, and a failed
     * conversion shows nothing.
     */
    public void saveSupChatDescription(final SupChat supChat) {

        if (SoldaviaApplication.isOfflineMode() || !XMPPChatServer.isConnectionUsable() || !SoldaviaApplication.getInstance().isOnline()) {
            showToast(2131100254, Toast.LENGTH_SHORT);
            return;
        }

        if (TextUtils.isEmpty(supChat.getTitle())) {
            showToast("Please, enter title", Toast.LENGTH_SHORT);
            return;
        }
        final VCard vCard = new VCard();
        if (supChat.convertTo(vCard)) {
            showProgressDialog();
            vCard.setTo(supChat.getJABBERID());
            XMPPChatServer.saveVCard(vCard, new Callback<Void, XMPPException>() {
                @Override
                public void onComplete(Void result) {
                    showToast(2131100265, Toast.LENGTH_SHORT);
                    // A chat just made is loaded into the rooms at once, so it is there before the next login.
                    if (!isExist())
                        ChatRoomDataSource.getInstance().loadRoomAsync(supChat.getRoomJid(), new com.soldavia.chat.model.util.Callback<ChatRoom, Exception>() {
                            @Override
                            public void onComplete(ChatRoom room) {
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                    // Reloading replaces the model with the server's copy, refreshes the view,
                    // sets isExist and applies any pending avatar update.
                    initSupChatDescription(supChat.getJABBERID());
                }

                @Override
                public void onError(XMPPException error) {
                    showToast(2131099817, Toast.LENGTH_SHORT);
                }

                @Override
                public void anyway() {
                    hideProgressDialog();
                }
            });

        }


    }

    /**
     * Starts the chat only while performOnContext can reach the host activity.
     */
    private void startChatActivity(final String roomJid) {
        performOnContext(new PresenterBase.ContextAccessor<ProfileInfoActivity>() {
            @Override
            public void takeContext(ProfileInfoActivity context) {
                ChatActivity.start(context, roomJid);
            }
        });

    }

    /**
     * True only for an existing, loaded chat whose cached room lists a member whose full jid
     * contains the user's own full jid. A room that is not in the cache counts as not joined.
     */
    public boolean imInRoomAlready() {
        if (supChat == null || !isExist()) return false;
        String myfullJid = ProfileDataSource.getInstance().getCachedProfile().getFullJid();
        if (ChatRoomDataSource.getInstance().getCachedItem(supChat.getRoomJid()) != null) {
            for (ChatRoomMember member : ChatRoomDataSource.getInstance().getCachedItem(supChat.getRoomJid()).getChatRoomMembers()) {
                if (member.getFullJid().contains(myfullJid))
                    return true;
            }
            return false;
        }
        return false;

    }

    /**
     * Routes taps by view id. Save and delete first copy the widgets into the model through
     * viewToSupChat.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.imAvaBig:
                selectImage();
                break;
            case R.id.lyIndSAVE:
                saveSupChatDescription(viewToSupChat(getView()));
                break;
            case R.id.lyIndDEL:
                delSupChat(viewToSupChat(getView()));
                break;
            case R.id.lnInviteSomeoneIT:
                ownerInvitePeoplePrepare();
                break;
            case R.id.lnSubscribeIT:
                userRequestsMembership();
                break;
            // A non-member's tap does nothing here. Membership is requested through the subscribe
            // row.
            case R.id.lnJoinIT:
                if (imInRoomAlready())
                    startChatActivity(supChat.getRoomJid());

                break;
            // The two date buttons share one dialog chain, and the flags tell onTimeSet which
            // button gets the result.
            case R.id.bDateFrom:
                pickDateThenTime(true, false);
                break;
            case R.id.bDateTo:
                pickDateThenTime(false, true);
                break;
            case R.id.llProvider:
                // Owners pick a supplier in ForResultActivity, which answers under
                // REQUEST_ID_CHOOSE_PROVIDER. Others can open the supplier's details only after
                // showProvider has parsed an id.
                if (getView().imOwner) {
                    Intent detailsResult = new Intent(getContext(), ForResultActivity.class);
                    getView().startActivityForResult(detailsResult, REQUEST_ID_CHOOSE_PROVIDER);
                } else {
                    if (!TextUtils.isEmpty(supChat.getProvidedBy()) && !TextUtils.isEmpty(providedBySupfriendID)) {
                        SupFriendDetailedInfoFragment fragment = new SupFriendDetailedInfoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", providedBySupfriendID);
                        fragment.setArguments(bundle);
                        getView().getHostActivity().switchFragment(fragment, true);
                    }
                }
                break;

            case R.id.llAdmin:
                // The owner's profile opens only when the owner string contains the server
                // address.
                if (!TextUtils.isEmpty(supChat.getOwner()) &&
                        supChat.getOwner().contains(ApplicationConstants.serverAddress())) {
                    ProfileInfoActivity.start(getView().getHostActivity(), supChat.getOwner());
                }
                break;
            default:
                break;

        }
    }

    /**
     * Asks the server to add the user's full jid to the room. Only a reply of type RESULT counts
     * as success; a null reply or any other type shows "Error".
     */
    private void userRequestsMembership() {
        showProgressDialog();
        XMPPChatServer.userAskJoinToSupChat(ProfileDataSource.getInstance().getCachedProfile().getFullJid(),
                supChat.getRoomJid(), new Callback<IQ, Exception>() {
                    @Override
                    public void onComplete(IQ result) {
                        if (result != null && result.getType() == IQ.Type.RESULT) {
                            showToast("OK", Toast.LENGTH_SHORT);
                            // An open sup chat takes the user at once: it is loaded into the rooms, and the screen shows the member's buttons.
                            if (supChat.isPublic())
                                ChatRoomDataSource.getInstance().loadRoomAsync(supChat.getRoomJid(), new com.soldavia.chat.model.util.Callback<ChatRoom, Exception>() {
                                    @Override
                                    public void onComplete(ChatRoom room) {
                                        // The reload touches views, so it is posted to the UI
                                        // thread instead of running inside the callback.
                                        SoldaviaApplication.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                initSupChatDescription(supChat.getJABBERID());
                                            }
                                        });
                                    }

                                    // A failed room load is ignored, since the "OK" toast has
                                    // already been shown.
                                    @Override
                                    public void onError(Exception e) {
                                    }
                                });
                        } else {
                            showToast("Error", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onError(Exception arbitrary) {
                        showToast("Error", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void anyway() {
                        hideProgressDialog();
                    }
                });
    }


    /**
     * Parses the from-button's text and formats picked values into both buttons, so both buttons
     * hold the same 12-hour form. For example, hour 14 and minute 5 become "02:05 PM" after the
     * day part.
     */
    private static final SimpleDateFormat DATE_FROM_FORMAT = new SimpleDateFormat("dd/MM/yyyy hh:mm a");

    /**
     * Date chosen in onDateSet, kept until onTimeSet builds the full value.
     */
    private int year, monthOfYear, dayOfMonth;

    /**
     * Which date button the open dialog chain is for. onClick sets exactly one of them, and a
     * finished or cancelled chain clears it.
     */
    boolean isDateFromPicking, isDateToPicking;

    /**
     * Either button opens the dialog at the date in the from-button's text. Empty or unparsable
     * text falls back to now, because the parse error is swallowed.
     */
    private void pickDateThenTime(boolean isDateFromPicking, boolean isDateToPicking) {
        this.isDateFromPicking = isDateFromPicking;
        this.isDateToPicking = isDateToPicking;
        String str = getView().bDateFrom.getText().toString();
        Calendar cal = Calendar.getInstance();
        if (!TextUtils.isEmpty(str))
            try {
                cal.setTime(DATE_FROM_FORMAT.parse(str));
            } catch (ParseException ex) {
            }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // From API level 11 on, days before today cannot be picked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            dialog.getDatePicker().setMinDate(System.currentTimeMillis());
        // The listener reads this method's own arguments, which hide the fields, and clears the
        // matching field through the outer instance.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isDateFromPicking)
                    SupChatsDescriptionFragmentPresenter.this.isDateFromPicking = false;
                else if (isDateToPicking)
                    SupChatsDescriptionFragmentPresenter.this.isDateToPicking = false;
            }
        });
        dialog.show();
    }

    /**
     * isBinded follows bindView and unbindView. isExist is true once a server load was started for
     * this chat, and false for a chat being created.
     */
    boolean isBinded;
    private boolean isExist;

    /**
     * Model that is shown and edited. It stays null until an init method runs or viewToSupChat
     * creates an empty one.
     */
    SupChat supChat;

    /**
     * Copies widget values into the model and returns that same instance. Sections hidden on
     * screen are skipped, so their fields keep their earlier values.
     */
    final SupChat viewToSupChat(SupChatsDescriptionFragment view) {
        if (supChat == null) {
            supChat = new SupChat();
        }
        supChat.setTitle(view.etTitle.getText().toString());
        supChat.setProviderLink(view.etLink.getText().toString());
        // The spinner position indexes the privacy options array directly, so the spinner entries
        // must follow the array's order.
        supChat.setPrivacy(SupChat.SUP_CHAT_PRIVACY_OPTIONS[view.spPrivacy.getSelectedItemPosition()]);
        supChat.setShortDescription(view.etShortDescr.getText().toString());
        supChat.setFullDescription(view.etFullDescr.getText().toString());
        supChat.setSearchTags(view.etSearchTag.getText().toString());

        if (view.llAddressContainer.getVisibility() == View.VISIBLE) {
            supChat.setVenue(view.etVenue.getText().toString());
            supChat.setCountry(view.spCountry.getSelectedItem().toString());
            supChat.setState(view.etState.getText().toString());
            supChat.setAddress1(view.etAddress.getText().toString());
            supChat.setAddress2(view.etAddress2.getText().toString());
            supChat.setZip(view.etZipCode.getText().toString());
            supChat.setCity(view.etCity.getText().toString());
        }
        if (view.llDateContainer.getVisibility() == View.VISIBLE) {
            // Button text containing "tap" counts as still unset, and the stored date stays as it
            // was.
            if (!view.bDateTo.getText().toString().contains("tap"))
                supChat.setDateTo(view.bDateTo.getText().toString());
            if (!view.bDateFrom.getText().toString().contains("tap"))
                supChat.setDateFrom(view.bDateFrom.getText().toString());
        }

        if (view.llRespondContainer.getVisibility() == View.VISIBLE) {
            // The response policy and the no-respond field both get the same array entry for the
            // selected position.
            supChat.setSupListResponcePolicy(SupChat.SUP_LIST_SUPBTYPE[view.spRespond.getSelectedItemPosition()]);

            supChat.setNoRespond(SupChat.SUP_LIST_SUPBTYPE[view.spRespond.getSelectedItemPosition()]);


        }
        return supChat;
    }

    /**
     * URI of the image picked under REQUEST_ID_IMAGE_GET, stored whether or not it is uploaded at
     * once.
     */
    private Uri uri_ava_to_upload;

    /**
     * Dispatches by request code. For all three codes, results other than RESULT_OK are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_ID_IMAGE_GET) {
            if (resultCode == Activity.RESULT_OK) {
                uri_ava_to_upload = data.getData();
                // Only an existing chat uploads the image at once. For a chat being created, the
                // URI is only stored.
                if (isExist()) {
                    uploadAvatar(uri_ava_to_upload);
                }

            }
        } else if (requestCode == REQUEST_ID_OWNER_INVITES_PEOPLE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data.hasExtra(INTENT_KEY_RESULT)) {
                    ownerInvitePeopleRequestSend(data.getStringExtra(INTENT_KEY_RESULT));
                }
            }
        } else if (requestCode == REQUEST_ID_CHOOSE_PROVIDER) {
            if (resultCode == Activity.RESULT_OK) {
                // The supplier screen returns a bundle under "result". Only when name, logo and id
                // are all present are they shown and joined with "-spliter-" into providedBy, the
                // form showProvider parses. providedBySupfriendID is left as it was.
                if (data != null && data.hasExtra("result")) {
                    Bundle bundle = data.getBundleExtra("result");
                    String name = bundle.getString("name");
                    String avatar = bundle.getString("logo");
                    String id = bundle.getString("id");
                    if (name != null && avatar != null && id != null) {
                        getView().tvSupProviderName.setText(name);
                        cacheAvatars.displayImage(avatar, getView().ivSupProviderPic);
                        supChat.setProvidedBy(name + "-spliter-" + avatar + "-spliter-" + id);

                    }


                }

            }
        }
    }

    /**
     * Extra key under which the invite search screen returns the chosen user.
     */
    public static final String INTENT_KEY_RESULT = "users_to_invite_to_supchat";

    /**
     * Sends one invite, for the single user string returned by the search screen, from the chat
     * owner to the room. Only a reply of type RESULT counts as success.
     */
    @Deprecated
    private void ownerInvitePeopleRequestSend(String stringExtra) {
        showProgressDialog();

        XMPPChatServer.ownerInvitePeopleSupChats(supChat.getOwner(), supChat.getRoomJid(), Collections.singletonList(stringExtra), new Callback<IQ, Exception>() {
            @Override
            public void onComplete(IQ result) {
                if (result != null && result.getType() == IQ.Type.RESULT) {
                    showToast("OK", Toast.LENGTH_SHORT);
                } else {
                    showToast("Error", Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(Exception arbitrary) {
                showToast("Error", Toast.LENGTH_SHORT);
            }

            @Override
            public void anyway() {
                hideProgressDialog();
            }
        });
    }

    /**
     * Set after a successful avatar upload, and read and cleared by the next successful
     * initSupChatDescription.
     */
    boolean shouldUpdateAVA;

    /**
     * Uploads a picked image as the chat logo in stages. It asks the server for an upload slot,
     * sends the image over HTTP with the returned token, then stores the file address as the logo
     * and saves. A null URI, or one with no resolvable file path, stops it silently.
     */
    private void uploadAvatar(final Uri avatarUri) {
        if (avatarUri == null) return;
        String path = UriPathResolver.getPath(SoldaviaApplication.getInstance(), avatarUri);
        if (path == null) return;

        String prealodedAsset = null;
        // A URI that starts with the upload server's address keeps its tail from the last slash,
        // slash included, and asks for "public-file.re-prepare" with that tail. Any other URI asks
        // for "avatar.prepare" with no asset.
        if (!TextUtils.isEmpty(avatarUri.toString()) && avatarUri.toString().startsWith("http://" + ApplicationConstants.serverAddress() + ":1234/%s")) {
            prealodedAsset = avatarUri.toString().substring(avatarUri.toString().lastIndexOf("/"));

        }
        XMPPChatServer.queryForUploadFile(
                TextUtils.isEmpty(prealodedAsset) ?
                        "avatar.prepare" :
                        "public-file.re-prepare",
                prealodedAsset,
                ApplicationConstants.serverAddress(), new com.soldavia.chat.model.util.Callback<UploadFileIQ, Exception>() {
                    @Override
                    public void onComplete(final UploadFileIQ result) {
                        // The upload URL carries the file name and token from the server's reply,
                        // plus the local file name and the mime type as query values.
                        try {
                            // The file name is URL-encoded, and the mime type is JPEG's, the format
                            // actually sent. UTF-8 is a required charset, so the catch below is
                            // never reached in practice.
                            NetworkTaskExecutor.runTask(new ServerUploadTask(String.format("http://" + ApplicationConstants.serverAddress() + ":1234/%s?token=%s&filename=%s&mimetype=%s",
                                    result.getFile(),
                                    result.getToken(),
                                    URLEncoder.encode(new File(UriPathResolver.getPath(SoldaviaApplication.getInstance(), avatarUri)).
                                            getName(), "utf-8"),
                                    URLEncoder.encode("image/jpeg", "utf-8")),
                                    avatarUri.toString()) {
                                @Override
                                protected InputStream resolveLocalUri() throws IOException {
                                    // BitmapUtils decodes the image against a 500 by 500 target,
                                    // and it is recompressed as JPEG at quality 80, so the bytes
                                    // sent differ from the picked file.
                                    return CommonUtils.getInputStreamFromBitmap(BitmapUtils.decodeUri(SoldaviaApplication.getInstance(),
                                            Uri.parse(getUri()), 500, 500,
                                            BitmapUtils.DecodeType.BOTH_SHOULD_BE_EQUAL_IF_LARGER_OR_LESS),
                                            Bitmap.CompressFormat.JPEG, 80);
                                }

                                @Override
                                public void onStart() {
                                    getView().pbAvaBig.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onFinish(Boolean aBoolean) {
                                    getView().pbAvaBig.setVisibility(View.GONE);
                                    if (aBoolean != null) {
                                        if (aBoolean) {
                                            // The logo address is the server file URL without the
                                            // token or the other query values.
                                            supChat.setSupLogo(String.format("http://" + ApplicationConstants.serverAddress() + ":1234/%s", result.getFile()));
                                            shouldUpdateAVA = true;
                                            saveSupChatDescription(viewToSupChat(getView()));
                                        } else
                                            showToast(2131099817, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                        } catch (UnsupportedEncodingException ignore) {
                        }

                    }

                    // A failed upload request shows an error and hides the avatar progress bar.
                    @Override
                    public void onError(Exception arbitrary) {
                        showToast(2131099817, Toast.LENGTH_SHORT);
                        getView().pbAvaBig.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Keeps the picked date and opens a 12-hour time dialog set to the current time, whose result
     * goes to onTimeSet. Cancelling it clears the active flag, just as cancelling the date dialog
     * does.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        this.year = year;
        this.monthOfYear = monthOfYear;
        this.dayOfMonth = dayOfMonth;
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        TimePickerDialog dialog = new TimePickerDialog(getContext(), this, hour, minute, false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isDateFromPicking)
                    SupChatsDescriptionFragmentPresenter.this.isDateFromPicking = false;
                else if (isDateToPicking)
                    SupChatsDescriptionFragmentPresenter.this.isDateToPicking = false;
            }
        });
        dialog.show();

    }


    /**
     * Combines the stored date with the picked time, writes the result into the button the flags
     * choose and clears that flag. Calendar and DatePicker both count months from zero, so
     * monthOfYear goes in unchanged. Seconds keep their current value, which the format drops.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);

        if (isDateFromPicking) {
            getView().bDateFrom.setText(DATE_FROM_FORMAT.format(cal.getTime()));
            isDateFromPicking = false;
        } else if (isDateToPicking) {
            getView().bDateTo.setText(DATE_FROM_FORMAT.format(cal.getTime()));
            isDateToPicking = false;
        }
    }

    /**
     * Reacts to two notification codes and ignores all others.
     */
    @Override
    public void handleNotificationMessage(int what, int arg1, int arg2, Object object) {
        switch (what) {
            case 327681:
                // Only an event for this chat's own room counts. The owner gets the join button;
                // anyone else is taken straight into the chat.
                if (isBinded && supChat != null && !TextUtils.isEmpty(supChat.getRoomJid())
                        && object instanceof ChatRoom
                        && supChat.getRoomJid().equals(((ChatRoom) object).getRoomJid())
                        ) {
                    if (getView() != null && getView().imOwner) {
                        getView().lnJoinIT.setVisibility(View.VISIBLE);
                    } else
                        startChatActivity(((ChatRoom) object).getRoomJid());
                }
                break;
            case 327683:
                // Sets the application's reload flag and closes the host activity if it is still
                // there.
                SoldaviaApplication.setDoReload(true);
                if (getContext() != null)
                    getContext().finish();
                break;
            default:
                break;

        }
    }

    /**
     * The save callback, imInRoomAlready and onActivityResult read this to tell a stored chat from
     * one being created.
     */
    public boolean isExist() {
        return isExist;
    }
}
