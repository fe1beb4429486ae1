/*
 * Hosts the search screen for one room category read from the fragment arguments. For an empty or
 * "demo" category it builds a single search page with the tab strip hidden; for any other category
 * it adds a second "my" page. The action bar is titled from the same argument, and categories
 * starting with "sup" get an add-contact button. room_type is assigned only in
 * onCreatePagerAdapter and is reused by onResume, onPageSelected and handleNotificationMessage to
 * ask the host activity to search again. onResume registers the notification listener, and onPause
 * unregisters it and hides the keyboard.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

/**
 * search sup chat fragment
 */
public class CoarseNavigationSearchSupStoreFragment
		extends CoarseNavigationFragment<MultipurposeActivity, ActionBarHandleGeneric<MultipurposeActivity>> implements NotificationListener {

	private String room_type;
	public static final String EXTRA_SEARCH_TYPE_ROOM = CommonUtils.makeIntentExtraName(MultipurposeActivity.class, "room_type");
	public static final String EXTRA_SEARCH_TYPE_MY_ONLY = CommonUtils.makeIntentExtraName(MultipurposeActivity.class, "my_only");

	@Override
	protected ScreenAdapter<MultipurposeActivity, ActionBarHandleGeneric<MultipurposeActivity>> onCreatePagerAdapter() {

		Bundle arguments = new Bundle();
		arguments.putString(EXTRA_SEARCH_TYPE_MY_ONLY, EXTRA_SEARCH_TYPE_MY_ONLY);

		// getArguments() must be non-null here. The value is cached so later lifecycle and
		// notification callbacks can repeat the search without reading the arguments again.
		room_type = getArguments().getString(EXTRA_SEARCH_TYPE_ROOM);
		ScreenAdapter<MultipurposeActivity, ActionBarHandleGeneric<MultipurposeActivity>> adapter;

		// A null, empty or exactly "demo" category shows one page with no tabs. Any other value,
		// for example a "sup"-prefixed type, shows the tab strip and two pages.
		if (TextUtils.isEmpty(room_type) || room_type.equals("demo")) {// if sup demo
			getPagerTabStrip().setVisibility(View.GONE);
			adapter = createScreenAdapterFor(this, new NamedPage<MultipurposeActivity>(R.string.title_search_friends,
					FineNavigationSupChatsSearchFragment.class, getArguments())
					);
		} else {
			getPagerTabStrip().setVisibility(View.VISIBLE);
			// Both pages receive the same arguments bundle. The second tab's label comes from
			// getMyTabTitle for the same category.
			adapter = createScreenAdapterFor(this, new NamedPage<MultipurposeActivity>(R.string.title_search_friends,
					FineNavigationSupChatsSearchFragment.class, getArguments()),
					new NamedPage<MultipurposeActivity>(getMyTabTitle(getArguments().getString(EXTRA_SEARCH_TYPE_ROOM)),
						FineNavigationSupChatsSearchMyFragment.class, getArguments())
			);
		}
		return adapter;
	}

	@Override
	protected ActionBarHandleGeneric<MultipurposeActivity> onCreateActionBarHandle() {
		return new ActionBarHandleGeneric<MultipurposeActivity>();
	}

	@Override
	public void onPrepareActionBar(ActionBarHandleGeneric<MultipurposeActivity> actionBarHandle) {

		getHostActivity().getActionBarHolder().setHomeAsUp(true, true);
		// The string is final so the anonymous listener below can capture it and pass it on when
		// the button is pressed.
		final String string = getArguments().getString(EXTRA_SEARCH_TYPE_ROOM);
		actionBarHandle.setTitle(getTitle(string));
		// The null check guards startsWith. Only categories beginning with "sup" get the
		// add-contact button.
		if (string != null && string.startsWith("sup")) {
			actionBarHandle.addActionButtons(R.layout.actionbar_coarse_navigation_add_contact, R.id.action_add_contact);
			actionBarHandle.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
				@Override
				public void actionButtonClick(Activity a, View v, int actionButtonResId) {
					switch (actionButtonResId) {
						case R.id.action_add_contact:
							ProfileInfoActivity.start(getActivity(), string);
							break;
						default:
							// Any other button id falls through to the listener's default
							// handling.
							super.actionButtonClick(a, v, actionButtonResId);
							break;
					}
				}
			});
		}
	}

	/**
	 * Event and group types must match exactly, while list, limited, demo and open types only need
	 * to be contained in the string. The first matching branch wins, so the order of checks
	 * decides overlapping cases. An empty type finishes the host activity and returns null, and an
	 * unmatched type yields "Title".
	 */
	private String getTitle(String roomType) {
		String str;
		if (TextUtils.isEmpty(roomType)) {
			getHostActivity().finish();
			str = null;
		} else if (roomType.equals(ChatRoom.Types.SUP_EVENT.toString())) {
			str = "Events";
		} else if (roomType.equals(ChatRoom.Types.SUP_GROUP.toString())) {
			str = "Groups";
		} else if (roomType.contains(ChatRoom.Types.SUP_LIST.toString())) {
			str = "Broadcasts";
		} else if (roomType.contains(SearchSupChatItem.Types.SUP_LIMITED.toString())) {
			str = "Limited";
		} else if (roomType.contains(SearchSupChatItem.Types.SUP_DEMO.toString())) {
			str = "Demo";
		} else if (roomType.contains(SearchSupChatItem.Types.SUP_OPEN.toString())) {
			str = "Open";
		} else {
			str = "Title";
		}
		return str;
	}

	/**
	 * Uses the same matching chain as getTitle, but an empty type returns "Title" instead of null
	 * after finishing the host activity.
	 */
	private String getMyTabTitle(String roomType) {
		String str;
		if (TextUtils.isEmpty(roomType)) {
			getHostActivity().finish();
			str = "Title";
		} else if (roomType.equals(ChatRoom.Types.SUP_EVENT.toString())) {
			str = "My Events";
		} else if (roomType.equals(ChatRoom.Types.SUP_GROUP.toString())) {
			str = "My Groups";
		} else if (roomType.contains(ChatRoom.Types.SUP_LIST.toString())) {
			str = "My Broadcasts";
		} else if (roomType.contains(SearchSupChatItem.Types.SUP_LIMITED.toString())) {
			str = "My Limited";
		} else if (roomType.contains(SearchSupChatItem.Types.SUP_DEMO.toString())) {
			str = "My Demo";
		} else if (roomType.contains(SearchSupChatItem.Types.SUP_OPEN.toString())) {
			str = "My Open";
		} else {
			str = "Title";
		}
		return str;
	}

	@Override
	public void onPause() {
		InputMethodManager inputMM = (InputMethodManager) getHostActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active and the fragment still has a
		// view whose window token can be used.
		if (inputMM.isActive()) {
			if (getView() != null) {
				inputMM.hideSoftInputFromWindow(getView().getWindowToken(), 0);
			}
		}
		NotificationCenter.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The application-wide reload flag is consumed here. The search runs once and the flag is
		// cleared so that later resumes do not repeat it.
		if (SoldaviaApplication.getDoReload()) {
			getHostActivity().searchSupChatByCategory(room_type);
			SoldaviaApplication.setDoReload(false);
		}
		// receives the notifications handled in handleNotificationMessage
		NotificationCenter.registerListener(this,
				new FacilityMessageFilter(-65536, 327680));
	}

	@Override
	protected void onPageSelected(int position) {
		if (getHostActivity() != null) {
			// A search is started only when the host has no cached items, either null or empty, so
			// switching pages does not query again while results exist.
			if (getHostActivity().getSearchSupChatItems() == null || getHostActivity().getSearchSupChatItems().isEmpty() == true) {
				getHostActivity().searchSupChatByCategory(room_type);
			}
		}
		super.onPageSelected(position);
	}

	@Override
	public void handleNotificationMessage(int type, int arg1, int arg2, Object obj) {
		switch (type) {
			// Only this one notification type triggers a new search for the cached category. All
			// others are ignored.
			case 327683:
				if (getHostActivity() != null) {
					getHostActivity().searchSupChatByCategory(room_type);
				}
				break;
			default:
				break;
		}
	}

}
