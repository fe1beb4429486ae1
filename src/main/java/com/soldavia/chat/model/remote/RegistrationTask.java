/*
 * Creates a new account from a registration form. The form is validated first. Fields 2 and 3
 * become the email and phone attributes, and AccountManager.createAccount is called with fields 0
 * and 1 as username and password. On success the same form object is returned to the caller.
 */
package com.soldavia.chat.model.remote;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.Callback;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

final class RegistrationTask extends XMPPChatServer.LockingExternalCallbackTask<XMPPChatServer.RegistrationForm, Exception> {

    final XMPPChatServer.RegistrationForm registrationForm;

    RegistrationTask(String requestId, Class executor, Callback callback, XMPPChatServer.RegistrationForm registrationForm) {
        super(requestId, executor, callback);
        this.registrationForm = registrationForm;
    }

    @Override
    public XMPPChatServer.RegistrationForm performImpl(XMPPConnection connection)
            throws XMPPChatServer.FormNotValidException, XMPPException {
        // validateForm returns -1 for a valid form. Any other code is carried in
        // FormNotValidException, and then no request is sent.
        final int code = registrationForm.validateForm();
        if (code != -1) {
            throw new XMPPChatServer.FormNotValidException(registrationForm, code);
        }

        Map<String, String> attributes = new HashMap<String, String>(3);
        attributes.put("email", registrationForm.getFieldValue(2));
        attributes.put("phone", registrationForm.getFieldValue(3));

        // When the application reports the phone field as a device number, isVerificationNeeded is
        // sent as "false"; otherwise it is sent as "true".
        final boolean isDebugPhone = SoldaviaApplication.getInstance().isDeviceNumber(registrationForm.getFieldValue(3));

        attributes.put("isVerificationNeeded", String.valueOf(!isDebugPhone));

        // An XMPPException from createAccount propagates, so the form is returned only after the
        // server accepts the account.
        AccountManager manager = new AccountManager(connection);
        manager.createAccount(
                registrationForm.getFieldValue(0),
                registrationForm.getFieldValue(1),
                attributes
        );
        return registrationForm;
    }
}
