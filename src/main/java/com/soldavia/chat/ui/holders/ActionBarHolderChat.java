/*
 * Chat variant of the action bar holder whose online-status methods work on a separate chat icon,
 * bound after the parent's initHolder.
 */
package com.soldavia.chat.ui.holders;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.soldavia.chat.R;

public class ActionBarHolderChat<T extends Activity & ActionBarHolder.Host<? extends ActionBarHolder<T>>> extends
		ActionBarHolder<T> {
	/**
	 * This hides the parent's field of the same name; the parent's initHolder still binds its own
	 * online_status view into that field.
	 */
	protected ImageView onlineStatus;

	protected ActionBarHolderChat(T activity) {
		super(activity);
	}

	@Override
	protected void initHolder(View view) {
		super.initHolder(view);
		onlineStatus = (ImageView) view.findViewById(R.id.online_status_chat);
	}

	@Override
	public void setOnlineStatus(int resId) {
		// Only the icon changes; an id of 0 is ignored, and visibility is left to showOnlineStatus
		// and hideOnlineStatus.
		if (resId != 0)
			onlineStatus.setImageResource(resId);
	}

	public void hideOnlineStatus() {
		onlineStatus.setVisibility(View.INVISIBLE);
	}

	public void showOnlineStatus() {
		onlineStatus.setVisibility(View.VISIBLE);
	}

	public static <T extends Activity & ActionBarHolder.Host<? extends ActionBarHolder<T>>> ActionBarHolder<T> newInstance(T activity) {
		ActionBarHolderChat<T> h = new ActionBarHolderChat<>(activity);
		h.initHolder(activity.findViewById(R.id.actionbar));
		return h;
	}

}
