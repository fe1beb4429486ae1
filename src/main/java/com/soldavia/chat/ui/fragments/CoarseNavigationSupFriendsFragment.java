/*
 * Two-page channel screen with a search-capable action bar. The constructor chooses the default
 * page from BaseActivity.isSettingsActivity(): page 1 when it is true, otherwise page 0. Each page
 * selection collapses the search view, then shows or hides the search button and search action
 * together before the base class handles the change.
 */
package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class CoarseNavigationSupFriendsFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
		extends CoarseNavigationFragment<A, ActionBarHandleWithSearch<A>> {

	public CoarseNavigationSupFriendsFragment() {
		super();
		// The static flag is read when the fragment is instantiated, so the default page reflects
		// the state at construction time.
		if (!BaseActivity.isSettingsActivity()) {
			setDefaultPage(0);
		} else {
			setDefaultPage(1);
		}
	}

	@Override
	protected ScreenAdapter<A, ActionBarHandleWithSearch<A>> onCreatePagerAdapter() {
		return createScreenAdapterFor(this, new NamedPage<A>(R.string.title_channels,
				FineNavigationSupFriendsFragment.class), new NamedPage<A>(R.string.title_mybson_channel,
				FineNavigationSupFriendsGetListedFragment.class));
	}

	@Override
	protected ActionBarHandleWithSearch<A> onCreateActionBarHandle() {
		return new ActionBarHandleWithSearch<A>();
	}

	@Override
	public void onPrepareActionBar(ActionBarHandleWithSearch<A> actionBarHandle) {

		getHostActivity().getActionBarHolder().setHomeAsUp(true, true);
		actionBarHandle.setTitle(R.string.title_sup_friends);
		actionBarHandle.addActionButtons(R.layout.actionbar_search_friends, R.id.action_search_friends);
	}

	@Override
	protected void onPageSelected(int position) {
		((ActionBarHandleWithSearch) getActionBarHandle()).collapseSearchView();

		// Both the search view button and the search action are shown only for position 2. Every
		// other position hides both.
		if (position == 2) {
			((ActionBarHandleWithSearch) getActionBarHandle()).showSearchViewButton();
			((ActionBarHandleWithSearch) getActionBarHandle()).showActionButton(R.id.action_search_friends);
		} else {
			((ActionBarHandleWithSearch) getActionBarHandle()).hideSearchViewButton();
			((ActionBarHandleWithSearch) getActionBarHandle()).hideActionButton(R.id.action_search_friends);
		}
		super.onPageSelected(position);
	}

}
