/*
 * Cycles through the pages of a ListAdapter by rotating them in 3D, one page per flip, with a
 * pause between flips while the loop is started. Setting an adapter runs initFlip, which builds
 * two page slots and a scroller; flipTo loads the coming page into the next slot, and the scroller
 * drives the angle from 0 to ±180 degrees, kept in hundredths of a degree. Each dispatchDraw reads
 * the angle, swaps the slots once past 90 degrees, renders the children flat into one offscreen
 * bitmap and draws that through a camera matrix into a second bitmap, which goes on screen. When
 * the scroll ends, dispatchDraw posts the end notice and, if flipStart was called, schedules the
 * next flip after the delay.
 */
package com.synolin.utilities.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.synolin.utilities.StyleableAttributes;
import com.synolin.utilities.android.ui.widget.recycling.RecycledView;
import com.synolin.utilities.android.ui.widget.recycling.ViewRecycleBin;

public class FlipView extends FrameLayout {
	private static final String TAG = FlipView.class.getSimpleName();

	/**
	 * SIDE_CURRENT picks the slot shown now and SIDE_NEXT the slot loaded for the coming flip; the
	 * same indexes pick the two offscreen bitmaps and canvases.
	 */
	private final static int
			SIDE_CURRENT = 0,
			SIDE_NEXT = 1;

	/**
	 * INDEX_CHILD is added to the orientation in flipTo to pick which scroll component, X or Y,
	 * carries the angle.
	 */
	private final static int
			INDEX_CHILD = 0,
			INDEX_PARENT = 1;

	public static final int
			ORIENTATION_HORIZONTAL = 0,
			ORIENTATION_VERTICAL = 1;

	public static final int BEHAVIOR_DIRECT = 0,
			BEHAVIOR_ALTERNATING = 1;

	public static final int DIRECTION_FORWARD = +1,
			DIRECTION_BACKWARD = -1;

	/**
	 * Angles are kept as int hundredths of a degree so the int-based scroller animates in
	 * sub-degree steps; 180 degrees becomes 18000.
	 */
	private final static int ANGLE_TO_DEGREES_DENOMINATOR = 100;

	/**
	 * initFlip acts only while indexCurrentView has this value, and resetFlip only while it has
	 * another.
	 */
	private static final int INDEX_CURRENT_VIEW_UNDEFINED = -1;

	/**
	 * Default listener, so flipListener never holds null.
	 */
	private static final FlipListener FLIP_LISTENER_STUB = new FlipListener() {
	};
	/**
	 * User-customizable (via the public API) objects
	 */
	private Interpolator interpolator;

	private int orientation;

	private int direction;

	private int behavior;

	private int flipDuration;

	private long delayDuration;

	/**
	 * Sign of the rotation for the next flip: set from direction by initFlip, negated after each
	 * flip under alternating behavior, zeroed by resetFlip.
	 */
	private int directionEffective;

	/**
	 * Dynamic, adhoc fields
	 */
	FlipListener flipListener = FLIP_LISTENER_STUB;
	private ListAdapter adapter;
	private ScrollerCompat scroller;

	/**
	 * Created by initFlip and nulled by resetFlip; dispatchDraw swaps the two when a flip passes
	 * 90 degrees.
	 */
	private final PageSlot sides[] = new PageSlot[2];

	/**
	 * Holds views taken out of the next slot, with their item index and view type, for getSide to
	 * reuse.
	 */
	private final ViewRecycleBin viewRecycleBin = new ViewRecycleBin();

	/**
	 * flipToNextSide steps this by direction, and dispatchDraw compares it with the current slot's
	 * index so the slots swap only once per flip.
	 */
	private int indexCurrentView = INDEX_CURRENT_VIEW_UNDEFINED;

	private final Runnable flipTask = new Runnable() {
		@Override
		public void run() {
			flipToNextSide();
		}
	};

	/**
	 * Only while this is true does the end of a flip schedule flipTask.
	 */
	private boolean flipStarted;

	/**
	 * onChanged builds the flip only when none exists, so data changes after set-up do not restart
	 * it.
	 */
	private final DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			initFlip();
		}

		@Override
		public void onInvalidated() {
			resetFlip();
		}
	};
	private static final int ANGLE_ROTATION_180 = getAngle(180);
	private static final int ANGLE_ROTATION_90 = getAngle(90);

	/**
	 * Marks that the previous draw saw a running scroll, so the end-of-flip branch in dispatchDraw
	 * runs once per flip.
	 */
	private boolean wasScrolling;

	private final PointF widgetCenter = new PointF();

	/**
	 * Sized to the widget in onLayout: bitmaps[SIDE_CURRENT] gets the children drawn flat,
	 * bitmaps[SIDE_NEXT] gets that image after the camera transform and is what reaches the
	 * screen.
	 */
	private final Bitmap bitmaps[] = new Bitmap[2];
	private final Canvas canvases[] = new Canvas[] {new Canvas(), new Canvas()};
	private final Camera camera = new Camera();
	private final Matrix matrixCamera = new Matrix();
	private final Matrix matrixDrawing = new Matrix();

	/**
	 * -1 on an axis whose angle has passed 90 degrees; applied to the flat drawing to mirror it
	 * against the reversal the rotation causes.
	 */
	private final PointF vectorScaling = new PointF();

	private static final Paint BITMAP_PAINT = new Paint();

	static {
		BITMAP_PAINT.setAntiAlias(true);
		BITMAP_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	}

	/**
	 * Simple constructor to use when creating views programmatically.
	 */
	public FlipView(final Context context) {
		this(context, null);
	}

	public FlipView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlipView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initWidget(context, attrs);
	}

	public void setOnFlipListener(final FlipListener flipListener) {
		this.flipListener = flipListener == null ? FLIP_LISTENER_STUB : flipListener;
	}

	public void setInterpolator(final Interpolator interpolator) {
		if (this.interpolator != interpolator) {
			this.interpolator = interpolator;
			// ScrollerCompat receives the interpolator only in initFlip, so restarting through
			// resetFlip and initFlip is what brings it to a running loop.
			flipRestart();
		}
	}

	public void setInterpolator(final int resid) {
		// A resource id of 0 clears the interpolator.
		setInterpolator(resid != 0 ? AnimationUtils.loadInterpolator(getContext(), resid) : null);
	}

	public Interpolator getInterpolator() {
		return interpolator;
	}

	public void setOrientation(final int orientation) {
		// Read by flipTo at each flip, so a change applies from the next flip without a restart.
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setDirection(final int direction) {
		this.direction = direction;
		// Only initFlip copies direction into directionEffective, so the restart is what makes a
		// change reach a running loop.
		flipRestart();
	}

	public int getDirection() {
		return direction;
	}

	public void setBehavior(final int behavior) {
		// Read when a flip ends, so no restart is needed.
		this.behavior = behavior;
	}

	public int getBehavior() {
		return behavior;
	}

	private static void checkDurationValue(final long duration) {
		if (duration < 0) {
			throw new IllegalArgumentException("duration value has to be non-negative!");
		}
	}

	public void setFlipDuration(final int duration) {
		// Checked only when it changes; startScroll takes it as milliseconds at the next flip.
		if (this.flipDuration != duration) {
			checkDurationValue(duration);
			this.flipDuration = duration;
		}
	}

	public int getFlipDuration() {
		return flipDuration;
	}

	public void setDelayDuration(final long duration) {
		checkDurationValue(duration);
		this.delayDuration = duration;
	}

	public long getDelayDuration() {
		return delayDuration;
	}

	private void initWidget(final Context context, final AttributeSet attrs) {
		// Defaults when no attributes are given: horizontal, forward, direct, 700 ms per flip and
		// a 7800 ms pause.
		int
				interpolatorXMLResourceId = 0,
				orientation = ORIENTATION_HORIZONTAL,
				direction = DIRECTION_FORWARD,
				behavior = BEHAVIOR_DIRECT,
				duration = 700,
				delayDuration = 7800;

		if (attrs != null) {
			final TypedArray deserializedAttributes = context.obtainStyledAttributes(
					attrs, StyleableAttributes.FlipView);
			interpolatorXMLResourceId = deserializedAttributes.getResourceId(
					StyleableAttributes.FlipView_android_interpolator, interpolatorXMLResourceId);
			orientation = deserializedAttributes.getInt(
					StyleableAttributes.FlipView_android_orientation, orientation);
			direction = deserializedAttributes.getInt(
					StyleableAttributes.FlipView_direction, direction);
			behavior = deserializedAttributes.getInt(
					StyleableAttributes.FlipView_behavior, behavior);
			duration = deserializedAttributes.getInt(
					StyleableAttributes.FlipView_flipDuration, duration);
			delayDuration = deserializedAttributes.getInt(
					StyleableAttributes.FlipView_delayDuration, delayDuration);

			deserializedAttributes.recycle();
		}

		// The setters repeat their checks here; flipRestart inside them does nothing yet, as the
		// loop is not started.
		setInterpolator(interpolatorXMLResourceId);
		setOrientation(orientation);
		setDirection(direction);
		setBehavior(behavior);
		setFlipDuration(duration);
		setDelayDuration(delayDuration);
	}

	/**
	 * Wraps value + step into 0..range-1; Java's % keeps the sign, so a negative remainder is
	 * shifted up, e.g. value 0, range 5, step -1 gives -1 % 5 = -1, then 4.
	 */
	private static int cyclicIndex(final int value, final int range, final int step) {
		final int i = (value + step) % range;
		return i < 0 ? i + range : i;
	}

	/**
	 * A reusable recycled view is used as is; otherwise the adapter builds or rebinds one, getting
	 * the recycled view as convertView. The slot then records the view, its index and its view
	 * type, the last in count.
	 */
	private View getSide(final int index, final PageSlot pageSlot) {
		final int
				viewType = adapter.getItemViewType(index);

		final RecycledView recycledView = viewRecycleBin.obtain(index, viewType);

		final View side = recycledView != null && recycledView.reusable
				? recycledView.view
				:
				adapter.getView(
						index,
						recycledView != null ? recycledView.view : null,
						this);

		side.setEnabled(adapter.areAllItemsEnabled() || adapter.isEnabled(index));

		if (pageSlot != null) {
			pageSlot.view = side;
			pageSlot.index = index;
			pageSlot.count = viewType;
		}

		return side;
	}

	private static int getAngle(final int degrees) {
		return degrees * ANGLE_TO_DEGREES_DENOMINATOR;
	}

	private static float getDegrees(final int angle) {
		return (float) angle / ANGLE_TO_DEGREES_DENOMINATOR;
	}

	/**
	 * Children fill the widget by default, so each page covers the whole rotated area.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private void flipTo(final int index) {
		if (isFlipping()) {
			throw new IllegalStateException("Scroller is flipping already!");
		}

		// removing the current view
		{
			// The slot's old view goes back to the bin with its index and view type before the
			// slot is reused.
			final PageSlot currentSide = sides[SIDE_NEXT];
			if (currentSide.view != null) {
				removeView(currentSide.view);
				viewRecycleBin.add(currentSide.view, currentSide.index, currentSide.count);
			}
		}

		// assigning the new view to the next side of the flip view
		{
			final PageSlot currentSide = sides[SIDE_NEXT];
			// Loads the page one step past index, e.g. index 2 of 5 going forward loads 3; it
			// stays invisible until dispatchDraw swaps the slots past 90 degrees.
			getSide(cyclicIndex(index, adapter.getCount(), direction), currentSide);
			currentSide.view.setVisibility(View.INVISIBLE);
			addView(currentSide.view);
		}

		final int finalX[] = {0, 0};
		// Horizontal puts ±18000 in X and vertical in Y; the other axis stays 0.
		finalX[orientation + INDEX_CHILD] = directionEffective * ANGLE_ROTATION_180;
		scroller.startScroll(0, 0, finalX[0], finalX[1], flipDuration);
		// Posted, so the listener hears the from and to indexes and the direction after this call
		// returns.
		post(new FlipNotifier(this, sides[SIDE_CURRENT].index, sides[SIDE_NEXT].index, directionEffective));
		invalidate();
	}

	/**
	 * Advancing first makes indexCurrentView equal the current slot's index, which arms the slot
	 * swap in dispatchDraw.
	 */
	final void flipToNextSide() {
		indexCurrentView = cyclicIndex(indexCurrentView, adapter.getCount(), direction);
		flipTo(indexCurrentView);
	}

	final void initFlip() {
		// Ignored once set up or while the adapter is empty.
		if (indexCurrentView == INDEX_CURRENT_VIEW_UNDEFINED && adapter.getCount() > 0) {
			for (int i = 0; i < sides.length; ++i) {
				sides[i] = new PageSlot();
			}

			scroller = ScrollerCompat.create(
					getContext(),
					interpolator
			);
			directionEffective = direction;
			// With 5 items going forward this is 5, and flipTo loads cyclicIndex(5, 5, +1) = 1.
			indexCurrentView = direction == DIRECTION_FORWARD
					? adapter.getCount()
					: -1;

			flipTo(indexCurrentView);
			// Set after flipTo so the current slot's index equals indexCurrentView, arming the
			// swap for this first flip.
			sides[SIDE_CURRENT].index = indexCurrentView;
		}
	}

	final void resetFlip() {
		if (indexCurrentView != INDEX_CURRENT_VIEW_UNDEFINED) {
			// Cancels a pending delayed flip so it cannot run against the cleared slots.
			removeCallbacks(flipTask);

			indexCurrentView = INDEX_CURRENT_VIEW_UNDEFINED;
			directionEffective = 0;
			scroller = null;
			wasScrolling = false;

			// Views leave the layout but are not put in the recycle bin.
			for (int i = 0; i < sides.length; ++i) {
				if (sides[i].view != null) {
					removeView(sides[i].view);
				}
				sides[i] = null;
			}

			invalidate();
		}
	}

	public void setAdapter(final ListAdapter adapter) {
		if (this.adapter != adapter) {
			if (this.adapter != null) {
				this.adapter.unregisterDataSetObserver(adapterObserver);
			}

			this.adapter = adapter;

			if (adapter != null) {
				// The bin learns the view type count before any page comes from the new adapter.
				viewRecycleBin.setViewTypeCount(adapter.getViewTypeCount());

				adapter.registerDataSetObserver(adapterObserver);

				// Reset first, since initFlip acts only on an unset state.
				resetFlip();
				adapterObserver.onChanged();
			} else {
				adapterObserver.onInvalidated();
			}
		}
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Rebuilt only when the bounds change; each canvas is rebound to its new bitmap, which
		// dispatchDraw draws into and from.
		if (changed) {
			final int
					horizontalRange = right - left,
					verticalRange = bottom - top;
			widgetCenter.set(
					(float) horizontalRange / 2,
					(float) verticalRange / 2);

			canvases[SIDE_CURRENT].setBitmap(bitmaps[SIDE_CURRENT] = Bitmap.createBitmap(
					horizontalRange,
					verticalRange,
					Bitmap.Config.ARGB_8888));
			canvases[SIDE_NEXT].setBitmap(bitmaps[SIDE_NEXT] = Bitmap.createBitmap(
					horizontalRange,
					verticalRange,
					Bitmap.Config.ARGB_8888));
		}
	}

	public boolean isFlipping() {
		return scroller != null && !scroller.isFinished();
	}

	public boolean isFlipStarted() {
		return flipStarted;
	}

	public void flipStart() {
		if (isFlipStarted()) {
			throw new IllegalStateException("Is flipping already!");
		}

		if (indexCurrentView == INDEX_CURRENT_VIEW_UNDEFINED) {
			throw new IllegalStateException("View flip is not initialized!");
		}

		// A flip already running, such as the one initFlip starts, is left to finish; setting
		// flipStarted lets its end schedule the next.
		if (!isFlipping()) {
			flipToNextSide();
		}

		flipStarted = true;
	}

	public void flipStop(final boolean cancel) {
		if (!isFlipStarted()) {
			throw new IllegalStateException("Is not flipping currently!");
		}

		flipStarted = false;
		removeCallbacks(flipTask);

		// Cancelling rebuilds through resetFlip and initFlip, which starts the initial flip again;
		// without cancel, a running flip finishes and none follows.
		if (cancel) {
			resetFlip();
			initFlip();
		}
	}

	public void flipStop() {
		flipStop(true);
	}

	private void flipRestart() {
		if (isFlipStarted()) {
			flipStop();
			flipStart();
		}
	}

	/**
	 * Rises linearly from 0 at either end of 0..range to 1 at its middle, and is 0 for range 0,
	 * the axis not animated. E.g. range 18000 and value 4500 give 1 - 4500 / 9000 = 0.5.
	 */
	private static float wavering(final int value, final int range) {
		final int center = range / 2;
		return center != 0
				? 1F - Math.abs((float) (value - center)) / Math.abs(center)
				: 0F;
	}

	/**
	 * Camera depth for a frame: each axis adds up to twice its center coordinate at mid-flip,
	 * combined as a hypotenuse. E.g. a 400 px wide widget flipping horizontally at 90 degrees
	 * gives 2 * 200 * 1 = 400, and 0 at start and end.
	 */
	private static float distanceFluctuation(
			final PointF widgetCenter,
			final int angleX,
			final int angleY,
			final int rangeX,
			final int rangeY) {
		final float
				fluctuationX = 2 * widgetCenter.x * wavering(angleX, rangeX),
				fluctuationY = 2 * widgetCenter.y * wavering(angleY, rangeY),
				hypotenuse = (float) Math.sqrt(
						fluctuationX * fluctuationX +
								fluctuationY * fluctuationY);
		return hypotenuse;
	}

	///////////////////////////////////////////////////////////////////////////////
	// Skeleton implementation
	//

	public void dispatchDrawSide(final Canvas canvas) {
		// Draws the children the normal way; dispatchDraw calls it with the offscreen canvas
		// instead of the screen.
		super.dispatchDraw(canvas);
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		// computeScrollOffset both advances the scroller and reports whether it is still running.
		if (scroller != null && scroller.computeScrollOffset()) {
			final int
					angleX = scroller.getCurrX(),
					angleY = scroller.getCurrY();

			camera.save();
			{
				camera.translate(0, 0, distanceFluctuation(
						widgetCenter,
						angleX, angleY,
						scroller.getFinalX(), scroller.getFinalY()));

				// Y-axis progress tilts around X and X-axis progress turns around Y, so a
				// horizontal flip spins around the vertical axis.
				camera.rotateX(getDegrees(angleY));
				camera.rotateY(getDegrees(angleX));

				camera.getMatrix(matrixCamera);
			}
			camera.restore();

			{
				// Integer division is nonzero once an angle reaches ±9000, so i or j marks a page
				// turned past 90 degrees; as only one axis moves, i != j means halfway is passed.
				final int
						i = angleX / ANGLE_ROTATION_90,
						j = angleY / ANGLE_ROTATION_90;
				vectorScaling.set(i != 0 ? -1 : 1, j != 0 ? -1 : 1);

				if (i != j) {
					final PageSlot
							currentPageSlot = sides[SIDE_CURRENT],
							nextPageSlot = sides[SIDE_NEXT];
					// True only on the first frame past halfway: after the swap the current slot
					// holds the next index until flipToNextSide moves indexCurrentView onto it.
					if (currentPageSlot.index == indexCurrentView) {
						String.format(
								"Sides switch! %d -> %d (mult: %d; %d)",
								sides[SIDE_CURRENT].index, sides[SIDE_NEXT].index, i, j);

						if (currentPageSlot.view != null) {
							currentPageSlot.view.setVisibility(View.INVISIBLE);
						}

						nextPageSlot.view.setVisibility(View.VISIBLE);

						sides[SIDE_CURRENT] = nextPageSlot;
						sides[SIDE_NEXT] = currentPageSlot;
					}
				}

				// Asks for another frame until the scroller finishes.
				invalidate();
			}

			// side effects
			wasScrolling = true;
		} else if (wasScrolling) {
			post(new FlipEndTask(this));

			if (behavior == BEHAVIOR_ALTERNATING) {
				// Alternating behavior reverses the rotation for the next flip.
				directionEffective *= -1;
			}
			// continuing the loop -> starting the next flip
			if (isFlipStarted()) {
				postDelayed(flipTask, delayDuration);
			}

			wasScrolling = false;
		}

		// Mirrored around the widget center on any axis past 90 degrees and drawn onto a cleared
		// bitmap.
		final Canvas currentCanvas = canvases[SIDE_CURRENT];
		{
			final Matrix matrix = matrixDrawing;
			matrix.setScale(vectorScaling.x, vectorScaling.y, widgetCenter.x, widgetCenter.y);
			currentCanvas.setMatrix(matrix);
			currentCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			{
				dispatchDrawSide(currentCanvas);
			}
		}

		final Canvas nextCanvas = canvases[SIDE_NEXT];
		{
			{
				matrixDrawing.set(matrixCamera);
				// translating the model by such a vector that the widget center coincide with the zero coordinates
				matrixDrawing.preTranslate(-widgetCenter.x, -widgetCenter.y);
				// reverting back the translation made in the previous step
				matrixDrawing.postTranslate(widgetCenter.x, widgetCenter.y);
				// Cleared first so the previous frame does not show around the rotated page.
				nextCanvas.setMatrix(matrixDrawing);
				nextCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}

			nextCanvas.drawBitmap(bitmaps[SIDE_CURRENT], 0, 0, BITMAP_PAINT);
			// Outside a flip the last camera matrix and scaling stay in effect for this draw.
			canvas.drawBitmap(bitmaps[SIDE_NEXT], 0, 0, BITMAP_PAINT);
		}
	}
}
