package com.synolin.utilities.android.ui.widget;

/**
 * Type of CameraPreview's state listener; it declares no methods.
 */
public interface OnStateChangedListener {
}
