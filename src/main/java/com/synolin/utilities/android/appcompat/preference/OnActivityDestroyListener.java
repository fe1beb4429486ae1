/*
 * Callback run when the host activity is destroyed, before its open dialogs are dismissed.
 */
package com.synolin.utilities.android.appcompat.preference;

public interface OnActivityDestroyListener {

	void onActivityDestroy();

}
