/*
 * Feeds a sectioned chat list: room messages are grouped into day sections, turned into row
 * objects and drawn through helpers that the row classes call back into. commit reloads the room's
 * messages and runs the section filter, whose flatten step picks each row's view type by looking
 * at the next message in its section. displayBody and displayMessageStatus fill a recycled holder,
 * saving the bubble's original background in the layout's tag so later binds can restore it.
 * Security level 3 messages count down against lastLifetimeCheckSlice, which beginMessageCountdown
 * and checkpoint set; expired ones are removed from ChatRoomDataSource. Listener fields are never
 * null because the setters substitute no-op stubs.
 */
package com.soldavia.chat.presenter.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Filter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.components.preferences.CommonPreferenceWard;
import com.soldavia.chat.components.services.ChatFileAttachmentManager;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.holders.ChatDateSectionItemHolder;
import com.soldavia.chat.ui.holders.ChatMessageGroupItemHolder;
import com.soldavia.chat.ui.holders.ChatMessageGroupItemHolderMain;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.ResUtil;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;
import com.synolin.utilities.android.ui.widget.sectioned.SectionFilter;
import com.synolin.utilities.android.ui.widget.sectioned.SectionedAdapter;
import com.synolin.utilities.android.util.CheckpointObserver;
import com.synolin.utilities.android.util.LifetimeTimer;
import com.synolin.utilities.format.SizeFormatter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.Message;

/**
 * Row data is ChatMessage and section keys are Long day starts. getItem reverses the base class's
 * position order, and getViewTypeCount must stay above every VIEW_TYPE id because recycled views
 * are matched by type.
 */
public class ChatMessagesAdapter extends SectionedAdapter<ChatMessage,Long> implements CheckpointObserver {
    /**
     * View type ids run consecutively from 0, so VIEW_TYPE_GROUP_SECTION is 5 and the largest. A
     * new type added after it must also change getViewTypeCount.
     */
    public static final int VIEW_TYPE_CHAT_MESSAGE_MY = 0;
    public static final int VIEW_TYPE_CHAT_MESSAGE_THEIR = VIEW_TYPE_CHAT_MESSAGE_MY + 1;
    public static final int VIEW_TYPE_CHAT_MESSAGE_MY_MAIN = VIEW_TYPE_CHAT_MESSAGE_THEIR + 1;
    public static final int VIEW_TYPE_CHAT_MESSAGE_THEIR_MAIN = VIEW_TYPE_CHAT_MESSAGE_MY_MAIN + 1;
    public static final int VIEW_TYPE_CHAT_MESSAGE_SYSTEM = VIEW_TYPE_CHAT_MESSAGE_THEIR_MAIN + 1;
    public static final int VIEW_TYPE_GROUP_SECTION = VIEW_TYPE_CHAT_MESSAGE_SYSTEM + 1;
    /**
     * Action ids travel with ActionLinkClickListener to the attachment listener.
     * ATTACHMENT_ITEM_ACTION_UNKNOWN is the value left when displayBody finds no action.
     */
    public static final int ATTACHMENT_ITEM_ACTION_DOWNLOAD = 0;
    public static final int ATTACHMENT_ITEM_ACTION_OPEN = 1;
    private static final int ATTACHMENT_ITEM_ACTION_UNKNOWN = -1;
    /**
     * Orders day keys newest first and puts null keys after all others. For example, compare(5, 3)
     * returns 3.compareTo(5) = -1, so 5 sorts before 3, and compare(null, 3) returns 1.
     */
    private static final Comparator<Long> SECTIONS_COMPARATOR = new Comparator<Long>() {
        @Override
        public int compare(Long lhs, Long rhs) {
            if (rhs == null || lhs == null) {
                if (rhs != null) {
                    return 1;
                }
                if (lhs != null) {
                    return -1;
                }
                return 0;
            }
            return rhs.compareTo(lhs);
        }
    };
    /**
     * No-op listeners installed by default and whenever a setter gets null, so the row classes
     * call the listener fields without null checks.
     */
    private static final OnMessageClickListener MESSAGE_CLICK_LISTENER_STUB = new OnMessageClickListener() {
        @Override
        public void onMessageClick(ChatMessage message) {
        }
    };
    private static final OnAttachmentItemActionClickListener ATTACHMENT_ITEM_ACTION_CLICK_LISTENER_STUB = new OnAttachmentItemActionClickListener() {
        @Override
        public void onAttachmentItemActionClick(ChatAttachmentMessage message, int actionId) {
        }
    };
    private static final OnMessageImageTouchListener MESSAGE_IMAGE_TOUCH_LISTENER_STUB = new OnMessageImageTouchListener() {
        @Override
        public void onMessageImageTouch(ChatMessage message, View view, MotionEvent event) {
        }
    };
    /**
     * Returning true means every row that marks a message read calls notifyDataSetChangedInternal
     * while no real read listener is set.
     */
    private static final OnMessageReadListener MESSAGE_READ_LISTENER_STUB = new OnMessageReadListener() {
        @Override
        public boolean onMessageRead(ChatMessage message) {
            return true;
        }
    };
    /**
     * Row classes use this context for the options dialog, the clipboard and toasts; the adapter
     * uses it for resources.
     */
    public Context getContext() {
        return context;
    }

    final ViewHolderBase.ViewCreator theirMessageMainHolderCreator;
    final ViewHolderBase.ViewCreator dateHolderViewCreator;
    final ViewHolderBase.ViewCreator myMessageMainHolderCreator;
    final ViewHolderBase.ViewCreator theirMessageHolderCreator;
    final ViewHolderBase.ViewCreator myMessageHolderCreator;
    private final Context context;
    /**
     * Room whose messages, members, JID and conversation type drive the rows; commit reads its
     * message list.
     */
    ChatRoom chatRoom;
    /**
     * Loaders are fetched by the fixed indices 0 to 3 and used here for avatars, moods, attachment
     * thumbnails and attachment files, in that order.
     */
    final ImageLoader cacheAvatars;
    final ImageLoader cacheMoods;
    final ImageLoader cacheAttachmentThumbs;
    final ImageLoader cacheAttachments;
    final boolean autoDownload;
    /**
     * Reference time for the countdown text: displayMessageStatus subtracts it from a message's
     * melting deadline.
     */
    private long lastLifetimeCheckSlice = System.currentTimeMillis();
    OnMessageClickListener messageClickListener = MESSAGE_CLICK_LISTENER_STUB;
    OnAttachmentItemActionClickListener onAttachmentItemActionClickListener = ATTACHMENT_ITEM_ACTION_CLICK_LISTENER_STUB;
    OnMessageImageTouchListener messageImageTouchListener = MESSAGE_IMAGE_TOUCH_LISTENER_STUB;
    OnMessageReadListener messageReadListener = MESSAGE_READ_LISTENER_STUB;
    /**
     * The auto-download preference (default true) is read once into a final field, so a later
     * change to it is not seen by this adapter. One holder creator is built per layout before any
     * row is drawn.
     */
    public ChatMessagesAdapter(Context context, ChatRoom room) {
        super(ChatMessage.COMPARATOR_DESCENDING_ORDER, SECTIONS_COMPARATOR);
        this.cacheAvatars = ImageCacheManager.getImageLoader(0);
        this.cacheMoods = ImageCacheManager.getImageLoader(1);
        this.cacheAttachmentThumbs = ImageCacheManager.getImageLoader(2);
        this.cacheAttachments = ImageCacheManager.getImageLoader(3);
        this.autoDownload = SoldaviaApplication.getCommonPreferences().getBoolean(CommonPreferenceWard.getInstance().getKey(6), true);
        this.context = context;
        this.chatRoom = room;
        this.theirMessageMainHolderCreator = ChatMessageGroupItemHolderMain.initCreator(context, 2130903176, ChatMessageGroupItemHolderMain.class);
        this.myMessageMainHolderCreator = ChatMessageGroupItemHolderMain.initCreator(context, 2130903174, ChatMessageGroupItemHolderMain.class);
        this.theirMessageHolderCreator = ChatMessageGroupItemHolder.initCreator(context, 2130903175, ChatMessageGroupItemHolder.class);
        this.myMessageHolderCreator = ChatMessageGroupItemHolder.initCreator(context, 2130903173, ChatMessageGroupItemHolder.class);
        this.dateHolderViewCreator = ChatDateSectionItemHolder.initCreator(context);
    }

    @Override
    protected Long yieldGroupValueForRegularSection(ChatMessage item) {
        // Example: 90,000,000 / 86,400,000 = 1, times 86,400,000 gives 86,400,000. Days are
        // counted from the epoch in UTC, not local time, and every message of that UTC day shares
        // this key.
        long t = item.getDistinctAttribute();
        // truncate to the start of the day
        return t / 86400000L * 86400000L;
    }

    /**
     * Accepts a null item or any message with a positive timestamp. The constraint is ignored, so
     * filtering only drops messages with a zero or negative timestamp.
     */
    @Override
    protected boolean checkItemData(ChatMessage item, CharSequence constraint) {
        return item == null || item.getTimestamp() > 0;
    }

    /**
     * The section row needs only the day key; the view type and the row counts are ignored.
     */
    @Override
    protected ListRow<?> makeSectionItem(int itemViewType, Long item, int numSectionRows, int itemCount) {
        return new SectionItem(this, item);
    }

    /**
     * The filter cannot be reached through this public method; commit calls the base class's
     * filter directly.
     */
    @Override
    public Filter getFilter() {
        throw new UnsupportedOperationException("getFilter() method is not supported!");
    }

    /**
     * Replaces all data with the room's current message list, then runs the section filter with a
     * null constraint, which rebuilds every row and its view type. Clearing first drops rows for
     * messages no longer in the room.
     */
    public void commit() {
        super.clear();
        super.addAll(2, this.chatRoom.getChatRoomMessages());
        super.getFilter().filter(null);
    }

    /**
     * Turns the message's melting value from a relative lifetime into an absolute deadline and
     * gives the lifetime to the timer. For example, a lifetime of 30,000 ms started at 1,000,000
     * yields a deadline of 1,030,000. The reference time is also moved to now.
     */
    public void beginMessageCountdown(LifetimeTimer<ChatMessage> lifetimeTimer, ChatMessage myMessage) {
        long lifetime = myMessage.getMelting();
        this.lastLifetimeCheckSlice = System.currentTimeMillis();
        myMessage.setMelting(lastLifetimeCheckSlice + lifetime);
        lifetimeTimer.add(myMessage, lifetime);
    }

    /**
     * Deletes the expired message from ChatRoomDataSource under this room's JID and requests a
     * redraw; displayMessageStatus calls it while binding a row.
     */
    public void delMeltedOne(ChatMessage meltedMessage) {
        String roomJid = this.chatRoom.getRoomJid();
        ChatRoomDataSource.getInstance().removeMessage(roomJid, meltedMessage);
        notifyDataSetChangedInternal();
    }

    /**
     * Called by the lifetime timer; stores the value it passes as the countdown reference and
     * redraws, so every visible timer text is recomputed.
     */
    @Override
    public void checkpoint(LifetimeTimer LifetimeTimerone, long millisUntilDone) {
        this.lastLifetimeCheckSlice = millisUntilDone;
        notifyDataSetChangedInternal();
    }

    /**
     * A null listener restores the no-op stub; the other setters follow the same rule.
     */
    public void setOnMessageClickListener(OnMessageClickListener l) {
        if (l == null) {
            l = MESSAGE_CLICK_LISTENER_STUB;
        }
        this.messageClickListener = l;
    }

    public void setOnAttachmentItemActionClickListener(OnAttachmentItemActionClickListener l) {
        if (l == null) {
            l = ATTACHMENT_ITEM_ACTION_CLICK_LISTENER_STUB;
        }
        this.onAttachmentItemActionClickListener = l;
    }

    public void setOnMessageImageTouchListener(OnMessageImageTouchListener l) {
        if (l == null) {
            l = MESSAGE_IMAGE_TOUCH_LISTENER_STUB;
        }
        this.messageImageTouchListener = l;
    }

    /**
     * Chooses the avatar name by sender type. Sender type 1 uses the room member found with
     * indexOf for this room JID and the sender, and type 0 uses the cached profile. Any other
     * sender type, a member not found or an empty name shows a fixed default resource instead of
     * loading through the avatar cache.
     */
    final void displayAvatar(Profile cachedProfile, ChatMessage message, ImageView imageView, int senderType) {
        String imageName = null;
        if (senderType == 1) {
            int index = this.chatRoom.getChatRoomMembers().indexOf(new ChatRoomMember(this.chatRoom.getRoomJid(), message.getSender()));
            if (index >= 0) {
                imageName = this.chatRoom.getChatRoomMembers().get(index).getAvatarUri();
            }
        } else if (senderType == 0) {
            imageName = cachedProfile.getAvatarUri();
        }
        if (TextUtils.isEmpty(imageName)) {
            imageView.setImageResource(2130837768);
        } else {
            this.cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", imageName), imageView);
        }
    }

    /**
     * The Mood object is built only to test and load its image through the mood cache; an empty
     * mood image name shows a fixed default resource.
     */
    final void displayMood(ChatMessage message, ImageView imageView) {
        Mood mood = new Mood(message.getMoodImage(), message.getMoodText());
        if (!TextUtils.isEmpty(mood.getMoodImage())) {
            mood.checkBitmapAndLoad(imageView, this.cacheMoods);
        } else {
            imageView.setImageResource(2130837727);
        }
    }

    /**
     * Fills the message part of a holder for sender types 0 and 1 only; other types leave the
     * holder as it was. Incoming messages with a security level other than 0 or 3 show the
     * security panel instead of the text. Everything else passes through an attachment step and
     * then the shared status and text step. If the attachment step throws, the text step still
     * runs before the exception is rethrown.
     */
    final void displayBody(ChatMessage message, ChatMessageGroupItemHolder holder, int senderType) {
        if (senderType == 0 || senderType == 1) {
            // For example, an incoming message at level 1 or 2 gets the panel, while one at level
            // 0 or 3 gets its text.
            if (senderType == 1 && message.getSecurityLevel() != 0 && message.getSecurityLevel() != 3) {
                holder.messageLinear.setVisibility(View.GONE);
                holder.security.setVisibility(View.VISIBLE);
                holder.emoticon.setVisibility(View.GONE);
                // The original background is stored only while the tag is empty, so repeated binds
                // never overwrite it with a replaced drawable. The text path later restores it and
                // clears the tag.
                if (holder.messageLayout.getTag() == null) {
                    //save the original drawable
                    holder.messageLayout.setTag(holder.messageLayout.getBackground());
                }
                setBackgroundAndKeepPadding(holder.messageLayout, ResUtil.getDrawable(getContext().getResources(), 2130837630));
                int securityLevelRes = 2131099926;
                int securityImageRes = 2130837667;
                // Level 1 uses the second text and image pair; any other level reaching here keeps
                // the first pair.
                if (message.getSecurityLevel() == 1) {
                    securityLevelRes = 2131099888;
                    securityImageRes = 2130837665;
                }
                holder.securityLevel.setText(securityLevelRes);
                holder.securityImage.setImageResource(securityImageRes);
                displayMessageStatus(holder,message);
            } else {
                Context context = getContext();
                CharSequence body = message.getText();
                try {
                    // A message of type attachment must be a ChatAttachmentMessage, or the cast
                    // throws ClassCastException, which the outer catch rethrows after drawing the
                    // text.
                    if (Message.Type.attachment.name().equals(message.getType())) {
                        // Attachment rows hide the text view and show the attachment part; plain
                        // rows do the reverse below.
                        holder.attachmentPart.setVisibility(View.VISIBLE);
                        holder.message.setVisibility(View.GONE);
                        ChatAttachmentMessage chatAttachmentMessage = (ChatAttachmentMessage)message;
                        // Start as "no action". An actionTextId of 0 later sends the button to the
                        // choice by delivery state further down.
                        int actionId = ATTACHMENT_ITEM_ACTION_UNKNOWN;
                        int actionTextId = 0;
                        try {
                            // Preview attachments get a fixed text, and this block gives them no
                            // action.
                            if (chatAttachmentMessage.isAttachmentPreview()) {
                                body = context.getString(2131100174);
                            } else {
                                // Queues a download once: state 0, auto-download on, and not from
                                // history sync. Setting state 2 once queued stops later binds of
                                // this row from queuing again.
                                if (chatAttachmentMessage.getAttachmentDeliveryState() == 0 && this.autoDownload && !chatAttachmentMessage.isFromSyncHistory()) {
                                    actionId = ATTACHMENT_ITEM_ACTION_DOWNLOAD;
                                    actionTextId = 2131100171;
                                    // Downloads go to the app's public Download folder; the system
                                    // Downloads directory is used only when that folder is null.
                                    File imTarget = getDownloadDir();
                                    if (imTarget == null) {
                                        imTarget = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    }
                                    downloadAttachmentTo(imTarget, chatAttachmentMessage);
                                }
                                // Sender type 0 selects the own-message attachment text, and any
                                // other type selects the incoming one.
                                int textId =  (senderType == 0) ? 2131100175 : 2131100173;
                                body = context.getString(textId);
                                String infoString = " name : " + chatAttachmentMessage.getAttachmentItemName() + " State: " + chatAttachmentMessage.getAttachmentDeliveryState();
                                // State 0 offers download and state 3 offers open; other states
                                // keep what the auto-download block set. For example, a row queued
                                // just above is now in state 2 and keeps the download ids.
                                switch (chatAttachmentMessage.getAttachmentDeliveryState()) {
                                    case 0:
                                        actionId = ATTACHMENT_ITEM_ACTION_DOWNLOAD;
                                        actionTextId = 2131100171;
                                        break;
                                    case 3:
                                        actionId = ATTACHMENT_ITEM_ACTION_OPEN;
                                        actionTextId = 2131100172;
                                        break;
                                }
                            }

                            // With a thumbnail, previews and local video files load the thumbnail
                            // through the thumbnail cache, keyed by the message timestamp with the
                            // thumbnail as the downloader extra. Another local file is shown from
                            // its own file URI. When there is no local file, only image or video
                            // types load the thumbnail.
                            String thumbnail = chatAttachmentMessage.getAttachmentItemThumbnail();
                            if (!TextUtils.isEmpty(thumbnail)) {
                                String mimeType;
                                mimeType = chatAttachmentMessage.getAttachmentMimeType();
                                if (mimeType == null) {
                                    mimeType = "";
                                }
                                if (chatAttachmentMessage.isAttachmentPreview()) {
                                    // The options builder is shared, so its downloader extra is
                                    // set just before build and applies to this request.
                                    DisplayImageOptions.Builder s = SoldaviaApplication.ImageLoaders.getCacheAttachmentThumbnails;
                                    s.extraForDownloader(thumbnail);
                                    this.cacheAttachmentThumbs.displayImage(Long.toString(chatAttachmentMessage.getTimestamp()), holder.attachmentPreview, s.build());
                                } else {
                                    // A local file counts only when it exists as a regular file.
                                    File inboundFile = chatAttachmentMessage.getAttachmentFile();
                                    if (inboundFile != null && inboundFile.isFile()) {
                                        if (mimeType.startsWith("video")) {
                                            DisplayImageOptions.Builder s = SoldaviaApplication.ImageLoaders.getCacheAttachmentThumbnails;
                                            s.extraForDownloader(thumbnail);
                                            this.cacheAttachmentThumbs.displayImage(Long.toString(chatAttachmentMessage.getTimestamp()), holder.attachmentPreview, s.build());
                                        } else {
                                            this.cacheAttachments.displayImage(Uri.fromFile(inboundFile).toString(), holder.attachmentPreview);
                                        }
                                    } else if (mimeType.startsWith("image") || mimeType.startsWith("video")) {
                                        DisplayImageOptions.Builder s = SoldaviaApplication.ImageLoaders.getCacheAttachmentThumbnails;
                                        s.extraForDownloader(thumbnail);
                                        this.cacheAttachmentThumbs.displayImage(Long.toString(chatAttachmentMessage.getTimestamp()), holder.attachmentPreview, s.build());
                                    }
                                }
                            } else {
                                // Without a thumbnail, an icon is picked by MIME type, with checks
                                // in this order. For example, "application/pdf" reaches the pdf
                                // check, and an empty type gets the default resource.
                                String mimeType = chatAttachmentMessage.getAttachmentMimeType();
                                if (TextUtils.isEmpty(mimeType)) {
                                    holder.attachmentPreview.setImageResource(2130837768);
                                } else if (mimeType.startsWith("audio")) {
                                    holder.attachmentPreview.setImageResource(2130837577);
                                } else if (TextUtils.isEmpty(chatAttachmentMessage.getAttachmentItemThumbnail()) && mimeType.startsWith("video")) {
                                    holder.attachmentPreview.setImageResource(2130837583);
                                } else if (mimeType.contains("msword") || mimeType.contains("wordprocessingml")) {
                                    holder.attachmentPreview.setImageResource(2130837804);
                                } else if (mimeType.contains("powerpoint") || mimeType.contains("presentationml")) {
                                    holder.attachmentPreview.setImageResource(2130837842);
                                } else if (mimeType.contains("excel") || mimeType.contains("spreadsheetml")) {
                                    holder.attachmentPreview.setImageResource(2130837863);
                                } else if (mimeType.contains("pdf")) {
                                    holder.attachmentPreview.setImageResource(2130837841);
                                } else {
                                    holder.attachmentPreview.setImageResource(2130837768);
                                }
                            }

                            // One ActionLinkClickListener is created per holder and reused. setUp
                            // runs on every bind because a recycled holder may now show another
                            // message.
                            if (holder.actionLinkClickListener == null) {
                                holder.imBtnDownloadOpenAttachment.setOnClickListener(holder.actionLinkClickListener = new ActionLinkClickListener(this));
                            }
                            ((ActionLinkClickListener)holder.actionLinkClickListener).setUp(chatAttachmentMessage, actionId);
                            // A download action shows no icon while auto-download applies to this
                            // message, and the download-action icon otherwise. An open action
                            // shows the open-action icon. With no action, non-preview rows still
                            // get open in state 3 or download in state 0, and the listener is
                            // rebound to match. Other states hide the button.
                            int actionLinkVisibility = View.GONE;
                            if (actionTextId > 0){
                                actionLinkVisibility = View.VISIBLE;
                                if(actionTextId == 2131100171) {
                                    if (this.autoDownload && !chatAttachmentMessage.isFromSyncHistory()) {
                                        holder.imBtnDownloadOpenAttachment.setImageDrawable(null);
                                    } else {
                                        holder.imBtnDownloadOpenAttachment.setImageResource(2130837724);
                                    }
                                }else {
                                    holder.imBtnDownloadOpenAttachment.setImageResource(2130837913);
                                }
                            } else {
                                // Preview rows never show the button.
                                if (chatAttachmentMessage.isAttachmentPreview()) {
                                    holder.imBtnDownloadOpenAttachment.setImageDrawable(null);
                                } else {
                                    if (chatAttachmentMessage.getAttachmentDeliveryState() == 3) {
                                        actionLinkVisibility = View.VISIBLE;
                                        holder.imBtnDownloadOpenAttachment.setImageResource(2130837913);
                                        ((ActionLinkClickListener)holder.actionLinkClickListener).setUp(chatAttachmentMessage, ATTACHMENT_ITEM_ACTION_OPEN);
                                    } else if (chatAttachmentMessage.getAttachmentDeliveryState() == 0) {
                                        actionLinkVisibility = View.VISIBLE;
                                        holder.imBtnDownloadOpenAttachment.setImageResource(2130837724);
                                        ((ActionLinkClickListener)holder.actionLinkClickListener).setUp(chatAttachmentMessage, ATTACHMENT_ITEM_ACTION_DOWNLOAD);
                                    } else {
                                        holder.imBtnDownloadOpenAttachment.setImageDrawable(null);
                                    }
                                }
                            }
                            holder.imBtnDownloadOpenAttachment.setVisibility(actionLinkVisibility);
                            holder.attachmentItemLocalName.setText(chatAttachmentMessage.getAttachmentItemName());
                            //capture the file size
                            Pair formattedFileSize = SizeFormatter.toUnitPair(chatAttachmentMessage.getAttachmentFileSize(),
                                    getContext().getResources().getStringArray(2131492866));
                            holder.attachmentItemFileSize.setText(String.format("%.2f %s",
                                    formattedFileSize.first, formattedFileSize.second));

                            int transferVisibility = View.GONE;
                            // The transfer indicator shows only in states 1 and 2; case 1 falls
                            // through to case 2.
                            switch (chatAttachmentMessage.getAttachmentDeliveryState()) {
                                case 1:
                                case 2:
                                    transferVisibility = View.VISIBLE;
                            }
                            holder.attachmentTransfer.setVisibility(transferVisibility);
                        } catch (ChatAttachmentMessage.CorruptedError e) {
                            // A CorruptedError from any attachment getter clears name, size,
                            // button and transfer indicator and shows the default resource. The
                            // status and text step still runs afterwards.
                            holder.attachmentPreview.setImageResource(2130837768);
                            holder.attachmentItemLocalName.setText(null);
                            holder.attachmentItemFileSize.setText(null);
                            holder.imBtnDownloadOpenAttachment.setVisibility(View.GONE);
                            holder.attachmentTransfer.setVisibility(View.GONE);
                        }
                    } else {
                        holder.attachmentPart.setVisibility(View.GONE);
                        holder.message.setVisibility(View.VISIBLE);
                    }
                }catch(Throwable e){
                    // Repeats the status and text step so the row is still drawn, then rethrows; a
                    // change to that step must be made in both copies.
                    displayMessageStatus(holder,message);
                    if(Message.Type.emoticon.name().equals(message.getType())){
                        holder.messageLinear.setVisibility(View.GONE);
                        holder.security.setVisibility(View.GONE);
                        holder.emoticon.setVisibility(View.VISIBLE);
                        if (holder.messageLayout.getTag() == null) {
                            //save the original drawable
                            holder.messageLayout.setTag(holder.messageLayout.getBackground());
                        }
                        holder.messageLayout.setBackgroundColor(Color.TRANSPARENT);
                        try {
                            // Emoticon text is an asset path. An IOException leaves the previous
                            // bitmap in place.
                            holder.emoticon.setImageBitmap(decodeAsset(context, message.getText()));
                        } catch (IOException e2) {
                        }
                    } else{
                        holder.messageLinear.setVisibility(View.VISIBLE);
                        holder.emoticon.setVisibility(View.GONE);
                        holder.security.setVisibility(View.GONE);
                        if(isSupseviceSupfriendChatRoom(this.chatRoom.getRoomJid()) && (!TextUtils.isEmpty(body)) && (body.length() > 1) && (body.charAt(0) == '#')) {
                            CharSequence mask = stringOfSize(body.length() - 1, '*');
                            body = "#" + mask;
                            holder.message.setText(body);
                        } else {
                            holder.message.setText(body);
                        }
                        if (holder.messageLayout.getTag() != null && message.getSecurityLevel() != 3) {
                            //restore the original drawable that were backup'd earlier
                            setBackgroundAndKeepPadding(holder.messageLayout, (Drawable)holder.messageLayout.getTag());
                            holder.messageLayout.setTag(null);
                        }
                    }
                    throw e;
                }
                // Status runs first: for level 3 it sets the countdown background, and the text
                // branch's level check then leaves that background in place.
                displayMessageStatus(holder,message);
                if(Message.Type.emoticon.name().equals(message.getType())){
                    holder.messageLinear.setVisibility(View.GONE);
                    holder.security.setVisibility(View.GONE);
                    holder.emoticon.setVisibility(View.VISIBLE);
                    if (holder.messageLayout.getTag() == null) {
                        //save the original drawable
                        holder.messageLayout.setTag(holder.messageLayout.getBackground());
                    }
                    //set transparent
                    holder.messageLayout.setBackgroundColor(Color.TRANSPARENT);
                    try {
                        holder.emoticon.setImageBitmap(decodeAsset(context, message.getText()));
                    } catch (IOException e) {
                    }
                }else{
                    holder.messageLinear.setVisibility(View.VISIBLE);
                    holder.emoticon.setVisibility(View.GONE);
                    holder.security.setVisibility(View.GONE);
                    // In rooms whose JID ends in "supfriend", a text longer than one character
                    // that begins with '#' is masked, so "#1234" becomes "#****".
                    if(isSupseviceSupfriendChatRoom(this.chatRoom.getRoomJid()) && (!TextUtils.isEmpty(body)) && (body.length() > 1) && (body.charAt(0) == '#')) {
                        CharSequence mask = stringOfSize(body.length() - 1, '*');
                        body = "#" + mask;
                        holder.message.setText(body);
                    } else {
                        holder.message.setText(body);
                    }
                    // Level 3 is skipped because displayMessageStatus has just given it its own
                    // background.
                    if (holder.messageLayout.getTag() != null && message.getSecurityLevel() != 3) {
                        //restore the original drawable that were backup'd earlier
                        setBackgroundAndKeepPadding(holder.messageLayout, (Drawable)holder.messageLayout.getTag());
                        holder.messageLayout.setTag(null);
                    }
                }
            }
        }
    }
    /**
     * Returns true for a room JID ending in "supfriend".
     */
    private static boolean isSupseviceSupfriendChatRoom(String roomJid) {
        boolean ret=false;
        if(!(TextUtils.isEmpty(roomJid))&&(roomJid.endsWith("supfriend"))){
            ret=true;
        }
        return ret;
    }
    /**
     * A size of 0 gives an empty string and a negative size throws NegativeArraySizeException. The
     * caller avoids both by requiring at least two characters.
     */
    private static String stringOfSize(int size, char oneChar) {
        char[] targetChars = new char[size];
        java.util.Arrays.fill(targetChars, oneChar);
        return new String(targetChars);
    }
    /**
     * The stream is closed in finally even when decoding throws. BitmapFactory returns null for
     * data it cannot decode, which then clears the emoticon image.
     */
    private static Bitmap decodeAsset(Context context, String path) throws IOException {
        InputStream in = context.getAssets().open(path);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
    /**
     * Returns null when no room is set.
     */
    public String getChatRoomJid() {
        return this.chatRoom != null ? this.chatRoom.getRoomJid() : null;
    }

    /**
     * Queues only when the folder exists and is, or can be made, writable; otherwise the state
     * stays 0 and a later bind tries again. The state becomes 2 only after queuing succeeds, and a
     * CorruptedError leaves it unchanged.
     */
    private void downloadAttachmentTo(File imTarget, ChatAttachmentMessage chatAttachmentMessage) {
        if (imTarget.exists() && (imTarget.canWrite() || imTarget.setWritable(true))) {
            try {
                ChatFileAttachmentManager.queueAttachmentDownload(SoldaviaApplication.getInstance(), chatAttachmentMessage, getChatRoomJid(), imTarget);
                chatAttachmentMessage.setAttachmentDeliveryState(2);
            } catch (ChatAttachmentMessage.CorruptedError corruptedError) {
            }
        }
    }

    /**
     * Returns the path whether or not mkdir succeeded; downloadAttachmentTo checks that it exists
     * before use.
     */
    private File getDownloadDir() {
        File target = new File(SoldaviaApplication.getInstance().getAppPublicDir("Files"), "Download");
        if (!target.exists()) {
            if (target.mkdir()){
            } else {
            }
        }
        return target;
    }

    /**
     * Update the processing state of message.
     */
    private void displayMessageStatus(ChatMessageGroupItemHolder holder, ChatMessage message) {
        // The timestamp passes through XMPPChatServer.convertToLocalTime and is shown with the
        // 12-hour "hh" pattern in the default locale; a new formatter is built on each bind.
        String chatTimeFormatString = "hh:mm:ss";
        SimpleDateFormat sdfInstance =
                new SimpleDateFormat(chatTimeFormatString, Locale.getDefault());
        holder.messageTime.setText(sdfInstance.format(new Date(XMPPChatServer.convertToLocalTime(message.getTimestamp()))));

        // For own messages, state 2 shows one indicator and states 3 and 4 show both. Incoming
        // messages hide both, and in conversation type 1 they also show the sender's display name.
        if (message.getSenderType() == 0 && message.getDeliveryState() == 2) {
            holder.state.setVisibility(View.VISIBLE);
            holder.state1.setVisibility(View.GONE);
        } else if (message.getSenderType() == 0 &&
                (message.getDeliveryState() == 3 ||
                        message.getDeliveryState() == 4)) {
            holder.state.setVisibility(View.VISIBLE);
            holder.state1.setVisibility(View.VISIBLE);
        } else {
            holder.state.setVisibility(View.GONE);
            holder.state1.setVisibility(View.GONE);
            if (message.getSenderType() == 1
                    && this.chatRoom.getConversationType() == 1) {
                holder.senderName.setVisibility(View.VISIBLE);
                holder.senderName.setText(message.getSenderDisplayName());
            }
        }

        // Example: a deadline of 1,030,000 and a reference of 1,010,000 leave 20,000 ms, shown as
        // "20" through the format string. A reference at or past the deadline expires the message.
        if (message.getSecurityLevel() == 3) {
            if (holder.messageLayout.getTag() == null) {
                holder.messageLayout.setTag(holder.messageLayout.getBackground());
            }
            holder.messageLayout.setBackgroundResource(2130837632);
            Long meltingTimeSlice = message.getMelting();
            // A non-positive melting value means no countdown is running: the message has already
            // expired or never had a value set.
            if (meltingTimeSlice > 0) {
                long melting = message.getMelting();
                long currentMelting = message.getMelting() - this.lastLifetimeCheckSlice;
                if (currentMelting <= 0) {
                    // Long.MIN_VALUE marks the message as expired so it is never counted again.
                    // Deletion happens only after the countdown started and for senders without
                    // "supfriend". Before its countdown began (beginMessageCountdown, once read),
                    // getMelting() holds the lifetime, which is kept.
                    if (message.isStartedCountdown()) {
                        message.setMelting(Long.MIN_VALUE);
                    }
                    // The timer is hidden on expiry even when the message is kept.
                    holder.timer.setVisibility(View.GONE);
                    if (message.isStartedCountdown() && !message.getSender().contains("supfriend")) {
                        delMeltedOne(message);
                    }
                } else {
                    holder.timer.setVisibility(View.VISIBLE);
                    holder.timer.setText(getContext().getString(2131099881, String.valueOf(currentMelting/1000 )));

                    // The first positive countdown sets the started flag and saves the message so
                    // the flag persists. This is skipped for senders containing "supfriend".
                    if (!message.isStartedCountdown()) {
                        message.setStartedCountdown(true);
                        message.setMelting(melting);
                        if (!message.getSender().contains("supfriend")) {
                            ChatRoomDataSource.getInstance().updateMessage(getChatRoomJid(), message);
                        }
                    }
                }
                // The bubble is made visible and its animation cleared on each countdown bind,
                // since a recycled view may carry either.
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.messageLayout.setAnimation(null);
            } else if (meltingTimeSlice <= 0 && message.isStartedCountdown()) {
                // A message marked expired with Long.MIN_VALUE, or one without a positive value,
                // is deleted on bind once its countdown had started.
                delMeltedOne(message);
            }
        } else {
            holder.timer.setVisibility(View.GONE);
        }
    }
    /**
     * Reverses the base order; with 10 rows, position 0 reads base row 9 and position 9 reads base
     * row 0.
     */
    @Override
    public ListRow getItem(int position) {
        return super.getItem(super.getCount() - position - 1);
    }
    /**
     * Each day section is flattened in two passes. The first fills a scratch list with a
     * placeholder row for each accepted message. The second builds the real rows, picking each
     * view type from that scratch list, and appends a section row after the section's messages
     * only when at least one row was added.
     */
    @Override
    protected SectionFilter initFilter() {
        return new SectionFilter<ChatMessage, Long>(this) {
            @Override
            protected void flattenSectionSequenceTo(List<ListRow> targetList,
                                          int itemViewType,
                                          Long item,
                                          Collection<ChatMessage> sectionItems,
                                          CharSequence constraint) {
                // A null section adds nothing, not even a section row.
                if (sectionItems == null) {
                    return;
                }
                int idx = targetList.size();
                // The scratch list starts as a copy of the rows already emitted for earlier
                // sections, so its indices line up with targetList.
                List<ListRow> temp = new ArrayList<>(targetList);
                int numSectionRows = 0;
                for (ChatMessage chatMessage : sectionItems) {
                    if (ChatMessagesAdapter.this.checkItemData(chatMessage, constraint)) {
                        if (temp.add(ChatMessagesAdapter.this.makeListItem(itemViewType, chatMessage, targetList.size()))){
                            numSectionRows++;
                        }
                    }
                }
                if (targetList.size() > idx) {
                    temp.add(targetList.size(), ChatMessagesAdapter.this.makeSectionItem(itemViewType, item, targetList.size(), numSectionRows));
                }
                for(ChatMessage chatMessage:sectionItems){
                    if (ChatMessagesAdapter.this.checkItemData(chatMessage, constraint)) {
                        // The index is idx plus the messages added so far, so the scratch row
                        // there is this message's own placeholder and the next one belongs to the
                        // following accepted message. For example, with idx 4, the third accepted
                        // message uses index 6 and is compared with scratch row 7.
                        if (targetList.add(ChatMessagesAdapter.this.makeListItem(chatMessage,temp, targetList.size()))) {
                            numSectionRows++;
                        }
                    }
                }
                if (targetList.size() > idx) {
                    // The section row follows its messages in base order.
                    targetList.add(targetList.size(), ChatMessagesAdapter.this.makeSectionItem(itemViewType, item, targetList.size(), numSectionRows));
                }
            }
        };
    }

    /**
     * A null listener restores the stub, which returns true.
     */
    public void setOnMessageReadListener(OnMessageReadListener onMessageReadListener) {
        if (onMessageReadListener == null) {
            onMessageReadListener = MESSAGE_READ_LISTENER_STUB;
        }
        this.messageReadListener = onMessageReadListener;
    }

    /**
     * Sender type 2 becomes a SystemMessageItem, and other messages get the MY type as a
     * placeholder. In the flatten step here, these rows only supply data to the scratch list.
     */
    @Override
    protected ListRow<ChatMessage> makeListItem(int itemViewType, ChatMessage chatMessage, int index) {
        return chatMessage.getSenderType() == 2 ?
                new SystemMessageItem(this, chatMessage) : new ChatMessageItem(this, chatMessage, VIEW_TYPE_CHAT_MESSAGE_MY);
    }
    /**
     * Builds the real row: system messages as above, while others get their view type from
     * getItemViewType over the scratch list.
     */
    protected ListRow<ChatMessage> makeListItem(ChatMessage item,List<ListRow> temp,int index) {
        return item.getSenderType() == 2 ?
                new SystemMessageItem(this, item) : new ChatMessageItem(this, item, getItemViewType(temp,index,item));
    }
    /**
     * A message gets a MAIN type unless the next scratch row holds a message with the same sender
     * type and sender, and also the same mood image when this message has one. For example, with
     * two incoming messages in a row from one sender without a mood, the first gets THEIR. The
     * last has no follower in the section and gets THEIR_MAIN. Sender type 1 picks THEIR types,
     * and every other type picks the MY types.
     */
    private int getItemViewType(List<ListRow> list,int index,ChatMessage item){
        int viewType=VIEW_TYPE_CHAT_MESSAGE_MY;
        boolean isSameUser;
        ChatMessage lastItem = null;
        // The last scratch row has no follower, so it is left unpaired.
        if((index!=list.size()-1)&&(list.get(index+1).getData() instanceof ChatMessage)) {
            lastItem = (ChatMessage) list.get(index+1).getData();//获取上个消息
        }
        if(lastItem != null){
            isSameUser = ((lastItem.getSenderType()==item.getSenderType())
                    &&(TextUtils.isEmpty(item.getMoodImage()) ? true :  item.getMoodImage().equals(lastItem.getMoodImage()))
                    && TextUtils.equals(item.getSender(),lastItem.getSender()));
        } else {
            isSameUser=false;
        }
        if(item.getSenderType() == 1){//对方的消息
            viewType=(isSameUser==false)?VIEW_TYPE_CHAT_MESSAGE_THEIR_MAIN:VIEW_TYPE_CHAT_MESSAGE_THEIR;
        } else{
            viewType=(isSameUser==false)?VIEW_TYPE_CHAT_MESSAGE_MY_MAIN:VIEW_TYPE_CHAT_MESSAGE_MY;
        }
        return viewType;
    }
    /**
     * This is one more than the largest id 5, which gives 6.
     */
    public int getViewTypeCount() {
        return VIEW_TYPE_GROUP_SECTION+1;
    }
    /**
     * Setting a background drawable can replace the view's padding with the drawable's own, so the
     * four paddings are read first and set again afterwards.
     */
    private static void setBackgroundAndKeepPadding(View view, Drawable backg) {
        int bottom = view.getPaddingBottom();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int left = view.getPaddingLeft();
        ResUtil.setBackgroungDrawable(view, backg);
        view.setPadding(left, top, right, bottom);
    }

    /**
     * Receives the message together with ATTACHMENT_ITEM_ACTION_DOWNLOAD or
     * ATTACHMENT_ITEM_ACTION_OPEN, as set by displayBody.
     */
    public interface OnAttachmentItemActionClickListener {
        void onAttachmentItemActionClick(ChatAttachmentMessage attachmentMessage, int actionId);
    }

    public interface OnMessageClickListener {
        void onMessageClick(ChatMessage chatMessage);
    }

    public interface OnMessageImageTouchListener {
        void onMessageImageTouch(ChatMessage message, View view, MotionEvent event);
    }

    /**
     * Returning true asks the adapter to redraw after a message has been marked read.
     */
    public interface OnMessageReadListener {
        boolean onMessageRead(ChatMessage message);
    }
}
