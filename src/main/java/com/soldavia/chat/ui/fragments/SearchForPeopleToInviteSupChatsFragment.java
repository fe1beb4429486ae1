/*
 * A result list for finding people to invite to sup chats, sharing the setup of the other search
 * fragments. It shows a heading from the EXTRA_TITLE string resource id, sets the action bar to
 * the global search title, hides the search button on every resume, and releases the heading view
 * when the view is destroyed.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.util.CommonUtils;

public class SearchForPeopleToInviteSupChatsFragment extends MultipurposeListFragment {

    /**
     * These keys use MultipurposeActivity and the same search_map and show_friends suffixes as the
     * sibling search fragments.
     */
    public static final String EXTRA_SEARCH_MAP = CommonUtils.makeIntentExtraName(MultipurposeActivity.class, "search_map");
    public static final String EXTRA_COMPONENT_NAME = CommonUtils.makeIntentExtraName(MultipurposeActivity.class, "COMPONENT_NAME");
    public static final String EXTRA_SHOW_FRIENDS = CommonUtils.makeIntentExtraName(MultipurposeActivity.class, "show_friends");

    public TextView title;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = (TextView) view.findViewById(R.id.fragment_search_for_title);
        // EXTRA_TITLE is read as an int string resource id.
        title.setText((int) getArgument(EXTRA_TITLE, 0));

        handle.setTitle(R.string.global_search);
    }

    @Override
    public void onResume() {
        super.onResume();
        assert getView() != null;
        handle.hideSearchViewButton();
    }

    @Override
    public void onDestroyView() {
        title = null;
        super.onDestroyView();
    }
}
