/*
 * Handles a tap on a chat message. Attachments at security level 0 or 3 get a tag dialog for their
 * file, and level 1 or 2 messages, attachments or not, go to an unlock step. The tapped message's
 * index in the room is stored on the presenter before any unlock prompt. The presenter receives
 * the lock pattern result, while the QR scan result returns to the view under request code 7.
 */
package com.soldavia.chat.presenter;

import android.content.Intent;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.presenter.adapters.ChatMessagesAdapter;
import com.soldavia.chat.ui.activities.QRScannerActivity;
import com.soldavia.chat.ui.dialogs.GraphicsPasswordDialog;
import com.soldavia.chat.ui.dialogs.SetTagDialog;

class MessageClickListener implements ChatMessagesAdapter.OnMessageClickListener {
    final ChatMessagingFragmentPresenter presenter;
    MessageClickListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onMessageClick(ChatMessage chatMessage) {
        if(chatMessage instanceof ChatAttachmentMessage){
            // Levels 1 and 2 are reset to 0 when the sender is the user's own JID (bare or full), so
            // the checks below see 0 and never ask for an unlock. This changes the message itself.
            if(XMPPHelper.isJidOf(presenter.getUser().getFullJid(), chatMessage.getSender()) &&
                    (chatMessage.getSecurityLevel()==1 || chatMessage.getSecurityLevel()==2)){
                chatMessage.setSecurityLevel(0);
            }
            if(chatMessage.getSecurityLevel() == 0 || chatMessage.getSecurityLevel() == 3) {
                // If the attachment item is corrupted, the click is ignored and no dialog is built.
                String tempId = "";
                try {
                    tempId = ((ChatAttachmentMessage)chatMessage).getAttachmentItem();
                } catch (ChatAttachmentMessage.CorruptedError e) {
                    return;
                }
                SetTagDialog tagDialog = new MessageTagDialog(MessageClickListener.this, presenter.getContext(), tempId);
                // The dialog is built for every readable attachment but is shown only when the
                // room's conversation type is not 2.
                if(presenter.chatRoom.getConversationType()  != 2) {
                    tagDialog.show();
                }
            }
        }
        presenter.pressedMessageIndex = presenter.chatRoom.getChatRoomMessages().indexOf(chatMessage);
        // The level is read again here, so an own attachment whose level was reset to 0 above
        // skips both unlock prompts.
        if(chatMessage.getSecurityLevel() == 1){
            GraphicsPasswordDialog graphicsPasswordDialog = new GraphicsPasswordDialog(presenter.getContext(),
                    2);
            graphicsPasswordDialog.setOnLockPatternFinishedListener(presenter);
            graphicsPasswordDialog.show();
        }else if (chatMessage.getSecurityLevel()==2) {

            Intent qrIntent = new Intent(presenter.getContext(), QRScannerActivity.class);
            // When no QR code key is stored yet in the secure preferences, the scanner is asked to
            // show its reset option.
            if (!SoldaviaApplication.getSecurePreferences().contains(presenter.getContext().getResources().getString(R.string.key_qr_code))){
                qrIntent.putExtra("show_reset", true);
            }
            presenter.getView().startActivityForResult(qrIntent, 7);
        }
    }
}
