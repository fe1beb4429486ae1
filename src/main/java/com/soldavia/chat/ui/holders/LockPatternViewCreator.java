package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.os.Bundle;

class LockPatternViewCreator extends ViewHolderBase.ViewCreator {

	/**
	 * These are static, so they are shared by all creators. Constructing another creator changes
	 * the settings for holders produced afterwards by any existing creator.
	 */
	private static int actionMode;

	private static LockPatternHolder.OnLockPatternFinishedListener exitCallback;

	private static Bundle metaData;

	protected LockPatternViewCreator(Context context, int createdLayoutResId,
									 int actionMode, LockPatternHolder.OnLockPatternFinishedListener exitCallback,
									 Bundle metaData) {
		super(context, createdLayoutResId);
		LockPatternViewCreator.actionMode = actionMode;
		LockPatternViewCreator.exitCallback = exitCallback;
		LockPatternViewCreator.metaData = metaData;
	}

	protected LockPatternViewCreator(Context context, int createdLayoutResId, int actionMode,
									 LockPatternHolder.OnLockPatternFinishedListener exitCallback) {
		this(context, createdLayoutResId, actionMode, exitCallback, null);
	}

	@Override
	protected ViewHolderBase getNewHolderInstance() {
		LockPatternHolder holder = new LockPatternHolder();
		holder.setActionMode(actionMode);
		holder.setLockPatternExitCallback(exitCallback);
		holder.setMetaData(metaData);
		return holder;
	}
}
