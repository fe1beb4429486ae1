package com.synolin.utilities.android.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a view, which does not respond to user touch events but propagates them to underlying views.
 */
public class InterceptorView extends View {
	/** List of views that are allowed to be responders to intercepted events. */
	private List<WeakReference<View>> candidateViews = new ArrayList<WeakReference<View>>();

	/** The pointer coordinates, the idea is to avoid reallocation. */
	private MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();

	public InterceptorView(Context context) {
		super(context);
	}

	public InterceptorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The candidate's hit rect is moved to its screen position. The touch point, local to this
	 * view, is converted to screen coordinates, so views in different parents compare in one
	 * space.
	 */
	private boolean isPointInView(View view, int x, int y) {
		final int location[] = new int[2];
		view.getLocationOnScreen(location);
		final Rect rect = new Rect();
		view.getHitRect(rect);
		rect.offset(-rect.left, -rect.top);
		rect.offset(location[0], location[1]);
		getLocationOnScreen(location);
		return rect.contains(location[0] + x, location[1] + y);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if(isEnabled() && isClickable()) {
			final MotionEvent.PointerCoords coords = pointerCoords;
			// Reads the pointer that caused this action, which is not always pointer 0.
			event.getPointerCoords(event.getActionIndex(), coords);

			final int x = Math.round(coords.x), y = Math.round(coords.y);

			for(final WeakReference<View> candidateReference : candidateViews) {
				final View candidate = candidateReference.get();
				if(candidate != null && isPointInView(candidate, x, y)) {
					final MotionEvent candidateEvent = MotionEvent.obtain(event);
					final int[] thisLocation = new int[2], candidateLocation = new int[2];
					getLocationOnScreen(thisLocation);
					candidate.getLocationOnScreen(candidateLocation);
					candidateEvent.offsetLocation(thisLocation[0] - candidateLocation[0], thisLocation[1] - candidateLocation[1]);
					candidate.dispatchTouchEvent(candidateEvent);
					candidateEvent.recycle();
					// The event goes to the first candidate under the point. Returning true keeps
					// the gesture here, so its later events reach the candidate too.
					return true;
				}
			}

			return super.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}
}
