package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

final class LoadVCardTask extends XMPPChatServer.ExternalCallbackTask<VCard, XMPPException> {

    final String jid;

    LoadVCardTask(String requestId, Class executor, Callback callback, String jid) {
        super(requestId, executor, callback);
        this.jid = jid;
    }

    @Override
    public VCard performImpl(XMPPConnection connection) throws XMPPException {
        VCard vCard = new VCard();
        // jid is set after loading (load copies every field of the answer, the JABBERID too). An
        // XMPPException from load propagates instead of a partly filled card being returned.
        vCard.load(connection, jid);
        vCard.setJabberId(jid);
        return vCard;
    }

}
