/*
 * Address book screen with two pages, a contact chooser and a friends list, built on
 * CoarseNavigationFragment with a search-capable action bar handle. The constructor picks the
 * starting page from BaseActivity.isSettingsActivity. onPrepareActionBar sets the title and the
 * group button, and each page change collapses the search view and decides whether the search
 * button shows. Activity results arriving here are passed on to every child fragment.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;

import java.util.List;

public class CoarseNavigationAddressBookFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
		extends
		CoarseNavigationFragment<A, ActionBarHandleWithSearch<A>> {
	
	public CoarseNavigationAddressBookFragment(){
		super();
		// Page 0 is the contact chooser and page 1 the friends list, in the order
		// onCreatePagerAdapter lists them.
		if(BaseActivity.isSettingsActivity()){
			setDefaultPage(0);
		} else {
			setDefaultPage(1);
		}	
	}
	

	@Override
	protected ScreenAdapter<A, ActionBarHandleWithSearch<A>> onCreatePagerAdapter() {

		// The page order here fixes the indexes used by setDefaultPage and onPageSelected.
		return createScreenAdapterFor(this, new NamedPage<A>(R.string.call_choose_contact, FineNavigationAddressBookSearchFragment.class
				), new NamedPage<A>(R.string.call_contact_friends, FineNavigationAddressBookFriendsFragment.class
				));
	}

	@Override
	protected ActionBarHandleWithSearch<A> onCreateActionBarHandle() {
		return new ActionBarHandleWithSearch<A>();
	}

	@Override
	public void onPrepareActionBar(ActionBarHandleWithSearch handle) {
		((ActionBarHolder.Host)getHostActivity()).getActionBarHolder().setHomeAsUp(true,true);
		handle.setTitle(R.string.call_contacts);
		handle.addActionButtons(R.layout.actionbar_frgm_address_book, R.id.menu_group);
	}

	@Override
	protected void onPageSelected(int position) {

		((ActionBarHandleWithSearch)getActionBarHandle()).collapseSearchView();	
		// Only page 1 shows the search button, while every page, including any index beyond 1,
		// shows the group button.
		if (position == 0) {
			((ActionBarHandleWithSearch)getActionBarHandle()).hideSearchViewButton();
			((ActionBarHandleWithSearch)getActionBarHandle()).showActionButton(R.id.menu_group);
		} else if ( position == 1 ) {
			((ActionBarHandleWithSearch)getActionBarHandle()).showSearchViewButton();
			((ActionBarHandleWithSearch)getActionBarHandle()).showActionButton(R.id.menu_group);
		} else {
			((ActionBarHandleWithSearch)getActionBarHandle()).showActionButton(R.id.menu_group);
			((ActionBarHandleWithSearch)getActionBarHandle()).hideSearchViewButton();
		}
		
		// The base class is called only after the action bar has been adjusted for the new page.
		super.onPageSelected(position);
		
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
		// Children live in the child fragment manager, so results are forwarded to each one by
		// hand; getFragments may return null, which is checked.
		List<Fragment> allFragments = getChildFragmentManager().getFragments();
		if (allFragments != null) {
			for (Fragment frgm : allFragments) {
				frgm.onActivityResult(requestCode, resultCode, data);
			}
		}
    }

}
