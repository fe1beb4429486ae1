package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.LockPatternPresenter;
import com.haibison.android.lockpattern.widget.LockPatternView;

/**
 * Lock Pattern 底层UI
 *
 */
public class LockPatternHolder extends ViewHolderBase {
	private View rootView;
	/**
	 * The presenter exists from construction, before initHolder. The setters below forward to it,
	 * so they can be called before any view is bound.
	 */
	private LockPatternPresenter presenter = new LockPatternPresenter(this);

	/***
	 * The pattern comparison was unsuccessful.
	 *
	 */
	public static final int RESULT_COMPARISON_FAILED = 1;

	/***
	 * The action was canceled.
	 *
	 */
	public static final int RESULT_CANCELED = 2;

	/***
	 * The pattern comparison was successful.
	 *
	 */
	public static final int RESULT_COMPARISON_OK = 3;

	/***
	 * The pattern was reset.
	 *
	 */
	public static final int RESULT_PATTERN_RESET = 4;

	/***
	 * A new pattern was saved.
	 *
	 */
	public static final int RESULT_PATTERN_SAVED = 5;

	/***
	 * Use this action to create a new pattern.
	 *
	 */
	public static final int ACTION_PATTERN_CREATE = 1;

	/***
	 * Use this action to compare a pattern.
	 *
	 */
	public static final int ACTION_PATTERN_COMPARE = 2;

	/***
	 * Use this action to verify captcha pattern.
	 *
	 */
	public static final int ACTION_VERIFY_CAPTCHA = 3;

	/***
	 * Use this action to force creating a pattern.
	 *
	 */
	public static final int ACTION_PATTERN_FORCE_CREATE = 4;

	public LockPatternView mLockPatternView;

	public Button mBtnConfirm, mBtnCancel;

	public TextView mTextInfo;

	public View mFooter;

	@Override
	protected void initHolder(View v) {
		// Kept for getContext, which throws a NullPointerException if called before initHolder.
		rootView = v;

		mTextInfo = (TextView) v
				.findViewById(R.id.alp_42447968_text_info);
		mLockPatternView = (LockPatternView) v
				.findViewById(R.id.alp_42447968_lock_pattern_view);
		mFooter = v.findViewById(R.id.alp_42447968_footerview);
		mBtnCancel = (Button) v
				.findViewById(R.id.alp_42447968_button_cancel);
		mBtnConfirm = (Button) v
				.findViewById(R.id.alp_42447968_button_confirm);
		// Called only after every view field is assigned, so none is null when the presenter
		// binds.
		presenter.bindView();
	}

	@Override
	protected void releaseHolder() {
		// Counterpart of bindView in initHolder.
		presenter.unbindView();
	}

	/**
	 * bundle may be null. The three-argument overload passes null.
	 */
	public static ViewCreator initCreator(Context c, int actionMode, OnLockPatternFinishedListener exitCallback, Bundle bundle) {
		return new LockPatternViewCreator(c, R.layout.pub_crypto_lockpattern_as_view, actionMode, exitCallback, bundle);
	}

	public static ViewCreator initCreator(Context c, int actionMode, OnLockPatternFinishedListener exitCallback) {
		return initCreator(c, actionMode, exitCallback, null);
	}

	public Context getContext() {
		return rootView.getContext();
	}

	public void setMetaData(Bundle intent) {
		presenter.setMetaData(intent);
	}

	public void setLockPatternExitCallback(OnLockPatternFinishedListener exitCallback) {
		presenter.setLockPatternExitCallback(exitCallback);
	}

	public void setActionMode(int actionMode) {
		presenter.setActionMode(actionMode);
	}

	public interface OnLockPatternFinishedListener {
		void onPatternFinish(int result);
	}

}
