package com.soldavia.chat.components.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.synolin.utilities.android.notify.NotificationCenter;

/**
 * Prefence wrapper for tracking changes
 *
 */
abstract class PreferenceWardBase implements OnSharedPreferenceChangeListener {
	/**
	 * Application's {@linkplain Context}
	 */
	private Context context;
	/**
	 * Shared {@linkplain android.content.SharedPreferences}
	 */
	private SharedPreferences preferences;
	/**
	 * Id of this mamanger
	 */
	private final int managerId;
	/**
	 * True once this manager has been released
	 */
	private boolean released;

	/**
	 * @return The id of manager
	 */
	public int getManagerId() { return this.managerId; }

	/**
	 * Checks of state of this class
	 */
	private void checkReleased() {
		if (this.released) {
			throw new IllegalStateException("PreferencesManager has been released!");
		}
	}

	/**
	 * Releases all resources, set context to null. For avoiding memory links Should call when this
	 * class is unused.
	 */
	public void release() {
		this.checkReleased();
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		preferences = null;
		context = null;
		this.released = true;
	}

	/**
	 * @return The {@linkplain Context}
	 */
	public Context getContext() {
		this.checkReleased();
		return context;
	}

	/**
	 * @return {@linkplain SharedPreferences}
	 */
	public SharedPreferences getPreferences() {
		this.checkReleased();
		return preferences;
	}

	/**
	 * Retrieve key by id
	 *
	 * @param key The id of key
	 * @return The key
	 */
	public String getKey(int key) { return retrieveKey(context, key); }

	/**
	 * Retrieve key from external resources of application Each manager not having the same.
	 *
	 * @param context {@linkplain Context}
	 * @param key     Key id
	 * @return Key string
	 */
	protected abstract String retrieveKey(Context context, int key);

	/**
	 * Fired when shared preferences have been changed
	 *
	 * @param sharedPreferences {@linkplain android.content.SharedPreferences}
	 * @param key               {@linkplain java.lang.String}
	 * @return if true, then preference changed else there is no change
	 */
	protected abstract boolean onSharedPreferenceChangedImpl(SharedPreferences
					sharedPreferences,
			String key);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (onSharedPreferenceChangedImpl(sharedPreferences, key)) {
			NotificationCenter.postNotification(458753, managerId,
					0, this);
		}
	}

	/**
	 * @param context  {@linkplain Context}
	 * @param fileName {@linkplain String}
	 * @param access   {@linkplain Integer}
	 * @param id       {@linkplain Integer}
	 */
	PreferenceWardBase(Context context, String fileName, int access, int id) {
		this.context = context;
		this.preferences = context.getSharedPreferences(fileName, access);
		this.preferences.registerOnSharedPreferenceChangeListener(this);
		this.managerId = id;
		for (String key : preferences.getAll().keySet()) {
			onSharedPreferenceChangedImpl(preferences, key);
		}
	}
}
