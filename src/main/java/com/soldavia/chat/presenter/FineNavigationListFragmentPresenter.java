package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationListFragment;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.widgets.SearchView;

public abstract class FineNavigationListFragmentPresenter<I,
        A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>,
        F extends FineNavigationListFragment<A, ? extends ActionBarHandleGeneric<A>>>
        extends ListFragmentPresenter<Void, I, A, F>
        implements SearchView.OnQueryTextListener {

    public FineNavigationListFragmentPresenter(F extendable) {
        super(extendable);
    }

    /**
     * A submitted query is ignored here; in the conversation presenters, list filtering reacts to
     * text changes instead.
     */
    @Override
    public void onQueryTextSubmit(CharSequence query) {

    }
}
