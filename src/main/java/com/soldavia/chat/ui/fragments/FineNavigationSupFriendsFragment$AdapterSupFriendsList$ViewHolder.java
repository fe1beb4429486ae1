package com.soldavia.chat.ui.fragments;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches one row's logo and name views so recycled rows skip findViewById.
 */
class FineNavigationSupFriendsFragment$AdapterSupFriendsList$ViewHolder {
	final FineNavigationSupFriendsFragment$AdapterSupFriendsList adapter;

	FineNavigationSupFriendsFragment$AdapterSupFriendsList$ViewHolder(
			final FineNavigationSupFriendsFragment$AdapterSupFriendsList adapter) {
		super();
		this.adapter = adapter;
	}

	public ImageView vhLogo;
	public TextView vhName;
}
