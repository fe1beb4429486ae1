/*
 * Confirms an account with a code and username through VerificationManager. Once verify returns,
 * it clears the "registration::NotVerified" entry from the secure preferences and returns null as
 * the Void result.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.smack.VerificationManager;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

final class VerifyAccountTask extends XMPPChatServer.LockingExternalCallbackTask<Void, Exception> {

    final String code;
    final String username;

    VerifyAccountTask(String requestId, Class executor, Callback callback, String code, String username) {
        super(requestId, executor, callback);
        this.code = code;
        this.username = username;
    }

    @Override
    public Void performImpl(XMPPConnection connection) throws XMPPException {
        VerificationManager manager = new VerificationManager(connection);
        manager.verify(code, username);
        // The removal comes after verify, so an XMPPException from verify leaves the entry in
        // place.
        SoldaviaApplication.getSecurePreferences().edit().remove("registration::NotVerified").apply();
        return null;
    }
}
