/*
 * Builds the list of people who can be invited to a chat room. There are two sources: friend
 * contacts from the cache when the fragment asks for them, or an XMPP search driven by a key/value
 * map. The search runs in onLoadItems, which blocks on a count gate until the task's callback has
 * filled the shared list, then sorts it. onItemsLoaded removes people already in the room and the
 * user's own entry, reports a failure or an empty result, and installs the adapter. Tapping a row
 * sends an invite for that jid using the owner and room from the fragment's component bundle, then
 * leaves the screen.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.XMPPChatQuerySearchByMapTask;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.SearchForPeopleToInviteSupChatsFragment;
import com.soldavia.chat.ui.holders.SearchForMainContactHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.common.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchForPeopleToInviteSupChatsFragmentPresenter extends MultipurposeListFragmentPresenter<Map<String, String>, SearchResult> {
    SearchForPeopleToInviteSupChatsFragment hostFragment;
    /**
     * Volatile so that a write from the search callback is seen by the thread that later reads the
     * flag in onItemsLoaded.
     */
    private volatile boolean searchFailed;

    public SearchForPeopleToInviteSupChatsFragmentPresenter(SearchForPeopleToInviteSupChatsFragment fragment) {
        super(fragment);
        this.hostFragment = fragment;
    }


    @Override
    protected boolean acceptPeople(SearchResult item) {
        // Complements acceptRobots on the same element of the parsed jid, so each result passes
        // exactly one of the two filters.
        return !"supfriend".equals(XMPPHelper.parseFullJid(item.getJid())[1]);
    }

    @Override
    protected boolean acceptRobots(SearchResult item) {
        return "supfriend".equals(XMPPHelper.parseFullJid(item.getJid())[1]);
    }

    @Override
    public void bindView() {
        super.bindView();
        // Defaults to false, so without the extra the presenter runs a search with the map from
        // the arguments.
        if (getView().getArguments().getBoolean(SearchForPeopleToInviteSupChatsFragment.EXTRA_SHOW_FRIENDS, false)) {
            final List<SearchResult> mutableSearchResults = new ArrayList<>();
            for (Contact contact : ContactDataSource.getInstance().getCachedItems()) {
                // Only friends who are not support contacts become candidates.
                if (!contact.isFriend() || contact.isSupport()) continue;
                List<SearchResult.Entry> entries = new ArrayList<>();
                if (contact.getProfileName() != null && !contact.getProfileName().isEmpty()) {
                    entries.add(SearchResult.createEntry("user_name", contact.getProfileName()));
                }
                if (contact.getAvatarUri() != null && !contact.getAvatarUri().isEmpty()) {
                    entries.add(SearchResult.createEntry("avatar", contact.getAvatarUri()));
                }
                if (contact.getGivenName() != null && !contact.getGivenName().isEmpty()) {
                    entries.add(SearchResult.createEntry("first_name", contact.getGivenName()));
                }
                if (contact.getFamilyName() != null && !contact.getFamilyName().isEmpty()) {
                    entries.add(SearchResult.createEntry("last_name", contact.getFamilyName()));
                }
                // A contact with none of the four fields set yields no row. For example, a friend
                // with only an avatar gets a single "avatar" entry and still appears.
                if (entries.size() > 0) {
                    SearchResult.Entry[] array = new SearchResult.Entry[entries.size()];
                    for (int i = 0; i < array.length; i++) {
                        array[i] = entries.get(i);
                    }
                    mutableSearchResults.add(new SearchResult(contact.getFullJid(), array));
                }
            }
            // The adapter is created inside the accessor because it needs the activity as its
            // Context.
            performOnContext(new ContextAccessor<MultipurposeActivity>() {
                @Override
                public void takeContext(MultipurposeActivity context) {
                    setAdapter(new ContactsSearchResultsAdapter(SearchForPeopleToInviteSupChatsFragmentPresenter.this, context, mutableSearchResults));
                }
            });
        } else {
            loadItemsAsync((Map<String, String>) getView().getArguments().getSerializable(SearchForPeopleToInviteSupChatsFragment.EXTRA_SEARCH_MAP));
        }
    }

    @Override
    protected Collection<SearchResult> onLoadItems(Map<String, String>... mapArr) {
        // This list receives the results and also serves, together with syncControl, as the key
        // for the count gate.
        final ArrayList<SearchResult> mutableSearchResults = new ArrayList<>();
        final Ref<Object> syncControl = new Ref<>();
        // Reset before each search so that a failure from an earlier query does not mark this one
        // as failed.
        searchFailed = false;
        // The callback adds any non-empty result and sets the failure flag on error. It then
        // increments the gate in every case, so the await below returns even when the search
        // fails.
        XMPPChatServer.submitTask(new XMPPChatQuerySearchByMapTask(Looper.getMainLooper(), mapArr[0]) {
            @Override
            public void onResult(List<SearchResult> result, Exception e) {
                if (result != null && !result.isEmpty()) {
                    mutableSearchResults.addAll(result);
                }
                if (e != null) {
                    searchFailed = true;
                }
                // The gate is incremented on every outcome so that await always returns. A
                // failed search is flagged so that an error is shown instead of no results.
                CountGate.increment(mutableSearchResults, syncControl);
            }
        });
        // Blocks until the search task has delivered its results
        CountGate.await(mutableSearchResults, syncControl);
        // Results are returned in SearchResult.COMPARATOR order, and the adapter shows them in
        // that order.
        Collections.sort(mutableSearchResults, SearchResult.COMPARATOR);
        return mutableSearchResults;
    }


    @Override
    protected void onItemsLoaded(List<SearchResult> items) {
        // A null load result becomes an empty list, so the filtering and the empty-result check
        // below still run.
        final List<SearchResult> resultItems = items != null ? items : new ArrayList<SearchResult>();
        String shortJid = ProfileDataSource.getInstance().getCachedProfile().getShortJid();
        String roomJid = hostFragment.getArguments().getBundle(SearchForPeopleToInviteSupChatsFragment.EXTRA_COMPONENT_NAME).getString("roomJID");
        ArrayList<String> contactsInGroup = new ArrayList<>(0);
        // When the room jid is empty or the room is not cached, no members are collected and
        // nobody is excluded as a member.
        if (!TextUtils.isEmpty(roomJid) && ChatRoomDataSource.getInstance().getCachedItem(roomJid) != null) {
            for (ChatRoomMember member : ChatRoomDataSource.getInstance().getCachedItem(roomJid).getChatRoomMembers() ){
                contactsInGroup.add(member.getFullJid());
            }
        }
        List<SearchResult> excluded = new ArrayList<>(0);
        for (SearchResult searchResult : resultItems) {
            for (String contact : contactsInGroup) {
                // This is a substring match: a result whose jid contains a member's full jid is
                // excluded. A result matching several members is added more than once, which
                // removeAll tolerates.
                if (searchResult.getJid().contains(contact)) {
                    excluded.add(searchResult);
                }
            }
        }
        resultItems.removeAll(excluded);
        // Only the first entry matching the user's own short jid is removed. The break ends the
        // loop straight after the removal, so iteration never continues over the modified list.
        for(SearchResult searchResult: resultItems) {
            if (XMPPHelper.isJidOf(searchResult.getJid(), shortJid)){
                resultItems.remove(searchResult);
                break;
            }

        }

        // A failed search shows the error toast and skips the no-results title, even if the list
        // is empty.
        if (searchFailed) {
            showToast("Error", Toast.LENGTH_SHORT);
        } else if (resultItems.isEmpty() && getContext() != null) {
            // Sets the no-results text on the first active fragment of the host type, then stops.
            List<Fragment> activeFragments = getContext().getSupportFragmentManager().getFragments();
            for (Fragment fragment : activeFragments) {
                if (fragment instanceof SearchForPeopleToInviteSupChatsFragment) {
                    ((SearchForPeopleToInviteSupChatsFragment) fragment).title.setText("Unfortunately your search didn't provide any results");
                    break;
                }
            }
        }
        performOnContext(new ContextAccessor<MultipurposeActivity>() {
            @Override
            public void takeContext(MultipurposeActivity context) {
                setAdapter(new ContactsSearchResultsAdapter(SearchForPeopleToInviteSupChatsFragmentPresenter.this, context, resultItems));
            }
        });
        // The progress dialog shown by onQueryTextSubmit or by a row click is dismissed once the
        // adapter has been scheduled.
        hideProgressDialog();
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so long presses are not consumed.
        return false;
    }




    /**
     * Row clicks are handled by the container listener that the adapter sets, not here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }



    /**
     * Shows progress and searches with the query as the single "jid" key. onItemsLoaded hides the
     * progress when results arrive.
     */
    @Override
    public void onQueryTextSubmit(CharSequence query) {
        showProgressDialog();
        final Map<String, String> map = new HashMap<>();
        map.put("jid", query.toString());
        loadItemsAsync(map);
    }

    /**
     * Also acts as the converter the holder uses to turn avatar values into image URIs.
     */
    static class ContactsSearchResultsAdapter extends BaseArrayAdapter<SearchResult, SearchForMainContactHolder>implements Converter<String, String> {

        private final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);

        final SearchForPeopleToInviteSupChatsFragmentPresenter presenter;

        public ContactsSearchResultsAdapter(SearchForPeopleToInviteSupChatsFragmentPresenter presenter, Context context, List<SearchResult> searchResults) {
            super(context, searchResults);
            this.presenter = presenter;
        }

        @Override
        protected ViewHolderBase.ViewCreator<SearchForMainContactHolder> getViewCreator() {
            return SearchForMainContactHolder.initCreator((getContext()));
        }

        @Override
        public String convertFrom(String s) {
            // A non-empty avatar value becomes an image URI from AmazonAwareImageDownloader; null
            // or empty gives null.
            return !TextUtils.isEmpty(s) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", s) : null;
        }

        @Override
        protected void convertView(final SearchResult searchResult, SearchForMainContactHolder holder) {
            assert searchResult != null;
            // Passes this adapter as the converter, so avatar strings go through convertFrom.
            holder.fromSearchResult(searchResult,imageLoader, this);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the component bundle in the fragment arguments, a click does
                    // nothing.
                    if (presenter.hostFragment.getArguments().containsKey(SearchForPeopleToInviteSupChatsFragment.EXTRA_COMPONENT_NAME)) {
                        Bundle bundle = presenter.hostFragment.getArguments().getBundle(SearchForPeopleToInviteSupChatsFragment.EXTRA_COMPONENT_NAME);
                        String owner = bundle.getString("owner");
                        String roomJID = bundle.getString("roomJID");
                        // Both owner and roomJID must be non-empty to send the invite. Otherwise
                        // an error toast is shown and the screen closes straight away.
                        if (!TextUtils.isEmpty(owner) && !TextUtils.isEmpty(roomJID)) {
                            presenter.showProgressDialog();
                            // Invites only the tapped result's jid, wrapped as a one-element list.
                            XMPPChatServer.ownerInvitePeopleSupChats(owner, roomJID, Collections.singletonList(searchResult.getJid()),  new Callback<org.jivesoftware.smack.packet.IQ, Exception>() {
                                @Override
                                public void onComplete(org.jivesoftware.smack.packet.IQ result) {
                                    // A RESULT IQ counts as success. An ERROR IQ shows its message
                                    // when one is present; any other reply, including null, shows
                                    // the generic error.
                                    if (result != null && result.getType() == org.jivesoftware.smack.packet.IQ.Type.RESULT) {
                                        presenter.showToast("Invite sent", Toast.LENGTH_SHORT);
                                    } else if (result != null && result.getType() == org.jivesoftware.smack.packet.IQ.Type.ERROR && result.getError() != null && result.getError().getMessage() != null) {
                                        presenter.showToast(result.getError().getMessage(), Toast.LENGTH_SHORT);
                                    } else {
                                        presenter.showToast("Error", Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void onError(Exception error) {
                                    // Uses the exception's message when there is one, otherwise
                                    // the generic error text.
                                    if (error != null && error.getMessage() != null) {
                                        presenter.showToast(error.getMessage(), Toast.LENGTH_SHORT);
                                    } else {
                                        presenter.showToast("Error", Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void anyway() {
                                    // Hides the progress dialog and leaves the screen by pressing
                                    // back on the host activity.
                                    presenter.hideProgressDialog();
                                    presenter.hostFragment.getHostActivity().onBackPressed();
                                }
                            });
                        } else {
                            presenter.showToast("Error", Toast.LENGTH_SHORT);
                            presenter.hostFragment.getHostActivity().onBackPressed();
                        }

                    }
                }
            });
        }
    }
}
