/*
 * Shows a splash layout and decides on each resume where to go next. With a usable XMPP connection
 * and an online application, it opens MainActivity with its own launch intent and finishes at
 * once. Otherwise it posts a delayed task that opens LoginActivity and finishes. onPause cancels
 * that task, so leaving early launches nothing.
 */
package com.soldavia.chat.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.model.remote.XMPPChatServer;

public class SplashActivity extends AppCompatActivity {

    private Handler mHandler = new Handler();
    /**
     * Finishing after starting login keeps the splash off the back stack.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {

            LoginActivity.start(SplashActivity.this);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (XMPPChatServer.isConnectionUsable() && SoldaviaApplication.getInstance().isOnline()) {
            skipSession();
        } else {
            // Posted on each onResume and removed on pause.
            mHandler.postDelayed(mUpdateTimeTask, 1682);
        }
    }

    @Override
    protected void onPause() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onPause();
    }

    private void skipSession() {
        // Hands this activity's launch intent to MainActivity.start, then finishes so Back does
        // not return here.
        MainActivity.start(this, getIntent());
        finish();
    }
}
