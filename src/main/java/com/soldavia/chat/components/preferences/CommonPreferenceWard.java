package com.soldavia.chat.components.preferences;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.soldavia.chat.R;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.synolin.utilities.common.SingletonHolder;

import org.jivesoftware.smack.packet.Presence;

/**
 * Simple extension for PreferenceWardBase.
 * <p/>
 * Application-wide shared preferences. Each preference's key has its own constant. Has
 * helpers for notification sound and vibration.
 */
public class CommonPreferenceWard extends PreferenceWardBase {

	/**
	 * Keys
	 * <ul>
	 * <li>{@link #ID}</li>
	 * <li>{@link #KEY_SILENCE}</li>
	 * <li>{@link #KEY_RINGTONE}</li>
	 * <li>{@link #KEY_VIBRATION}</li>
	 * <li>{@link #KEY_PUSH_NOTIFICATIONS}</li>
	 * <li>{@link #KEY_SHOW_ONLINE_STATUS}</li>
	 * <li>{@link #KEY_RUN_ON_STARTUP}</li>
	 * <li>{@link #KEY_AUTODOWNLOAD_ATTACHMENTS}</li>
	 * </ul>
	 */
	public static final int ID = 0, KEY_SILENCE = 0, KEY_RINGTONE = 1, KEY_VIBRATION = 2,
			KEY_PUSH_NOTIFICATIONS = 3, KEY_SHOW_ONLINE_STATUS = 4, KEY_RUN_ON_STARTUP = 5,
			KEY_AUTODOWNLOAD_ATTACHMENTS = 6;
	private static final SingletonHolder<CommonPreferenceWard> SINGLETON = new SingletonHolder<CommonPreferenceWard>(
			CommonPreferenceWard.class, Context.class, String.class, int.class, int.class);
	/**
	 * Is silent
	 */
	private volatile boolean silent;
	/**
	 * Ringtone uri
	 */
	private volatile String ringtone;
	/**
	 * Is vibrating
	 */
	private volatile boolean vibrating;
	/**
	 * Is pushes
	 */
	private volatile boolean pushNotifications = true;
	/**
	 * Show online status
	 */
	private volatile boolean showOnlineStatus = true;


	/**
	 * @return if true, then neither play sound nor vibrate
	 */
	public boolean isSilent() { return silent; }

	/**
	 * @return ringtone {@linkplain Uri}
	 */
	public Uri getRingtone() {
		if (!isSilent() && ringtone == null) {
			return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		return !isSilent() && ringtone != null ? Uri.parse(ringtone) : null;
	}

	/**
	 * @return if true, then vibrate else no
	 */
	public boolean isVibrating() { return !isSilent() && vibrating; }

	/**
	 * @param context     {@linkplain Context}
	 * @param preferences {@linkplain String}
	 * @param mode        {@linkplain Integer}
	 * @param id          {@linkplain Integer}
	 */
	private CommonPreferenceWard(Context context, String preferences, int mode, int id) {
		super(context, preferences, mode, id);
	}

	public boolean useStatusBarNotifications() { return !isSilent() && pushNotifications; }

	public boolean getShowOnlineStatus() { return showOnlineStatus; }

	/**
	 * rigging notification according to needed to be setted up
	 *
	 * @param builder {@linkplain NotificationCompat.Builder}
	 */
	public NotificationCompat.Builder rigNotification(NotificationCompat.Builder builder) {
		Uri ringtone = getRingtone();
		if (ringtone != null) {
			builder.setDefaults(0);
			builder.setLights(0xff0000ff, 500, 3000);
			builder.setSound(ringtone);
		}
		if (isVibrating()) {
			builder.setVibrate(ApplicationConstants.VIBRATION_PATTERN);
		}
		return builder;
	}

	public void vibrate() {
		if (isVibrating()) {
			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (Build.VERSION.SDK_INT < 11) {
				try {
					vibrator.vibrate(
							ApplicationConstants.VIBRATION_PATTERN, -1);
				} catch (Exception e) { // ignore
				}
			} else if (vibrator.hasVibrator()) {
				vibrator.vibrate(
						ApplicationConstants.VIBRATION_PATTERN, -1);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String retrieveKey(Context context, int key) {
		String result = null;
		switch (key) {
			case KEY_SILENCE:
				result = context.getString(R.string.all_key_silent);
				break;
			case KEY_RINGTONE:
				result = context.getString(R.string.key_ringtone);
				break;
			case KEY_VIBRATION:
				result = context.getString(R.string.all_key_vibrate);
				break;
			case KEY_PUSH_NOTIFICATIONS:
				result = context.getString(R.string.all_key_push_notifications);
				break;
			case KEY_SHOW_ONLINE_STATUS:
				result = context.getString(R.string.all_key_show_online_status);
				break;
			case KEY_RUN_ON_STARTUP:
				result = context.getString(R.string.key_run_on_startup);
				break;
			case KEY_AUTODOWNLOAD_ATTACHMENTS:
				result = context.getString(R.string.key_autodownload_attachments);
				break;
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean onSharedPreferenceChangedImpl(SharedPreferences preferences, String key) {
		// checks of preferences and key
		if (preferences == null || TextUtils.isEmpty(key)) {
			return false;
		}
		// silent
		if (getKey(KEY_SILENCE).equals(key)) {
			silent = preferences.getBoolean(key, false);
		}
		// ringtone
		else if (getKey(KEY_RINGTONE).equals(key)) {
			ringtone = preferences.getString(key, getContext()
					.getString(R.string.default_tone_uri));
		}
		// vibration
		else if (getKey(KEY_VIBRATION).equals(key)) {
			vibrating = preferences.getBoolean(key, true);
		}
		// send push notifications
		else if (getKey(KEY_PUSH_NOTIFICATIONS).equals(key)) {
			pushNotifications = preferences.getBoolean(key, true);
		}
		// show online status
		else if (getKey(KEY_SHOW_ONLINE_STATUS).equals(key)) {
			showOnlineStatus = preferences.getBoolean(key, true);
			Presence presence;
			if (showOnlineStatus) {
				presence = new Presence(Presence.Type.available);
			} else {
				presence = new Presence(Presence.Type.unavailable);
				presence.setStatus("visible");
			}
			XMPPChatServer.sendPacket(presence);
		}
		// any valid key fires the update event
		return true;
	}

	public static void init(Context context) {
		SINGLETON.create(null, context, "preferences_app", 0, 0);
	}

	public static CommonPreferenceWard getInstance() {
		return SINGLETON.get(null);
	}
}
