/*
 * Shows a dialog-styled screen for an incoming invite. The sender's name, a description line, a
 * rating, an avatar, a message text and a second image all come from string extras of the starting
 * intent. onCreate inflates the layout and then fills the views through the three initialize
 * methods, which call findViewById and so need the content view set first. It then schedules
 * delayedDeath, so the screen closes by itself unless it is destroyed first. "Later" finishes at
 * once. "Reply" opens MainActivity for the chat room named in the intent, going through a fresh
 * LoginActivity intent when the application reports no top activity.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.util.CommonUtils;

public class NewInviteNotificationActivity extends Activity {
    /**
     * Each key is built by CommonUtils.makeIntentExtraName from this class and a suffix. Senders
     * must use these constants, not the bare suffixes. SHOWRT_DESCRIPTION uses the suffix
     * "sender_phone", and its value fills tvContactPhone.
     */
    public static final String SUPCHAT_RATING = CommonUtils.makeIntentExtraName(NewInviteNotificationActivity.class, "rating");
    public static final String SUPCHAT_JID = CommonUtils.makeIntentExtraName(NewInviteNotificationActivity.class, "jid");
    public static final String SENDER_NAME_EXTRA = CommonUtils.makeIntentExtraName(NewInviteNotificationActivity.class, "sender_name");
    public static final String SHOWRT_DESCRIPTION = CommonUtils.makeIntentExtraName(NewInviteNotificationActivity.class, "sender_phone");
    public static final String SENDER_AVATAR_EXTRA = CommonUtils.makeIntentExtraName(NewInviteNotificationActivity.class, "sender_avatar");
    public static final String INCOMING_MESSAGE_TEXT_EXTRA = CommonUtils.makeIntentExtraName(NewInviteNotificationActivity.class, "message_text");
    public static final String INCOMING_MESSAGE_MOOD_EXTRA = CommonUtils.makeIntentExtraName(NewInviteNotificationActivity.class, "message_mood");

    /**
     * Loader taken from ImageCacheManager with index 0; displayAvatar loads both remote images
     * through it.
     */
    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);

    /**
     * Finishes the activity when the timer fires. The Handler is created during field
     * initialisation on the main thread, so the runnable also runs on the UI thread.
     */
    private Runnable delayedDeath = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };
    private Handler delayedDeathHandler = new Handler();

    /**
     * A null or empty name shows the bundled placeholder drawable. Otherwise the loader fetches
     * the image asynchronously from the URI that AmazonAwareImageDownloader builds from
     * "chiemoavatars" and the name.
     */
    private void displayAvatar(String avatarName, ImageView view) {
        if (TextUtils.isEmpty(avatarName)) {
            view.setImageResource(R.drawable.unknown_buddy_nophoto);
        } else {
            cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", avatarName), view);
        }
    }

    /**
     * A null argument falls back to the launching intent. The mood extra goes through
     * displayAvatar, so it is resolved the same way as an avatar name.
     */
    private void initializeMessage(Intent startIntent) {
        if (startIntent == null) {
            startIntent = getIntent();
        }
        String messageText = startIntent.getStringExtra(INCOMING_MESSAGE_TEXT_EXTRA);
        ((TextView) findViewById(R.id.tvMessageText)).setText(messageText);
        String moodId = startIntent.getStringExtra(INCOMING_MESSAGE_MOOD_EXTRA);
        ImageView ivMood = (ImageView) findViewById(R.id.ivMood);
        displayAvatar(moodId, ivMood);
    }

    /**
     * Parses the rating text as a float and returns 0 when the text does not parse. For example,
     * "3.5" gives 3.5 and "abc" gives 0.
     */
    public float getRateFloat(String rating) {
        float result = 0;
        try {
            result = Float.parseFloat(rating);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Fills the name, description and rating views, then the avatar, from the intent's extras; a
     * null argument means the launching intent.
     */
    private void initializeContactData(Intent startIntent) {
        if (startIntent == null) {
            startIntent = getIntent();
        }
        String contactName = startIntent.getStringExtra(SENDER_NAME_EXTRA);
        String contactPhone = startIntent.getStringExtra(SHOWRT_DESCRIPTION);
        String rating = startIntent.getStringExtra(SUPCHAT_RATING);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBar.setRating(getRateFloat(rating));


        ((TextView) findViewById(R.id.tvContactName)).setText(contactName);
        ((TextView) findViewById(R.id.tvContactPhone)).setText(contactPhone);
        String avatarName = startIntent.getStringExtra(SENDER_AVATAR_EXTRA);
        ImageView ivContactAvatar = (ImageView) findViewById(R.id.ivContactAvatar);
        displayAvatar(avatarName, ivContactAvatar);
    }

    /**
     * The chat room id is read once, when the listeners are set, and captured by the Reply
     * listener.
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
                Intent mainActivityIntent;
                // With a non-empty top activity, the intent targets MainActivity with
                // RESET_TASK_IF_NEEDED and CLEAR_TOP. An existing MainActivity in the task is then
                // brought forward and the activities above it are closed.
                if (!TextUtils.isEmpty(SoldaviaApplication.getInstance().getTopActivity())) {
                    Intent intentMain  = new Intent(NewInviteNotificationActivity.this, MainActivity.class);
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainActivityIntent = MainActivity.makeStartIntent(intentMain, chatRoomToStart, false);
                } else {
                    mainActivityIntent = MainActivity.makeStartIntent(LoginActivity.makeStartIntent(NewInviteNotificationActivity.this), chatRoomToStart, false);
                }
                // Starting MainActivity does not finish this screen; it still closes through the
                // timer or "Later".
                startActivity(mainActivityIntent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window w = getWindow();
        w.setBackgroundDrawableResource(R.drawable.common_background);
        this.setTheme(R.style.Theme_NewMessageDialog);
        setContentView(2130903090);
        // Each initializer gets null and therefore reads getIntent().
        initializeButtons(null);
        initializeContactData(null);
        initializeMessage(null);
        // 8000 ms is 8 s. The callback is removed in onDestroy.
        delayedDeathHandler.postDelayed(delayedDeath, 8000);
    }

    @Override
    protected void onDestroy() {
        delayedDeathHandler.removeCallbacks(delayedDeath);
        super.onDestroy();
    }
}
