/*
 * Drives the login screen: a direct login with credentials, and social sign-in where a click picks
 * a provider. Facebook goes through the Facebook SDK's LoginManager, while Twitter, Google+ and
 * LinkedIn go through a SocialAuth adapter that this presenter creates for each attempt and that
 * reports back through this class's DialogListener methods. Every callback first runs onFinish,
 * which hides the progress dialog and records a provider name. On success for a non-Facebook
 * provider, the profile id and access token are read, the provider session is signed out, and both
 * values go to SessionManager.loginSocial.
 */
package com.soldavia.chat.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.fragments.EmailLoginFragment;
import com.facebook.login.LoginManager;

import java.util.Arrays;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;

public class EmailLoginFragmentPresenter extends FragmentPresenter<LoginActivity, EmailLoginFragment> implements View.OnClickListener, DialogListener {
    private static final String TAG = EmailLoginFragment.class.getSimpleName();
    /**
     * A new adapter is created for each SocialAuth attempt; this field stays null until one of the
     * SocialAuth buttons is clicked.
     */
    private SocialAuthAdapter adapter;
    /**
     * Lower-case provider name set in onFinish and read by onComplete.
     */
    private String adapterName;


    public EmailLoginFragmentPresenter(EmailLoginFragment view) {
        super(view);
    }

    /**
     * The progress dialog is shown before delegating, and this method never hides it.
     */
    public void login(String login, String password) {
        getContext().showProgressDialog();
        SessionManager.login(getContext(), login, password);
    }

    private void signUpThroughSocialNetworks(final SocialAuthAdapter.Provider provider) {
        this.adapter = new SocialAuthAdapter(this);
        getContext().showProgressDialog();
        adapter.authorize(getContext(), provider);
    }

    private void onFinish() {
        if (getContext() != null) {
            getContext().hideProgressDialog();
        }
        if (adapter.getCurrentProvider() != null) {
            // Strips "Impl" from the provider's class name and lower-cases the rest, so a class
            // named TwitterImpl would give "twitter". The first letter of this string becomes the
            // one-letter provider code used below.
            adapterName = adapter.getCurrentProvider().getClass().getSimpleName().replace("Impl", "").toLowerCase();
        }
    }

    @Override
    public void onComplete(Bundle bundle) {
        onFinish();
        // A Facebook result stops here. For any other provider the progress dialog is shown again,
        // because onFinish has just hidden it.
        if (!"facebook".equals(adapterName)) {
            getContext().showProgressDialog();

            String validatedId = adapter.getUserProfile().getValidatedId();
            String providerName = adapterName;
            String accessToken = adapter.getCurrentProvider().getAccessGrant().getKey();

            // The id and token are already held in locals, so the provider session can be signed
            // out before the server login.
            singOutAfterGettinkSocLink(providerName.substring(0, 1));

            SessionManager.loginSocial(getContext(), providerName.substring(0, 1), validatedId, accessToken);
        }
    }

    @Override
    public void onError(SocialAuthError socialAuthError) {
        onFinish();
        if (getContext() != null) {
            Toast.makeText(getContext(), socialAuthError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel() {
        onFinish();
    }

    @Override
    public void onBack() {
        onFinish();
    }

    @Override
    public void bindView() {
        super.bindView();
    }

    @Override
    public void unbindView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_log_fac:
                // Facebook login asks only for the public profile permission and does not touch
                // the SocialAuth adapter.
                LoginManager.getInstance().logInWithReadPermissions(getContext(), Arrays.asList("public_profile"));
                break;
            case R.id.im_log_twi:
                signUpThroughSocialNetworks(SocialAuthAdapter.Provider.TWITTER);
                break;
            case R.id.im_log_goo:
                signUpThroughSocialNetworks(SocialAuthAdapter.Provider.GOOGLEPLUS);
                break;
            case R.id.im_log_ind:
                signUpThroughSocialNetworks(SocialAuthAdapter.Provider.LINKEDIN);
                break;
        }
    }

    private void singOutAfterGettinkSocLink(String providerName) {
        // The code is the first letter of adapterName; a letter that matches no case signs out of
        // nothing.
        if (adapter != null) {
            switch (providerName) {
                case "f":
                    adapter.signOut(getContext(), SocialAuthAdapter.Provider.FACEBOOK.toString());
                    break;
                case "t":
                    adapter.signOut(getContext(), SocialAuthAdapter.Provider.TWITTER.toString());
                    break;
                case "l":
                    adapter.signOut(getContext(), SocialAuthAdapter.Provider.LINKEDIN.toString());
                    break;
                case "g":
                    adapter.signOut(getContext(), SocialAuthAdapter.Provider.GOOGLEPLUS.toString());
                    break;
            }
        }
    }
}
