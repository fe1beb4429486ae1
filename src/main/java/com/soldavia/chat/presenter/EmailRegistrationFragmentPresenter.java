/*
 * Handles the account-creation form. The create button reads form data from the fragment, checks
 * it, and asks XMPPChatServer to create the account asynchronously. On success the submitted form
 * is serialized, Base64-encoded and saved in the secure preferences as a not-yet-verified
 * registration; the flow then either opens the verification screen or logs straight in. On
 * failure, the error type decides which toast is shown, if any.
 */
package com.soldavia.chat.presenter;

import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.remote.XMPPChatServer.FormNotValidException;
import com.soldavia.chat.model.remote.XMPPChatServer.ExternalTask.NoConnectionException;
import com.soldavia.chat.model.remote.XMPPChatServer.RegistrationForm;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.fragments.EmailRegistrationFragment;
import com.soldavia.chat.ui.fragments.EmailRegistrationFragment.FormData;
import com.soldavia.chat.ui.fragments.VerifyRegistrationFragment;
import com.synolin.utilities.io.Serializer;

import java.io.IOException;

import org.jivesoftware.smack.XMPPException;

public class EmailRegistrationFragmentPresenter extends FragmentPresenter<LoginActivity, EmailRegistrationFragment> implements View.OnClickListener {

    public EmailRegistrationFragmentPresenter(EmailRegistrationFragment view) {
        super(view);
    }

    private static RegistrationForm convertFrom(FormData formData) {
        return new RegistrationForm(formData.username, formData.password, formData.email, formData.phone);
    }

    private void commitRegistrationForm(FormData formData) {
        // An invalid form returns without showing a progress dialog or any message from this
        // presenter.
        if (formData.isValid()) {
            showProgressDialog();
            RegistrationForm registrationForm = convertFrom(formData);
            XMPPChatServer.createAccount(registrationForm, new Callback<RegistrationForm, Exception>() {
                @Override
                public void onComplete(RegistrationForm form) {
                    try {
                        // If serialization throws, nothing is stored under the key and the flow
                        // continues as if the save had worked.
                        byte[] data = Serializer.serialize(form);
                        String encoded = Base64.encodeToString(data, Base64.DEFAULT);
                        // The key is the literal "registration::NotVerified", so each successful
                        // registration replaces the one saved before.
                        SoldaviaApplication.getSecurePreferences().edit().putString("registration::" + "NotVerified", encoded).apply();
                    } catch (IOException ignored) {

                    }
                    LoginActivity activity = getContext();
                    EmailRegistrationFragment fragment = getView();
                    // The verification screen opens only when the activity is still present and
                    // either the fragment is gone or the entered phone is not the device's own
                    // number. Otherwise the account logs in directly, with the application
                    // instance as context, so it does not depend on the activity.
                    if (activity != null && (fragment == null || !fragment.phone.isDeviceNumber())) {
                        hideProgressDialog();
                        activity.popBackStackUpTo(null, 0);
                        activity.switchFragment(VerifyRegistrationFragment.newInstance(form.getFieldValue(0), form.getFieldValue(1), form.getFieldValue(3), null, true), true);
                    } else {
                        // The progress dialog is not hidden on this branch.
                        SessionManager.login(SoldaviaApplication.getInstance(), form.getFieldValue(0), form.getFieldValue(1));
                    }
                }

                @Override
                public void onError(Exception error) {
                    hideProgressDialog();
                    // Zero means no resource toast. Android resource ids are never zero, so zero
                    // can mark "nothing to show".
                    int extremeUseCase = 0;
                    // An XMPPException with text shows that text as it is. An XMPPException with
                    // an empty message falls through to the resource-string branches below. A
                    // FormNotValidException ends with no toast at all.
                    if (error != null && error instanceof XMPPException && !TextUtils.isEmpty(error.getMessage())) {
                        showToast(error.getMessage(), Toast.LENGTH_LONG);
                    } else if (!(error instanceof FormNotValidException)) {
                        if (error instanceof NoConnectionException) {
                            extremeUseCase = R.string.message_network_error;
                        } else {
                            extremeUseCase = R.string.message_something_went_wrong;
                        }
                    }

                    if (extremeUseCase != 0) {
                        showToast(extremeUseCase, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void anyway() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.button_create_account:
                    // The fragment builds the form data at click time, so the current contents of
                    // the fields are what get validated and sent.
                    commitRegistrationForm(getView().generateFormData());
                    break;
                case R.id.button_back_to_start:
                    getContext().onBackPressed();
                    break;
            }
        }
    }

    @Override
    public void unbindView() {

    }
}
