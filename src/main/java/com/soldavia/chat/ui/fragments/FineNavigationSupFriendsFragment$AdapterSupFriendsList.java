package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.ui.activities.InfoSupFriendActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each row is a map of strings read by key: "name", "logo" and "id". Tapping the logo or the name
 * opens InfoSupFriendActivity with that row's id.
 */
class FineNavigationSupFriendsFragment$AdapterSupFriendsList extends ArrayAdapter {
	final FineNavigationSupFriendsFragment fragment;
	private int selectedIndex;

	private Context mContext;
	private final ImageLoader cacheAvatars;
	private CheckBox lastChecked;
	ArrayList<HashMap<String, String>> data;

	public FineNavigationSupFriendsFragment$AdapterSupFriendsList(
			final FineNavigationSupFriendsFragment fragment,
			final Context context, final int resource, final List objects) {
		super(context, resource, objects);
		this.fragment = fragment;
		// -1 means no row is selected.
		this.selectedIndex = -1;
		this.cacheAvatars = ImageCacheManager
				.getImageLoader(0);
		this.mContext = context;
		// The cast requires objects to be an ArrayList of maps. The ArrayAdapter is backed by this
		// same list.
		this.data = (ArrayList<HashMap<String, String>>) objects;

	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View v = convertView;
		final FineNavigationSupFriendsFragment$AdapterSupFriendsList$ViewHolder viewHolderItem;
		if (v == null) {

			final LayoutInflater inflater = LayoutInflater.from(this.mContext);
			v = inflater.inflate(R.layout.supfriendsitem, parent, false);
			viewHolderItem = new FineNavigationSupFriendsFragment$AdapterSupFriendsList$ViewHolder(this);
			viewHolderItem.vhLogo = (ImageView) v
					.findViewById(R.id.imageSubFriend);
			viewHolderItem.vhName = (TextView) v
					.findViewById(R.id.textSubfriendName);
			// Listeners are attached once per inflated row, not per bind. They read the position
			// from the view tag, so a recycled row opens its current entry.
			viewHolderItem.vhLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final int position = (Integer) v.getTag();
					final Intent intent = new Intent(
							FineNavigationSupFriendsFragment$AdapterSupFriendsList.this.fragment.getHostActivity(),
							InfoSupFriendActivity.class);
					intent.putExtra("BUNDLE_KEY_SUP_FRIEND_ID",
							FineNavigationSupFriendsFragment$AdapterSupFriendsList.this.data.get(position)
							.get("id"));
					FineNavigationSupFriendsFragment$AdapterSupFriendsList.this.fragment.getHostActivity()
					.startActivity(intent);
				}
			});
			viewHolderItem.vhName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					final int position = (Integer) v.getTag();
					final Intent intent = new Intent(
							FineNavigationSupFriendsFragment$AdapterSupFriendsList.this.fragment.getHostActivity(),
							InfoSupFriendActivity.class);
					intent.putExtra("BUNDLE_KEY_SUP_FRIEND_ID",
							FineNavigationSupFriendsFragment$AdapterSupFriendsList.this.data.get(position)
							.get("id"));
					FineNavigationSupFriendsFragment$AdapterSupFriendsList.this.fragment.getHostActivity()
					.startActivity(intent);
				}
			});
			v.setTag(viewHolderItem);
		} else {
			viewHolderItem = (FineNavigationSupFriendsFragment$AdapterSupFriendsList$ViewHolder) v.getTag();
		}
		// Tags are refreshed on every bind; without this, recycled rows would open the entry they
		// showed before.
		viewHolderItem.vhLogo.setTag(position);
		viewHolderItem.vhName.setTag(position);

		viewHolderItem.vhName.setText(this.data.get(position).get("name"));

		this.cacheAvatars.displayImage(this.data.get(position).get("logo"),
				viewHolderItem.vhLogo);
		return v;
	}

	/**
	 * The selected index is only stored here. getView never reads it.
	 */
	public void setSelectedIndex(final int ind) {
		this.selectedIndex = ind;
	}

	public int getSelectedIndex() {
		return this.selectedIndex;
	}

}
