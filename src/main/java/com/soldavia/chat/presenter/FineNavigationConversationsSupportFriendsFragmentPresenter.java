/*
 * Narrows the shared conversation list through select, which the base presenter applies after its
 * own rules.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationConversationsSupportFriendsFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationConversationsSupportFriendsFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationConversationsFragmentPresenterBase<A, FineNavigationConversationsSupportFriendsFragment<A>> {

    public FineNavigationConversationsSupportFriendsFragmentPresenter(FineNavigationConversationsSupportFriendsFragment<A> extendable) {
        super(extendable);
    }

    @Override
    protected boolean select(ChatRoom item) {
        // Either test alone is enough, so a room of any conversation type passes when its JID
        // contains "supservice", and a type-2 room passes whatever its JID.
        return item.getConversationType() == 2
                || item.getRoomJid().contains("supservice");
    }
}
