/*
 * Stand-in for SocialAuth Android's SocialAuthAdapter (org.brickred:socialauth-android), which is
 * not served here. There is no real sign-in: authorize asks the user, in a plain dialog, for the
 * user id to use with the chosen provider, and makes the provider's profile and access key from
 * it. OK reports onComplete (or onError with no id), Cancel reports onCancel, Back onBack.
 */
package org.brickred.socialauth.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import org.brickred.socialauth.AuthProvider;
import org.brickred.socialauth.Profile;
import org.brickred.socialauth.provider.FacebookImpl;
import org.brickred.socialauth.provider.GooglePlusImpl;
import org.brickred.socialauth.provider.LinkedInImpl;
import org.brickred.socialauth.provider.TwitterImpl;
import org.brickred.socialauth.util.AccessGrant;

/**
 * Holds at most one signed-in provider: OK with a non-empty trimmed id replaces it, while an
 * error, Cancel or Back leaves it unchanged, and signOut clears it only when the name equals its
 * provider string, such as "twitter". The grant key is a local string built from provider and id,
 * unlike the library, where the key is the token returned by the provider's OAuth sign-in.
 */
public class SocialAuthAdapter {

    public enum Provider {
        FACEBOOK("facebook"), TWITTER("twitter"), LINKEDIN("linkedin"), GOOGLEPLUS("googleplus");

        private final String name;

        Provider(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final DialogListener dialogListener;
    private AuthProvider currentProvider;

    public SocialAuthAdapter(DialogListener listener) {
        this.dialogListener = listener;
    }

    public void authorize(Context context, final Provider provider) {
        final EditText userId = new EditText(context);
        userId.setHint(provider + " user id");
        new AlertDialog.Builder(context)
                .setTitle(provider + " login (stand-in)")
                .setView(userId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = userId.getText().toString().trim();
                        if (TextUtils.isEmpty(id)) {
                            dialogListener.onError(new SocialAuthError("No user id entered", null));
                            return;
                        }
                        currentProvider = signIn(provider, id);
                        Bundle values = new Bundle();
                        values.putString("provider", provider.toString());
                        dialogListener.onComplete(values);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogListener.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogListener.onBack();
                    }
                })
                .show();
    }

    private static AuthProvider signIn(Provider provider, String id) {
        Profile profile = new Profile();
        profile.setValidatedId(id);
        profile.setProviderId(provider.toString());
        AccessGrant grant = new AccessGrant("standin:" + provider + ":" + id, provider.toString());
        switch (provider) {
            case FACEBOOK:
                return new FacebookImpl(grant, profile);
            case TWITTER:
                return new TwitterImpl(grant, profile);
            case LINKEDIN:
                return new LinkedInImpl(grant, profile);
            default:
                return new GooglePlusImpl(grant, profile);
        }
    }

    public AuthProvider getCurrentProvider() {
        return currentProvider;
    }

    public Profile getUserProfile() {
        return currentProvider == null ? null : currentProvider.getUserProfile();
    }

    public boolean signOut(Context context, String providerName) {
        if (currentProvider != null && currentProvider.getProviderId().equals(providerName)) {
            currentProvider = null;
            return true;
        }
        return false;
    }
}
