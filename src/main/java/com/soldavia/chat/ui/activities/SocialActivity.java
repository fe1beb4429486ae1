/*
 * Hosts SocialFragment in the root container with an up-enabled action bar. It is launched through
 * start or makeStartIntent, which pass no extras.
 */
package com.soldavia.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.fragments.SocialFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class SocialActivity extends BaseActivity implements ActionBarHolder.Host<ActionBarHolder<SocialActivity>> {

    private static final String TAG = SocialActivity.class.getSimpleName();
    private ActionBarHolder actionBarHolder;
    private SocialFragment socialFragment;

    @Override
    protected int getFragmentContainerId() {
        return R.id.root;
    }

    @Override
    public ActionBarHolder<SocialActivity> getActionBarHolder() {
        return actionBarHolder;
    }

    /**
     * The intent carries no extras, so the screen needs none.
     */
    public static Intent makeStartIntent(Context origin) {
        return new Intent(origin, SocialActivity.class);
    }

    public static void start(Context origin) {
        origin.startActivity(makeStartIntent(origin));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // A new fragment is made on every creation but added only on the first. On recreation the
        // restored fragment is shown and this instance is never attached.
        socialFragment = new SocialFragment();
        if(savedInstanceState == null) {
            switchFragment(socialFragment, false);
        }
        // The holder is set up after the fragment switch and rebuilt on every creation.
        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeVisible(true);
        actionBarHolder.setHomeAsUp(true);
    }
}
