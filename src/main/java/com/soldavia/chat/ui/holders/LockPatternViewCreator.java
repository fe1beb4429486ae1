/*
 * Creates LockPatternHolder instances set up with the action mode, finish callback and metadata
 * Bundle given at construction; the four-argument constructor passes a null Bundle. Each
 * getNewHolderInstance call builds a new holder and forwards the stored settings through its
 * setters, which hand them to the holder's presenter. Every holder from one creator therefore
 * receives the same three values.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.os.Bundle;

class LockPatternViewCreator extends ViewHolderBase.ViewCreator {

	/**
	 * These belong to each creator, so every creator keeps its own settings for the holders
	 * it produces.
	 */
	private int actionMode;

	private LockPatternHolder.OnLockPatternFinishedListener exitCallback;

	private Bundle metaData;

	protected LockPatternViewCreator(Context context, int createdLayoutResId,
									 int actionMode, LockPatternHolder.OnLockPatternFinishedListener exitCallback,
									 Bundle metaData) {
		super(context, createdLayoutResId);
		this.actionMode = actionMode;
		this.exitCallback = exitCallback;
		this.metaData = metaData;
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
