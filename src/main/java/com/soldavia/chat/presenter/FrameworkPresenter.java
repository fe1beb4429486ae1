/*
 * Gives presenters whose context is a BaseActivity helpers for toasts and the progress dialog.
 * Each helper wraps its action in a ContextAccessor callback handed to performOnContext, and the
 * action runs on the context C that the callback receives, not on a stored reference.
 */
package com.soldavia.chat.presenter;

import android.widget.Toast;

import com.soldavia.chat.ui.activities.BaseActivity;

public abstract class FrameworkPresenter <C extends BaseActivity, T> extends PresenterBase<C, T> {

	public FrameworkPresenter(final T aTarget) {
		super(aTarget);
	}
    /** Show toast */
	public void showToast(final int aMessage, final int aDuration) {
		// This overload passes a string resource id to Toast.makeText. aDuration is the standard
		// Toast.LENGTH_SHORT or Toast.LENGTH_LONG value.
		performOnContext(new ContextAccessor<C>() {
			@Override
			public void takeContext(C aContext) {
				Toast.makeText(aContext, aMessage, aDuration).show();
			}
		});
	}
    /** Show toast */
	public void showToast(final String aMessage, final int aDuration) {
		performOnContext(new ContextAccessor<C>() {
			@Override
			public void takeContext(C aContext) {
				Toast.makeText(aContext, aMessage, aDuration).show();
			}
		});
	}	
    /** Show ProgressDialog */
	public void showProgressDialog(){
		performOnContext(new ContextAccessor<C>() {
			@Override
			public void takeContext(C aContext) {
				// The progress dialog is owned by the BaseActivity, so the show and hide calls
				// from any presenter act on that one activity-held dialog.
				aContext.showProgressDialog();
			}
		});
	}
    /** Hide ProgressDialog */
	public void hideProgressDialog(){
		performOnContext(new ContextAccessor<C>() {
			@Override
			public void takeContext(C aContext) {
				aContext.hideProgressDialog();
			}
		});
	}	
}
