/*
 * Compares the server's oldest sync time, received as text, with the oldest message time known
 * when the callback was built. It sends a history sync request for the room when the local time is
 * older.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.SyncMessageHistoryIQ;
import com.soldavia.chat.model.util.Callback;

class OldestMessageTimeCallback extends Callback<String, Exception> {
    final ChatMessagingFragmentPresenter presenter;
    final long tempOldestMessageTime;

    OldestMessageTimeCallback(ChatMessagingFragmentPresenter presenter, long tempOldestMessageTime){
        this.presenter = presenter;
        this.tempOldestMessageTime = tempOldestMessageTime;
    }

    @Override
    public void onComplete(String result) {
        if (result!=null) {
            // A non-numeric result makes parseLong throw NumberFormatException. A null result does
            // nothing.
            long oldestMessageSyncTime = Long.parseLong(result);
            if (tempOldestMessageTime < oldestMessageSyncTime){
                String tempOldestMessageTimeText = "" + tempOldestMessageTime;
                // The request is stamped with the current time. With local 500 and server 800 it
                // is sent; with local 900 it is not.
                XMPPChatServer.sendPacket(
                        new SyncMessageHistoryIQ(presenter.chatRoom.getRoomJid(),
                                System.currentTimeMillis()));

            }
        }
    }

    /**
     * Errors are dropped without any message.
     */
    @Override
    public void onError(Exception e) {

    }
}
