package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavia.chat.R;

/**
 * Address book section entry: Contains the letter of the current section. 
 */
public class AddressBookLobbySectionItemHolder extends GenericSectionItemHolder implements View.OnClickListener {

	public TextView counter;
	public CheckBox collapse;
	public RelativeLayout bar;
	
	@Override
	protected void initHolder(View v) {
		// Lets the base class bind its own section views before the collapse controls are added.
		super.initHolder(v);
		this.counter  = (TextView) v.findViewById(R.id.custom_list_section_counter);
		this.collapse  = (CheckBox) v.findViewById(R.id.custom_list_section_collapse);
		this.bar  = (RelativeLayout) v.findViewById(R.id.custom_list_section_bar);
		// The whole bar is clickable, not only the check box. Each click flips the box, which
		// fires any OnCheckedChangeListener attached to it.
		this.bar.setOnClickListener(this);
	}
	

	
	/**
	 * Return a view creator generating this holder.
	 * @param context Context. 
	 * @return View creator.
	 */
	public static ViewCreator initCreator(Context context) {
		return new ViewCreator(context, R.layout.c_section_list_item_with_collapse) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return new AddressBookLobbySectionItemHolder();
			}
		};
	}



	/**
	 * Toggles the collapse check box when the section bar is clicked.
	 */
	@Override
	public void onClick(View v) {
		this.collapse.setChecked(!this.collapse.isChecked());
	}
}
