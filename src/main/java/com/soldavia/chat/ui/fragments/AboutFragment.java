/*
 * Shows a static about screen inside MultipurposeActivity. BaseFragment inflates the layout, and
 * once the view exists the fragment turns on home-as-up and attaches a title handle to the host's
 * action bar holder.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;

public class AboutFragment extends BaseFragment<MultipurposeActivity> {

	@Override
	public int getLayoutResId() {
		return R.layout.frgm_about;
	}
	
	ActionBarHandleTitleExtended<MultipurposeActivity> handleTitleExtended;
	
	public AboutFragment(){
		super();
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MultipurposeActivity)getHostActivity()).getActionBarHolder().setHomeAsUp(true, true);
        // The handle is attached to the action bar holder before its subtitle and title are set,
        // and the subtitle is passed as null.
        handleTitleExtended = new ActionBarHandleTitleExtended<MultipurposeActivity>();
        ((MultipurposeActivity)getHostActivity()).getActionBarHolder().attachHandle(handleTitleExtended);
  		handleTitleExtended.setSubtitle(null);
  		handleTitleExtended.setTitle("About");
		
    }
	
}
