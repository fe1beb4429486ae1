/*
 * Shows a dialog-styled screen for an incoming message, with the sender's name, phone, avatar,
 * message text and a mood image taken from the starting intent's extras. The layout is inflated
 * first, then the views are filled and a delayed finish is posted. While resumed, the activity
 * registers itself with SoldaviaApplication as the new-message dialog and clears that in onPause.
 * resetData lets a holder of that reference refill the screen from a new intent and restart the
 * timer. "Reply" always goes through a LoginActivity intent wrapped by
 * MainActivity.makeStartIntent, then calls SoldaviaApplication.updateBadgeAppIcon.
 */
package com.soldavia.chat.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.util.CommonUtils;

public class NewMessageNotificationActivity extends Activity {

    /**
     * Keys are built by CommonUtils.makeIntentExtraName with this class, so they differ from
     * NewInviteNotificationActivity's keys even where the suffixes match.
     */
    public static final String SENDER_NAME_EXTRA = CommonUtils.makeIntentExtraName(NewMessageNotificationActivity.class, "sender_name");
    public static final String SENDER_PHONE_EXTRA = CommonUtils.makeIntentExtraName(NewMessageNotificationActivity.class, "sender_phone");
    public static final String SENDER_AVATAR_EXTRA = CommonUtils.makeIntentExtraName(NewMessageNotificationActivity.class, "sender_avatar");
    public static final String INCOMING_MESSAGE_TEXT_EXTRA = CommonUtils.makeIntentExtraName(NewMessageNotificationActivity.class, "message_text");
    public static final String INCOMING_MESSAGE_MOOD_EXTRA = CommonUtils.makeIntentExtraName(NewMessageNotificationActivity.class, "message_mood");
    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);
    /**
     * Second loader, with index 1, used only by displayMood through Mood.checkBitmapAndLoad.
     */
    final ImageLoader cacheMoods = ImageCacheManager.getImageLoader(1);
    private Runnable delayedDeath = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private Handler delayedDeathHandler = new Handler();

    /**
     * An empty or null name shows the placeholder; any other name is loaded asynchronously from
     * the URI built from "chiemoavatars" and the name.
     */
    private void displayAvatar(String avatarName, ImageView view) {
        if (TextUtils.isEmpty(avatarName)) {
            view.setImageResource(R.drawable.unknown_buddy_nophoto);
        } else {
            cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", avatarName), view);
        }
    }

    /**
     * Wraps the id in a Mood with an empty second argument. The mood loads its own image into the
     * view when getMoodImage is non-empty; otherwise the no-mood drawable is shown.
     */
    private void displayMood(String moodId, ImageView view) {
        Mood mood = new Mood(moodId, "");
        if (!TextUtils.isEmpty(mood.getMoodImage())) {
            mood.checkBitmapAndLoad(view, cacheMoods);
        } else {
            view.setImageResource(R.drawable.ic_no_mood);
        }
    }

    private void initializeMessage(Intent startIntent) {
        if (startIntent == null) {
            startIntent = getIntent();
        }
        String messageText = startIntent.getStringExtra(INCOMING_MESSAGE_TEXT_EXTRA);
        ((TextView) findViewById(R.id.tvMessageText)).setText(messageText);
        String moodId = startIntent.getStringExtra(INCOMING_MESSAGE_MOOD_EXTRA);
        ImageView ivMood = (ImageView) findViewById(R.id.ivMood);
        displayMood(moodId, ivMood);
    }

    private void initializeContactData(Intent startIntent) {
        if (startIntent == null) {
            startIntent = getIntent();
        }
        String contactName = startIntent.getStringExtra(SENDER_NAME_EXTRA);
        String contactPhone = startIntent.getStringExtra(SENDER_PHONE_EXTRA);
        ((TextView) findViewById(R.id.tvContactName)).setText(contactName);
        ((TextView) findViewById(R.id.tvContactPhone)).setText(contactPhone);
        String avatarName = startIntent.getStringExtra(SENDER_AVATAR_EXTRA);
        ImageView ivContactAvatar = (ImageView) findViewById(R.id.ivContactAvatar);
        displayAvatar(avatarName, ivContactAvatar);
    }

    /**
     * setOnClickListener replaces any earlier listener, so calling this again from resetData makes
     * Reply use the new intent's chat room.
     */
    private void initializeButtons(Intent startIntent) {
        if (startIntent == null) {
            startIntent = getIntent();
        }
        Button bLater = (Button) findViewById(R.id.bLater);
        Button bReply = (Button) findViewById(R.id.bReply);
        bLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final String chatRoomToStart = startIntent.getStringExtra(MainActivity.CHAT_ROOM_TO_START_EXTRA);
        bReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replying does not finish this screen. The badge call passes true and the
                // application context, not this activity.
                Intent mainActivityIntent = MainActivity.makeStartIntent(LoginActivity.makeStartIntent(NewMessageNotificationActivity.this),
                        chatRoomToStart);
                startActivity(mainActivityIntent);
                SoldaviaApplication.updateBadgeAppIcon(true,getApplicationContext());

            }
        });
    }

    /**
     * Refills everything from the given intent; null falls back to getIntent(). The pending finish
     * is removed before a new one is posted, so only one timer is live and the screen closes 8000
     * ms after the latest reset.
     */
    public void resetData(Intent intent) {
        initializeButtons(intent);
        initializeContactData(intent);
        initializeMessage(intent);
        delayedDeathHandler.removeCallbacks(delayedDeath);
        delayedDeathHandler.postDelayed(delayedDeath, 8000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        w.setBackgroundDrawableResource(R.drawable.common_background);
        setContentView(R.layout.new_message_notification_dialog);
        this.setTheme(R.style.Theme_NewMessageDialog);
        initializeButtons(null);
        initializeContactData(null);
        initializeMessage(null);
        // The same 8000 ms timer as resetData; onDestroy cancels it.
        delayedDeathHandler.postDelayed(delayedDeath, 8000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing here means the application holds this instance only between onResume and
        // onPause.
        SoldaviaApplication.setNewMessageDialog(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoldaviaApplication.setNewMessageDialog(this);
    }

    @Override
    protected void onDestroy() {
        delayedDeathHandler.removeCallbacks(delayedDeath);
        super.onDestroy();
    }
}
