package com.synolin.utilities.android.ui.widget;

/**
 * Type of CameraPreview's device preparation callback; it declares no methods.
 */
public interface CameraDevicePreparationCallback {
}
