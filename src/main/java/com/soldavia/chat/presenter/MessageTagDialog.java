/*
 * Tag dialog for one attachment file. A confirmed tag is sent to the server as a single-tag array
 * with the user's full JID and the file id, and TagAddCallback reports the outcome through the
 * presenter.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.widget.Toast;

import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.dialogs.SetTagDialog;

class MessageTagDialog extends SetTagDialog{
    final MessageClickListener listener;
    final String fileId;

    MessageTagDialog(MessageClickListener listener, Context context, String fileId){
        super(context);
        this.listener = listener;
        this.fileId = fileId;
    }

    @Override
    public void onConfirmed(String tag) {
        // A null or empty tag sends nothing and shows a prompt instead.
        if (tag != null && !tag.isEmpty()) {
            XMPPChatServer.addTagFileCMC(new String[] { tag }, listener.presenter.getUser().getFullJid(), false, fileId,
                    new TagAddCallback(MessageTagDialog.this));
        } else {
            listener.presenter.showToast("Enter some tag.", Toast.LENGTH_SHORT);
        }
    }
}
