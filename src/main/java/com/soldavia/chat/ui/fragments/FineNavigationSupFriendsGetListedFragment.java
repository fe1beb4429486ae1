/*
 * Address-book-style fragment that only supplies its own layout and a
 * FineNavigationSupFriendsGetListedFragmentPresenter. All other behaviour comes from the base
 * class.
 */
package com.soldavia.chat.ui.fragments;

import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.FineNavigationAddressBookFragmentPresenterBase;
import com.soldavia.chat.presenter.FineNavigationSupFriendsGetListedFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationSupFriendsGetListedFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>> extends FineNavigationAddressBookFragmentBase<A> {
	
	@Override
	public int getLayoutResId() {	
		return R.layout.fragment_get_listed_supfriends;
	}

	@Override
	protected FineNavigationAddressBookFragmentPresenterBase<A,?> createPresenter() {	
		return new FineNavigationSupFriendsGetListedFragmentPresenter<A>(this);
	}
	
	/**
	 * There is no overflow popup on this screen, so the hook is empty.
	 */
	@Override
    protected void showPopupMenu(final View overflow) {
    }
}
