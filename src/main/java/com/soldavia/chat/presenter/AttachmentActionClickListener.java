/*
 * Carries out the buttons shown on attachment messages for the presenter. Pause or resume and
 * cancel act at once, while download and open are refused when the attachment's delivery state is
 * 2. Transfer state changes are written through ChatFileAttachmentManager under the presenter's
 * room JID, and download and open are handed back to the presenter. A corrupted attachment raised
 * anywhere in the handling ends in the same error toast.
 */
package com.soldavia.chat.presenter;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.services.ChatFileAttachmentManager;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.presenter.adapters.ChatMessagesAdapter;

import java.io.File;

/**
 * Action 0 downloads the attachment and action 1 opens it; 2 pauses or resumes its transfer and 3
 * cancels it; any other id does nothing.
 */
class AttachmentActionClickListener implements ChatMessagesAdapter.OnAttachmentItemActionClickListener {
    final ChatMessagingFragmentPresenter presenter;

    AttachmentActionClickListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    /**
     * Only a message with non-empty text is cancelled. The cast assumes the message is an
     * attachment, which holds for calls from removeFileTransferring.
     */
    private void cancelAttachmentDownload(ChatMessage message) {
        if (!TextUtils.isEmpty(message.getText())) {
            ChatFileAttachmentManager.cancelAttachmentDownload(presenter.getChatRoomJid(), (ChatAttachmentMessage) message);
        }
    }

    /**
     * The upload is cancelled by the message text alone, without the room JID; empty text does
     * nothing.
     */
    private void cancelAttachmentUpload(ChatMessage message) {
        if (!TextUtils.isEmpty(message.getText())) {
            ChatFileAttachmentManager.cancelAttachmentUpload(message.getText());
        }
    }

    public void pauseOrResumeFileTransferring(@NonNull ChatAttachmentMessage message) throws ChatAttachmentMessage.CorruptedError {
        int state = message.getAttachmentDeliveryState();
        // Every active, finished or failed state moves to a pause request, and a resume request
        // also moves to a pause request. Only STATE_REQUESTED_TO_PAUSE moves to
        // STATE_REQUESTED_TO_RESUME. For example, STATE_DOWNLOADING saves
        // STATE_REQUESTED_TO_PAUSE.
        int stateTo;
        switch (state) {
            case ChatFileAttachmentManager.STATE_UPLOADING:
            case ChatFileAttachmentManager.STATE_DOWNLOADING:
                stateTo = ChatFileAttachmentManager.STATE_REQUESTED_TO_PAUSE;
                break;
            case ChatFileAttachmentManager.STATE_NOT_AVAILABLE:
            case ChatFileAttachmentManager.STATE_AVAILABLE:
                stateTo = ChatFileAttachmentManager.STATE_REQUESTED_TO_PAUSE;
                break;
            case ChatFileAttachmentManager.STATE_EXTERNAL_ERROR:
            case ChatFileAttachmentManager.STATE_ERROR:
                stateTo = ChatFileAttachmentManager.STATE_REQUESTED_TO_PAUSE;
                break;
            case ChatFileAttachmentManager.STATE_REQUESTED_TO_PAUSE:
                stateTo = ChatFileAttachmentManager.STATE_REQUESTED_TO_RESUME;
                break;
            case ChatFileAttachmentManager.STATE_REQUESTED_TO_RESUME:
                stateTo = ChatFileAttachmentManager.STATE_REQUESTED_TO_PAUSE;
                break;
            default:
                // An unknown state saves nothing.
                return;
        }
        ChatFileAttachmentManager.saveAttachmentState(presenter.getChatRoomJid(), message, stateTo);
    }

    public void removeFileTransferring(@NonNull ChatAttachmentMessage message) {
        // Any sender type other than TYPE_THEIR is treated as the local side's own upload, so only
        // incoming messages cancel a download.
        if (message.getSenderType() != ChatMessage.TYPE_THEIR) {
            cancelAttachmentUpload(message);
        } else {
            cancelAttachmentDownload(message);
        }
    }

    @Override
    public void onAttachmentItemActionClick(ChatAttachmentMessage chatMessage, int actionId) {
        try {
            // Pause or resume and cancel run before the delivery-state check, so they still work
            // on an attachment in state 2.
            switch (actionId) {
                case 2:
                    pauseOrResumeFileTransferring(chatMessage);
                    return;

                case 3:
                    removeFileTransferring(chatMessage);
                    return;
            }

            if (chatMessage.getAttachmentDeliveryState() == 2) {
                Toast.makeText(presenter.getContext(),
                        R.string.error_cannot_download_attachment_data,
                        Toast.LENGTH_LONG).show();
                return;
            }

            switch (actionId) {
                case 0:
                    // Without a presenter download directory, the device's public Downloads folder
                    // is used.
                    File dir = presenter.getDownloadDir();
                    if (dir == null) {
                        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    }
                    presenter.downloadAttachmentTo(dir, chatMessage);
                    break;

                case 1:
                    presenter.openAttachment(chatMessage);
                    break;
            }
        } catch (ChatAttachmentMessage.CorruptedError e) {
            Toast.makeText(presenter.getContext(),
                    R.string.error_cannot_download_attachment_data,
                    Toast.LENGTH_LONG).show();
        }
    }
}
