/*
 * Supplies the conversations screen: a pager with three fine-navigation pages for contacts, groups
 * and support, a generic action bar handle, and an action bar with up navigation, a title and two
 * action buttons.
 */
package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class CoarseNavigationConversationsFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>> extends CoarseNavigationFragment<A, ActionBarHandleGeneric<A>> {

    @Override
    protected ScreenAdapter<A, ActionBarHandleGeneric<A>> onCreatePagerAdapter() {
        // Pages appear in the order given here. Each one is built from a title string resource and
        // a fragment class, with null as the third argument for all three.
        return createScreenAdapterFor(this,
                new NamedPage<ActionBarHandleGeneric<A>>(R.string.page_contacts, FineNavigationConversationsFriendsFragment.class, null),
                new NamedPage<ActionBarHandleGeneric<A>>(R.string.page_groups, FineNavigationConversationsFriendsGroupFragment.class, null),
                new NamedPage<ActionBarHandleGeneric<A>>(R.string.page_support, FineNavigationConversationsSupportFriendsFragment.class, null)
        );
    }

    @Override
    protected ActionBarHandleGeneric<A> onCreateActionBarHandle() {
        return new ActionBarHandleGeneric<>();
    }

    @Override
    public void onPrepareActionBar(ActionBarHandleGeneric actionBarHandle) {
        getHostActivity().getActionBarHolder().setHomeAsUp(true, true);
        actionBarHandle.setTitle(R.string.page_conversations);
        // The add button and the popup button become action buttons; the pages answer both.
        actionBarHandle.addActionButtons(R.layout.menu_conversations, R.id.action_conversations_add, R.id.action_conversations_popup);
    }
}
