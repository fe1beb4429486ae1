/*
 * Base for list-row holders, kept as the tag of the view they describe. ViewCreator inflates a
 * layout, ViewCreatorFromView wraps an existing view, and both get a holder from
 * getNewHolderInstance, run initHolder on the view, then store the holder as its tag. retrieve
 * later reads the tag back and records the row position, so views must come from a creator before
 * they are retrieved.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synolin.utilities.reflect.Reflector;

public abstract class ViewHolderBase {

	protected abstract void initHolder(View v);

	/**
	 * -1 until retrieve assigns the row position.
	 */
	private int position = -1;

	public int getPosition() {
		return this.position;
	}

	protected void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * Static methods cannot be overridden, so each subclass declares its own initCreator that
	 * hides this one; calling it through ViewHolderBase fails with an Error.
	 */
	public static ViewCreator initCreator(final Context context) {
		throw new Error("initCreator has to be hidden with a concrete definition!");
	}

	// Creates holders reflectively through the constructor matching the given arguments
	public static <T extends ViewHolderBase> ViewCreator initCreator(final Context context,
			final int resource, final Class<T> holderClass, final Object... holderCtorArgs) {
		return new ViewCreator(context, resource) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return (ViewHolderBase) Reflector.of(holderClass).newInstance(holderCtorArgs);
			}
		};
	}

	public static <T extends ViewHolderBase> ViewCreatorFromView initCreator(final View view,
			final Class<T> holderClass, final Object... holderCtorArgs) {
		return new ViewCreatorFromView(view) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return (ViewHolderBase) Reflector.of(holderClass).newInstance(holderCtorArgs);
			}
		};
	}

	// The holder is stored as the view's tag by the creators
	@SuppressWarnings("unchecked")
	public static <T extends ViewHolderBase> T retrieve(final View v, final int position) {
		// The cast is unchecked; a view whose tag was not set by a creator gives a null or wrongly
		// typed holder, and the next line or the caller then fails.
		final T holder = (T) v.getTag();
		holder.setPosition(position);
		return holder;
	}

	/**
	 * No-op hook that subclasses may override to free resources.
	 */
	protected void releaseHolder() {
		return;
	};

	public static abstract class ViewCreator<H extends ViewHolderBase>
	{
		/**
		 * The null check after inflation runs only when assertions are enabled for ViewHolderBase.
		 */
		private static final boolean assertionsOff = !ViewHolderBase.class.desiredAssertionStatus();
		private final LayoutInflater layoutInflater;
		private final int holderViewResourceId;

		protected ViewCreator(final Context context, final int holderViewResourceId)
		{
			this.layoutInflater = LayoutInflater.from(context);
			this.holderViewResourceId = holderViewResourceId;
		}

		private ViewHolderBase rigHolderInstance(final View v)
		{
			final ViewHolderBase holder = this.getNewHolderInstance();
			holder.initHolder(v);
			return holder;
		}

		protected abstract H getNewHolderInstance();

		public View create(final ViewGroup parent)
		{

			// Passing the parent with false uses it for layout parameters without attaching the
			// view, so the list can attach the view itself.
			final View v = this.layoutInflater.inflate(this.holderViewResourceId, parent, false);

			if (!ViewCreator.assertionsOff && (v == null))
			{
				throw new AssertionError();
			}

			// The holder is created and initialised before being stored, so retrieve always finds
			// a holder whose view fields are set.
			v.setTag(this.rigHolderInstance(v));
			return v;
		}

	}

	public static abstract class ViewCreatorFromView
	{
		private final View view;

		protected ViewCreatorFromView(final View view)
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
			// Each call builds a fresh holder for the same wrapped view and replaces its tag.
			this.view.setTag(this.rigHolderInstance(this.view));
			return this.view;
		}

	}

}
