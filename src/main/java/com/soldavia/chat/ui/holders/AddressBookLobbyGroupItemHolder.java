package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.widgets.FilletImageView;

/**
 * Address book group entry: Contains thumb, name and subtitle to display a room on the address book list.
 */
public class AddressBookLobbyGroupItemHolder extends ViewHolderBase {
	/**
	 * The id lookups in initHolder only work if the layout from initCreator contains these ids.
	 * findViewById returns null for a missing id, so any such field stays null.
	 */
	public FilletImageView thumb;
	public TextView title;
	public TextView subtitle;
	/**
	 * The accept and decline actions are held as plain View, so the layout may use any widget type
	 * for them.
	 */
	public View requestDecline;
	public View requestAccept;
	public RelativeLayout container;
	
	/**
	 * Find views in the layout.
	 */
	@Override
	protected void initHolder(View v) {
		this.thumb    = (FilletImageView)  v.findViewById(R.id.p_custom_list_img);
		this.title    = (TextView) v.findViewById(R.id.p_custom_list_title);
		this.subtitle    = (TextView) v.findViewById(R.id.p_custom_list_subtitle);
		this.requestDecline = v.findViewById(R.id.p_custom_list_action_decline);
		this.requestAccept = v.findViewById(R.id.p_custom_list_action_accept);
		this.container = (RelativeLayout) v.findViewById(R.id.content);
	}
	
	/**
	 * Return a view creator generating this holder.
	 * @param context Context. 
	 * @return View creator.
	 */
	public static ViewCreator initCreator(Context context) {
		// A new holder instance is produced for each view built from this layout.
		return new ViewCreator(context, R.layout.p_custom_list_item_with_sub_button) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return new AddressBookLobbyGroupItemHolder();
			}
		};
	}
}
