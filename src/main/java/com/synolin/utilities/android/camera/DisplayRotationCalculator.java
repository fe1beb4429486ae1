package com.synolin.utilities.android.camera;

/**
 * Computes the angle for {@link android.hardware.Camera#setDisplayOrientation(int)} so that the
 * preview stands upright on the display.
 */
public class DisplayRotationCalculator {

	/**
	 * @param displayRotation the display's rotation, one of the Surface.ROTATION_* values (0 to 3)
	 * @param sensorAngle the camera sensor's orientation in degrees
	 * @param frontFacing whether the camera faces the user; its preview is mirrored
	 * @return the clockwise angle in degrees: 0, 90, 180 or 270.
	 */
	public int calculate(int displayRotation, int sensorAngle, boolean frontFacing) {
		final int degrees = displayRotation * 90;
		if (frontFacing) {
			return (360 - (sensorAngle + degrees) % 360) % 360;
		}
		return (sensorAngle - degrees + 360) % 360;
	}
}
