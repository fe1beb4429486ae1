/*
 * Loads the vCards of the JIDs that the server lists for the given user. One custom IQ fetches the
 * JID list, and then each JID gets its own VCard.load round trip on the same connection. Cards are
 * added in the iteration order of the returned JID collection.
 */
package com.soldavia.chat.model.remote;

import android.text.TextUtils;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.packets.GetMySupservicesIQ;
import com.soldavia.chat.model.util.XMPPHelper;

import java.util.ArrayList;
import java.util.Collection;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

final class GetMySupsVCardsTask extends XMPPChatServer.ExternalCallbackTask<Collection<VCard>, Exception> {

    final String from;

    GetMySupsVCardsTask(String requestId, Class executor, Callback callback,
                        String from) {
        super(requestId, executor, callback);
        this.from = from;
    }

    @Override
    public Collection<VCard> performImpl(XMPPConnection connection) throws XMPPException {
        Collection<VCard> vCards = new ArrayList<>();
        VCard vCard;
        GetMySupservicesIQ mySupservicesIQ = new GetMySupservicesIQ(from);
        mySupservicesIQ = (GetMySupservicesIQ)
                XMPPHelper.collectPackets(
                        connection, mySupservicesIQ, null);
        // A missing list reply gives an empty collection, not null, so performImpl never returns
        // null.
        if (mySupservicesIQ == null) {
            return vCards;
        }
        Collection<String> myJids = mySupservicesIQ.getSupsJIDs();
        for (String jid : myJids) {
            // Null and empty JIDs are skipped. A ClassCastException during load drops only that
            // JID. An XMPPException from load ends the whole task, and the cards already loaded
            // are lost.
            if (!TextUtils.isEmpty(jid)) {
                try {
                    // A fresh VCard for each JID means a failed load never carries fields over
                    // from the previous card.
                    vCard = new VCard();
                    vCard.load(connection, jid);
                    vCards.add(vCard);
                } catch (ClassCastException e) {
                    // skip this JID
                }
            }
        }
        return vCards;
    }
}
