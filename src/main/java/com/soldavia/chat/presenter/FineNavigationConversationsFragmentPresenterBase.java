/*
 * Shows the user's cached chat rooms in a list. The list is narrowed first by shared rules in
 * onLoadItems and then by each subclass's select. bindView subscribes to three chat-room
 * notifications and starts an async load, and onItemsLoaded then builds the ConversationsAdapter,
 * the shared state the other methods read and unbindView clears. Later notifications add, refill
 * or remove rooms in that adapter and re-sort it with ChatRoom.COMPARATOR, and search text goes to
 * the adapter's filter. A tap opens the chat, and a long tap offers an erase dialog only while the
 * connection is usable.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.dialogs.ChatRoomActionsDialog;
import com.soldavia.chat.ui.fragments.FineNavigationConversationsFragmentBase;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.ConversationsEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;
import com.synolin.utilities.android.notify.InterestFilter;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;
import com.synolin.utilities.common.ListInserter;
import com.synolin.utilities.common.Selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class FineNavigationConversationsFragmentPresenterBase<
        A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>,
        F extends FineNavigationConversationsFragmentBase<A>>
        extends FineNavigationListFragmentPresenter<ChatRoom, A, F>
        implements View.OnClickListener, NotificationListener {

    /**
     * Null until onItemsLoaded finds both the fragment and the activity alive, and null again
     * after unbindView.
     */
    private BaseArrayAdapter<ChatRoom, ConversationsEntryHolder> adapter;

    public FineNavigationConversationsFragmentPresenterBase(F extendable) {
        super(extendable);
    }


    @Override
    public void onResume() {
        // Before the first load there is no adapter, so resuming does nothing; after it, the list
        // is re-sorted with ChatRoom.COMPARATOR and redrawn.
        if (adapter != null) {
            adapter.sort(ChatRoom.COMPARATOR);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Collection<ChatRoom> onLoadItems(Void... params) {
        Collection<ChatRoom> chatRooms = ChatRoomDataSource.getInstance().getCachedItems();
        final String myJid = ProfileDataSource.getInstance().getCachedProfile().getFullJid();

        // The first pass drops a room if its state is 1, if it is an ordinary room with fewer than
        // two members, or if it is a "magic@" or sup chat whose members do not include myJid. For
        // example, an ordinary room with one member is dropped by multChat, while a "magic@" room
        // with one member that is the user passes all three tests.
        ListInserter.removeSelected(chatRooms, new Selector<ChatRoom>() {
            @Override
            public boolean select(ChatRoom chatRoom) {
                boolean isMagicChat = chatRoom.getRoomJid().contains("magic@");
                boolean isSuchChat = chatRoom.isSupChat();
                boolean isAbleChat = isMagicChat || isSuchChat;

                boolean schRoom = chatRoom.getState() == 1;
                boolean multChat = chatRoom.getChatRoomMembers().size() < 2 && !isAbleChat;
                boolean sinChat = !imInRoom(chatRoom, myJid) && isAbleChat;

                return schRoom || multChat || sinChat;
            }
        });

        // Rejects from the subclass's select are gathered first and removed after the loop,
        // because removing from a standard collection while iterating it throws
        // ConcurrentModificationException.
        Collection<ChatRoom> deleteItems = new ArrayList<ChatRoom>(0);
        for (ChatRoom room : chatRooms) {
            if (!select(room))
                deleteItems.add(room);
        }
        if (!deleteItems.isEmpty())
            chatRooms.removeAll(deleteItems);

        return chatRooms;
    }

    public void onChatRoomClick(ChatRoom chatRoom) {
        F view = getView();
        if (view != null) view.startExistedChatActivity(chatRoom);
    }


    public boolean onChatRoomLongClick(final ChatRoom chatRoom) {
        // Offline mode, an unusable XMPP connection or the app reporting that it is offline each
        // show a toast instead of the dialog; true is still returned so the long press is
        // consumed.
        if (SoldaviaApplication.isOfflineMode() || !XMPPChatServer.isConnectionUsable() || !SoldaviaApplication.getInstance().isOnline()) {
            showToast(R.string.connectionNotUsable, Toast.LENGTH_SHORT);
            return true;
        }
        ChatRoomActionsDialog dialog = new ChatRoomActionsDialog(getContext(), chatRoom.getConversationType());
        dialog.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The dialog's row id picks the action: ids 1 and 2 both erase this one room
                // through ChatRoomDataSource, and any other id does nothing.
                switch ((int) l) {
                    case 1:
                        ChatRoomDataSource.getInstance().eraseItems(Collections.singletonList(chatRoom), null);
                        break;
                    case 2:
                        ChatRoomDataSource.getInstance().eraseItems(Collections.singletonList(chatRoom), null);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.setTitle(R.string.selectAction);
        dialog.show();
        return true;
    }

    @Override
    public void onClick(View view) {

    }

    //------------------- Implementation --------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onChatRoomClick(adapter.getItem(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return onChatRoomLongClick(adapter.getItem(position));
    }

    /**
     * A member counts when its JID is myJid or myJid's bare part. For example, a member "a@x"
     * matches "a@x/phone", but not "ba@x/phone".
     */
    final boolean imInRoom(ChatRoom chatRoom, String myJid) {
        // With no members the loop never runs and the result is false; otherwise it stops at the
        // first member that matches.
        for (ChatRoomMember crm : chatRoom.getChatRoomMembers()) {
            if (XMPPHelper.isJidOf(myJid, crm.getFullJid()))
                return true;
        }
        return false;
    }

    @Override
    protected void onItemsLoaded(List<ChatRoom> chatRooms) {
        // A null result becomes an empty list, so an adapter is still built and the list shows as
        // empty.
        if (null == chatRooms)
            chatRooms = new ArrayList<>();

        F view = getExtendable().get();
        A contextRef = getContextReference().get();
        // The adapter is only created when both the fragment and the activity are still
        // referenced; otherwise an existing adapter is just re-sorted below.
        if (view != null && contextRef != null) {
            adapter = new ConversationsAdapter(contextRef, chatRooms);
            adapter.sort(ChatRoom.COMPARATOR);
            adapter.notifyDataSetChanged();
            view.setAdapter(adapter);
        }

        if (adapter != null) {
            adapter.sort(ChatRoom.COMPARATOR);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void bindView() {
        // The listener is registered before the load starts, but messages that arrive before
        // onItemsLoaded are ignored because adapter is still null.
        super.bindView();
        // chat room inserted, updated and deleted notifications
        NotificationCenter.registerListener(this,
                new InterestFilter(
                        327681,
                        327682,
                        327683
                )
        );
        loadItemsAsync();
    }

    @Override
    public void unbindView() {
        // With adapter cleared, any notification that still arrives returns at once.
        adapter = null;
        NotificationCenter.unregisterListener(this);
        super.unbindView();
    }

    @Override
    public void handleNotificationMessage(int messageId, int i, int i2, Object o) {
        if (adapter == null) return;
        ChatRoom room = (ChatRoom) o;
        assert room != null;
        // Rooms that isAcceptable rejects are ignored. Change notifications are turned off during
        // the edit so the list is redrawn once by the finally block, which also runs on each early
        // return.
        if (isAcceptable(room)) {
            adapter.setNotifyOnChange(false);
            try {
                switch (messageId) {
                    case 327681: // inserted
                        adapter.add(room);
                        break;
                    case 327682: // updated
                        // An update that sets state 1 removes the room, matching the state-1 rule
                        // in onLoadItems.
                        if (room.getState() == 1) {
                            adapter.remove(room);
                            return;
                        }
                        // A known room is refilled in place from the message rather than replaced,
                        // then re-sorted; a room not yet listed gives -1 and is added as if it
                        // were inserted.
                        int pos = adapter.getPosition(room);
                        if (pos >= 0) {
                            ChatRoom entry = adapter.getItem(pos);
                            entry.fill(room);
                            adapter.sort(ChatRoom.COMPARATOR);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        adapter.add(room);
                        break;
                    case 327683: // deleted
                        adapter.remove(room);
                        return;
                }
                adapter.sort(ChatRoom.COMPARATOR);
            } finally {
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onQueryTextChange(CharSequence query) {
        // Filtering is handed to the adapter's Filter; before the first load the query is dropped.
        if (adapter != null)
            adapter.getFilter().filter(query);
    }


    /**
     * Both sort methods do nothing without an adapter, and the next resume, notification or load
     * sorts with ChatRoom.COMPARATOR again, so an order set by sortOldestUP does not last past
     * those events.
     */
    public void sortMostRecentUP() {
        if (this.adapter != null) {
            adapter.sort(ChatRoom.COMPARATOR);
        }
    }

    public void sortOldestUP() {
        if (this.adapter != null) {
            adapter.sort(ChatRoom.COMPARATOR_REVERSE);
        }
    }


    /**
     * Binds each ChatRoom to a ConversationsEntryHolder and also acts as the holder's converter
     * from an avatar string to an image URI.
     */
    static class ConversationsAdapter
            extends BaseArrayAdapter<ChatRoom, ConversationsEntryHolder>
            implements Converter<String, String> {

        private final ImageLoader imageLoader;

        public ConversationsAdapter(Context context, List<ChatRoom> objects) {
            super(context, objects);
            imageLoader = ImageCacheManager.getImageLoader(0);
        }

        @Override
        protected ViewHolderBase.ViewCreator getViewCreator() {
            return ConversationsEntryHolder.initCreator(getContext());
        }

        @Override
        public String convertFrom(String source) {
            if (!TextUtils.isEmpty(source))
                return AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", source);
            else
                return null;
        }

        @Override
        protected void convertView(ChatRoom item, ConversationsEntryHolder holder) {
            assert item != null;
            // Passing this adapter as the Converter lets the holder resolve avatar strings through
            // convertFrom.
            holder.fromChatRoom(item, imageLoader, this);
        }
    }

}
