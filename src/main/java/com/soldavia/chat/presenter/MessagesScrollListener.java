package com.soldavia.chat.presenter;

import android.widget.AbsListView;

import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.SyncMessageHistoryIQ;

/**
 * Loads older messages as the user scrolls toward the top of the list, and asks the server to sync
 * history older than what is shown.
 */
class MessagesScrollListener implements AbsListView.OnScrollListener {
    final ChatMessagingFragmentPresenter presenter;
    MessagesScrollListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Loading runs only within the first five rows and while both flags are set. A load that
        // reports more to come turns isListInitialized false, blocking loads until
        // JumpToRecentLayoutListener sets it again. A load returning false stops loading here.
        if(presenter.isShouldScroll && presenter.isListInitialized && firstVisibleItem < 5){
            presenter.isShouldScroll = ChatRoomDataSource.getInstance().loadNextMessages(presenter.getChatRoomJid(),ChatRoomDataSource.MESSAGES_PACK_SIZE);
            presenter.isListInitialized = !presenter.isShouldScroll;
        }

        // lastSyncTimestamp only moves down. If it is 1000 and the oldest listed message is 800,
        // it becomes 800 and one sync is sent, and the same oldest message then sends nothing
        // more.
        if (firstVisibleItem == 0 && presenter.chatMessagesAdapter.getCount()>0 && presenter.lastSyncTimestamp > presenter.oldestMessageInList()){
            presenter.lastSyncTimestamp = presenter.oldestMessageInList();
            XMPPChatServer.sendPacket(
                    new SyncMessageHistoryIQ(presenter.chatRoom.getRoomJid(), presenter.lastSyncTimestamp));
        }
    }
}
