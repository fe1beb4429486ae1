/*
 * Base for fragment presenters that also listen to a search view; it adds only an empty submit
 * handler and leaves query-change handling to subclasses.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationFragment;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.widgets.SearchView;

public abstract class FineNavigationFragmentPresenter<
        A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>,
        F extends FineNavigationFragment<A, ? extends ActionBarHandleGeneric<A>>>
        extends FragmentPresenter<A, F>
        implements SearchView.OnQueryTextListener {

    public FineNavigationFragmentPresenter(F extendable) {
        super(extendable);
    }

    /**
     * Submitting a query has no effect at this level.
     */
    @Override
    public void onQueryTextSubmit(CharSequence query) {

    }
}
