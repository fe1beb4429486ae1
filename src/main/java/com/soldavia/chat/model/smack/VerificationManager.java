/*
 * Drives phone verification over XMPP in two steps. getVerificationCode sends a get-type
 * VerificationIQ carrying the phone number, and verify sends a set-type one carrying the code.
 * Both set the sender to username@server address and go through sendPacketOrThrow, so an
 * error-typed reply or a missing reply is thrown as XMPPException.
 */
package com.soldavia.chat.model.smack;

import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.smack.packets.VerificationIQ;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class VerificationManager extends BaseManager<VerificationIQ> {

    public VerificationManager(XMPPConnection connection) {
        super(connection);
    }

    /**
     * Only the ERROR type fails; every other IQ type is taken as success.
     */
    @Override
    protected boolean checkResult(Packet packet) {
        return ((IQ) packet).getType() != IQ.Type.ERROR;
    }

    public void getVerificationCode(String phone, String username) throws XMPPException {
        VerificationIQ verificationIQ = VerificationIQ.makeGetVerificationIQ();
        verificationIQ.setPhone(phone);
        verificationIQ.setFrom(username + "@" + ApplicationConstants.serverAddress());
        sendPacketOrThrow(verificationIQ);
    }

    public void verify(String code, String username) throws XMPPException {
        VerificationIQ verificationIQ = VerificationIQ.makeSetVerificationIQ();
        verificationIQ.setCode(code);
        verificationIQ.setFrom(username + "@" + ApplicationConstants.serverAddress());
        sendPacketOrThrow(verificationIQ);
    }
}
