/*
 * Hosts one chat room screen. A start intent carries the room JID, and on first creation the
 * activity places a ChatMessagingFragment for that JID in its container. It then builds a chat
 * action bar with home shown as up. The presenter is bound in onCreate and unbound in onDestroy,
 * so it stays attached for the whole life of the activity.
 */
package com.soldavia.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.ChatActivityPresenter;
import com.soldavia.chat.ui.fragments.ChatMessagingFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder.Host;
import com.soldavia.chat.ui.holders.ActionBarHolderChat;
import com.soldavia.chat.util.CommonUtils;

public class ChatActivity extends BaseActivity implements
        Host<ActionBarHolderChat<ChatActivity>> {

    private static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * makeStartIntent writes and onCreate reads this same constant, so any other launcher must go
     * through makeStartIntent rather than a hand-built key.
     */
    private static final String CHAT_ROOM_JID_EXTRA = CommonUtils.makeIntentExtraName(
            ChatActivity.class, "chat_room_jid");

    @Override
    protected int getFragmentContainerId() {
        return R.id.activity_fragment_container;
    }

    /**
     * Created with the activity itself; bindView and unbindView bracket its use between onCreate
     * and onDestroy.
     */
    private final ChatActivityPresenter presenter = new ChatActivityPresenter(this);

    private ActionBarHolderChat<ChatActivity> actionBarHolder;

    @Override
    public ActionBarHolderChat<ChatActivity> getActionBarHolder() {
        return actionBarHolder;
    }

    /**
     * Builds an explicit intent; the JID is passed on unchanged, so a null here reaches
     * ChatMessagingFragment.newInstance as null.
     */
    public static Intent makeStartIntent(Context context, String chatRoomJID) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(CHAT_ROOM_JID_EXTRA, chatRoomJID);
        return intent;
    }

    public static void start(Context context, String chatRoomJID) {
        context.startActivity(makeStartIntent(context, chatRoomJID));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        presenter.bindView();
        // On recreation the fragment manager restores the earlier fragment, so adding it again
        // would put a second chat fragment in the container.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // A launch without extras is treated as a programming error and stops with an Error
            // rather than opening an empty chat.
            if (intent != null && !intent.getExtras().isEmpty()) {
                switchFragment(
                        ChatMessagingFragment.newInstance(intent.getStringExtra(CHAT_ROOM_JID_EXTRA)),
                        false);
            } else {
                throw new Error(String.format("Trying to launch %s without parameters!", TAG));
            }
        }
        // The holder is rebuilt on every creation, restores included, because the field is not
        // kept in saved state.
        actionBarHolder = (ActionBarHolderChat<ChatActivity>) ActionBarHolderChat.newInstance(this);

        actionBarHolder.setHomeVisible(true);
        actionBarHolder.setHomeAsUp(true);


    }

    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy so the presenter stops using the view while the activity
        // still exists.
        presenter.unbindView();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
