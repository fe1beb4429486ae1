/*
 * Runs the screen that picks contacts to start a chat or to add to an existing room. Items load
 * from the cached contacts, minus any members already in the given room. An adapter sorted by
 * latest contact is then built on the activity. In single-select mode a tap opens a one-to-one
 * room immediately. In multi-select mode taps build a selection that the confirm action turns into
 * a new room or into new members of the existing room. Between bindView and unbindView the
 * presenter listens for contact notifications and keeps the adapter's list in step with them.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.constants.ApplicationConstants;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.StartChatFragment;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class StartChatFragmentPresenter
        extends MultipurposeListFragmentPresenter<Void, Contact> implements NotificationListener {
    /**
     * Decides both whether the adapter gets a selection set and whether a tap selects a contact or
     * starts a chat at once.
     */
    final boolean isMultiselected;

    /**
     * Null or empty means a new room is being started. Otherwise the picked contacts join this
     * room, and its current members are left out of the list.
     */
    private final String chatRoomJid;

    /**
     * Null until onItemsLoaded runs on the activity. The notification, action-button and
     * item-click handlers all check for null, so events that arrive before loading finishes are
     * ignored.
     */
    StartChatAdapter adapter;

    /**
     * Support contacts are split from ordinary ones: the people filter excludes them and the
     * robots filter accepts only them.
     */
    @Override
    protected boolean acceptPeople(Contact contact) {
        return !contact.isSupport();
    }

    @Override
    protected boolean acceptRobots(Contact contact) {
        return contact.isSupport();
    }

    public StartChatFragmentPresenter(StartChatFragment fragment, boolean isMultiselected,
                                      String chatRoomJid) {
        super(fragment);
        this.isMultiselected = isMultiselected;
        this.chatRoomJid = chatRoomJid;
    }

    /**
     * Each picked contact is converted into a room member, and all members are sent to the server
     * in one call. No callback is passed, so the activity finishes as soon as that call returns.
     */
    private void expandChatRoom(Collection<Contact> selectedItems) {
        Collection<ChatRoomMember> members = new ArrayList<>(selectedItems.size());
        for(Contact contact : selectedItems) {
            ChatRoomMember member = new ChatRoomMember();
            member.convertFrom(contact);
            members.add(member);
        }

        XMPPChatServer.addParticipants(chatRoomJid, members);
        this.performOnContext(new ContextAccessor<MultipurposeActivity>() {
            @Override
            public void takeContext(MultipurposeActivity multipurposeActivity) {
                multipurposeActivity.finish();
            }
        });
    }

    /**
     * The room is built locally and then looked up in the cache by its JID. One contact gets a
     * name from ChatRoom helpers: the support variant if that contact is support, otherwise one
     * built from both users' short JIDs. Two or more contacts get a random name. Every picked
     * contact becomes a member under its full JID and nickname.
     */
    private void createChatRoom(Collection<Contact> contacts) {
        //发起聊天
        final ChatRoom room = new ChatRoom();

        String roomName = null;
        if (contacts.size() == 1) {
            Contact contact = contacts.iterator().next();
            if(contact.isSupport()){
                //和小助手的对话
                roomName = ChatRoom.generateDialogWithSupFriendName(contact.getShortJid());
            }else{
                roomName = ChatRoom.generateDialogName(ProfileDataSource.getInstance()
                        .getCachedProfile().getShortJid(), contact.getShortJid());
            }
        } else {
            // A UUID is 36 characters; with its four dashes removed it leaves 32 hex characters.
            // The room JID is this name, an at sign, and the second server address.
            roomName = UUID.randomUUID().toString().replace("-","");
        }

        String roomJid = roomName + "@" + ApplicationConstants.secondServerAddress();
        room.setRoomJid(roomJid);
        for (Contact contact : contacts) {
            ChatRoomMember chatRoomMember = new ChatRoomMember(roomJid, contact.getFullJid());
            chatRoomMember.setNickname(contact.getNickname());
            room.getChatRoomMembers().add(chatRoomMember);
        }
        final ChatRoomDataSource chatRoomDataSource = ChatRoomDataSource.getInstance();
        Collection<ChatRoom> cachedChatRooms =
                chatRoomDataSource.getCachedItems(new String[]{roomJid});
        // Only a room missing from the cache is written. A null or empty write result is sent to
        // onError(null), so it shows the same toast as a thrown failure.
        if (cachedChatRooms.isEmpty()) {
            this.showProgressDialog();
            chatRoomDataSource.writeItems(Collections.singletonList(room),
                    new Callback<Collection<ChatRoom>, Exception>() {
                        @Override
                        public void onComplete(Collection<ChatRoom> chatRooms) {
                            if (chatRooms == null || chatRooms.isEmpty()) {
                                onError(null);
                            } else {
                                startChatActivity(chatRooms.iterator().next());
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            showToast(R.string.cannot_create_chat_room, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void anyway() {
                            hideProgressDialog();
                        }
                    });

        } else {
            // A cached room is opened using the newly built object; startChatActivity reads only
            // its JID.
            startChatActivity(room);
        }
    }

    /**
     * The picker is finished after the chat is started, so the chat opens from it. The finish is
     * skipped if the activity is already finishing or destroyed.
     */
    final void startChatActivity(final ChatRoom room) {
        performOnContext(new ContextAccessor<MultipurposeActivity>() {
            @Override
            public void takeContext(MultipurposeActivity context) {
                ChatActivity.start(context, room.getRoomJid());
                if (!context.isFinishing() && !context.isDestroyed()) {
                    context.finish();
                }
            }
        });
    }

    @Override
    public void bindView() {
        super.bindView();
        // listen to the contact data source messages
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-65536, 196608));
        // The load starts only after the listener is registered. Notifications that arrive before
        // the adapter exists are dropped by the handler's null check.
        this.loadItemsAsync();
    }

    @Override
    public void unbindView() {
        // Unregistering before the base teardown stops further notifications from reaching the
        // adapter.
        NotificationCenter.unregisterListener(this);
        super.unbindView();
    }

    @Override
    public void handleNotificationMessage(int i, int i1, int i2, Object o) {
        if (this.adapter != null) {
            Contact contact = (Contact) o;
            if (isAcceptable(contact)) {
                // Automatic notify is switched off, so an add or remove followed by the sort
                // triggers only the one notifyDataSetChanged in finally. That call also runs when
                // the update case returns early.
                this.adapter.setNotifyOnChange(false);
                try {
                    switch (i) {
                        case 196609: // contact added
                            this.adapter.add(contact);
                            break;
                        case 196610: // contact updated
                            // getPosition uses Contact equality to find the adapter's own
                            // instance, which is then filled in place. The return skips the sort,
                            // so an updated row keeps its position.
                            int index = this.adapter.getPosition(contact);
                            if (index >= 0) {
                                Contact cachedContact = this.adapter.getItem(index);
                                cachedContact.fill(contact);
                            }
                            return;
                        case 196611: // contact removed
                            this.adapter.remove(contact);
                            break;
                        default:
                            break;
                    }
                    // Every code except the update code re-sorts the list, including codes the
                    // switch does not recognise.
                    this.adapter.sort(Contact.COMPARATOR_LATEST);
                } finally {
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected Collection<Contact> onLoadItems(Void[] params) {
        if (TextUtils.isEmpty(this.chatRoomJid)) {
            //缓存对话联系人
            return ContactDataSource.getInstance().getCachedItems();
        }

        // contacts that are not yet members of the chat room
        Collection<Contact> contacts = ContactDataSource.getInstance().getCachedItems();
        Collection<ChatRoom> chatRooms = ChatRoomDataSource.getInstance()
                .getCachedItems(new String[]{this.chatRoomJid});
        // The room must already be in the cache; next() on an empty collection throws
        // NoSuchElementException.
        Collection<ChatRoomMember> members = chatRooms.iterator().next().getChatRoomMembers();
        for (ChatRoomMember member : members) {
            Contact cachedContact = Contact.createContactByJid(member.getFullJid());
            // remove relies on the collection's equality check, so a member is dropped only if a
            // contact built from its full JID equals the cached contact.
            contacts.remove(cachedContact);
        }
        return contacts;
    }

    @Override
    protected void onItemsLoaded(List<Contact> items) {
        // A null result becomes an empty list, so the adapter is still created and the screen
        // shows an empty list.
        if (items == null) {
            items = new ArrayList<Contact>();
        }

        final List<Contact> finalItems = items;
        this.performOnContext(new ContextAccessor<MultipurposeActivity>() {
            @Override
            public void takeContext(MultipurposeActivity context) {
                adapter = new StartChatAdapter(context, finalItems,
                        isMultiselected ?
                                new HashSet<Contact>(Math.max(finalItems.size() / 3, 4)) :
                                null
                );
                adapter.sort(Contact.COMPARATOR_LATEST);
                setAdapter(adapter);
            }
        });
    }

    @Override
    public boolean actionButtonClick(Activity context, View v, int id) {
        switch (id) {
            case R.id.ab_hide_profile: // the picker's action button (StartChatFragment) confirms the picks
            case R.id.menu_action_confirm:
                if(adapter != null){
                    Collection<Contact> selectedItems = adapter.getSelectedItems();
                    // With nothing selected, execution falls through to the default case and
                    // returns false, leaving the click unhandled.
                    if(!selectedItems.isEmpty()){
                        if(TextUtils.isEmpty(chatRoomJid)) {
                            createChatRoom(selectedItems);
                        }else {
                            this.expandChatRoom(selectedItems);
                        }
                        return true;
                    }
                }

            default:
                return false;
        }
    }

    @Override
    public void onQueryTextSubmit(CharSequence query) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(adapter != null){
            // In multi-select mode a tap only adds the contact to the selection; no path here
            // removes one.
            if(isMultiselected){
                //发起群聊
                adapter.selectItem(position);
            }else{
                //直接发起个人聊天
                Contact contact = adapter.getItem(position);
                if(contact != null){
                    // A single tap takes the one-contact naming path in createChatRoom.
                    createChatRoom(Collections.singletonList(contact));
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }
}
