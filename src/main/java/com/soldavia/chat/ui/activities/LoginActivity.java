/*
 * Sign-in screen. It opens on EmailLoginFragment and asks the presenter for the session whenever
 * an intent arrives. It moves between the email login, social registration and verification
 * fragments, rewinding with popBackStackUpTo(EmailLoginFragment.class) before each switch.
 * Facebook results arrive in onActivityResult and pass to a CallbackManager, whose success
 * callback hands the user id and token to SessionManager.loginSocial. The presenter is bound in
 * onStart and unbound in onStop, and the reset password dialog is built lazily and torn down
 * through destroyResetPasswordDialog.
 */
package com.soldavia.chat.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.presenter.LoginActivityPresenter;
import com.soldavia.chat.ui.dialogs.ResetPasswordDialog;
import com.soldavia.chat.ui.fragments.EmailLoginFragment;
import com.soldavia.chat.ui.fragments.SocialRegistrationFragment;
import com.soldavia.chat.ui.fragments.VerifyRegistrationFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class LoginActivity extends BaseActivity {

    /**
     * CLEAR_TOP removes activities above an existing LoginActivity in the task. NEW_TASK is added
     * only for non-Activity contexts, because Android requires it when starting an activity from
     * outside an activity.
     */
    public static Intent makeStartIntent(Context context) {
        final Intent startIntent = new Intent(context, LoginActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return startIntent;
    }

    public static void start(Context context) {
        context.startActivity(makeStartIntent(context));
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.activity_fragment_container;
    }

    final LoginActivityPresenter presenter = new LoginActivityPresenter(this);

    /**
     * The field is nulled after dismissal, so the next createResetPasswordDialog builds a fresh
     * dialog.
     */
    public void destroyResetPasswordDialog() {
        if (resetPasswordDialog != null) {
            if (resetPasswordDialog.isShowing()) {
                resetPasswordDialog.dismissAnyway();
            }
            resetPasswordDialog = null;
        }
    }

    /**
     * An existing dialog is reused and shown again. Confirming sends the email to the presenter
     * and keeps the dialog. Cancelling destroys it.
     */
    public void createResetPasswordDialog() {
        if (resetPasswordDialog == null) {
            resetPasswordDialog = new ResetPasswordDialog(LoginActivity.this) {
                @Override
                protected void onConfirmed(String email) {
                    presenter.queryPasswordRestore(email);
                }

                @Override
                protected void onCancelled() {
                    destroyResetPasswordDialog();
                }
            };
        }
        resetPasswordDialog.show();
    }

    private ResetPasswordDialog resetPasswordDialog;

    /**
     * Simply forwards call to {@link MainActivity#start(Context, android.content.Intent)}
     */
    public void startMainActivity() {
        // The current intent is copied by start(Context, Intent), so its extras, such as a tab or
        // chat room, carry over into MainActivity.
        MainActivity.start(this, getIntent());
    }

    public void navigateEmailLogin() {
        // Does nothing when email login is already on top; otherwise it rewinds and pushes a new
        // instance with animation.
        if (!(getCurrentFragment() instanceof EmailLoginFragment)) {
            popBackStackUpTo(EmailLoginFragment.class);
            switchFragment(EmailLoginFragment.class, true);
        }
    }

    public void navigateSocialRegister(Bundle resultBundle) {
        // The same rewind as the other navigate methods, so registration screens replace each
        // other instead of piling up; resultBundle goes straight to the fragment factory.
        popBackStackUpTo(EmailLoginFragment.class);
        switchFragment(SocialRegistrationFragment.newInstance(resultBundle), true);
    }

    public void navigateVerification(String mail, String firstName, String lastName, String password, boolean notifyByPushes) {
        popBackStackUpTo(EmailLoginFragment.class);
        // Every registration field is handed to the verification fragment, which is the only
        // holder of them from here on.
        switchFragment(VerifyRegistrationFragment.newInstance(mail, firstName, lastName, password, notifyByPushes), true);
    }

    private CallbackManager callbackManager;

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource to text so both setTitle overloads end up on the String version.
        setTitle(getString(titleId));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Email login is the base fragment that every navigate method rewinds to.
        addFragment(EmailLoginFragment.class, false);
        processNewIntent(getIntent());

        // Must be created before any Facebook login result arrives, since onActivityResult
        // forwards to it without a null check.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                presenter.showProgressDialog();
                // Passes the literal "f" with the Facebook user id and access token; the
                // presenter's progress dialog is shown first so the wait is visible.
                SessionManager.loginSocial(LoginActivity.this, "f", loginResult.getAccessToken().getUserId(), loginResult.getAccessToken().getToken());
                // Clears the Facebook SDK login state once the token has been handed on.
                LoginManager.getInstance().logOut();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                // A null exception shows nothing; otherwise its message appears as a short toast.
                if (e != null) {
                    presenter.showToast(e.getMessage(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // The login flag is set before binding and before super.onStart, and it is cleared in
        // onStop.
        setIsLoginActivity(true);
        presenter.bindView();
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in startMainActivity, see the
        // newest intent.
        setIntent(intent);
    }

    @Override
    protected void onStop() {
        setIsLoginActivity(false);
        presenter.unbindView();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.unbindView();
        super.onDestroy();
    }

    private void processNewIntent(Intent intent) {
        // A null intent skips the session query.
        if (intent != null) {
            presenter.querySession();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Required for LoginManager: without this forward the Facebook callback registered in
        // onCreate never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
