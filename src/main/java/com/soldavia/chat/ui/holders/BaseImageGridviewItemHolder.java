/*
 * Holds the single image view of a gallery grid cell, looked up by id in the view passed to
 * initHolder.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.soldavia.chat.R;

public class BaseImageGridviewItemHolder extends ViewHolderBase {

	public ImageView baseImageView;

	@Override
	protected void initHolder(View v) {
		baseImageView = (ImageView) v.findViewById(R.id.chat_fragment_gallery_gridview_item_imageView1);
		
	}

	/**
	 * The caller picks the layout, so it must contain the image id that initHolder looks up.
	 */
	public static ViewCreator initCreator(final Context context, final int resource) {
		return new ViewCreator(context,resource) {


			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return new BaseImageGridviewItemHolder();
			}
			

		};	
	}

}
