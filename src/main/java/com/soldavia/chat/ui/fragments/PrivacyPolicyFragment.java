/*
 * Shows the privacy policy layout inside a MultipurposeActivity and configures that activity's
 * action bar with an up arrow and an extended title handle titled "Privacy Policy".
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;

public class PrivacyPolicyFragment extends BaseFragment<MultipurposeActivity>{

    ActionBarHandleTitleExtended<MultipurposeActivity> handleTitleExtended;

    @Override
    public int getLayoutResId() {
        return R.layout.layout_privacy_policy;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getHostActivity().getActionBarHolder().setHomeAsUp(true,true);
        handleTitleExtended=new ActionBarHandleTitleExtended<>();
        getHostActivity().getActionBarHolder().attachHandle(handleTitleExtended);
        // The subtitle is cleared to null so that no subtitle is shown under the title.
        handleTitleExtended.setSubtitle(null);
        handleTitleExtended.setTitle("Privacy Policy");

    }

}
