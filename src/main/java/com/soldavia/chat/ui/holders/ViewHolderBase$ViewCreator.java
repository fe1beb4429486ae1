package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewHolderBase$ViewCreator
{
	/**
	 * Read once when the class loads. The null check in create runs only when assertions are
	 * enabled for ViewHolderBase.
	 */
	private static final boolean assertionsOff = !ViewHolderBase.class.desiredAssertionStatus();
	private final LayoutInflater layoutInflater;
	private final int holderViewResourceId;

	protected ViewHolderBase$ViewCreator(final Context context, final int holderViewResourceId)
	{
		this.layoutInflater = LayoutInflater.from(context);
		this.holderViewResourceId = holderViewResourceId;
	}

	private ViewHolderBase rigHolderInstance(final View v)
	{
		final ViewHolderBase holder = this.getNewHolderInstance();
		// Fields are bound before the holder is stored as the view's tag.
		holder.initHolder(v);
		return holder;
	}

	protected abstract ViewHolderBase getNewHolderInstance();

	public View create(final ViewGroup parent)
	{

		// Not attached to parent: the parent only supplies layout params, and the caller adds the
		// view.
		final View v = this.layoutInflater.inflate(this.holderViewResourceId, parent, false);

		if (!ViewHolderBase$ViewCreator.assertionsOff && (v == null))
		{
			throw new AssertionError();
		}

		v.setTag(this.rigHolderInstance(v));
		return v;
	}

}
