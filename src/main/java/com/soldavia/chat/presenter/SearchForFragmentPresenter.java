/*
 * Runs a people-and-bots search and shows the results as a list whose rows open a profile or send
 * a friend invitation. bindView starts the first load from a map stored in the fragment arguments,
 * and onQueryTextSubmit starts later loads from typed text. onLoadItems submits an XMPP search
 * task and waits on CountGate until that task's result callback calls increment on the same list
 * and ref. It then drops the user's own entry, flags results already among cached contacts as
 * friends, and sorts them. onItemsLoaded installs the adapter; an accepted invite writes a
 * contact, sends a subscribe presence and opens a chat room.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.constants.ApplicationConstants;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.client.items.User;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.XMPPChatQuerySearchByMapTask;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.fragments.SearchForFragment;
import com.soldavia.chat.ui.holders.SearchForEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase.ViewCreator;
import com.soldavia.chat.util.Converter;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.common.Ref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * List presenter whose load parameter is a key/value search map and whose items are SearchResult
 * entries.
 */
public class SearchForFragmentPresenter extends
        MultipurposeListFragmentPresenter<Map<String, String>, SearchResult> {

    public SearchForFragmentPresenter(SearchForFragment fragment) {
        super(fragment);
    }

    /**
     * Row adapter that also acts as the Converter the holder is given, turning an avatar key into
     * an image URI.
     */
    class ContactsSearchResultsAdapter extends BaseArrayAdapter<SearchResult, SearchForEntryHolder> implements Converter<String, String> {
        final private ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);
        public ContactsSearchResultsAdapter(Context context, List<SearchResult> objects) {
            super(context,objects);
        }
        
        @Override
        protected ViewCreator getViewCreator() {
            return SearchForEntryHolder.initCreator(getContext());
        }

        @Override
        public String convertFrom(String val) {
            // A null or empty key yields null rather than a URI under the fixed avatar bucket
            // name.
            return TextUtils.isEmpty(val) ? null : AmazonAwareImageDownloader.getImageUriFor(
                    "example-avatars", val);
        }

        @Override
        protected void convertView(final SearchResult result, final SearchForEntryHolder holder) {
            assert (result != null);
            // The holder fills its views from the result, using the shared image loader and this
            // adapter as the avatar converter.
            holder.fromSearchResult(result, imageLoader, this);
            holder.container.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
        	ProfileInfoActivity.start(getContext(), result.getJid());
		}
			});
            // Rows are recycled, so each branch sets both the icon and the click listener;
            // otherwise a reused row could keep the previous row's invite handler.
            if (!getItem(holder.getPosition()).isfriend()) {
                holder.invite.setImageResource(R.drawable.ic_action_invite);
                holder.invite.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The item is read again by the holder's current position at click time
                        // instead of using the result captured when the row was bound.
                        final SearchResult item = getItem(holder.getPosition());
                        assert (item != null);
                        AlertDialogBase dialog = new AlertDialogBase(getContext());
                        dialog.addPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress dialog shown here is hidden in anyway(), which the
                                // callback calls after either outcome.
                                showProgressDialog();
                                ContactDataSource.getInstance().writeItems(
                                        Collections.singletonList(Contact
                                                .createContactByJid(item.getJid())),
                                        new Callback<Collection<Contact>, Exception>() {

                                            @Override
                                            public void onComplete(Collection<Contact> result) {
                                                // An empty write result counts as a failure and goes
                                                // through the same toast path as an exception.
                                                if (result.isEmpty()) {
                                                    onError(null);
                                                } else {
                                                    // send invitation
                                                    Presence presence = new Presence(
                                                            Presence.Type.subscribe);
                                                    presence.setTo(item.getJid());
                                                    XMPPChatServer.sendPacket(presence);
                                                    // update UI
                                                    remove(item);
                                                    showToast(R.string.invitation_sent, Toast.LENGTH_SHORT);
                                                    // The contacts just written are passed on, so a
                                                    // single invite leads to a one-to-one room with that
                                                    // person.
                                                    createChatRoom(result);
                                                }
                                            }

                                            @Override
                                            public void onError(Exception error) {
                                                showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
                                            }

                                            @Override
                                            public void anyway() {
                                                hideProgressDialog();
                                            }
                                        });
                            }
                        });
                        dialog.addNegativeButton(R.string.cancel, null);
                        // The title keeps its original case when the display name is just the
                        // username part of the jid.
                        dialog.setDontToUpperCaseTitle(item.getDisplayName().equals(
                                XMPPHelper.getUsernameFromJid(item.getJid())));
                        dialog.setTitle(getContext().getString(R.string.invite_friend_dialog,
                                item.getDisplayName()));
                        dialog.show();
                    }
                });
            } else {
                holder.invite.setOnClickListener(null);
                holder.invite.setImageResource(R.drawable.account_modify_friend_list);
            }
        }

    }

    @Override
    protected boolean acceptPeople(SearchResult result) {
        // A result counts as a person exactly when it is not a robot, so each result passes
        // exactly one of these two filters.
        return !"supfriend".equals(XMPPHelper.parseFullJid(result
                .getJid())[1]);
    }

    @Override
    protected boolean acceptRobots(SearchResult result) {
        return "supfriend".equals(XMPPHelper.parseFullJid(result.getJid())[1]);
    }

    /**
     * Builds a room for the given contacts, reusing it if a room of that name is cached and
     * writing it first otherwise. One contact gets a deterministic name, either the support-friend
     * form or the pair of the user's short jid and the contact's. Two or more contacts get a
     * random UUID with its hyphens stripped, e.g. 32 hex characters. Either way the room name is
     * then suffixed with "@" and the second server address.
     */
    final void createChatRoom(Collection<Contact> result) {
        ChatRoom room = new ChatRoom();
        String roomName;
        if (result.size() == 1) {
            // single chat
            Contact c = result.iterator().next();
            if (c.isSupport()) {
                roomName = ChatRoom.generateDialogWithSupFriendName(c.getShortJid());
            } else {
                roomName = ChatRoom.generateDialogName(ProfileDataSource.getInstance()
                        .getCachedProfile().getShortJid(), c.getShortJid());
            }
        } else {
            // group chat
            roomName = UUID.randomUUID().toString().replace("-", "");
        }
        roomName += "@" + ApplicationConstants.secondServerAddress();
        room.setRoomJid(roomName);
        for (Contact c : result) {
            // Each contact becomes a member keyed by the full room jid, including the server
            // suffix.
            ChatRoomMember member = new ChatRoomMember(roomName, c.getFullJid());
            room.getChatRoomMembers().add(member);
        }
        ChatRoomDataSource cache = ChatRoomDataSource.getInstance();
        Collection<ChatRoom> rooms = cache.getCachedItems(new String[] {
            roomName
        });
        // The room is written only when no cached room has this name, so repeating the same
        // one-to-one invite reuses the existing room.
        boolean needWrite = rooms.isEmpty();

        if (needWrite) {
            showProgressDialog();
            cache.writeItems(Arrays.asList(room), new Callback<Collection<ChatRoom>, Exception>() {

                @Override
                public void onComplete(Collection<ChatRoom> result) {
                    if (result == null || result.isEmpty()) {
                        onError(null);
                    } else {
                        // A successful write opens the chat for the first room returned by the
                        // data source.
                        startChatActivity(result.iterator().next());
                    }
                }

                @Override
                public void onError(Exception error) {
                    showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
                }

                @Override
                public void anyway() {
                    hideProgressDialog();
                }
            });
        } else {
            // When the room is already cached, the locally built object is used; startChatActivity
            // reads only its room jid, which matches the cached one.
            startChatActivity(room);
        }
    }

    final void startChatActivity(final ChatRoom room) {

        performOnContext(new PresenterBase.ContextAccessor<MultipurposeActivity>() {

            @Override
            public void takeContext(MultipurposeActivity context) {
                ChatActivity.start(context, room.getRoomJid());
            }
        });
    }

    @Override
    public void bindView() {
        super.bindView();
        // This dialog is hidden in onItemsLoaded after the load finishes.
        showProgressDialog();
        // The argument must hold a serializable Map<String, String>, and the cast is unchecked.
        loadItemsAsync((Map<String, String>) getView().getArguments().getSerializable(
                SearchForFragment.EXTRA_SEARCH_MAP));
    }

    @Override
    protected Collection<SearchResult> onLoadItems(Map<String, String>... params) {
        final List<SearchResult> results = new ArrayList<SearchResult>();
        final Ref<Integer> ref = new Ref<Integer>();
        // Only the first parameter map is used, and any further ones are ignored.
        Map<String, String> map = params[0];
        XMPPChatServer.submitTask(new XMPPChatQuerySearchByMapTask(Looper.getMainLooper(), map) {

            @Override
            public void onResult(List<SearchResult> result, Exception error) {
                // An error only shows a toast; the gate is still incremented, so the wait below
                // returns with whatever results were added.
                if (error != null) {
                    showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
                }
                if (result != null && !result.isEmpty()) {
                    results.addAll(result);
                }
                CountGate.increment(results, ref);
            }

            @Override
            public void onNotConnected(XMPPConnection connection) {
                // The dialog is hidden here because this path does not go through onResult.
                hideProgressDialog(); //clean up ui states
                super.onNotConnected(connection);
            }
        });

        // The steps below read results only after the callback has filled it.
        CountGate.await(results, ref);
        Profile p = ProfileDataSource.getInstance().getCachedProfile();
        // Without a cached profile the user's jid becomes the empty string.
        String jid = p == null ? "" : p.getFullJid();
        Collection<String> allFriends = new ArrayList<String>(results.size());
        for (SearchResult s : results) {
            allFriends.add(s.getJid());
        }
        Collection<Contact> contact = ContactDataSource.getInstance().getCachedItems(allFriends);
        SearchResult me = new SearchResult(jid, null);
        // The entry equal to a SearchResult built from the user's own full jid is removed, so the
        // user does not appear in their own search.
        if (results.contains(me)) {
            results.remove(me);
        }
        // A single User is reused as a lookup key, given each result's jid as its short jid before
        // the contains check.
        User key = new User();
        // Friend flags are set only when the cached contacts number no more than the results. For
        // example, with 3 results and 5 cached contacts no entry is flagged.
        if(contact.size() <= results.size()) {
            for (int i = results.size() - 1; i >= 0; i--) {
                key.setShortJid(results.get(i).getJid());
                if (contact.contains(key)) {
                    results.get(i).setIsfriend(true);
                }
            }
        }
        // Sorting happens after the friend flags are set, so the comparator sees the final
        // isfriend values.
        Collections.sort(results, SearchResult.COMPARATOR);
        return results;
    }

    @Override
    protected void onItemsLoaded(List<SearchResult> items) {
        // A null list is treated as empty so the adapter below always gets a list.
        List<SearchResult> results = items != null ? items : new ArrayList<SearchResult>();
        // With no results and an attached context, the first SearchForFragment found in the
        // fragment manager gets a no-results message in its title.
        if (results.isEmpty()&&getContext()!=null) {
            List<Fragment> lst=getContext().getSupportFragmentManager().getFragments();
            for(Fragment item:lst){
            	if(item instanceof SearchForFragment){
            		SearchForFragment temp=(SearchForFragment)item;
            		 temp.title.setText("search Friends: Unfortunately your search didn't provide any results");
                    break;
            	}
            }
        }
        final List<SearchResult> list = results;
        performOnContext(new PresenterBase.ContextAccessor<MultipurposeActivity>() {

            @Override
            public void takeContext(MultipurposeActivity c) {
                // The adapter is replaced even when the list is empty, which clears rows left from
                // an earlier search.
                setAdapter(new ContactsSearchResultsAdapter(c, list));
            }

        });
        hideProgressDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // no-op

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // no-op
        return false;
    }

    @Override
    public void onQueryTextSubmit(CharSequence query) {
        showProgressDialog();
        Map<String, String> map = new HashMap<String, String>();
        // Free text is searched only under the "jid" key, and the dialog shown here is hidden in
        // onItemsLoaded.
        map.put("jid", query.toString());
        loadItemsAsync(map);
    }
}
