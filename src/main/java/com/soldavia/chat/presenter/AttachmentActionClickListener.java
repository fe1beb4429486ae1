package com.soldavia.chat.presenter;

import android.os.Environment;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.ChatAttachmentMessage;
import com.soldavia.chat.presenter.adapters.ChatMessagesAdapter;

import java.io.File;

/**
 * Action 0 downloads the attachment and action 1 opens it; any other id does nothing.
 */
class AttachmentActionClickListener implements ChatMessagesAdapter.OnAttachmentItemActionClickListener {
    final ChatMessagingFragmentPresenter presenter;

    AttachmentActionClickListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onAttachmentItemActionClick(ChatAttachmentMessage chatMessage, int actionId) {
        try {
            // Delivery state 2 blocks both actions and shows a toast instead.
            if (chatMessage.getAttachmentDeliveryState() == 2) {
                Toast.makeText(presenter.getContext(),
                        R.string.error_cannot_download_attachment_data,
                        Toast.LENGTH_LONG).show();
                return;
            }

            switch (actionId) {
                case 0:
                    File dir = presenter.getDownloadDir();
                    if (dir == null) {
                        // Without a presenter-chosen directory the file goes to the shared public
                        // Downloads folder.
                        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    }
                    presenter.downloadAttachmentTo(dir, chatMessage);
                    break;

                case 1:
                    presenter.openAttachment(chatMessage);
                    break;
            }
        } catch (ChatAttachmentMessage.CorruptedError e) {
            // do nothing
        }
    }
}
