/*
 * Displays the terms-of-use layout with home-as-up enabled in the host's action bar. It attaches
 * an extended title handle, clears its subtitle and sets the title to a fixed English string.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;

public class TermsOfUseFragment extends BaseFragment<MultipurposeActivity> {
   
   ActionBarHandleTitleExtended<MultipurposeActivity> handleTitleExtended;

   @Override
   public int getLayoutResId() {
      return R.layout.fragment_terms_of_use;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      
      getHostActivity().getActionBarHolder().setHomeAsUp(true, true);
      
      handleTitleExtended = new ActionBarHandleTitleExtended<MultipurposeActivity>();
      
      getHostActivity().getActionBarHolder().attachHandle(handleTitleExtended);
      // The subtitle and title are set only after the handle is attached to the holder.
      handleTitleExtended.setSubtitle(null);
      handleTitleExtended.setTitle("Terms Of Use");
      
   }

}
