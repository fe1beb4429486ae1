package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;

import com.synolin.utilities.reflect.Reflector;

/**
 * Base for list row holders. A creator binds a holder to a view once and stores it as the view's
 * tag, and adapters get it back with retrieve.
 */
public abstract class ViewHolderBase {

	protected abstract void initHolder(View v);

	/**
	 * Stays -1 until retrieve assigns a row position.
	 */
	private int position = -1;

	public int getPosition() {
		return this.position;
	}

	protected void setPosition(final int position) {
		this.position = position;
	}

	/**
	 * Static, so it cannot be overridden. Each holder declares its own initCreator to hide it, and
	 * calling this one throws.
	 */
	public static ViewHolderBase$ViewCreator initCreator(final Context context) {
		throw new Error("initCreator has to be hidden with a concrete definition!");
	}

	// Creates holders reflectively through the constructor matching the given arguments
	public static <T extends ViewHolderBase> ViewHolderBase$ViewCreator initCreator(final Context context,
			final int resource, final Class<T> holderClass, final Object... holderCtorArgs) {
		return new ViewHolderBase$ViewCreator(context, resource) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				// The same argument array is passed to every holder this creator makes.
				return (ViewHolderBase) Reflector.of(holderClass).newInstance(holderCtorArgs);
			}
		};
	}

	public static <T extends ViewHolderBase> ViewHolderBase$ViewCreatorFromView initCreator(final View view,
			final Class<T> holderClass, final Object... holderCtorArgs) {
		return new ViewHolderBase$ViewCreatorFromView(view) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return (ViewHolderBase) Reflector.of(holderClass).newInstance(holderCtorArgs);
			}
		};
	}

	// The holder is stored as the view's tag by the creators
	@SuppressWarnings("unchecked")
	public static <T extends ViewHolderBase> T retrieve(final View v, final int position) {
		// The cast is unchecked. A tag of another type fails with ClassCastException at the
		// caller's assignment, and a view without a tag fails here with NullPointerException.
		final T holder = (T) v.getTag();
		holder.setPosition(position);
		return holder;
	}

	protected void releaseHolder() {
		return;
	};

}
