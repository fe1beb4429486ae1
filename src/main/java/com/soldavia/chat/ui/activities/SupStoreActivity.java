/*
 * Shows a store screen that hosts a CoarseNavigationSupStoreFragment in the container named by
 * getFragmentContainerId. It keeps an action bar holder with the home button shown as up. A
 * presenter is bound in onCreate, is told of each resume and pause, and is unbound in onDestroy.
 */
package com.soldavia.chat.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.SupStoreActivityPresenter;
import com.soldavia.chat.ui.fragments.CoarseNavigationSupStoreFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class SupStoreActivity extends BaseActivity implements ActionBarHolder.Host<ActionBarHolder<SupStoreActivity>> {
    private ActionBarHolder actionBarHolder;
    /**
     * The presenter is built with this activity when the field is initialised, but bindView runs
     * only at the end of onCreate.
     */
    private SupStoreActivityPresenter presenter = new SupStoreActivityPresenter(this);
    Fragment supStoreFragment;

    @Override
    protected int getFragmentContainerId() {
        return R.id.supStoreFragmentContainer;
    }

    /**
     * 返回一个ActionBarHolder
     */
    @Override
    public ActionBarHolder<SupStoreActivity> getActionBarHolder() {
        return actionBarHolder;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sup_store_activity_layout);
        supStoreFragment = new CoarseNavigationSupStoreFragment<>();
        // After recreation the framework restores fragments it already added, so adding the
        // fragment again would stack a second copy.
        if (savedInstanceState == null)
            switchFragment(supStoreFragment, false);
        // Until this line runs, getActionBarHolder returns null.
        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeVisible(true);
        actionBarHolder.setHomeAsUp(true);
        presenter.bindView();
    }

   @Override
    protected void onDestroy() {
        // Unbinding comes before super.onDestroy, so the presenter lets go of the view while the
        // activity is still intact.
        presenter.unbindView();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }
}
