package com.synolin.utilities.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.synolin.utilities.android.BaseApplication;
import com.synolin.utilities.android.camera.DefaultSizeMatcher;
import com.synolin.utilities.android.camera.DisplayRotationCalculator;
import com.synolin.utilities.android.camera.FixedRatioMatcher;
import com.synolin.utilities.android.camera.SizeMatcher;
import com.synolin.utilities.android.camera.SizePair;
import com.synolin.utilities.android.ui.widget.extension.AspectRatioHelper;

import java.io.IOException;

/**
 * This is a wrapper around SurfaceView which shows a Camera preview.
 * <p>
 * The preview runs while the view is enabled, visible and its surface is ready.
 * When the preview is running and a state listener is set, a preview thread waits for incoming frames.
 */

public final class CameraPreview extends SurfaceView
		implements Camera.PreviewCallback, SurfaceHolder.Callback {

	static final String TAG = CameraPreview.class.getSimpleName();

	// marker values that do not coincide with the camera facing constants
	private static final int CAMERA_ID_EXACT = Math.min(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT) - 2;
	/**
	 * Both markers are below both facing constants, so they never equal a real facing value.
	 */
	private static final int CAMERA_FACING_ANY = Math.min(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT) - 1;

	private Object lock;

	private boolean surfaceReady;

	// NB: the camera MAY be not opened, when the preview is enabled. And vice versa.
	private Camera camera;

	private int compensatingViewAngle;

	/**
	 * Specifies the index of the camera device to use.
	 */
	private int cameraId;

	/**
	 * Used to specify the preferred preview format
	 */
	private int preferredPreviewFormat;

	private AspectRatioHelper aspectRatioHelper;

	/**
	 * If true, the aspect ratio will be adapted to the actual dimensions provided by the camera.
	 * If the camera supplies frames in rotated form (e.g. in landscape mode), then the aspect ratio will be rotated as well.
	 */
	private boolean adaptiveAspectEnabled;
	/**
	 * Ratio saved before the adaptive ratio overwrites it. It is restored when adaptive mode is
	 * switched off while the preview runs.
	 */
	private Pair<Integer, Float> lastAspectRatio;

	/**
	 * Indicates the current preview state: 1 if it is running, 0 if not.
	 */
	private int previewState;

	public void setAdaptiveAspectEnabled(boolean adaptiveAspectEnabled) {
		if (adaptiveAspectEnabled != this.adaptiveAspectEnabled) {
			this.adaptiveAspectEnabled = adaptiveAspectEnabled;
			if (previewState == 1) {
				// telling the view layout has changed
				if (this.adaptiveAspectEnabled) {
					Camera c = getCamera();
					if (c == null) {
						return;
					}
					Camera.Size size = c.getParameters().getPreviewSize();
					if (size == null) {
						return;
					}
					updateAspectRatio(size.width, size.height, compensatingViewAngle);
				} else if (lastAspectRatio != null) {
					// first tells which side of the saved ratio is 1: 1 gives (ratio, 1), 0 gives
					// (1, ratio). Other values restore nothing.
					if (lastAspectRatio.first == 1) {
						aspectRatioHelper.setAspectRatio(lastAspectRatio.second, 1f);
					} else if (lastAspectRatio.first == 0) {
						aspectRatioHelper.setAspectRatio(1f, lastAspectRatio.second);
					}
					lastAspectRatio = null;
				}
				requestLayout();
			}
		}
	}

	/**
	 * width and height come in landscape form. Example: 1280x720 gives (1280, 720) at 0 or 180
	 * degrees and (720, 1280) at 90 or 270.
	 */
	private void updateAspectRatio(int width, int height, int rotation) {
		if (adaptiveAspectEnabled) {
			lastAspectRatio = aspectRatioHelper.getAspectRatio();
			// rotation angle will be 0, 90, 180 or 270 degrees
			if (((rotation / 90) % 2) == 0) {
				int temp = width;
				width = height;
				height = temp;
			}
			aspectRatioHelper.setAspectRatio((float) height, (float) width);
		}
	}

	/**
	 * The thread which waits for incoming preview frames.
	 */
	private volatile Thread previewThread;
	/**
	 * indicates whether a thread is run
	 */
	volatile boolean running;
	/**
	 * two buffers, since we don't know whether the preview thread
	 * will be able to process a buffer, when an another one comes.
	 */
	byte[][] buffers;
	/**
	 * Slot the next frame is written to. It is toggled by the preview thread and reset to 0 on
	 * open and release.
	 */
	int bufferIndex;

	OnStateChangedListener onStateChangedListener;
	CameraDevicePreparationCallback cameraPreparationCallback;

	public void setOnStateChangedListener(OnStateChangedListener callback) {
		this.onStateChangedListener = callback;
	}

	public void setCameraDevicePreparationCallback(CameraDevicePreparationCallback callback) {
		this.cameraPreparationCallback = callback;
	}

	public void setAspectRatio(String aspectRatio) {
		aspectRatioHelper.setAspectRatio(aspectRatio);
	}

	public void setPreferredPreviewFormat(int fmt) {
		// The format is applied only while the camera is being opened, so it is locked while the
		// preview is active.
		if (previewState != 0) {
			throw new UnsupportedOperationException("It is not possible to change preferred preview format while preview is is not disabled.");
		}
		this.preferredPreviewFormat = fmt;
	}

	/**
	 * All subsequent calls to {@linkplain #getCamera()} will return a camera instance connected to specified
	 * camera device.
	 *
	 * @param facingOrIndex either an index of camera device in system, or one of wildcard values:
	 *                      -1 for a back-facing camera, -2 for a front-facing camera or -3 for any camera device available.
	 *                      By default, the camera index will be zero.
	 * @throws IllegalArgumentException if no camera matches the specified facing wildcard
	 */
	@SuppressLint("NewApi")
	public void setCameraId(int facingOrIndex) {
		if (previewState != 0) {
			throw new UnsupportedOperationException("It is not possible to specify the camera id while the preview is not disabled.");
		}
		// Camera.open() without an index is used up to SDK 8, so the index is forced to 0.
		if (Build.VERSION.SDK_INT <= 8) {
			this.cameraId = 0;
		} else {
			int cameraFacing = CAMERA_ID_EXACT;
			// Any value other than -1, -2 or -3 is stored as an exact index without a range check.
			switch (facingOrIndex) {
				case -3:
					cameraFacing = CAMERA_FACING_ANY;
					break;
				case -2:
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
					break;
				case -1:
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
					break;
			}
			if (cameraFacing == CAMERA_ID_EXACT) {
				this.cameraId = facingOrIndex;
			} else {
				int nCameras = Camera.getNumberOfCameras();
				if (cameraFacing == CAMERA_FACING_ANY) {
					this.cameraId = Math.min(0, nCameras - 1);
				} else {
					Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
					// The first camera with the requested facing wins.
					for (int i = 0; i < nCameras; i++) {
						Camera.getCameraInfo(i, cameraInfo);
						if (cameraInfo.facing == cameraFacing) {
							this.cameraId = i;
							return;
						}
					}
					throw new IllegalArgumentException(String.format("System can't find a camera that matches specified wildcard cameraId: %d.", facingOrIndex));
				}
			}
		}
	}

	/**
	 * corresponds to {@link android.hardware.Camera.Parameters#setPreviewFormat(int)}
	 *
	 * @return a preferred preview format or zero, if a format is not specified
	 */
	public int getPreferredPreviewFormat() {
		return preferredPreviewFormat;
	}

	public int getCameraId() {
		return cameraId;
	}

	/**
	 * If a camera was already opened it will return an instance, else
	 * it will try to open and configure it.
	 *
	 * @return an instance of a camera, or null, if the camera could not be opened or configured.
	 */
	public Camera getCamera() {
		// On failure a partly opened camera is released, so null is returned instead.
		if (!openCamera(true)) {
			releaseCamera();
		}
		return camera;
	}

	public int getCompensatingViewAngle() {
		return compensatingViewAngle;
	}

	@SuppressLint("NewApi")
	private boolean openCamera(boolean simply) {
		boolean cameraReady = false;

		if (camera == null) {
			try {
				camera = Build.VERSION.SDK_INT <= 8 ? Camera.open() : Camera.open(cameraId);
			} catch (RuntimeException e) {
				camera = null;
			}
			if (camera == null) {
				return cameraReady;
			}

			boolean flip = false;
			int angle = 90;

			if (Build.VERSION.SDK_INT >= 9) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(cameraId, info);
				flip = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
				angle = info.orientation;
			}
			Camera.Parameters params = camera.getParameters();

			float ratio = aspectRatioHelper.getAspectRatio().second;
			SizeMatcher sizeMatcher = !Float.isNaN(ratio) ? new FixedRatioMatcher(ratio) : new DefaultSizeMatcher();
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			SizePair actualPreviewSize = sizeMatcher
					// NB: always preview size will be in landscape mode, whether the screen is in landscape mode or in portrait mode
					.match(params.getSupportedPreviewSizes(), Math.max(width, height), Math.min(width, height));
			// A zero side means no preview size matched. The camera stays open here and the caller
			// releases it.
			if ((Integer) actualPreviewSize.width == 0 || (Integer) actualPreviewSize.height == 0) {
				return cameraReady;
			}
			params.setPreviewSize((Integer) actualPreviewSize.width, (Integer) actualPreviewSize.height);

			SizePair actualPictureSize = new FixedRatioMatcher((float) (Integer) actualPreviewSize.width / (Integer) actualPreviewSize.height).match(
					params.getSupportedPictureSizes(), Integer.MAX_VALUE, Integer.MAX_VALUE);
			params.setPictureSize((Integer) actualPictureSize.width, (Integer) actualPictureSize.height);

			// enabling video stabilisation if available
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && params.isVideoStabilizationSupported()) {
				params.setVideoStabilization(true);
			}
			params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);

			if (preferredPreviewFormat != 0) {
				params.setPreviewFormat(preferredPreviewFormat);
			}

			// Display rotation, sensor angle and front-facing mirroring give the display angle.
			// Below SDK 9 the sensor angle is taken as 90 with no mirroring.
			int currentOrientation = ((WindowManager) BaseApplication.getInstance().getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay()
					.getRotation();
			compensatingViewAngle = new DisplayRotationCalculator().calculate(currentOrientation, angle, flip);
			camera.setDisplayOrientation(compensatingViewAngle);

			camera.setParameters(params);
			updateAspectRatio((Integer) actualPictureSize.width, (Integer) actualPictureSize.height, compensatingViewAngle);
			bufferIndex = 0;
		}

		if (simply) {
			cameraReady = true;
		} else {
			try {
				// Returning false makes restartPreview disable the preview and release the camera.
				camera.setPreviewDisplay(getHolder());
			} catch (IOException e) {
				// do nothing
				return cameraReady;
			}

			camera.setPreviewCallback(this);

			cameraReady = true;
		}

		return cameraReady;
	}

	/*
	 * Releases camera.
	 */
	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
			compensatingViewAngle = 0;
			bufferIndex = 0;
		}
	}

	private void startPreviewThread() {
		camera.startPreview();

		// The frame thread starts only if a state listener is already set. A listener set later
		// takes effect at the next restart.
		if (onStateChangedListener != null) {
			running = true;
			previewThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {
						// Woken by notify from onPreviewFrame or stopPreviewThread, both holding
						// this view's monitor.
						synchronized (CameraPreview.this) {
							try {
								if (running) CameraPreview.this.wait();
							} catch (InterruptedException e) {
							}
						}
						if (running) {
							if (buffers[bufferIndex] != null && buffers[bufferIndex].length > 0) {
								OnStateChangedListener listener = onStateChangedListener;
								byte[][] frameBuffers = buffers;
								int frameIndex = bufferIndex;
							}
							bufferIndex = 1 - bufferIndex;
						}
					}
				}
			});
			previewThread.start();
		}
	}

	private void stopPreviewThread() {
		try {
			// running is cleared before the notify, so the woken thread leaves its loop. An
			// interrupted join is ignored.
			running = false;
			synchronized (this) {
				notify();
			}
			if (previewThread != null) {
				previewThread.join();
			}
		} catch (InterruptedException e) {
			// do nothing;
		}
		if (camera != null) camera.stopPreview();
		previewThread = null;
		buffers[0] = buffers[1] = null;
	}

	/**
	 * Opens the camera and starts the preview; if the camera can't be prepared, the preview gets disabled.
	 */
	private void restartPreview() {
		if (!openCamera(false)) {
			// The state is reset before teardown so that it matches the released camera.
			previewState = 0;
			stopAndRelease();
		} else {
			startPreviewThread();
		}
	}

	private void stopAndRelease() {
		stopPreviewThread();
		releaseCamera();
	}

	private void startIfReady() {
		switch (previewState) {
			case 1:
				restartPreview();
				break;
			default:
				break;
		}
	}

	private void stopIfStarted() {
		switch (previewState) {
			case 1:
				stopAndRelease();
				break;
			default:
				break;
		}
	}

	/**
	 * The preview runs only when enabled, VISIBLE and the surface is ready. The old state is
	 * stopped before the new one is set and started.
	 */
	private void updatePreviewState() {
		int newState;
		if (this.isEnabled() && getVisibility() == View.VISIBLE && surfaceReady) {
			newState = 1;
		} else {
			newState = 0;
		}
		if (newState != previewState) {
			stopIfStarted();
			previewState = newState;
			startIfReady();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Pair<Integer, Integer> measuredSizes = aspectRatioHelper.measure(widthMeasureSpec, heightMeasureSpec);
		if (measuredSizes != null) {
			setMeasuredDimension(measuredSizes.first, measuredSizes.second);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	//// SUPERCLASS

	private void onSurfaceReadyChanged(boolean newValue) {
		requestLayout();
		synchronized (lock) {
			surfaceReady = true;
			if (!newValue) {
				updatePreviewState();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		onSurfaceReadyChanged(true);
	}

	/**
	 * Stops a running preview and starts it again for the changed surface.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (lock) {
			if(surfaceReady)
			surfaceDestroyed(holder);
			onSurfaceReadyChanged(false);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (lock) {
			surfaceReady = false;
			updatePreviewState();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		synchronized (lock) {
			super.setEnabled(enabled);
			updatePreviewState();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		synchronized (lock) {
			super.setVisibility(visibility);
			updatePreviewState();
		}
	}

	/**
	 * Called as preview frames are displayed. Hands the frame over to the preview thread.
	 *
	 * @param data   the contents of the preview frame.
	 * @param camera the Camera service object.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames are dropped while no preview thread is alive.
		if (previewThread != null && previewThread.isAlive()) {
			synchronized (this) {
				buffers[bufferIndex] = data;
				notify(); // the thread
			}
		}
	}

	protected CameraPreview() {
		super(null);
	}
}
