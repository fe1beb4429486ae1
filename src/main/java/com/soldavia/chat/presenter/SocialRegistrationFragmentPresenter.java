/*
 * Drives the phone registration step that follows a social login. A register click reads the form,
 * and if the data is valid, shows a progress dialog and asks the chat server to send a
 * verification code to the entered phone. The credentials arrive through getData and must be set
 * before that click, because both the request and the next screen read them. On success the
 * activity pops its back stack and switches to the verification screen. On error a toast is shown,
 * and the dialog is hidden in the anyway callback.
 */
package com.soldavia.chat.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.fragments.SocialRegistrationFragment;
import com.soldavia.chat.ui.fragments.VerifyRegistrationFragment;

public class SocialRegistrationFragmentPresenter extends FragmentPresenter<LoginActivity,SocialRegistrationFragment> implements View.OnClickListener {

    /**
     * Set by getData from the fragment's bundle and null until then. The username, password and
     * resource are passed on to the verification screen, and the resource and username are joined
     * without a separator for the request.
     */
    public SessionManager.Credentials credentials;

    public SocialRegistrationFragmentPresenter(SocialRegistrationFragment fragment) {
        super(fragment);
    }

    @Override
    public void unbindView() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        if(v != null)
        switch (v.getId()) {
            case R.id.phone_register:
                final SocialRegistrationFragment.FormData data = getView().generateFormData();
                commitRegistrationForm(data);
                break;
            default:
                break;
        }
    }

    /**
     * When isValid is false, the method returns without showing a dialog or sending a request.
     */
    private void commitRegistrationForm(final SocialRegistrationFragment.FormData data) {
        // check validate
        if (data.isValid()) {
            this.showProgressDialog();
            //后台操作
            XMPPChatServer.requestVerificationCode(data.phone, credentials.resource+credentials.username,
                    new Callback<Void, Exception>() {
                        @Override
                        public void onComplete(Void aVoid) {
                            LoginActivity context = SocialRegistrationFragmentPresenter
                                    .this.getContext();
                            // The back stack is popped before the switch, so the verification
                            // fragment is added only after the pop.
                            context.popBackStackUpTo(null);
                            // The final false flag goes to newInstance unchanged; the phone is the
                            // one typed into the form, not a value from the credentials.
                            context.switchFragment(VerifyRegistrationFragment
                                            .newInstance(credentials.username,credentials.password,
                                                    data.phone,credentials.resource,false)
                                    , false);
                        }

                        @Override
                        public void onError(Exception e) {
                            showToast(R.string.validate_code_cache_failure, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void anyway() {
                            SocialRegistrationFragmentPresenter.this.hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * getParcelable returns null for a missing key, so credentials stay null unless the bundle
     * holds them under SessionManager.EXTRA_CREDENTIALS.
     */
    public void getData(Bundle data) {
        this.credentials = data.getParcelable(SessionManager.EXTRA_CREDENTIALS);
    }
}
