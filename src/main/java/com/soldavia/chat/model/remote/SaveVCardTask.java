/*
 * Saves the given vCard on the server for the connected account through VCard.save and returns
 * null as the Void result. An XMPPException from save propagates instead.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

final class SaveVCardTask extends XMPPChatServer.ExternalCallbackTask<Void, XMPPException> {

    final VCard vCard;

    SaveVCardTask(String requestId, Class executor, Callback callback, VCard vCard) {
        super(requestId, executor, callback);
        this.vCard = vCard;
    }

    @Override
    public Void performImpl(XMPPConnection connection) throws XMPPException {
        vCard.save(connection);
        return null;
    }

}
