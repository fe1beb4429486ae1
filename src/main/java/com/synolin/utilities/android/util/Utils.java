package com.synolin.utilities.android.util;

import android.graphics.drawable.TransitionDrawable;
import android.text.format.Time;
import android.view.View;

import com.synolin.utilities.android.BaseApplication;

/**
 * A collection of useful functions.
 */
public abstract class Utils {

	protected Utils() {}

	/**
	 * Calculates the index as if the interval <code>[0 , |max|)</code>
	 * was cyclic.
	 *
	 * The function returns a value in the range <code>0 &lt;= n &lt; |max|</code>.
	 * If <code>max == 0</code> then an {@link ArithmeticException} is thrown.
	 *
	 * @param index the index to be normalized to the interval
	 * @param max the length of the normalizable interval
	 * @return the normalized index
	 */
	public static int cyclicIndex(final int index, final int max) {
		// Math.abs makes a negative max cycle like its magnitude. A max of 0 makes the remainder
		// below throw ArithmeticException.
		final int abs = Math.abs(max);
		// Java's % keeps the sign of the index, so abs is added before the second %. For example,
		// index -1 with max 5 gives (-1 + 5) % 5 = 4, and index 7 gives (2 + 5) % 5 = 2.
		return ((index % abs) + abs) % abs;
	}

	/**
	 * Creates a string representation of a qualified intent action name.
	 * The qualifier is based on the <code>context</code> parameter.
	 *
	 * @param context the class whose fully qualified name is the qualifier
	 * @param action the action, converted to upper case
	 * @return the action name.
	 */
	public static String makeIntentActionName(final Class<?> context, final String action) {
		// The qualifier is the fully qualified class name. For example, pkg.Player with "refresh"
		// gives "pkg.Player.action.REFRESH".
		return String.format("%s.action.%s", context.getName(), action.toUpperCase());
	}

	/**
	 * Creates a string representation of a qualified intent extra name.
	 * The qualifier is based on the <code>context</code> parameter.
	 *
	 * @param context the class whose simple name is the qualifier
	 * @param extra the extra, converted to upper case
	 * @return the extra name.
	 */
	public static String makeIntentExtraName(final Class<?> context, final String extra) {
		// Only the simple name is used, so classes with the same name in different packages
		// produce the same extra name.
		return String.format("%s.EXTRA_%s", context.getSimpleName(), extra.toUpperCase());
	}

	/**
	 * Compares two object for equality when either one of them may be null.
	 *
	 * @param a the first object to compare
	 * @param b the second object to compare
	 * @return <code>true</code> if they are equal, <code>false</code> if otherwise.
	 */
	public static <T> boolean areEqual(final T a, final T b) {
		// A null a equals only a null b. Otherwise a's equals decides, and b may still be null.
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Compares two values if they both equals to value <code>val</code>
	 *
	 * @param a the first value
	 * @param b the second value
	 * @param val the expected value
	 * @return <code>true</code> if <code>a == val</code> and <code>b == val</code>
	 * or if <code>val</code> is <code>null</code>
	 * and <code>a</code> and <code>b</code> are both <code>null</code>.
	 * If <code>val</code> isn't <code>null</code> and at least one of <code>a</code>
	 * and <code>b</code> is <code>null</code> then <code>false</code> is returned.
	 */
	public static <T extends Number> boolean bothEqual(final T a, final T b, final T val) {
		// Two null values count as equal only when val is null too.
		if ( val == null ) {
			return (a == null) && (b == null);
		} else {
			// Calling equals on val makes a null a or b compare false. Boxed numbers also compare
			// their type, so Integer 1 and Long 1 are not equal.
			return val.equals(a) && val.equals(b);
		}
	}

	/**
	 * Returns a string representation of a given time with the given format.
	 * If <code>millis &lt;= 0</code>,
	 * then the result is based on the current system time.
	 *
	 * @param format the time format, see the parameter <code>format</code> of
	 * {@link android.text.format.Time#format(String)} for details.
	 * @param millis the time to be formatted in milliseconds,
	 * if <code>millis &lt;= 0</code>, then the time will be the current system time.
	 * @return the formatted time
	 */
	public static String strftime(String format, long millis) {
		final Time time = new Time();
		// Zero or a negative millis value means the current time, so the epoch instant itself
		// cannot be formatted.
		if (millis > 0) {
			time.set(millis);
		} else {
			time.setToNow();
		}
		return time.format(format);
	}

	/**
	 * Starts a {@code TransitionDrawable} background transition of a given view.
	 *
	 * @param view the view that should have a {@code TransitionDrawable} background
	 * @param duration the time duration, in case of forward transition,
	 * the positive duration of the effect or
	 * in case of reverse transition the negative duration.
	 */
	public static void startTransition(View view, int duration) {
		// A view whose background is not a TransitionDrawable is left untouched.
		if (view.getBackground() instanceof TransitionDrawable) {
			final TransitionDrawable drawable = (TransitionDrawable) view.getBackground();
			// The sign picks the direction, and a zero duration does nothing.
			if (duration > 0 ) {
				drawable.startTransition(duration);
			} else if (duration < 0){
				drawable.reverseTransition(-duration);
			}
		}
	}

	/**
	 * Starts a {@code TransitionDrawable} background transition of a given view.
	 *
	 * @param view the view that should have a {@code TransitionDrawable} background
	 * @param resourceDurationId the duration of the effect
	 * @param reverse set if reverse transition is needed
	 */
	public static void startTransition(View view, int resourceDurationId, boolean reverse) {
		// The duration comes from an integer resource. It is negated for reverse so that the other
		// overload runs reverseTransition.
		final int duration = BaseApplication.getInteger(resourceDurationId);
		startTransition(view, reverse ? -duration : duration );
	}
}
