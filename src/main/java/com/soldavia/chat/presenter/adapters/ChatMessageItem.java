/*
 * Builds and binds one row for a non-system chat message. getView creates or reuses the layout for
 * the row's fixed view type and marks the message read. It then sets avatar and mood according to
 * the room's conversation type and hands text and status to the adapter's displayBody. The same
 * object is installed as click, long-click and touch listener on its views, and each handler
 * forwards to a listener held by the adapter.
 */
package com.soldavia.chat.presenter.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.ui.dialogs.MessageOptionsOnLongPressDialog;
import com.soldavia.chat.ui.holders.ChatMessageGroupItemHolder;
import com.soldavia.chat.ui.holders.ChatMessageGroupItemHolderMain;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import org.jivesoftware.smack.packet.Message;

/**
 * The view type is fixed when the filter builds this row, so a change in neighbouring messages
 * only changes it after the rows are rebuilt through commit.
 */
class ChatMessageItem implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, ListRow<ChatMessage> {
    private final ChatMessage chatMessage;
    private final int viewType;
    final ChatMessagesAdapter adapter;

    public ChatMessageItem(ChatMessagesAdapter adapter, ChatMessage chatMessage, int viewType) {
        this.adapter = adapter;
        this.chatMessage = chatMessage;
        this.viewType = viewType;
    }

    @Override
    public ChatMessage getData() {
        return chatMessage;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    /**
     * Sets state 4 when the state is -1, or when the message is incoming (sender type 1) and not
     * yet 4; e.g. an incoming message in state 2 becomes 4, while an own message in state 2 is
     * left alone. The state is set before the listener runs, so the redraw the listener may
     * trigger finds it already at 4 and does not report it again.
     */
    private void readMessage(ChatMessage message) {
        if (message.getDeliveryState() == -1
                || (message.getDeliveryState() != 4
                && message.getSenderType() == 1)) {
            message.setDeliveryState(4);
            if (this.adapter.messageReadListener.onMessageRead(message)) {
                this.adapter.notifyDataSetChangedInternal();
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = getData();
        assert chatMessage != null;
        ChatMessageGroupItemHolder holder;
        // Each case relies on the list passing back a convertView of the same type. An unknown
        // type falls back to the own-message layout.
        switch (viewType) {
            case ChatMessagesAdapter.VIEW_TYPE_CHAT_MESSAGE_THEIR:
                if (convertView == null) {
                    convertView = this.adapter.theirMessageHolderCreator.create(parent);
                }
                holder = ChatMessageGroupItemHolder.retrieve(convertView, position);
                break;
            case ChatMessagesAdapter.VIEW_TYPE_CHAT_MESSAGE_MY:
                if (convertView == null) {
                    convertView = this.adapter.myMessageHolderCreator.create(parent);
                }
                holder = ChatMessageGroupItemHolder.retrieve(convertView, position);
                break;
            case ChatMessagesAdapter.VIEW_TYPE_CHAT_MESSAGE_THEIR_MAIN:
                if (convertView == null) {
                    convertView = this.adapter.theirMessageMainHolderCreator.create(parent);
                }
                holder = ChatMessageGroupItemHolder.retrieve(convertView, position);
                break;
            case ChatMessagesAdapter.VIEW_TYPE_CHAT_MESSAGE_MY_MAIN:
                if (convertView == null) {
                    convertView = this.adapter.myMessageMainHolderCreator.create(parent);
                }
                holder = ChatMessageGroupItemHolder.retrieve(convertView, position);
                break;
            default:
                if (convertView == null) {
                    convertView = this.adapter.myMessageHolderCreator.create(parent);
                }
                holder = ChatMessageGroupItemHolder.retrieve(convertView, position);
                break;
        }
        // Runs on every bind; readMessage's own checks keep it from acting twice on one message.
        readMessage(chatMessage);
        // Listeners are set again on every bind because a recycled view may have served another
        // row.
        View groupContentPart = convertView.findViewById(R.id.group_content_part);
        groupContentPart.setOnClickListener(this);
        groupContentPart.setOnLongClickListener(this);

        // Only MAIN holders show an avatar or mood. Conversation type 2 shows the avatar alone
        // with touch off, and type 0 shows the mood alone with touch forwarded to the adapter. Any
        // other type shows both in the flipping view.
        Profile mine = ProfileDataSource.getInstance().getCachedProfile();
        int senderType = chatMessage.getSenderType();
        if (holder instanceof ChatMessageGroupItemHolderMain) {
            if(this.adapter.chatRoom.getConversationType() == 2){
                this.adapter.displayAvatar(mine, chatMessage, ((ChatMessageGroupItemHolderMain) holder).imageView, senderType);
                ((ChatMessageGroupItemHolderMain) holder).imageView.setVisibility(View.VISIBLE);
                ((ChatMessageGroupItemHolderMain) holder).avatarAndMood.setVisibility(View.INVISIBLE);
                ((ChatMessageGroupItemHolderMain) holder).imageView.setOnTouchListener(null);
            }else if(this.adapter.chatRoom.getConversationType() == 0){
                this.adapter.displayMood(chatMessage, ((ChatMessageGroupItemHolderMain) holder).imageView);
                ((ChatMessageGroupItemHolderMain) holder).imageView.setVisibility(View.VISIBLE);
                ((ChatMessageGroupItemHolderMain) holder).avatarAndMood.setVisibility(View.INVISIBLE);
                ((ChatMessageGroupItemHolderMain) holder).imageView.setOnTouchListener(this);
            }else {
                this.adapter.displayMood(chatMessage, ((ChatMessageGroupItemHolderMain) holder).getMoodImage());
                this.adapter.displayAvatar(mine, chatMessage, ((ChatMessageGroupItemHolderMain) holder).getAvatarImage(), senderType);
                // The flip is started only once per view, so rebinding does not restart it.
                if (!((ChatMessageGroupItemHolderMain) holder).avatarAndMood.isFlipStarted()) {
                    ((ChatMessageGroupItemHolderMain) holder).avatarAndMood.flipStart();
                }
                ((ChatMessageGroupItemHolderMain) holder).imageView.setVisibility(View.INVISIBLE);
                ((ChatMessageGroupItemHolderMain) holder).avatarAndMood.setVisibility(View.VISIBLE);
                ((ChatMessageGroupItemHolderMain) holder).avatarAndMood.setOnTouchListener(this);
            }
        }

        // displayBody fills body and status for every holder type, MAIN or not.
        this.adapter.displayBody(chatMessage, holder, senderType);

        return convertView;
    }

    /**
     * Consumes the touch and forwards it, with the touched view, whenever this row has a message.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ChatMessage message = getData();
        boolean result = false;
        if (message != null) {
            this.adapter.messageImageTouchListener.onMessageImageTouch(message, v, event);
            result = true;
        }
        return result;
    }

    /**
     * Forwards to the adapter's click listener, which is a no-op stub unless one was set.
     */
    @Override
    public void onClick(View v) {
        ChatMessage chatMessage = getData();
        if (chatMessage != null) {
            this.adapter.messageClickListener.onMessageClick(chatMessage);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        ChatMessage clickedMessage = getData();
        // A long press on an own message opens the options dialog. On another sender's plain
        // (level 0) group-chat message, the text is copied. Returning true there consumes the press.
        if (clickedMessage != null && clickedMessage.getSender().equals(ProfileDataSource.getInstance().getCachedProfile().getFullJid())) {
            Context context = this.adapter.getContext();
            new MessageOptionsOnLongPressDialog(context,clickedMessage) {
                @Override
                public void onConfirmed(int i) {
                    String s = " onLongClick done " + i;
                }
            }.show();
            return true;
        }else if(clickedMessage != null && clickedMessage.getSecurityLevel() == 0
                  && clickedMessage.getType() != null && clickedMessage.getType().equals(Message.Type.groupchat.toString())){
                    // The clip carries the message text under a fixed label, and a short toast
                    // confirms the copy.
                    final android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) this.adapter.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    final android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", clickedMessage.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(this.adapter.getContext(), "Message text copied to clipboard", Toast.LENGTH_SHORT).show();
                    return true;
        }
        // Returning false leaves the long press to the view's default handling.
        return false;
    }
}
