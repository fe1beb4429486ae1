package com.synolin.utilities.android.appcompat.preference;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The preferences a {@link PreferenceHelper} shows, looked up by key.
 */
public class PreferenceScreen {

	private final List<Preference> preferences = new ArrayList<Preference>();

	public void addPreference(Preference preference) {
		preferences.add(preference);
	}

	/**
	 * @return the first preference with the key, or {@code null}.
	 */
	public Preference findPreference(CharSequence key) {
		for (Preference preference : preferences) {
			if (TextUtils.equals(key, preference.getKey())) {
				return preference;
			}
		}
		return null;
	}
}
