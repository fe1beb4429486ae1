/*
 * Sends the tags for one file in one chat as a single custom IQ and returns the reply from
 * XMPPHelper.collectPackets, cast to IQ. rewriteTags is handed to the IQ unchanged; this task does
 * not merge or replace tags itself.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.SetTagAttachmentIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

final class SetTagAttachmentTask extends XMPPChatServer.LockingExternalCallbackTask<IQ, Exception> {

    /**
     * The array is held by reference, so any change a caller makes before the task runs ends up in
     * the IQ.
     */
    final String[] tags;
    final String chatId;
    final String fileId;
    final boolean rewriteTags;

    SetTagAttachmentTask(String requestId, Class executor, Callback callback, String[] tags,
                         String chatId,
                         String fileId,
                         boolean rewriteTags) {
        super(requestId, executor, callback);
        this.tags = tags;
        this.chatId = chatId;
        this.fileId = fileId;
        this.rewriteTags = rewriteTags;
    }

    @Override
    public IQ performImpl(XMPPConnection connection) {
        SetTagAttachmentIQ setWjatsIq = new SetTagAttachmentIQ(tags, chatId, fileId, rewriteTags);
        return (IQ) XMPPHelper.collectPackets(connection, setWjatsIq, null);
    }
}
