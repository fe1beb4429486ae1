/*
 * Holds values until their expiry time, hands each expired value to a listener, and reports alarm
 * times to weakly held observers. add stamps an expiry time and posts the insertion to a worker
 * thread, which keeps pending sorted so its last element expires soonest. One alarm runnable on
 * that worker is scheduled at a time, with its delay capped by timeoutMillis. Each firing removes
 * the tail if it has expired, notifies, and schedules the next alarm. Listener and observer
 * callbacks are posted to the constructing thread's looper, or to the main looper.
 */
package com.synolin.utilities.android.util;

import android.os.Handler;
import android.os.Looper;

import com.synolin.utilities.android.notify.LazyHandlerThread;
import com.synolin.utilities.common.ListInserter;
import com.synolin.utilities.common.WeakRef;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A timer that helps to handle the lifetime of some event or opinion.
 *
 * @param <T> the type of the timed values
 */
public class LifetimeTimer<T> {

	private static final String TAG = LifetimeTimer.class.getSimpleName();

	/**
	 * Raw no-op listener, so callbacks never need a null check.
	 */
	private static final LifetimeListener NO_OP_LISTENER = new LifetimeListener() {
		@Override public void lifetimeIsOver(Object expired) {}
	};

	/**
	 * Sort the TimedValues by expiry dates so the last element of the list
	 * is the closest to the expiry.
	 */
	static final Comparator<TimedValue> EXPIRY_ORDER = new Comparator<TimedValue>() {

		@Override
		public int compare(TimedValue lhs, TimedValue rhs) {
			return compareExpiry(lhs, rhs);
		}

		// Later expiry sorts first and nulls sort last. For example, f1 at 5000 and f2 at 3000
		// gives -1, so f1 comes before f2.
		public int compareExpiry(TimedValue f1, TimedValue f2) {
			return f1 == null && f2 == null ? 0 :
				f1 == null ? 1 :
					f2 == null ? -1 :
						f2.expiresAt > f1.expiresAt ? 1 :
							f2.expiresAt < f1.expiresAt ? -1 : 0;

		}
	};

	LifetimeListener<T> listener = NO_OP_LISTENER;
	/**
	 * Absolute time of the scheduled alarm in milliseconds, or 0 when none is pending.
	 */
	long nextCheckpoint;
	final Set<WeakRef<CheckpointObserver>> observers = new HashSet<WeakRef<CheckpointObserver>>();

	private final Handler handler;
	private final Runnable checkpointRunnable;

	private final Handler workerHandler;
	final AtomicInteger timeoutMillis;

	final List<TimedValue> pending;

	public LifetimeTimer() {

		handler = new Handler(Looper.myLooper() != null ?
				Looper.myLooper() : Looper.getMainLooper());

		checkpointRunnable = new Runnable() {

			@Override
			public void run() {
				// The tail is always the entry that expires soonest.
				final TimedValue<T> timedValue = pending.get(pending.size() - 1);
				if (timedValue.expiresAt <= System.currentTimeMillis()) {
					notifyLifetimeOver(timedValue);
					synchronized (pending) {
						pending.remove(pending.size() - 1);
					}
				}

				// Observers are notified even when a capped wake-up expired nothing.
				notifyObservers(nextCheckpoint);
				nextCheckpoint = 0L;

				if (!pending.isEmpty()) {
					scheduleAlarm(pending.get(pending.size() - 1).expiresAt);
				}
			}
		};

		workerHandler = new LazyHandlerThread(TAG).getHandler();
		// Default cap of 30 seconds between alarms.
		timeoutMillis = new AtomicInteger(30 * 1000);
		pending = new ArrayList<TimedValue>();
	}

	public void setListener(LifetimeListener<T> newListener) {
		this.listener = newListener == null ? NO_OP_LISTENER : newListener;
	}

	/**
	 * Specifies the maximum delay between two checkpoints
	 * of the timer.
	 *
	 * @param timeoutMilis the maximum delay in milliseconds
	 * until the next checkpoint, default: 30 sec.
	 */
	public void setTimeout(final int timeoutMilis) {
		// Posted to the worker so the change is ordered with add and alarm handling.
		workerHandler.post(new Runnable() {

			@Override
			public void run() {
				timeoutMillis.set(timeoutMilis);

				if (!pending.isEmpty()) {
					rescheduleFor(pending.get(pending.size() - 1));
				}
			}
		});
	}

	public void addObserver(CheckpointObserver observer) {
		synchronized (observers) {
			if (!observers.add(new WeakRef<CheckpointObserver>(observer))) {
				throw new RuntimeException(String.format(
						"The checkpoint observer [%s] is registered already!",
						observer));
			}
		}
	}

	public void removeObserver(CheckpointObserver observer) {
		synchronized (observers) {
			if (!observers.remove(new WeakRef<CheckpointObserver>(observer))) {
				throw new RuntimeException(String.format(
						"The checkpoint observer [%s] is not registered yet!",
						observer));
			}
		}
	}

	private void notifyObservers(final long checkpoint) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				synchronized (observers) {
					// Iterates a copy so that removing cleared references does not disturb the
					// loop.
					for (Iterator<WeakRef<CheckpointObserver>> it = new ArrayList<WeakRef<CheckpointObserver>>(observers).iterator(); it.hasNext();) {
						final WeakRef<CheckpointObserver> ref = it.next();
						final CheckpointObserver obs = ref.get();
						if (obs != null) {
							obs.checkpoint(LifetimeTimer.this, checkpoint);
						} else {
							observers.remove(ref);
						}
					}
				}
			}
		});
	}

	private void notifyLifetimeOver(final TimedValue<T> entry) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.lifetimeIsOver(entry.value);
			}
		});
	}

	private void rescheduleFor(TimedValue entry) {
		// Removing the queued alarm first keeps only one alarm pending.
		workerHandler.removeCallbacks(checkpointRunnable);
		scheduleAlarm(entry.expiresAt);
	}

	public boolean add(T value, long lifetime) {

		final TimedValue<T> entry =
				new TimedValue<T>(value, lifetime, System.currentTimeMillis() + lifetime);
		return workerHandler.post(new Runnable() {

			@Override
			public void run() {
				// Values that have already expired are reported at once and never stored.
				if (entry.expiresAt > System.currentTimeMillis()) {
					final boolean inserted;
					synchronized (pending) {
						inserted = ListInserter.insertSorted(pending, entry, EXPIRY_ORDER);
					}
					if ( inserted ) {
						// Reschedules only when no alarm is set or the new entry expires before
						// it.
						if (nextCheckpoint <= 0 || entry.expiresAt < nextCheckpoint) {
							rescheduleFor(entry);
						}
					}
				} else {
					notifyLifetimeOver(entry);
				}
			}
		});
	}

	private void scheduleAlarm(long checkpoint) {
		final long now = System.currentTimeMillis();
		// For example, an expiry 90000 ms ahead with a cap of 30000 gives a delay of 30000, while
		// an expiry 5000 ms ahead gives 5000.
		final long delay = Math.min(checkpoint - now, timeoutMillis.get());

		workerHandler.postDelayed(checkpointRunnable, delay);

		nextCheckpoint = now + delay;
	}

	/**
	 * The copy is made under the lock so callers get a consistent snapshot.
	 */
	public List<TimedValue> getEntries() {
		synchronized (pending) {
			return new ArrayList<TimedValue>(pending);
		}
	}
}
