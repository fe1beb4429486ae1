/*
 * Sends the tapped emoticon as a chat message: the grid item at the clicked position is read as a
 * String and passed to the presenter with the emoticon message type.
 */
package com.soldavia.chat.presenter;

import android.view.View;
import android.widget.AdapterView;

import org.jivesoftware.smack.packet.Message;

class EmoticonItemClickListener implements AdapterView.OnItemClickListener {
    final ChatMessagingFragmentPresenter presenter;
    EmoticonItemClickListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String value =(String) parent.getItemAtPosition(position);
        presenter.sendMessage(Message.Type.emoticon, value);
    }
}
