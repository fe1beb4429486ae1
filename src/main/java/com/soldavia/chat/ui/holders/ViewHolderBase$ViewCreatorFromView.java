package com.soldavia.chat.ui.holders;

import android.view.View;

/**
 * Wraps an existing view instead of inflating one. Each create call binds a new holder to the same
 * view and replaces its tag.
 */
public abstract class ViewHolderBase$ViewCreatorFromView
{
	private final View view;

	protected ViewHolderBase$ViewCreatorFromView(final View view)
	{
		this.view = view;

	}

	private ViewHolderBase rigHolderInstance(final View v)
	{
		final ViewHolderBase holder = this.getNewHolderInstance();
		holder.initHolder(v);
		return holder;
	}

	protected abstract ViewHolderBase getNewHolderInstance();
	public View create()
	{
		this.view.setTag(this.rigHolderInstance(this.view));
		return this.view;
	}

}
