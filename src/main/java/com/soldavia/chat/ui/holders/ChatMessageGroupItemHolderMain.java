/*
 * Extends the chat message row with a flip view that pages between an avatar image and a mood
 * image, plus a square image view. initHolder must run before getAvatarImage or getMoodImage,
 * because those read the adapter it creates.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.widgets.CustomFlipView;
import com.soldavia.chat.ui.widgets.SquareFilletImageView;

public class ChatMessageGroupItemHolderMain extends ChatMessageGroupItemHolder  {
	
	/**
	 * Positions in the adapter's two-slot array, used both by the getters and by the adapter
	 * constructor.
	 */
	private static final int IMAGE_VIEW_AVATAR = 0;
	private static final int IMAGE_VIEW_MOOD = 1;

	public CustomFlipView avatarAndMood;
	public SquareFilletImageView imageView;
	private AvatarAndMoodAdapter adapter;
	
	public ImageView getAvatarImage() {
		return adapter.getItem(IMAGE_VIEW_AVATAR);
	}
	
	public ImageView getMoodImage() {
		return adapter.getItem(IMAGE_VIEW_MOOD);
	}
	
	
	/**
	 * Find views in the layout.
	 */
	@Override
	protected void initHolder(View v) {
		super.initHolder(v);
		this.avatarAndMood    = (CustomFlipView) v.findViewById(R.id.custom_list_img_and_mood);
		// A new adapter per holder gives each row its own pair of image views, built with the flip
		// view's context.
		adapter = new AvatarAndMoodAdapter(avatarAndMood.getContext());
		avatarAndMood.setAdapter(adapter);
		this.imageView    = (SquareFilletImageView) v.findViewById(R.id.chat_item_message);
	}
	
	
	/**
	 * Supplies the avatar and mood image views to the flip view.
	 */
	class AvatarAndMoodAdapter extends BaseAdapter {
		private final ImageView[] images = new ImageView[2];
		
		AvatarAndMoodAdapter(Context ctx) {
			images[IMAGE_VIEW_AVATAR] = new ImageView(ctx);
			images[IMAGE_VIEW_MOOD] = new ImageView(ctx);
		}
		
		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public ImageView getItem(int position) {
			return images[position];
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Ignores convertView and always returns the same ImageView for a given position.
			return getItem(position);
		}
	}
	
}
