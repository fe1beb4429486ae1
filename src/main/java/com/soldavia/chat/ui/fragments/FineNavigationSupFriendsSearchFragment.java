/*
 * List fragment with a search-capable action bar handle, driven by a presenter created in the
 * constructor. The presenter is bound once the list view is set up and unbound after the parent
 * has torn the view down.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.FineNavigationSupFriendsSearchFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationSupFriendsSearchFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>> extends FineNavigationListFragment<A, ActionBarHandleWithSearch<A>> {
	
	FineNavigationSupFriendsSearchFragmentPresenter<A> presenter;
	
	public FineNavigationSupFriendsSearchFragment() {
		super();
		this.presenter = new FineNavigationSupFriendsSearchFragmentPresenter<A>(this);
	}
	
	@Override
	public int getLayoutResId() {	
		return R.layout.fragment_supfriends_search;
	}

	@Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binding waits until super has run, so the list extension already holds the view.
		this.presenter.bindView();
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding comes after the parent's teardown, so the presenter stays attached until the
        // view is gone.
        this.presenter.unbindView();
    }

}
