/*
 * A search result list that hides its heading and titles the action bar from the search map's
 * supfriend_type. The values open, limited and demo each get a fixed title. Any other value falls
 * back to the global search string, as do a missing map or a missing type. Like its sibling
 * fragments, it hides the search button on resume and drops the heading reference when the view is
 * destroyed.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.util.CommonUtils;

import java.util.Map;

public class SearchForSupServiceFragment extends MultipurposeListFragment {

    public static final String EXTRA_SEARCH_TEXT = CommonUtils.makeIntentExtraName(MultipurposeActivity.class, "search_text");
    public static final String EXTRA_SEARCH_MAP = CommonUtils.makeIntentExtraName(MultipurposeActivity.class, "search_map");

    public TextView title;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = (TextView) view.findViewById(R.id.fragment_search_for_title);
        title.setVisibility(View.GONE);

        // The map is read under SearchForFragment's EXTRA_SEARCH_MAP key, not this class's own
        // constant, and this line needs the fragment to have arguments.
        Map<String, String> map = (Map<String, String>) getArguments().getSerializable(SearchForFragment.EXTRA_SEARCH_MAP);
        // For supfriend_type=limited, the first test fails and the second sets the title to
        // Limited. The comparison is case-sensitive, so "Open" falls through to the global search
        // title.
        if (map != null && map.containsKey("supfriend_type") && map.get("supfriend_type").equals("open")) {
            handle.setTitle("Open");
        } else if (map != null && map.containsKey("supfriend_type") && map.get("supfriend_type").equals("limited")) {
            handle.setTitle("Limited");
        } else if (map != null && map.containsKey("supfriend_type") && map.get("supfriend_type").equals("demo")) {
            handle.setTitle("Demo");
        } else {
            handle.setTitle(R.string.global_search);
        }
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
