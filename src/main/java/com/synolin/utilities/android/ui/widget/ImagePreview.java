/*
 * Turns an ImageView into a pan-and-pinch viewer: the first touch sets the MATRIX scale type, one
 * finger moves the image and two fingers scale it around their midpoint. touchState is -1 with no
 * gesture, 0 with one tracked pointer and 1 with two; pointerIds holds the anchor and the second
 * pointer. handlePointerDown snapshots a baseline, handlePointerMove rebuilds the image matrix
 * from it on each move, and handlePointerUp commits or drops it, so each pointer change re-bases
 * the gesture instead of piling up deltas.
 */
package com.synolin.utilities.android.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class ImagePreview extends ImageView {
	/**
	 * setPreviewState picks one of these by passing its state through Utils.cyclicIndex.
	 */
	private static final ScaleType SCALE_TYPES[] = new ScaleType[] {
			ScaleType.CENTER, ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP
	};
	private GestureDetector gestureDetector;

	private int touchState;
	/**
	 * Index 0 is the baseline of the current gesture phase and index 1 the working copy each move
	 * rebuilds from it; both are null between gestures.
	 */
	private Matrix savedMatrices[] = new Matrix[2];
	private int pointerIds[] = new int[2];
	private float startX, startY;
	private float startDistanceSquared;
	/**
	 * The square of the minimum distance needed between two consecutive points.
	 */
	private float touchSlopSquared;

	private void setPreviewState(final int state) {
		super.setScaleType(SCALE_TYPES[com.synolin.utilities.android.util.Utils.cyclicIndex(state, SCALE_TYPES.length)]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = true;

		// Touches reach the switch only when no gesture detector is set or it leaves the event
		// unconsumed.
		if(gestureDetector == null || !gestureDetector.onTouchEvent(event)) {
			switch(event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					touchState = 0;
					pointerIds[0] = event.getPointerId(event.getActionIndex());
					handlePointerDown(touchState, event);
					break;

				case MotionEvent.ACTION_UP:
					handlePointerUp(touchState, event);
					touchState = -1;
					break;

				case MotionEvent.ACTION_POINTER_DOWN:
					// A third finger replaces the second: the pinch so far is committed, then
					// pointerIds[1] takes the new pointer and the start distance is measured
					// again.
					if(event.getPointerCount() > 2) {
						handlePointerUp(touchState, event);
					} else {
						touchState = 1;
					}
					pointerIds[1] = event.getPointerId(event.getActionIndex());
					handlePointerDown(touchState, event);
					break;

				case MotionEvent.ACTION_POINTER_UP: {
					final int
							touchStatePrev = touchState,
							pointerIdRemoved = event.getPointerId(event.getActionIndex());
					final boolean firstPointerRemoved;
					int touchStateNext = 0;

					// With fingers A (anchor), B (second) and C, lifting C matches neither, so
					// consumed becomes false and nothing is re-based; with exactly two, the state
					// drops to 0 and panning restarts from the remaining anchor.
					if(pointerIds[0] == pointerIdRemoved) {
						// When the anchor pointer lifts, the pointer after it in the event (or before
						// it, if it is the last) becomes the anchor.
						pointerIds[0] = event.getPointerId(event.getActionIndex() + 1 < event.getPointerCount()
								? event.getActionIndex() + 1 : event.getActionIndex() - 1);
						firstPointerRemoved = true;
					} else {
						firstPointerRemoved = false;
					}
					if(event.getPointerCount() > 2) {
						touchStateNext = touchStatePrev;
						if(pointerIds[1] == pointerIdRemoved) {
							pointerIds[1] = event.getPointerId(event.getActionIndex() - 1);
						} else {
							consumed = firstPointerRemoved;
						}
					}

					// Commits the current phase, then re-bases at the new state so the image does
					// not jump.
					if(consumed) {
						handlePointerUp(touchState, event);
						touchState = touchStateNext;
						handlePointerDown(touchStateNext, event);
					}
					break;
				}

				case MotionEvent.ACTION_MOVE:
					consumed = handlePointerMove(touchState, event);
					break;

				default:
					consumed = super.onTouchEvent(event);
					break;
			}
		}

		return consumed;
	}

	private void handlePointerDown(final int touchState, final MotionEvent event) {
		// touchState equals the field in every call here, so level 0 runs for any active state and
		// level 1 for two pointers: first the image matrix and anchor start are snapshotted, then
		// the start distance is measured and the working copy becomes the baseline.
		if(touchState == 0 || touchState > 0 && this.touchState >= 0) {
			super.setScaleType(ScaleType.MATRIX);
			savedMatrices[0] = new Matrix(getImageMatrix());
			savedMatrices[1] = new Matrix(getImageMatrix());

			{
				final int pointerIndex0 = event.findPointerIndex(pointerIds[0]);
				startX = event.getX(pointerIndex0);
				startY = event.getY(pointerIndex0);

				// Slop is compared squared to avoid square roots, e.g. 8 px becomes 64.
				touchSlopSquared = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				touchSlopSquared *= touchSlopSquared;
			}
		}
		if(touchState == 1 || touchState > 1 && this.touchState >= 1) {
			{
				final int pointerIndex1 = event.findPointerIndex(pointerIds[1]);
				float dx, dy;
				dx = event.getX(pointerIndex1) - startX;
				dy = event.getY(pointerIndex1) - startY;
				startDistanceSquared = dx * dx + dy * dy;
			}

			savedMatrices[0] = savedMatrices[1];
			savedMatrices[1] = new Matrix(savedMatrices[1]);
		}
	}

	private boolean handlePointerMove(final int touchState, final MotionEvent event) {
		boolean consumed = false;

		if(touchState != -1) {
			final Matrix targetMatrix = savedMatrices[1];
			targetMatrix.set(savedMatrices[0]);

			final int pointerIndex0 = event.findPointerIndex(pointerIds[0]);
			float x0current, y0current;
			{
				float dx, dy;
				x0current = event.getX(pointerIndex0);
				y0current = event.getY(pointerIndex0);
				if(touchState >= 0) {
					dx = x0current - startX;
					dy = y0current - startY;
					// Within the slop the anchor falls back to its last history sample, if there
					// is one, and no pan is applied.
					if(dx * dx + dy * dy < touchSlopSquared) {
						final int historicalLength = event.getHistorySize(), historicalIndex = historicalLength - 1;
						if(historicalLength > 0) {
							x0current = event.getHistoricalX(pointerIndex0, historicalIndex);
							y0current = event.getHistoricalY(pointerIndex0, historicalIndex);
						}
					} else {
						// Panning applies only with one finger; with two, the anchor position only
						// feeds the pinch.
						if(touchState == 0) {
							targetMatrix.postTranslate(dx, dy);
						}
					}
				}
			}

			if(touchState >= 1) {
				{
					final int pointerIndex1 = event.findPointerIndex(pointerIds[1]);

					final float
							x1current = event.getX(pointerIndex1),
							y1current = event.getY(pointerIndex1);
					{
						final float
								dx = x1current - x0current,
								dy = y1current - y0current,
								distanceSquared = dx * dx + dy * dy,
								scalingX = x0current + dx / 2,
								scalingY = y0current + dy / 2;
						// Scale is the ratio of squared distances, applied around the pointers'
						// midpoint, e.g. 100 px growing to 120 px gives 14400 / 10000 = 1.44.
						if(Math.abs(distanceSquared - startDistanceSquared) >= touchSlopSquared) {
							final float scale = distanceSquared / startDistanceSquared;
							targetMatrix.postScale(scale, scale, scalingX, scalingY);
						}
					}
				}
			}

			// False is returned only with state -1, between ACTION_UP and the next ACTION_DOWN.
			setImageMatrix(targetMatrix);
			consumed = true;
		}

		return consumed;
	}

	private void handlePointerUp(final int touchState, final MotionEvent event) {
		// Level 1 commits the working matrix as the new baseline; level 0 clears everything, with
		// NaN marking the start values unset until the next down.
		if(touchState == 1 || touchState < 1 && this.touchState >= 1) {
			savedMatrices[0] = savedMatrices[1];
			savedMatrices[1] = new Matrix(savedMatrices[1]);
			startDistanceSquared = Float.NaN;
		}

		if(touchState == 0 || touchState < 0 && this.touchState >= 0) {
			startY = startX = touchSlopSquared = Float.NaN;
			savedMatrices[1] = null;
			savedMatrices[0] = null;
		}
	}

	protected ImagePreview() {
		super(null);
	}

	public ImagePreview(Context context) {
		super(context);
	}

	public ImagePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
