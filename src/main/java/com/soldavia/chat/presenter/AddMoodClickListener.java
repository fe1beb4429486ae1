/*
 * Turns clicks from the moods screen into presenter actions. A search click opens a friend
 * selector fragment, while add and confirm clicks go straight to the presenter's image picker and
 * mood saving. The presenter supplies the chat room, whose JID travels to the selector in its
 * arguments, and the host that performs the fragment switch.
 */
package com.soldavia.chat.presenter;

import android.os.Bundle;

import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.ui.fragments.SelectYourSupFriendFragment;

class AddMoodClickListener implements MoodsPresenter.OnAddMoodClickListener {
    final ChatMessagingFragmentPresenter presenter;

    AddMoodClickListener(ChatMessagingFragmentPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onSearchSupClick(int type) {
        // Types 1, 2 and 3 differ only in which boolean flag the selector receives, and each case
        // builds a fresh fragment and argument bundle. Any other type does nothing.
        switch (type) {
            case 1 : {
                SelectYourSupFriendFragment selectorFragment =
                        new SelectYourSupFriendFragment<>();

                Bundle args = new Bundle();
                args.putBoolean("BUNDLE_KEY_SUP_FRIEND_EMPLOYER", true);
                // Every case also carries the current room's JID under the same key, read from the
                // presenter's chat room when the click arrives.
                args.putString("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET",
                        presenter.chatRoom.getRoomJid());
                selectorFragment.setArguments(args);
                presenter.getContext().switchFragment(selectorFragment, true);
                break;
            }
            case 2 : {
                SelectYourSupFriendFragment selectorFragment =
                        new SelectYourSupFriendFragment<>();

                Bundle args = new Bundle();
                args.putBoolean("BUNDLE_KEY_SUP_FRIEND_MEMBER_OF", true);
                args.putString("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET",
                        presenter.chatRoom.getRoomJid());
                selectorFragment.setArguments(args);
                presenter.getContext().switchFragment(selectorFragment, true);
                break;
            }
            case 3 : {
                SelectYourSupFriendFragment selectorFragment =
                        new SelectYourSupFriendFragment<>();

                Bundle args = new Bundle();
                args.putBoolean("BUNDLE_KEY_SUP_FRIEND_ATTENDANCE", true);
                args.putString("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET",
                        presenter.chatRoom.getRoomJid());
                selectorFragment.setArguments(args);
                presenter.getContext().switchFragment(selectorFragment, true);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAddMoodClick() {
        presenter.selectMoodImage();
    }

    @Override
    public void onConfirmClick(Mood mood, MoodsPresenter.MoodActions actions) {
        presenter.addNewMood(mood, actions);
    }
}
