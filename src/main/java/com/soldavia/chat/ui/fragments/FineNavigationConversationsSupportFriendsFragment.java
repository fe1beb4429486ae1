/*
 * Conversation list for support chats. It plugs
 * FineNavigationConversationsSupportFriendsFragmentPresenter into the base class and maps
 * startNewChatActivity to MultipurposeActivity.startChatWithSupport. Unlike its two sibling
 * fragments, it hides the add button in the action bar instead of showing it.
 */
package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.FineNavigationConversationsFragmentPresenterBase;
import com.soldavia.chat.presenter.FineNavigationConversationsSupportFriendsFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationConversationsSupportFriendsFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationConversationsFragmentBase<A> {

    // Overrides
    @Override
    protected FineNavigationConversationsFragmentPresenterBase<A, ?> createPresenter() {
        return new FineNavigationConversationsSupportFriendsFragmentPresenter<A>(this);
    }

    @Override
    protected void startNewChatActivity() {
        MultipurposeActivity.startChatWithSupport(this.getHostActivity());
    }

    // UX callbacks & implementation
    @Override
    public void onPrepareActionBar(ActionBarHandleGeneric<A> ab) {
        super.onPrepareActionBar(ab);

        // Hidden after the base class has wired the listener, so the add action cannot be tapped
        // while this fragment prepares the bar.
        ab.hideActionButton(R.id.action_conversations_add);
    }

}
