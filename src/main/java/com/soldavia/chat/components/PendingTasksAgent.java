/*
 * Gives PendingTasksManager write access to the signed-in user's database and runs its network
 * tasks. Each acquireDatabase locks the helper for writing and stacks that lock under the returned
 * database. releaseDatabase pops the latest lock of that database and frees it, so calls must
 * pair, and nested ones unwind last in, first out.
 */
package com.soldavia.chat.components;

import android.database.sqlite.SQLiteDatabase;

import com.database.LockedDatabase;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.content.DatabaseHelper;
import com.synolin.utilities.android.background.NetworkTask;
import com.synolin.utilities.android.background.NetworkTaskExecutor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * PendingTasksManager's agent: the tasks registry is in the signed-in user's database
 * (SoldaviaApplication.getActualDatabase), held under the helper's write lock from acquire to
 * release; tasks for NetworkTaskExecutor are run there.
 */
public final class PendingTasksAgent implements PendingTasksManager.ExternalAgent {
	private final SoldaviaApplication application;
	/**
	 * Keyed by object identity and guarded by its own monitor, since callers may be on different
	 * threads.
	 */
	private final Map<SQLiteDatabase, Deque<LockedDatabase>> acquired = new IdentityHashMap<SQLiteDatabase, Deque<LockedDatabase>>();

	public PendingTasksAgent(SoldaviaApplication application) {
		this.application = application;
	}

	@Override
	public SQLiteDatabase acquireDatabase(boolean tasksRegistry) {
		final DatabaseHelper helper = application.getActualDatabase();
		if (helper == null) {
			// Fails when no user database is open, before any lock is taken.
			throw new IllegalStateException("No user database is open");
		}
		final LockedDatabase lockedDatabase = helper.acquireLockedDatabaseWritable();
		synchronized (acquired) {
			Deque<LockedDatabase> held = acquired.get(lockedDatabase.getDatabase());
			if (held == null) {
				held = new ArrayDeque<LockedDatabase>();
				acquired.put(lockedDatabase.getDatabase(), held);
			}
			held.push(lockedDatabase);
		}
		return lockedDatabase.getDatabase();
	}

	@Override
	public void releaseDatabase(SQLiteDatabase db) {
		final LockedDatabase lockedDatabase;
		synchronized (acquired) {
			final Deque<LockedDatabase> held = acquired.get(db);
			// db must have come from acquireDatabase and not yet been released as many times;
			// otherwise there is no stack to pop.
			lockedDatabase = held.pop();
			if (held.isEmpty()) {
				acquired.remove(db);
			}
		}
		// Released after leaving the monitor, so other threads can use the map meanwhile.
		lockedDatabase.release();
	}

	@Override
	public PendingTasksManager.Dispatcher dispatchTask(final Object task, Class<?> taskExecutorClass) {
		if (taskExecutorClass == NetworkTaskExecutor.class && task instanceof NetworkTask) {
			return new PendingTasksManager.Dispatcher() {
				@Override
				public boolean dispatch() {
					return NetworkTaskExecutor.runTask((NetworkTask) task);
				}
			};
		}
		// Any other task or executor gets null.
		return null;
	}
}
