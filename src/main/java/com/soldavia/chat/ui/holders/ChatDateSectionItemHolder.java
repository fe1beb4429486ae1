package com.soldavia.chat.ui.holders;

import android.content.Context;

import com.soldavia.chat.R;

/**
 * Custom section entry: Contains the name of the current section. 
 */
public class ChatDateSectionItemHolder extends GenericSectionItemHolder {
	
	/**
	 * Return a view creator generating this holder.
	 * @param context Context. 
	 * @return View creator.
	 */
	public static ViewCreator initCreator(Context context) {
		// Reuses the generic section holder with the date layout, so this layout must hold the
		// views the base holder looks up.
		return new ViewCreator(context, R.layout.custom_main_dateview) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return new ChatDateSectionItemHolder();
			}
		};
	}
}
