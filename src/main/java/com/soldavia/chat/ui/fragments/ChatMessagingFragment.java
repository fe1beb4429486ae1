/*
 * Chat screen fragment that owns the message list, text input, security switch, two attachment
 * panels and the action bar title. A ChatMessagingFragmentPresenter created with the fragment
 * handles clicks, sending and data. The room JID travels in the fragment arguments and the saved
 * state, and onActivityCreated hands it to the presenter. onRoomInitialized, called with the
 * loaded room, configures the view for the room's conversation type, attaches the action bar
 * handle and binds the presenter to the widgets. Results from pickers and capture screens come
 * back through onActivityResult and are routed by request code to presenter methods, while the
 * popup menus and find dialog delegate to the small listener classes in this package.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.presenter.ChatMessagingFragmentPresenter;
import com.soldavia.chat.ui.ConnectionStateDependent;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleChatExtended;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;
import com.soldavia.chat.ui.holders.ActionBarHolderChat;
import com.soldavia.chat.ui.widgets.AspectImageButton;
import com.soldavia.chat.ui.widgets.ListViewExt;
import com.soldavia.chat.ui.widgets.MessageFeaturesWidget;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.ui.widget.AlternativeSwitch;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class ChatMessagingFragment extends BaseFragment<ChatActivity> implements ConnectionStateDependent {
    private static final String TAG = ChatMessagingFragment.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct from each other and from 0, which launchOpenAttachmentWithDialog uses so that
     * its result matches no case.
     */
    public static final int REQUEST_CODE_PARTICIPANTS_ADD = 0x0001;
    public static final int REQUEST_CODE_ATTACHMENT_SELECT_AUDIO = 0x0002;
    public static final int REQUEST_CODE_ATTACHMENT_SELECT_VIDEO = 0x0003;
    public static final int REQUEST_CODE_ATTACHMENT_SELECT_IMAGE = 0x0004;
    public static final int REQUEST_CODE_MOOD_IMAGE_SELECT = 0x0006;
    public static final int REQUEST_CODE_MESSAGE_QR_UNLOCK = 0x0007;
    public static final int REQUEST_VIDEO_CAPTURE = 0x0008;
    public static final int REQUEST_PICTURE_CAPTURE = 0x0009;
    public static final int REQUEST_VOICE_CAPTURE = 0x000A;
    public static final int REQUEST_GET_LOCATION = 0x000B;
    public static final int REQUEST_FIND_ATTACHMENT_IN_CMC = 0x000C;
    public static final int REQUEST_CODE_ATTACHMENT_SELECT_FILE = 0x000D;

    /**
     * Bundle key for the room JID, used both in the fragment arguments and in the saved instance
     * state.
     */
    private static final String CHAT_ROOM_JID_KEY = CommonUtils.makeIntentExtraName(ChatMessagingFragment.class, "chat_room_jid");
    public static final String EXTRA_CMC_FILE_ITEM = "cmcfi";

    /**
     * Attachment kind names passed as the type argument to presenter.onAttachmentSelected from
     * onActivityResult.
     */
    public static String FILE_TYPE_IMAGE = "image";
    public static String FILE_TYPE_FILE = "file";
    public static String FILE_TYPE_VIDEO = "video";
    public static String FILE_TYPE_LOCATION = "location";
    public static String FILE_TYPE_AUDIO = "audio";
    /**
     * Package-private so the menu listeners, dialogs and callbacks of this package can reach it.
     * It is also the single click listener for the send button and every attachment button.
     */
    final ChatMessagingFragmentPresenter presenter = new ChatMessagingFragmentPresenter(this);
    public View root;
    private AspectImageButton ibSendMessage;
    private FrameLayout flSelSelectMood;
    private EditText message;
    private TextView typing;
    private AlternativeSwitch securityControls;
    private ImageView messageWidgetButton;
    ActionBarHolderChat<ChatActivity> chatActionBar;
    private MessageFeaturesWidget messageFeaturesWidget;
    private String tempSubtitle;
    public LinearLayout llContainerSendAttachmentsLive;

    private LinearLayout llSendVoice;
    private LinearLayout llSendVideo;
    private LinearLayout llSendPhoto;

    private LinearLayout llSendLocation;
    private LinearLayout llAddFromCMCAttachment;
    private LinearLayout llAddAudioAttachment;
    private LinearLayout llAddVideoAttachment;
    private LinearLayout llAddPhotoAttachment;

    private LinearLayout llFirstGroupOfAttacmentsContainer;
    private LinearLayout llSecondGroupOfAttachmentsContainer;

    public ImageView btnsecurityControlsPopup;

    private ImageView ivFirstGroupOfAttachments;
    private ImageView ivSecondGroupOfAttachments;

    private FrameLayout flFirstGroupOfAttachments;
    private FrameLayout flSecondGroupOfAttachments;

    /**
     * Open/closed flags of the two attachment panels, read by FirstAttachmentsToggle and
     * SecondAttachmentsToggle. The show and hide methods keep each flag in step with its panel's
     * visibility.
     */
    public boolean isFirstGroupOfAttachmentsContainerActive;
    public boolean isSecondGroupOfAttachmentsContainerActive;

    /**
     * Package-private so FindConfirmClickListener and ScrollToMessageRunnable can scroll it.
     */
    ListViewExt messagesList;
    /**
     * Action bar handle for this chat. onRoomInitialized gives it the action buttons and click
     * listener and attaches it to the host activity's holder. Title and subtitle updates only take
     * effect while it is attached.
     */
    protected final ActionBarHandleTitleChatExtended<ChatActivity> handle = new ActionBarHandleTitleChatExtended<ChatActivity>();

    //===========================================================
    // Public Methods
    //===========================================================
    public static ChatMessagingFragment newInstance(String roomJid) {
        // A missing or empty JID fails at creation time with an Error, rather than later in
        // onActivityCreated.
        if (TextUtils.isEmpty(roomJid)) {
            throw new Error("Room JID cannot be 'null' or empty!");
        }

        ChatMessagingFragment fragment = new ChatMessagingFragment();

        // Capacity 1, because the bundle carries only the room JID.
        Bundle args = new Bundle(1);
        args.putString(CHAT_ROOM_JID_KEY, roomJid);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the room JID from a bundle and lets the presenter load that room. An absent key throws
     * an Error, while an empty string is passed on as it is.
     */
    private void retrieveChatRoomFromBundle(@NonNull final Bundle sourceBundle) {
        String roomJid = sourceBundle.getString(CHAT_ROOM_JID_KEY);
        if (roomJid == null) {
            throw new Error("No chat room jid was specified!");
        }

        presenter.initializeChatRoom(roomJid);
    }

    //===========================================================
    // Override Methods for Extended Parent or Implemented
    // Interface Class
    //===========================================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments are required here. newInstance always sets them, so this only fails for a
        // fragment constructed some other way.
        if (bundle == null || bundle.isEmpty()) {
            throw new Error(String.format("Trying to launch %s without parameters!", TAG));
        }

        retrieveChatRoomFromBundle(bundle);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_chat_messaging;
    }

    public AspectImageButton getIbSendMessage() {
        return ibSendMessage;
    }

    public TextView getTyping() {
        return typing;
    }

    public EditText getMessage() {
        return message;
    }

    public ImageView getMessageWidgetButton() {
        return messageWidgetButton;
    }

    public MessageFeaturesWidget getMessageFeaturesWidget() {
        return messageFeaturesWidget;
    }

    public AlternativeSwitch getSecurityControls() {
        return securityControls;
    }

    public String getMessageText() {
        // Read straight from the EditText, so this is only valid after onViewCreated has found the
        // field.
        return message.getText().toString();
    }

    public void clearMessageText() {
        message.setText(null);
    }

    /**
     * The text is read before the finally block clears the field, so the caller gets the text that
     * was there and the field ends up empty.
     */
    public String popMessageText() {
        try {
            return getMessageText();
        } finally {
            clearMessageText();
        }
    }

    public void scrollRecentMessage() {
        // count - 1 is the last row, which this fragment treats as the most recent message.
        messagesList.smoothScrollToPosition(messagesList.getCount() - 1);
    }

    public void jumpToRecentMessage() {
        // Same target as scrollRecentMessage but without animation, which suits
        // RecentMessageScroller calling it on every resize.
        messagesList.setSelection(messagesList.getCount() - 1);
    }

    /**
     * Moves the selection dy rows from the currently selected position, or from the first visible
     * row when nothing is selected. dy may be negative.
     */
    public void jumpBy(int dy) {
        int from = messagesList.getSelectedItemPosition();
        if (from == AdapterView.INVALID_POSITION) from = messagesList.getFirstVisiblePosition();
        // Example: with row 10 selected and dy = -3, row 7 is selected. No clamping is done here,
        // so the list receives whatever index results.
        messagesList.setSelection(from + dy);
    }

    public int getSelectedSecurityViewId() {
        return securityControls.getSelectedId();
    }

    /**
     * Selects the security control with the given id: the switch is opened so the control is
     * attached, and its click selects it and collapses the switch.
     */
    public void setSelectedSecurityViewId(int id) {
        securityControls.expand();
        securityControls.findViewById(id).performClick();
    }

    public ActionBarHandleTitleExtended<ChatActivity> getHandle() {
        return handle;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        root = view.findViewById(R.id.flContainer);

        messagesList = (ListViewExt) view.findViewById(R.id.messagesList);
        messageWidgetButton = (ImageView) view.findViewById(R.id.messageWidgetButton);
        flSelSelectMood = (FrameLayout) view.findViewById(R.id.flSelSelectMood);
        message = (EditText) view.findViewById(R.id.message);
        typing = (TextView) view.findViewById(R.id.typing);
        messageFeaturesWidget = (MessageFeaturesWidget) view.findViewById(R.id.messageFeaturesWidget);
        securityControls = (AlternativeSwitch) view.findViewById(R.id.securityControls);
        btnsecurityControlsPopup = (ImageView) view.findViewById(R.id.btnsecurityControlsPopup);

        ibSendMessage = (AspectImageButton) view.findViewById(R.id.ibSendMessage);
        // The presenter is the one click listener for the send button and all attachment buttons
        // below, so it must tell them apart by the clicked view.
        ibSendMessage.setOnClickListener(presenter);

        llContainerSendAttachmentsLive = (LinearLayout) view.findViewById(R.id.llContainerSendAttachmentsLive);
        llSendVoice = (LinearLayout) view.findViewById(R.id.llSendVoice);
        llSendVoice.setOnClickListener(presenter);
        llSendVideo = (LinearLayout) view.findViewById(R.id.llSendVideo);
        llSendVideo.setOnClickListener(presenter);
        llSendPhoto = (LinearLayout) view.findViewById(R.id.llSendPhoto);
        llSendPhoto.setOnClickListener(presenter);

        llSendLocation = (LinearLayout) view.findViewById(R.id.llSendLocation);
        llSendLocation.setOnClickListener(presenter);
        llAddAudioAttachment = (LinearLayout) view.findViewById(R.id.llAddAudioAttachment);
        llAddAudioAttachment.setOnClickListener(presenter);
        llAddVideoAttachment = (LinearLayout) view.findViewById(R.id.llAddVideoAttachment);
        llAddVideoAttachment.setOnClickListener(presenter);
        llAddFromCMCAttachment = (LinearLayout) view.findViewById(R.id.llAddFromCMCAttachment);
        llAddFromCMCAttachment.setOnClickListener(presenter);
        llAddPhotoAttachment = (LinearLayout) view.findViewById(R.id.llAddPhotoAttachment);
        llAddPhotoAttachment.setOnClickListener(presenter);
        // This button is wired to the presenter but not kept in a field.
        view.findViewById(R.id.ibPickedLocalFile).setOnClickListener(presenter);

        // Jump to the recent message whenever the list is resized
        messagesList.setOnSizeChangedListener(new RecentMessageScroller(this));
        messageWidgetButton.setOnClickListener(presenter);
        // Security level changes go to the presenter as well.
        securityControls.setOnItemSelectedListener(presenter);

        ivFirstGroupOfAttachments = (ImageView) view.findViewById(R.id.ivFirstGroupOfAttachments);
        ivSecondGroupOfAttachments = (ImageView) view.findViewById(R.id.ivSecondGroupOfAttachments);
        llFirstGroupOfAttacmentsContainer = (LinearLayout) view.findViewById(R.id.llFirstGroupOfAttacmentsContainer);
        llSecondGroupOfAttachmentsContainer = (LinearLayout) view.findViewById(R.id.llSecondGroupOfAttachmentsContainer);
        // Each new view starts with both flags cleared, so a recreated view does not inherit
        // open-panel state from an earlier one.
        isFirstGroupOfAttachmentsContainerActive = false;
        isSecondGroupOfAttachmentsContainerActive = false;

        flFirstGroupOfAttachments = (FrameLayout) view.findViewById(R.id.flFirstGroupOfAttachments);
        flFirstGroupOfAttachments.setOnClickListener(new FirstAttachmentsToggle(this));

        flSecondGroupOfAttachments = (FrameLayout) view.findViewById(R.id.flSecondGroupOfAttachments);
        flSecondGroupOfAttachments.setOnClickListener(new SecondAttachmentsToggle(this));
    }

    /**
     * Opens the second panel only while the XMPP connection is usable. Otherwise it shows a toast
     * and leaves the flag and panel as they were.
     */
    final void showSecondAttachmentsContainer() {
        if (XMPPChatServer.isConnectionUsable() == false) {
            presenter.showToast(R.string.error_chat_connection_fail, Toast.LENGTH_SHORT);
        } else {
            isSecondGroupOfAttachmentsContainerActive = true;
            ivSecondGroupOfAttachments.setImageResource(R.drawable.arrow_yellow_u);
            llSecondGroupOfAttachmentsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same connection check as showSecondAttachmentsContainer, applied to the first panel and its
     * orange arrow.
     */
    final void showFirstAttachmentsContainer() {
        if (XMPPChatServer.isConnectionUsable() == false) {
            presenter.showToast(R.string.error_chat_connection_fail, Toast.LENGTH_SHORT);
        } else {
            isFirstGroupOfAttachmentsContainerActive = true;
            ivFirstGroupOfAttachments.setImageResource(R.drawable.arrow_orange_d);
            llFirstGroupOfAttacmentsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closing needs no connection check. It always clears the flag, resets the arrow icon and
     * removes the panel from layout with GONE.
     */
    public void hideFirstAttachmentsContainer() {
        isFirstGroupOfAttachmentsContainerActive = false;
        ivFirstGroupOfAttachments.setImageResource(R.drawable.arrow_orange);
        llFirstGroupOfAttacmentsContainer.setVisibility(View.GONE);
    }

    public void hideSecondAttachmentsContainer() {
        isSecondGroupOfAttachmentsContainerActive = false;
        ivSecondGroupOfAttachments.setImageResource(R.drawable.arrow_yellow_d);
        llSecondGroupOfAttachmentsContainer.setVisibility(View.GONE);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // activity was restored, loading last chat room
        if (savedInstanceState == null || savedInstanceState.isEmpty() || presenter.getChatRoomJid() != null) {
            return;
        }

        // Reached only with a non-empty saved state while the presenter has no room yet. The room
        // JID that onSaveInstanceState stored is then loaded, and a room already set from the
        // arguments is not reloaded.
        retrieveChatRoomFromBundle(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Show online status
        if (chatActionBar != null) {
            chatActionBar.showOnlineStatus();
        }

        presenter.onResume();
    }

    @Override
    public void onPause() {
        // The presenter is paused first, before the action bar and keyboard are touched and before
        // the superclass call.
        presenter.onPause();

        // Hide online status
        if (chatActionBar != null) {
            chatActionBar.hideOnlineStatus();
        }

        // Hides the soft keyboard using the message field's window token, so it does not stay up
        // after the fragment pauses.
        InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) imm.hideSoftInputFromWindow(message.getWindowToken(), 0);

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Stores the presenter's current room JID under the same key as the arguments, so
            // onViewStateRestored can read it through retrieveChatRoomFromBundle.
            outState.putString(CHAT_ROOM_JID_KEY, presenter.getChatRoomJid());
        }
    }

    @Override
    public void onDestroyView() {
        // Unbinds the presenter before the view is torn down, undoing the bind calls made in
        // onRoomInitialized.
        presenter.unbindView();
        super.onDestroyView();
    }

    public void onRoomInitialized(ChatRoom chatRoom) {
        // Conversation type 2 hides the mood selector, widget button and security switch and uses
        // the sup action bar layout. Every other type uses the regular layout with the security
        // switch kept.
        if (chatRoom.getConversationType() == 2) {
            flSelSelectMood.setVisibility(View.GONE);
            messageWidgetButton.setVisibility(View.GONE);
            securityControls.setVisibility(View.GONE);
            handle.addActionButtons(R.layout.actionbar_chat_sup, R.id.menuChatSupAction);
        } else {
            handle.addActionButtons(R.layout.actionbar_chat, R.id.menuChatAction);

            if (chatRoom.getConversationType() == 1) {
                // Type 1 drops the swWhite option from the security switch before the switch is
                // collapsed.
                securityControls.removeView(securityControls.findViewById(R.id.swWhite));
            }

            securityControls.collapse();
        }

        // One ActionButtonClickListener serves both menu button ids, whichever layout was added
        // above.
        handle.setActionButtonPressedListener(new ActionButtonClickListener(this));
        ((ChatActivity) getHostActivity()).getActionBarHolder().attachHandle(handle);

        // The last message text is restored before the bind calls below.
        presenter.restoreLastMessageText();

        // Binding happens only here, once the room is known. onDestroyView's unbindView is the
        // counterpart.
        presenter.bindView();
        presenter.bindMessagesDisplay(messagesList);
        presenter.bindMessage(message);
        presenter.bindMessageFeatureWidget(messageFeaturesWidget);
    }

    public void updateActionBar(@NonNull final String title, @NonNull final String subtitle, @Nullable final String avatarUrl, final int onlineStatus, @NonNull final ImageLoader imageLoader) {
        // Caches the holder so onResume and onPause can show and hide the online status. Until the
        // first call it is null, and those steps are skipped.
        chatActionBar = ((ChatActivity) getHostActivity()).getActionBarHolder();

        // Assign avatar image
        final DisplayImageOptions.Builder options = SoldaviaApplication.ImageLoaders.getCacheAvatars;
        // Sets default_ava as the image for an empty URI, while loading and on failure. These go
        // on the builder taken from SoldaviaApplication.ImageLoaders.getCacheAvatars, and options
        // are built from it below.
        options.showImageForEmptyUri(R.drawable.default_ava);
        options.showImageOnLoading(R.drawable.default_ava);
        options.showImageOnFail(R.drawable.default_ava);

        final ImageView avatarView = chatActionBar.getLogo();

        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        // With no URL, the default avatar is shown fitted whole instead of center-cropped.
        if (TextUtils.isEmpty(avatarUrl)) {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }

        avatarView.setScaleType(scaleType);

        imageLoader.displayImage(avatarUrl, avatarView, options.build());
        chatActionBar.setOnlineStatus(onlineStatus);

        // Assign title and subtitle
        if (presenter.getChatRoom().getConversationType() == 0) {
            if (handle.isAttached()) {
                handle.setTitle(subtitle);
                handle.setSubtitle(title);
            }
        } else {
            if (handle.isAttached()) {
                handle.setTitle(title);
                handle.setSubtitle(subtitle);
            }
        }
    }

    public String getTempSubtitle() {
        return tempSubtitle;
    }

    /**
     * Shows an online status in the subtitle. The first call saves the subtitle it replaces in
     * tempSubtitle, and later calls keep that first value.
     */
    public void updateActionBar(@Nullable final String onlineStatus) {
        if (handle.isAttached()) {
            if (tempSubtitle == null) {
                // handle.getSubtitle() must be non-null here, since toString is called on it.
                tempSubtitle = handle.getSubtitle().toString();
            }

            handle.setSubtitle(onlineStatus);
        }
    }

    public void launchOpenAttachmentWithDialog(Uri pFile) {
        String ieMimeType = null;
        String finalPath = pFile.getScheme();
        // Only file: URIs are sniffed, since their path is opened directly with FileInputStream.
        if ("file".equals(finalPath)) {
            String fileName = pFile.getPath();
            try {
                // guessContentTypeFromStream needs a stream that supports mark/reset, which
                // BufferedInputStream provides.
                InputStream inp = new BufferedInputStream(new FileInputStream(fileName));
                try {
                    ieMimeType = URLConnection.guessContentTypeFromStream(inp);
                } catch (IOException e) {
                    // ignore, we will try to read mime type from Url
                } finally {
                    // A failure while closing, like a failure while opening, falls through to the
                    // extension lookup.
                    inp.close();
                }
            } catch (IOException e) {
                // ignore, we will try to read mime type from Url
            }
        }

        if (ieMimeType == null) {
            MimeTypeMap m = MimeTypeMap.getSingleton();
            String ext = MimeTypeMap.getFileExtensionFromUrl(pFile.toString());

            ieMimeType = m.getMimeTypeFromExtension(ext);
            if (ieMimeType == null) ieMimeType = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pFile, ieMimeType);

        try {
            // Request code 0 matches no case in onActivityResult, so the viewer's result is
            // ignored.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.open_with)), 0);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this.getActivity(), R.string.chat_messaging_error_attachment_no_application, Toast.LENGTH_LONG).show();
        }
    }

    public void launchFileChooserDialog(@Nullable String type, @Nullable String category, int requestCode) {
        if (TextUtils.isEmpty(type)) {
            type = "*/*";
        }

        if (TextUtils.isEmpty(category)) {
            category = Intent.CATEGORY_OPENABLE;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(category);
        intent.setType(type);

        String chooseTitleLabel = getString(R.string.select_file);
        if (type.contains("video")) {
            chooseTitleLabel = "Select a Video to Upload";
        } else if (type.contains("audio")) {
            chooseTitleLabel = "Select a Audio to Upload";
        } else if (type.contains("image")) {
            chooseTitleLabel = "Select a Image to Upload";
        }

        try {
            startActivityForResult(Intent.createChooser(intent, chooseTitleLabel), requestCode);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.select_file_app_hint, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped here, so every presenter call below only sees
        // RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_CODE_PARTICIPANTS_ADD:
                presenter.onParticipantsAdded(resultCode, data);
                break;

            case REQUEST_CODE_ATTACHMENT_SELECT_AUDIO:
                // The fourth argument labels the source. Picked media and captured media differ
                // only by the _now suffix.
                presenter.onAttachmentSelected(resultCode, data, FILE_TYPE_AUDIO, "audio");
                break;

            case REQUEST_CODE_ATTACHMENT_SELECT_VIDEO:
                presenter.onAttachmentSelected(resultCode, data, FILE_TYPE_VIDEO, "video");
                break;

            case REQUEST_CODE_ATTACHMENT_SELECT_IMAGE:
                presenter.onAttachmentSelected(resultCode, data, FILE_TYPE_IMAGE, "photo");
                break;

            case REQUEST_CODE_MOOD_IMAGE_SELECT:
                presenter.onMoodImageSelected(resultCode, data);
                break;

            case REQUEST_CODE_MESSAGE_QR_UNLOCK:
                presenter.onQRScaningFinished(resultCode, data);
                break;

            case REQUEST_VIDEO_CAPTURE:
                presenter.onAttachmentSelected(resultCode, data, FILE_TYPE_VIDEO, "video_now");
                break;

            case REQUEST_PICTURE_CAPTURE:
                // The captured picture is read from the path the presenter stored, not from the
                // result intent.
                Intent picture = new Intent().setData(Uri.parse(presenter.getmCurrentPhotoPath()));
                presenter.onAttachmentSelected(resultCode, picture, FILE_TYPE_IMAGE, "photo_now");
                break;

            case REQUEST_VOICE_CAPTURE:
                presenter.onAttachmentSelected(resultCode, data, FILE_TYPE_AUDIO, "audio_now");
                break;

            case REQUEST_GET_LOCATION:
                // Expects a "result" bundle holding "path", and optionally "isGPS" with string
                // "lat" and "lon". Without "path", nothing is sent.
                if (data.getExtras().containsKey("result") &&
                        data.getBundleExtra("result").containsKey("path")) {
                    Intent location = new Intent().setData(Uri.parse(data.getBundleExtra("result").getString("path")));
                    if (data.getBundleExtra("result").containsKey("isGPS")
                            && data.getBundleExtra("result").getBoolean("isGPS") == true) {
                        location.putExtra("isGPS", true);
                        location.putExtra("lat", data.getBundleExtra("result").getString("lat"));
                        location.putExtra("lon", data.getBundleExtra("result").getString("lon"));
                    }
                    presenter.onAttachmentSelected(resultCode, location, FILE_TYPE_LOCATION, "location_now");
                }
                break;

            case REQUEST_FIND_ATTACHMENT_IN_CMC:
                presenter.onAttachmentFromCMCSelected(data);
                break;

            case REQUEST_CODE_ATTACHMENT_SELECT_FILE:
                // Generic files pass a null source label.
                presenter.onAttachmentSelected(resultCode, data, FILE_TYPE_FILE, null);
                break;
        }
    }

    @Override
    public void toggleUIState(int uiState) {
        // UI state 1 enables the widget button and starts a room sync if the user's messages are
        // not synced yet. Any other value disables the button.
        if (uiState == 1) {
            messageWidgetButton.setEnabled(true);

            if (!SoldaviaApplication.isMyMessagesSynched()) {
                XMPPChatServer.syncMessagesInRoom();
            }
        } else {
            messageWidgetButton.setEnabled(false);
        }
    }

    /**
     * Builds the regular chat popup and prunes it for the room. Delete is always removed. Type 0
     * loses the group items, type 1 loses chatInfo, and sup chats lose the group editing items.
     * chatInfoSup is retitled or removed according to the room type.
     */
    final void showMenuPopupChat(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_chat_m, popup.getMenu());

        popup.getMenu().removeItem(R.id.chatDelete);

        if (presenter.getChatRoom().getConversationType() == 0) {
            popup.getMenu().removeItem(R.id.chatExpandGroupWithFriends);
            popup.getMenu().removeItem(R.id.chatChangeGroupName);
            popup.getMenu().removeItem(R.id.chatChangeEventDescription);
            popup.getMenu().removeItem(R.id.chatMembers);
        } else if (presenter.getChatRoom().getConversationType() == 1) {
            popup.getMenu().removeItem(R.id.chatInfo);
        }

        if (presenter.getChatRoom().isSupChat()) {
            popup.getMenu().removeItem(R.id.chatExpandGroupWithFriends);
            popup.getMenu().removeItem(R.id.chatChangeGroupName);
            popup.getMenu().removeItem(R.id.chatChangeEventDescription);
        }

        String roomType = presenter.getChatRoom().getRoomType();
        if (!TextUtils.isEmpty(roomType)) {
            // Example: a room type equal to SUP_GROUP keeps chatInfoSup, titled "Group
            // description". SUP_LIST is matched with contains, so any type containing that text
            // counts.
            if (roomType.equals(ChatRoom.Types.SUP_EVENT.toString())) {
                popup.getMenu().findItem(R.id.chatInfoSup).setTitle("Event description");
            } else if (roomType.equals(ChatRoom.Types.SUP_GROUP.toString())) {
                popup.getMenu().findItem(R.id.chatInfoSup).setTitle("Group description");
            } else if (roomType.contains(ChatRoom.Types.SUP_LIST.toString())) {
                popup.getMenu().findItem(R.id.chatInfoSup).setTitle("Broadcast description");
            } else if (roomType.equals("magic")) {
                popup.getMenu().removeItem(R.id.chatInfo);
                popup.getMenu().removeItem(R.id.chatChangeGroupName);
                popup.getMenu().removeItem(R.id.chatChangeEventDescription);
                popup.getMenu().removeItem(R.id.chatExpandGroupWithFriends);
                popup.getMenu().removeItem(R.id.chatMembers);
                popup.getMenu().removeItem(R.id.chatInfoSup);
            } else {
                popup.getMenu().removeItem(R.id.chatInfoSup);
            }
        } else {
            popup.getMenu().removeItem(R.id.chatInfoSup);
        }

        popup.setOnMenuItemClickListener(new ChatMenuListener(this));
        popup.show();
    }

    /**
     * Sup chat popup with both delete entries removed from the inflated menu before it is shown.
     */
    final void showMenuPopupChatWhitSup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_sup_chat_m, popup.getMenu());

        popup.getMenu().removeItem(R.id.chatDelete);
        popup.getMenu().removeItem(R.id.chatDelete_supchat);

        popup.setOnMenuItemClickListener(new SupMenuItemClickListener(this));
        popup.show();
    }

    /**
     * Shows a find dialog with its own EditText. FindConfirmClickListener searches the messages
     * for the typed text, and FindCancelClickListener only dismisses.
     */
    final void findMessage() {
        final EditText input = new EditText(getHostActivity());
        new AlertDialog.Builder(getHostActivity())
                .setTitle(R.string.title_find_dialog)
                .setCancelable(true)
                .setMessage(getActivity().getResources().getString(R.string.msg_find_dialog))
                .setView(input)
                .setPositiveButton(R.string.find, new FindConfirmClickListener(this, input))
                .setNegativeButton(R.string.cancel, new FindCancelClickListener(this))
                .create().show();
    }
}
