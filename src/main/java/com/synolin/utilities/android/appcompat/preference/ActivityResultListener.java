/*
 * Receives activity results; returning true stops dispatch to the remaining listeners.
 */
package com.synolin.utilities.android.appcompat.preference;

import android.content.Intent;

public interface ActivityResultListener {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
