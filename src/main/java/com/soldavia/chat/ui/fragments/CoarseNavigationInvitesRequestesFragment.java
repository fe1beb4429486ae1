/*
 * Builds the invites and requests tab as a coarse screen of two pages, friend invites and the sup
 * store, and hides the pager's tab strip in favour of a header of its own tabs. Each header tab
 * switches the pager to its page on click and shows a counter of waiting items. Counts are kept in
 * a field so values reported before the header exists are shown once onViewCreated runs. Page
 * selection from the pager marks the matching header tab as selected.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;

/**
 * The invites and requests tab: friends' invites and requests, and those of sup chats. Its header
 * has one tab per page, each with a counter of the items waiting there.
 */
public class CoarseNavigationInvitesRequestesFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
		extends CoarseNavigationFragment<A, ActionBarHandleWithSearch<A>> {

	/**
	 * TAB_IDS, COUNTER_IDS, TITLE_IDS and TITLES are parallel, indexed by page: index 0 is the
	 * friends page everywhere. They must all have the same length, since the loop in onViewCreated
	 * walks TAB_IDS and indexes the others.
	 */
	private static final int[] TAB_IDS = {R.id.tab1_in_llhead, R.id.tab2_in_llhead};
	private static final int[] COUNTER_IDS = {R.id.counter1_in_tab1_in_llhead, R.id.counter2_in_tab2_in_llhead};
	private static final int[] TITLE_IDS = {R.id.title1_in_tab1_in_llhead, R.id.title2_in_tab2_in_llhead};
	private static final int[] TITLES = {R.string.label_snapshot_friend_invites, R.string.label_snapshot_sup_store};

	/**
	 * Counts arrive from the pages' presenters, possibly before the header exists.
	 */
	private final int[] counts = new int[TAB_IDS.length];

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_coarse_navigation_invites_requestes;
	}

	@Override
	protected ScreenAdapter<A, ActionBarHandleWithSearch<A>> onCreatePagerAdapter() {
		// The header's tabs stand in for the tab strip.
		if (getPagerTabStrip() != null)
			getPagerTabStrip().setVisibility(View.GONE);
		// The page order here must follow TITLES, because header tab i switches to pager position
		// i.
		return createScreenAdapterFor(this,
				new NamedPage<A>(TITLES[0], FineNavigationInvitesRequestsFriendsLobbyFragment.class),
				new NamedPage<A>(TITLES[1], FineNavigationInvitesRequestsSupStoreFragment.class));
	}

	@Override
	protected ActionBarHandleWithSearch<A> onCreateActionBarHandle() {
		return new ActionBarHandleWithSearch<A>();
	}

	@Override
	public void onPrepareActionBar(ActionBarHandleWithSearch<A> handle) {
		getHostActivity().getActionBarHolder().setHomeAsUp(true, true);
		handle.setTitle(R.string.label_snapshot_requests);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for (int i = 0; i < TAB_IDS.length; i++) {
			// A final copy of i for the listener: clicking the second tab's view moves the pager
			// to page 1.
			final int page = i;
			((TextView) view.findViewById(TITLE_IDS[i])).setText(TITLES[i]);
			view.findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFineNavigationFragmentHost().setCurrentItem(page, true);
				}
			});
			// Shows counts that arrived before the view existed.
			showCount(i);
		}
		// Marks the tab again now that the header is fully set up.
		markSelectedTab(getCurrentPage());
	}

	@Override
	protected void onPageSelected(int position) {
		super.onPageSelected(position);
		markSelectedTab(position);
	}

	private void markSelectedTab(int position) {
		// Without a view nothing is marked; onViewCreated marks the current page once the view
		// exists.
		if (getView() != null)
			for (int i = 0; i < TAB_IDS.length; i++)
				getView().findViewById(TAB_IDS[i]).setSelected(i == position);
	}

	/**
	 * tab is the page's index; a count of 0 hides the counter.
	 */
	public void updateCountOnTab(int tab, int count) {
		// Out-of-range tabs are ignored; with two tabs, tab 2 is dropped. Without a view the count
		// is still stored for onViewCreated.
		if (tab >= 0 && tab < counts.length) {
			counts[tab] = count;
			showCount(tab);
		}
	}

	private void showCount(int tab) {
		if (getView() != null) {
			TextView counter = (TextView) getView().findViewById(COUNTER_IDS[tab]);
			counter.setText(String.valueOf(counts[tab]));
			// Negative counts are hidden too: 3 shows "3", while 0 and -1 hide the counter.
			counter.setVisibility(counts[tab] > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
