package com.synolin.utilities.android.appcompat.preference;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

/**
 * A preference of this package; the behaviour is the framework's {@link android.preference.Preference}.
 */
public class Preference extends android.preference.Preference {

	public Preference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Preference(Context context) {
		super(context);
	}

	/**
	 * Base of the saved states of the preferences: subclasses add their fields in writeToParcel
	 * and the Parcel constructor, after super's.
	 */
	public static class BaseSavedState extends android.preference.Preference.BaseSavedState {

		public BaseSavedState(Parcel source) {
			super(source);
		}

		public BaseSavedState(Parcelable superState) {
			super(superState);
		}
	}
}
