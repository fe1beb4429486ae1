/*
 * Stand-in for the Facebook Android SDK 4.x LoginManager. There is no real sign-in: the login
 * asks the user, in a plain dialog, for the Facebook user id to use, and hands back an access
 * token made from that id and the permissions asked for. OK answers RESULT_OK, Cancel or Back
 * answers RESULT_CANCELED, through the CallbackManager registered last, as the SDK's own login
 * screen would through the activity result.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    /** The request code the SDK uses for its login screen. */
    public static final int REQUEST_CODE = 64206;
    static final String EXTRA_USER_ID = "com.facebook.login.user_id";
    static final String EXTRA_TOKEN = "com.facebook.login.token";

    private static LoginManager instance;

    private CallbackManager callbackManager;
    private AccessToken currentAccessToken;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode == Activity.RESULT_OK && data != null
                        && !TextUtils.isEmpty(data.getStringExtra(EXTRA_USER_ID))) {
                    currentAccessToken = new AccessToken(data.getStringExtra(EXTRA_TOKEN),
                            data.getStringExtra(EXTRA_USER_ID));
                    callback.onSuccess(new LoginResult(currentAccessToken));
                } else {
                    callback.onError(new FacebookException("Login failed: no user id"));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final EditText userId = new EditText(activity);
        userId.setHint("Facebook user id");
        new AlertDialog.Builder(activity)
                .setTitle("Facebook login (stand-in)")
                .setView(userId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String id = userId.getText().toString().trim();
                        Intent data = new Intent();
                        data.putExtra(EXTRA_USER_ID, id);
                        data.putExtra(EXTRA_TOKEN, "standin:" + id + ":" + TextUtils.join(",", permissions));
                        deliver(Activity.RESULT_OK, data);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(Activity.RESULT_CANCELED, null);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        deliver(Activity.RESULT_CANCELED, null);
                    }
                })
                .show();
    }

    private void deliver(int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(REQUEST_CODE, resultCode, data);
        }
    }

    public void logOut() {
        currentAccessToken = null;
    }
}
