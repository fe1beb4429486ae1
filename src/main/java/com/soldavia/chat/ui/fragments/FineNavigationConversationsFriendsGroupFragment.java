/*
 * Conversation list for group chats. It plugs
 * FineNavigationConversationsFriendsGroupFragmentPresenter into the base class and makes the add
 * button open MultipurposeActivity.startChatWithFriends with true, where the friends variant
 * passes false. The add button is shown here; the base class routes taps on it to
 * startNewChatActivity.
 */
package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.FineNavigationConversationsFragmentPresenterBase;
import com.soldavia.chat.presenter.FineNavigationConversationsFriendsGroupFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationConversationsFriendsGroupFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationConversationsFragmentBase<A> {

    // Overrides
    @Override
    protected FineNavigationConversationsFragmentPresenterBase<A, ?> createPresenter() {
        return new FineNavigationConversationsFriendsGroupFragmentPresenter<A>(this);
    }

    @Override
    protected void startNewChatActivity() {
        MultipurposeActivity.startChatWithFriends(this.getHostActivity(), true);
    }

    // UX callbacks & implementation
    @Override
    public void onPrepareActionBar(ActionBarHandleGeneric<A> ab) {
        super.onPrepareActionBar(ab);

        // The base listener is already in place when the button becomes visible, so a tap reaches
        // startNewChatActivity.
        ab.showActionButton(R.id.action_conversations_add);
    }

}
