/*
 * Base presenter for view holders: the target is a ViewHolderBase subclass and the context is any
 * Context.
 */
package com.soldavia.chat.presenter;

import android.content.Context;

import com.soldavia.chat.ui.holders.ViewHolderBase;

public abstract class HolderPresenter<C extends Context, H extends ViewHolderBase> extends PresenterBase<C, H> {

	public HolderPresenter(final H aHolder) {
		super(aHolder);
	}

}
