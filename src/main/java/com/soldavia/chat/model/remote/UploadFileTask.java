/*
 * Sends a file, given as a string, to a recipient with a custom IQ and reports the outcome both
 * through NotificationCenter with id 1310721 and through the optional callback. On success the
 * notification carries the reply and onComplete is called. A missing reply, an error reply or any
 * other exception posts the notification without a payload and calls onError. If the connection is
 * not authenticated, nothing is sent and nothing is reported.
 */
package com.soldavia.chat.model.remote;

import android.text.TextUtils;

import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.XMPPHelper;
import com.synolin.utilities.android.notify.NotificationCenter;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;

final class UploadFileTask extends XMPPChatServerBase.ServerTask {

    final String namespace;
    final String file;
    final String to;
    final String fileType;
    final String preview;
    final Callback callback;


    UploadFileTask(String requestId, String namespace, String file, String to,
                   String fileType, String preview, Callback callback) {
        super(requestId);
        this.namespace = namespace;
        this.file = file;
        this.to = to;
        this.fileType = fileType;
        this.preview = preview;
        this.callback = callback;
    }


    @Override
    public void perform(XMPPConnection connection) {
        try {
            if (connection.isAuthenticated()) {
                UploadFileIQ uploadFileIQ = new UploadFileIQ(namespace, file);
                // From is the connected user's JID. fileType and preview are added only when they
                // are non-empty.
                uploadFileIQ.setFrom(connection.getUser());
                uploadFileIQ.setTo(to);
                if (!TextUtils.isEmpty(fileType))
                    uploadFileIQ.setFileType(fileType);
                if (!TextUtils.isEmpty(preview))
                    uploadFileIQ.setPreview(preview);
                uploadFileIQ = (UploadFileIQ) XMPPHelper.collectPackets(connection, uploadFileIQ, null);
                // A missing reply and an error reply are both thrown as XMPPException so they take
                // the same path through the catch below as any other exception.
                if (uploadFileIQ == null) {
                    throw new XMPPException("No response from server!");
                }
                if (uploadFileIQ.getType() == IQ.Type.ERROR) {
                    throw new XMPPException(uploadFileIQ.getError());
                }
                NotificationCenter.postNotification(1310721, uploadFileIQ);
                // An exception thrown by onComplete is caught below as well, so the callback may
                // receive onError after onComplete.
                if (this.callback != null)
                    callback.onComplete(uploadFileIQ);
            }
        } catch (Exception e) {
            // This runs for every failure, so observers receive a notification whether or not a
            // callback was given.
            NotificationCenter.postNotification(1310721);
            if (this.callback != null) {
                callback.onError(e);
            }
        }
    }


}
