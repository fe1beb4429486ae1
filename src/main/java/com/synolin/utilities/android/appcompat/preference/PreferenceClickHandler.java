/*
 * Package-private callback for a click on a preference within a screen, held by PreferenceHelper.
 */
package com.synolin.utilities.android.appcompat.preference;

interface PreferenceClickHandler {

	boolean onPreferenceClick(PreferenceScreen preferenceScreen,
			Preference preference);
}
