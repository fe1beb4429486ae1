/*
 * Confirms a newly registered account with a code sent by text message. bindUserData stores the
 * credentials and starts a countdown, and each time the countdown expires it asks the server for a
 * fresh code and starts again. The server account id is resource + username when a resource is
 * set, otherwise username alone. A successful verifyAndLogin stops the countdown, clears the
 * pending-registration record and logs in. unbindView stops the countdown and, while
 * recyclePendingVerificationData is true, deletes the server account before clearing that record.
 */
package com.soldavia.chat.presenter;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.VerifyRegistrationFragment;
import com.soldavia.chat.util.InputValidationUtils;

import java.util.regex.Pattern;

public class VerifyRegistrationPresenter extends FragmentPresenter<BaseActivity, VerifyRegistrationFragment> implements View.OnClickListener {
    private static final String TAG = VerifyRegistrationPresenter.class.getSimpleName();

    /**
     * One millisecond short of four minutes (240000), so the starting progress is 238000.
     */
    private static final long MILLISECONDS_FOUR_MINUTES = 239999L;

    private static final String[] VERIFICATION_SMS_SERVICE = new String[]{
            "+1 555-010-0100",
            "+15550100100",
            "TLNET",
    };

    /**
     * Captures the digits that end the input after a lazy prefix: "code 4821" gives group 1
     * "4821".
     */
    private static final Pattern VERIFICATION_CODE_PATTERN = Pattern.compile("\\A.*?(\\d++)\\Z");

    String username;
    String password;
    String resource;
    String phone;
    /**
     * Set when the countdown starts with play false, and cleared on expiry or on successful
     * verification; while it is set, unbinding deletes the server account.
     */
    boolean recyclePendingVerificationData;

    private CountDownTimer resendTimer;

    public VerifyRegistrationPresenter(VerifyRegistrationFragment view) {
        super(view);
    }

    /**
     * With the flag cleared, this removes the "registration::NotVerified" secure preference.
     * Otherwise it deletes the account first, and anyway() clears the flag and calls this method
     * again, so the preference is removed whether the deletion succeeds or fails. Only a
     * successful deletion logs out.
     */
    final void recyclePendingVerificationData() {
        if (!recyclePendingVerificationData) {
            SoldaviaApplication.getSecurePreferences().edit().remove("registration::NotVerified").apply();
        } else {
            XMPPChatServer.deleteAccount(TextUtils.isEmpty(resource) ? username : resource + username, new Callback<Void, Exception>() {
                @Override
                public void onComplete(Void result) {
                    SessionManager.logout(SoldaviaApplication.getInstance());
                }

                @Override
                public void onError(Exception error) {
                }

                @Override
                public void anyway() {
                    recyclePendingVerificationData = false;
                    recyclePendingVerificationData();
                }
            });
        }
    }

    public void bindUserData(Bundle bundle) {
        username = bundle.getString("user_name");
        password = bundle.getString("password");
        phone = bundle.getString("phone");
        resource = bundle.getString("resource");

        if (bundle.getBoolean(VerifyRegistrationFragment.EXTRA_REQUEST_CODE_ON_STARTUP, false)) {
            XMPPChatServer.requestVerificationCode(phone, TextUtils.isEmpty(resource) ? username : resource + username);
        }
        // The resend countdown starts with the screen; until it first runs out, leaving the
        // screen unverified deletes the pending account.
        engageShortMessageService(phone, TextUtils.isEmpty(resource) ? username : resource + username, false);
    }

    public void verifyAndLogin(String code) {
        if (InputValidationUtils.checkNonEmptyFieldWithToast(getContext(), code, "code")) {
            showProgressDialog();

            XMPPChatServer.verifyAccount(TextUtils.isEmpty(resource) ? username : resource + username, code, new Callback<Void, Exception>() {
                @Override
                public void onComplete(Void result) {
                    // The flag is cleared first so the next call only drops the stored record and
                    // does not delete the just-verified account; the timer is cancelled so no
                    // further code is requested.
                    recyclePendingVerificationData = false;
                    recycleResendTimer();
                    recyclePendingVerificationData();

                    if (TextUtils.isEmpty(resource)) {
                        // Login the user to his account
                        SessionManager.login(SoldaviaApplication.getInstance(), username, password);
                    } else {
                        SessionManager.loginSocial(SoldaviaApplication.getInstance(), resource, username, password);
                    }
                }

                @Override
                public void onError(Exception error) {
                    // The progress dialog is hidden only here, not on success; a null error shows
                    // no toast.
                    if (error instanceof XMPPChatServer.ExternalTask.NoConnectionException) {
                        showToast(R.string.toast_no_connection, Toast.LENGTH_SHORT);
                    } else if(error != null) {
                        showToast(error.getMessage(), Toast.LENGTH_SHORT);
                    }
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Drops one second, then truncates to whole seconds: 239999 gives 238000, 5400 gives 4000, and
     * anything up to 1999 gives 0.
     */
    static int convertToProgress(long millis) {
        return (int) (Math.max(millis - 1000L, 0L) / 1000L * 1000L);
    }

    final void recycleResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
            resendTimer = null;
        }
    }

    final void engageShortMessageService(String phone, String user, boolean play) {
        getView().initProgressResendTimeout(convertToProgress(MILLISECONDS_FOUR_MINUTES));

        recycleResendTimer();

        resendTimer = new ShortMessageServiceResentTimer(MILLISECONDS_FOUR_MINUTES, 1000L);
        resendTimer.start();

        // bindUserData passes false, which sends nothing and sets the flag. Expiry passes true,
        // which sends a code and clears the flag, so from then on unbinding keeps the account.
        if (play) XMPPChatServer.requestVerificationCode(phone, user);

        recyclePendingVerificationData = !play;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                verifyAndLogin(getView().getVerificationCode());
                break;
            case R.id.btn_resend_code:
                // Sends another code without restarting the countdown or changing the flag.
                XMPPChatServer.requestVerificationCode(phone, TextUtils.isEmpty(resource) ? username : resource + username);
                break;
            default:
                break;
        }
    }

    @Override
    public void bindView() {
        getView().getHostActivity().hideProgressDialog();
    }

    @Override
    public void unbindView() {
        // Cancelling first stops an expiry from sending a code or restarting after the view is
        // gone.
        recycleResendTimer();
        recyclePendingVerificationData();
    }

    class ShortMessageServiceResentTimer extends CountDownTimer {

        public ShortMessageServiceResentTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millis) {
            long progress = convertToProgress(millis);
            getView().setProgressResendTimeout((int) progress, 1000L);
        }

        @Override
        public void onFinish() {
            // Restarts with play true, so a new code goes out about every four minutes until the
            // timer is cancelled.
            engageShortMessageService(
                    phone,
                    TextUtils.isEmpty(resource) ? username : resource + username,
                    true);
        }
    }
}
