/*
 * Shows detailed info for one friend. The "BUNDLE_KEY_SUP_FRIEND_ID" intent extra is copied into
 * the arguments of SupFriendDetailedInfoFragment, which then fills the container. Without that
 * extra the activity finishes at once and shows nothing.
 */
package com.soldavia.chat.ui.activities;

import android.os.Bundle;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.fragments.SupFriendDetailedInfoFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.ActionBarHolder.Host;

public final class InfoSupFriendActivity extends BaseActivity
        implements Host<ActionBarHolder<InfoSupFriendActivity>> {

    @Override
    protected int getFragmentContainerId() {
        return R.id.info_friend_container;
    }

    private ActionBarHolder<InfoSupFriendActivity> actionBarHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_friend);

        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeAsUp(true);

        SupFriendDetailedInfoFragment supFriendInfoDtlFgt = new SupFriendDetailedInfoFragment();

        // hasExtra checks only that the key is present, so an extra whose value is null still
        // passes and reaches the fragment as null.
        if (getIntent().hasExtra("BUNDLE_KEY_SUP_FRIEND_ID")){
            Bundle bundleMD = new Bundle();
            bundleMD.putString("BUNDLE_KEY_SUP_FRIEND_ID",getIntent().getStringExtra("BUNDLE_KEY_SUP_FRIEND_ID"));
            supFriendInfoDtlFgt.setArguments(bundleMD);
            switchFragment(supFriendInfoDtlFgt, false);
        }else {
            finish();
        }
    }

    @Override
    public ActionBarHolder<InfoSupFriendActivity> getActionBarHolder() {
        return actionBarHolder;
    }
}
