/*
 * Runs a map-based contact search through XMPPChatServer, blocks until the result callback
 * arrives, drops the current profile's own JID, flags results found among cached contacts and
 * sorts them. bindView reads the search map from the fragment arguments, stores it in searchmap
 * and starts the load. onItemsLoaded later uses that same field to keep only results whose
 * "applicationtypename" matches the requested "supfriend_type", so bindView must run first. It
 * then installs an adapter whose rows open the profile screen. The progress dialog shown in
 * bindView is hidden in onItemsLoaded or in onNotConnected.
 */
package com.soldavia.chat.presenter;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.client.items.User;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.XMPPChatQuerySearchByMapTask;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.fragments.SearchForFragment;
import com.soldavia.chat.ui.fragments.SearchForSupServiceFragment;
import com.soldavia.chat.ui.holders.SearchForEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.common.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;

public class SearchForSupServiceFragmentPresenter extends MultipurposeListFragmentPresenter<Map<String, String>, SearchResult> {

    private Map<String, String> searchmap;

    /**
     * Treats a result as a person when the second element from XMPPHelper.parseFullJid is not
     * "supfriend"; acceptRobots below is its exact complement, so every result passes exactly one
     * of the two.
     */
    @Override
    protected boolean acceptPeople(SearchResult searchResult) {
        String[] jidParts = XMPPHelper.parseFullJid(searchResult.getJid());
        return !"supfriend".equals(jidParts[1]);
    }

    @Override
    protected boolean acceptRobots(SearchResult searchResult) {
        String[] jidParts = XMPPHelper.parseFullJid(searchResult.getJid());
        return "supfriend".equals(jidParts[1]);
    }

    public SearchForSupServiceFragmentPresenter(SearchForSupServiceFragment view) {
        super(view);
    }

    @Override
    public void bindView() {
        super.bindView();
        // Shown before the load starts; onItemsLoaded or onNotConnected hides it again.
        showProgressDialog();

        Bundle bundle = getView().getArguments();
        // If the arguments lack this key, searchmap is null, and onItemsLoaded then keeps no
        // results.
        searchmap = (Map<String, String>) bundle.getSerializable(SearchForFragment.EXTRA_SEARCH_MAP);

        loadItemsAsync(searchmap);
    }

    /**
     * Row taps are handled by the click listener that the adapter sets on each holder's container,
     * so this list-level callback does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onQueryTextSubmit(CharSequence query) {

    }

    @Override
    protected Collection<SearchResult> onLoadItems(Map<String, String>... searchParams) {

        List<SearchResult> resultList = new ArrayList<SearchResult>();

        // Shared by CountGate.increment in the callback and CountGate.await below, together with
        // resultList, so this method can wait for the task's single callback.
        final Ref<Integer> countRef = new Ref<>();

        XMPPChatServer.submitTask(
                new XMPPChatQuerySearchByMapTask(Looper.getMainLooper(), searchParams[0]) {
                    @Override
                    public void onResult(List<SearchResult> results, Exception error) {
                        // The error argument is not inspected, so a failed or empty search leaves
                        // resultList empty.
                        if (results != null && !results.isEmpty()) {
                            resultList.addAll(results);
                        }
                        // Runs even when results are null or empty, so the wait below is always
                        // released once the callback fires.
                        CountGate.increment(resultList, countRef);
                    }

                    @Override
                    public void onNotConnected(XMPPConnection connection) {
                        // Hides the dialog before the inherited not-connected handling runs.
                        hideProgressDialog();
                        super.onNotConnected(connection);
                    }
                }
        );

        // Block until the search task has delivered its results
        CountGate.await(resultList, countRef);

        Profile profile = ProfileDataSource.getInstance().getCachedProfile();
        // With no cached profile, the "me" entry built below has an empty JID.
        String myJid = (profile != null) ? profile.getFullJid() : "";

        Collection<String> bareJids = new ArrayList<>(resultList.size());
        for (SearchResult user : resultList) {
            bareJids.add(user.getJid());
        }

        // Cached contacts for the result JIDs feed the friend flags set below.
        Collection<Contact> contacts = ContactDataSource.getInstance().getCachedItems(bareJids);

        //Hide me
        SearchResult me = new SearchResult(myJid, null);
        // This relies on SearchResult equality matching an entry that is built from the JID alone.
        if (resultList.contains(me)) {
            resultList.remove(me);
        }

        // One User is reused as the lookup key, with its short JID reset for each index before the
        // contains check.
        final User user = new User();
        // Flags are set only when there are no more contacts than results, e.g. 5 cached contacts
        // against 3 results sets no flags.
        if (contacts.size() <= resultList.size()) {
            for (int i = resultList.size() - 1; i >= 0; --i) {
                user.setShortJid(resultList.get(i).getJid());
                if (contacts.contains(user)) {
                    resultList.get(i).setIsfriend(true);
                }
            }
        }
        Collections.sort(resultList, SearchResult.COMPARATOR);


        return resultList;

    }

    @Override
    protected void onItemsLoaded(List<SearchResult> items) {

        List<SearchResult> supResultList = new ArrayList<SearchResult>();
        if (items != null) {
            if (searchmap != null && searchmap.containsKey("supfriend_type")) {

                for (SearchResult item : items) {
                    String applicationtypename_sup = item.getVariable("applicationtypename");
                    // Results without an applicationtypename variable are never kept.
                    if (applicationtypename_sup == null) {
                        continue;
                    }

                    // The requested type is compared case-sensitively in lowercase, while the
                    // result's type is compared ignoring case. For example, supfriend_type "open"
                    // keeps "OPEN", but supfriend_type "Open" keeps nothing.
                    if (searchmap.get("supfriend_type").equals("open") && applicationtypename_sup.equalsIgnoreCase("Open")) {
                        // Rebuilds the result with only the avatar, the servicedesc and the
                        // servicename stored under "user_name"; the isfriend flag set in
                        // onLoadItems is not copied to the new object.
                        supResultList.add(new SearchResult(item.getJid(), new SearchResult.Entry[]{SearchResult.createEntry("avatar", item.getVariable("avatar")), SearchResult.createEntry("servicedesc", item.getVariable("servicedesc")), SearchResult.createEntry("user_name", item.getVariable("servicename"))}));

                    } else if (searchmap.get("supfriend_type").equals("limited") && applicationtypename_sup.equalsIgnoreCase("Limited")) {

                        supResultList.add(new SearchResult(item.getJid(), new SearchResult.Entry[]{SearchResult.createEntry("avatar", item.getVariable("avatar")), SearchResult.createEntry("servicedesc", item.getVariable("servicedesc")), SearchResult.createEntry("user_name", item.getVariable("servicename"))}));
                    } else if (searchmap.get("supfriend_type").equals("demo") && applicationtypename_sup.equalsIgnoreCase("Demo")) {

                        supResultList.add(new SearchResult(item.getJid(), new SearchResult.Entry[]{SearchResult.createEntry("avatar", item.getVariable("avatar")), SearchResult.createEntry("servicedesc", item.getVariable("servicedesc")), SearchResult.createEntry("user_name", item.getVariable("servicename"))}));
                    }

                }
            }
        }
        // An empty list, including the case where no search map was given, sets the title of the
        // first SearchForSupServiceFragment found in the fragment manager.
        if (supResultList.isEmpty() && getContext() != null) {

            FragmentManager fragmentManager = getContext().getSupportFragmentManager();
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment instanceof SearchForSupServiceFragment) {
                    SearchForSupServiceFragment searchForSupServiceFragment = (SearchForSupServiceFragment) fragment;
                    searchForSupServiceFragment.title.setText("No supServices found");
                    break;
                }
            }

        }
        // A final copy is needed so the anonymous accessor can capture it.
        final List<SearchResult> resultList = supResultList;
        performOnContext(new ContextAccessor<MultipurposeActivity>() {
            @Override
            public void takeContext(MultipurposeActivity context) {
                // The adapter is built with the activity supplied by performOnContext, not with a
                // stored context.
                setAdapter(new ContactsSearchResultsAdapter(context, resultList));
            }
        });

        // Hidden only after the adapter request, so the dialog covers the whole filtering step.
        hideProgressDialog();
    }

    /**
     * Row adapter that also serves as the Converter the holder uses to turn avatar values into
     * image URIs.
     */
    class ContactsSearchResultsAdapter extends BaseArrayAdapter<SearchResult, SearchForEntryHolder> implements Converter<String, String> {

        private final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);

        public ContactsSearchResultsAdapter(Context context, List<SearchResult> objects) {
            super(context, objects);
        }

        @Override
        protected ViewHolderBase.ViewCreator<SearchForEntryHolder> getViewCreator() {
            return SearchForEntryHolder.initCreator(getContext());
        }

        @Override
        public String convertFrom(String input) {
            // An empty or null avatar value yields null rather than a URI.
            if (TextUtils.isEmpty(input)) return null;

            // Maps the avatar value to a URI through AmazonAwareImageDownloader under the
            // "chiemoavatars" name.
            return AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", input);
        }

        @Override
        protected void convertView(final SearchResult result, SearchForEntryHolder holder) {
            assert result != null;


            // Passes this adapter as the converter for the holder's avatar lookup.
            holder.fromSearchResult(result, imageLoader, this);

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row opens the profile screen for that result's JID.
                    ProfileInfoActivity.start(getContext(), result.getJid());
                }
            });

            // The invite control is hidden on every row of this list.
            holder.invite.setVisibility(View.GONE);


        }
    }

}
