/*
 * Base for child fragments that must live inside a CoarseNavigationFragment. onAttach enforces
 * that parent, and getCoarseNavigationFragment hands it back typed. onPrepareActionBar and
 * onReleaseActionBar are empty defaults for subclasses to extend.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;

import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public abstract class FineNavigationFragment
        <A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>, H extends ActionBarHandleGeneric<A>>
        extends NavigationFragmentBase<A, H> {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getParentFragment returns null when the fragment is added straight to an activity, which
        // also fails the instanceof test, so attaching anywhere but under a
        // CoarseNavigationFragment throws.
        if (this.getParentFragment() instanceof CoarseNavigationFragment == false)
            throw new RuntimeException(String.format("%s is a child fragment, please attach it to CoarseNavigationFragment only!!", this.getClass().getName()));
    }

    // UX callbacks
    @Override
    public void onPrepareActionBar(H ab) {
        String fragName = this.getClass().getSimpleName();
    }

    public void onReleaseActionBar(H ab) {
    }

    public CoarseNavigationFragment<A, H> getCoarseNavigationFragment() {
        // onAttach guarantees the parent's class. The generic arguments are not checked at
        // runtime.
        return (CoarseNavigationFragment<A, H>)this.getParentFragment();
    }

}
