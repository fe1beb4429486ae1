/*
 * Narrows the shared conversation list to type-1 rooms through select, which the base presenter
 * applies after its own rules.
 */
package com.soldavia.chat.presenter;

import android.text.TextUtils;

import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationConversationsFriendsGroupFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationConversationsFriendsGroupFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationConversationsFragmentPresenterBase<A, FineNavigationConversationsFriendsGroupFragment<A>> {

    public FineNavigationConversationsFriendsGroupFragmentPresenter(FineNavigationConversationsFriendsGroupFragment<A> extendable) {
        super(extendable);
    }

    @Override
    protected boolean select(ChatRoom item) {
        // A type-1 room passes if it has more than one member and item.imInRoom() is true, or if
        // its room type is "magic", SUP_GROUP or SUP_EVENT, or only contains the SUP_LIST text;
        // TextUtils.isEmpty rejects a null or empty type before any equals call.
        return item.getConversationType() == 1
                && ((item.getChatRoomMembers().size() > 1 && item.imInRoom()) || (!TextUtils.isEmpty(item.getRoomType())
                && (item.getRoomType().equals("magic")
                || item.getRoomType().equals(ChatRoom.Types.SUP_GROUP.toString())
                || item.getRoomType().equals(ChatRoom.Types.SUP_EVENT.toString())|| item.getRoomType().contains(ChatRoom.Types.SUP_LIST.toString()))));
    }
}
