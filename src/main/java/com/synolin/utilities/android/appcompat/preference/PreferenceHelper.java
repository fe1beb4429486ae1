/*
 * Keeps the per-activity state that a preference fragment and its preferences share. This includes
 * a lazily opened SharedPreferences file, a source of editors, counters for ids and activity
 * request codes, and registries of activity-result listeners, destroy listeners and open dialogs.
 * Each registry is created on first add and guarded by the helper's own lock. Dispatch and
 * notification work on a snapshot copied under that lock, so callbacks run outside it. On activity
 * destroy, destroy listeners are notified first and open dialogs are then dismissed.
 */
package com.synolin.utilities.android.appcompat.preference;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper {

	private Context context;

	private SharedPreferences preferences;

	private int preferencesMode;

	private String preferencesName;

	private boolean batchMode;

	private Editor editor;

	private PreferenceScreen preferenceScreen;

	private PreferenceFragment fragment;

	private List<ActivityResultListener> activityResultListeners;

	private List<Object> pendingItems;

	private int requestCodeCounter;

	private long idCounter = 0;

	private PreferenceClickHandler clickHandler;

	private List<OnActivityDestroyListener> destroyListeners;

	private List<DialogInterface> dialogs;

	private Activity activity;

	/**
	 * requestCodeCounter is the first code nextRequestCode hands out; starting at 100, successive
	 * calls return 100, 101, 102.
	 */
	public PreferenceHelper(Activity activity, int requestCodeCounter) {
		this.activity = activity;
		this.requestCodeCounter = requestCodeCounter;
		initialize(activity);
	}

	private void initialize(Context context) {
		this.context = context;
		setPreferencesName(getDefaultPreferencesName(context));
	}

	void setFragment(PreferenceFragment fragment) {
		this.fragment = fragment;
	}

	PreferenceFragment getFragment() {
		return fragment;
	}

	/**
	 * Ids start at 0 and rise by one per call; the lock gives concurrent callers distinct values.
	 */
	long nextId() {
		synchronized (this) {
			return idCounter++;
		}
	}

	/**
	 * Drops the cached SharedPreferences so the next getSharedPreferences opens the newly named
	 * file.
	 */
	public void setPreferencesName(String name) {
		preferencesName = name;
		preferences = null;
	}

	/**
	 * Opened on first use and cached; it uses preferencesMode, whose default of 0 is
	 * Context.MODE_PRIVATE.
	 */
	public SharedPreferences getSharedPreferences() {
		if (preferences == null) {
			preferences = context.getSharedPreferences(preferencesName,
					preferencesMode);
		}
		return preferences;
	}

	private static String getDefaultPreferencesName(Context context) {
		// For package com.example.app this gives com.example.app_preferences.
		return context.getPackageName() + "_preferences";
	}

	PreferenceScreen getPreferenceScreen() {
		return preferenceScreen;
	}

	/**
	 * Returns null while no screen is attached.
	 */
	public Preference findPreference(CharSequence key) {
		return preferenceScreen == null ? null
				: preferenceScreen.findPreference(key);
	}

	/**
	 * In batch mode one editor is kept and reused, so edits accumulate in it. Otherwise each call
	 * returns a new editor whose changes the caller must commit or apply. isImmediate tells
	 * callers which case holds.
	 */
	Editor getEditor() {
		final Editor result;
		if (batchMode) {
			if (editor == null) {
				editor = getSharedPreferences().edit();
			}
			result = editor;
		} else {
			result = getSharedPreferences().edit();
		}
		return result;
	}

	boolean isImmediate() {
		return !batchMode;
	}

	Activity getActivity() {
		return activity;
	}

	/**
	 * Duplicates, judged by equals, are ignored.
	 */
	void addActivityResultListener(ActivityResultListener listener) {
		synchronized (this) {
			if (activityResultListeners == null) {
				activityResultListeners = new ArrayList<ActivityResultListener>();
			}
			if (!activityResultListeners.contains(listener)) {
				activityResultListeners.add(listener);
			}
		}
	}

	/**
	 * The first listener that returns true consumes the result and later listeners are skipped.
	 * Listeners added during dispatch are not called for this result.
	 */
	void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		final List<ActivityResultListener> listeners;
		synchronized (this) {
			if (activityResultListeners == null) {
				return;
			} else {
				listeners = new ArrayList<ActivityResultListener>(
						activityResultListeners);
			}
		}
		for (int i = 0, count = listeners.size(); i < count; i++) {
			if (listeners.get(i).onActivityResult(requestCode, resultCode, data)) {
				break;
			}
		}
	}

	void processPendingItems() {
		final List<Object> items;
		synchronized (this) {
			if (pendingItems == null) {
				return;
			} else {
				items = new ArrayList<Object>(pendingItems);
			}
		}
		for (int i = 0, count = items.size(); i < count; i++) {
			final Object item = items.get(i);
		}
	}

	void addDestroyListener(OnActivityDestroyListener listener) {
		synchronized (this) {
			if (destroyListeners == null) {
				destroyListeners = new ArrayList<OnActivityDestroyListener>();
			}
			if (!destroyListeners.contains(listener)) {
				destroyListeners.add(listener);
			}
		}
	}

	void removeDestroyListener(OnActivityDestroyListener listener) {
		synchronized (this) {
			if (destroyListeners != null) {
				destroyListeners.remove(listener);
			}
		}
	}

	/**
	 * Notifies a snapshot of the destroy listeners, then dismisses dialogs even when no listener
	 * was registered.
	 */
	void notifyActivityDestroy() {
		final List<OnActivityDestroyListener> listeners;
		synchronized (this) {
			if (destroyListeners != null) {
				listeners = new ArrayList<OnActivityDestroyListener>(
						destroyListeners);
			} else {
				listeners = null;
			}
		}
		if (listeners != null) {
			for (int i = 0, count = listeners.size(); i < count; i++) {
				listeners.get(i).onActivityDestroy();
			}
		}
		dismissDialogs();
	}

	int nextRequestCode() {
		synchronized (this) {
			return requestCodeCounter++;
		}
	}

	/**
	 * Unlike the listener lists, there is no duplicate check here; removeDialog removes one
	 * occurrence.
	 */
	void addDialog(DialogInterface dialog) {
		synchronized (this) {
			if (dialogs == null) {
				dialogs = new ArrayList<DialogInterface>();
			}
			dialogs.add(dialog);
		}
	}

	void removeDialog(DialogInterface dialog) {
		synchronized (this) {
			if (dialogs != null) {
				dialogs.remove(dialog);
			}
		}
	}

	/**
	 * The list is emptied under the lock before dismissing, so removeDialog calls made from
	 * dismiss callbacks find nothing left. Dialogs are dismissed newest first.
	 */
	private void dismissDialogs() {
		List<DialogInterface> list;
		synchronized (this) {
			if (dialogs != null) {
				list = new ArrayList<DialogInterface>(dialogs);
				dialogs.clear();
			} else {
				return;
			}
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			list.get(i).dismiss();
		}
	}

	void setClickHandler(PreferenceClickHandler handler) {
		this.clickHandler = handler;
	}

	PreferenceClickHandler getClickHandler() {
		return clickHandler;
	}
}
