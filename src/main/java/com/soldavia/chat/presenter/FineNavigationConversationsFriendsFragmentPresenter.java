/*
 * Narrows the shared conversation list through select, which the base presenter applies after its
 * own rules.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationConversationsFriendsFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationConversationsFriendsFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationConversationsFragmentPresenterBase<A, FineNavigationConversationsFriendsFragment<A>> {

    public FineNavigationConversationsFriendsFragmentPresenter(FineNavigationConversationsFriendsFragment<A> extendable) {
        super(extendable);
    }

    @Override
    protected boolean select(ChatRoom item) {
        // Keeps type-0 rooms with more than one member; a type-0 room with a single member is
        // rejected.
        return item.getConversationType() == 0 && item.getChatRoomMembers().size() > 1;
    }
}
