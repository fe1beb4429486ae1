/*
 * Gives activities a common base that runs queued actions at two lifecycle points and reports
 * resume and pause to the application singleton. The actions are kept per checkpoint key: key 0 is
 * drained in onStart and key 1 in onResume. Any open progress dialog is dismissed when the
 * activity stops. Key presses go to the key handler first, and reach the default activity handling
 * only when that handler declines them.
 */
package com.synolin.utilities.android.ui.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.synolin.utilities.android.BaseApplication;

import java.util.Collection;

/**
 * A basic activity as a skeleton for other activities to use.
 *
 */
@TargetApi(11)
public abstract class BaseActivity extends Activity {

	/**
	 * Returning false here means onKeyDown falls through to the default activity handling until
	 * another handler is set.
	 */
	private static final KeyHandler NO_OP_KEY_HANDLER = new KeyHandler() {

		@Override
		public boolean handleKey(int keyCode, KeyEvent event) {
			return false;
		}
	};

	private ProgressDialog progressDialog;

	protected ActivityLifecycleStateTracker stateHolder = new ActivityLifecycleStateTracker(this);

	private final SparseArray<Collection<Runnable>> pendingActions =
			new SparseArray<Collection<Runnable>>(0);
	private KeyHandler keyHandler = NO_OP_KEY_HANDLER;

	/**
	 * Hands each action queued under the key to runOnUiThread, then empties and removes the entry
	 * so a later call with the same key runs nothing; a key with no entry is a no-op.
	 */
	protected void runPending(final int checkpoint) {
		final Collection<Runnable> actions =
				pendingActions.get(checkpoint);
		if (actions != null) {
			for (Runnable action : actions) {
				runOnUiThread(action);
			}
			actions.clear();
			pendingActions.remove(checkpoint);
		}
	}

	/**
	 * Drops the reference even when the dialog is not showing, so repeated calls are harmless.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getClass().getSimpleName();
		getResources().getConfiguration().toString();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Key 0 holds actions that wait for the activity to start.
		runPending(0);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Key 1 actions run before the application is told about the resume.
		runPending(1);

		BaseApplication.getInstance().activityResumed(
				this.getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();

		BaseApplication.getInstance().activityPaused(
				this.getClass().getSimpleName());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {

		// Dismissed before super.onStop so the dialog does not outlive the visible activity.
		dismissProgressDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Short-circuit: the default activity handling runs only when the key handler returns
		// false.
		return keyHandler.handleKey(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
