/*
 * Shows a list of candidate contacts for choosing a main contact, and closes the host activity
 * once one is tapped. bindView reads the fragment arguments to choose the source: either the
 * locally cached friends, turned straight into SearchResult objects, or a server search. The
 * search path hands a filter map to loadItemsAsync, and onLoadItems runs the XMPP query. That call
 * waits on a CountGate until the task answers, then sorts the results for onItemsLoaded to put in
 * a fresh adapter. Submitting a query reuses the search path with a single jid filter and a
 * progress dialog.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.client.SearchResult.Entry;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.XMPPChatQuerySearchByMapTask;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.SearchForMainContactFragment;
import com.soldavia.chat.ui.holders.SearchForMainContactHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase.ViewCreator;
import com.soldavia.chat.util.Converter;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.common.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchForMainContactFragmentPresenter extends MultipurposeListFragmentPresenter<Map<String, String>, SearchResult> {
    /**
     * Typed as the concrete fragment so the adapter's click listener can reach getHostActivity and
     * finish it.
     */
    SearchForMainContactFragment hostFragment;

    class ContactsSearchResultsAdapter extends BaseArrayAdapter<SearchResult, SearchForMainContactHolder> implements Converter<String, String> {

        /**
         * Fetched once per adapter and passed to every holder binding.
         */
        private final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);

        public ContactsSearchResultsAdapter(Context context, List<SearchResult> results) {
            super(context, results);
        }

        @Override
        protected ViewCreator<SearchForMainContactHolder> getViewCreator() {
            return SearchForMainContactHolder.initCreator(getContext());
        }

        @Override
        public String convertFrom(String value) {
            // Null or empty values give null rather than a URI under the "sample-avatars" prefix.
            return !TextUtils.isEmpty(value) ? AmazonAwareImageDownloader.getImageUriFor("sample-avatars", value) : null;
        }

        @Override
        protected void convertView(final SearchResult result, final SearchForMainContactHolder holder) {
            assert result != null;
            // The adapter passes itself as the Converter, so the holder turns avatar values into
            // URIs through convertFrom.
            holder.fromSearchResult(result, imageLoader, this);
            // The listener is set again on every bind and captures this result, so a reused holder
            // clicks through to its current item.
            holder.container.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SoldaviaApplication.setTempMainContactJID(result.getJid());
                    hostFragment.getHostActivity().finish();
                }
            });
        }
    }

    @Override
    protected boolean acceptPeople(SearchResult result) {
        // This and acceptRobots test the same element of the parsed JID with opposite results, so
        // each result passes exactly one of the two filters.
        return !"supfriend".equals(XMPPHelper.parseFullJid(result.getJid())[1]);
    }

    @Override
    protected boolean acceptRobots(SearchResult result) {
        return "supfriend".equals(XMPPHelper.parseFullJid(result.getJid())[1]);
    }

    public SearchForMainContactFragmentPresenter(SearchForMainContactFragment hostfragment) {
        super(hostfragment);
        hostFragment = hostfragment;
    }

    public void bindView() {
        super.bindView();
        // The flag defaults to false, so a missing argument means the search path.
        if (getView().getArguments().getBoolean(SearchForMainContactFragment.EXTRA_SHOW_FRIENDS, false)) {
            final List<SearchResult> results = new ArrayList<SearchResult>();
            for (Contact currentCont : ContactDataSource.getInstance().getCachedItems()) {
                // Only friends that are not support contacts are listed.
                if (currentCont.isFriend() && !currentCont.isSupport()) {
                    // A field becomes an entry only when it is non-null and non-empty, under the
                    // keys user_name, avatar, first_name and last_name.
                    List<Entry> Data = new ArrayList();
                    if (currentCont.getProfileName() != null && !currentCont.getProfileName().isEmpty()) {
                        Data.add(SearchResult.createEntry("user_name", currentCont.getProfileName()));
                    }
                    if (currentCont.getAvatarUri() != null) {
                        if (!currentCont.getAvatarUri().isEmpty()) {
                            Data.add(SearchResult.createEntry("avatar", currentCont.getAvatarUri()));
                        }
                    }
                    if (currentCont.getGivenName() != null) {
                        if (!currentCont.getGivenName().isEmpty()) {
                            Data.add(SearchResult.createEntry("first_name", currentCont.getGivenName()));
                        }
                    }
                    if (currentCont.getFamilyName() != null) {
                        if (!currentCont.getFamilyName().isEmpty()) {
                            Data.add(SearchResult.createEntry("last_name", currentCont.getFamilyName()));
                        }
                    }
                    // A contact with no usable field is left out entirely; a friend with only a
                    // given name gets a one-entry array.
                    if (Data.size() > 0) {
                        SearchResult.Entry[] dat = new SearchResult.Entry[Data.size()];
                        for (int i = 0; i < dat.length; i++) {
                            dat[i] = (SearchResult.Entry) Data.get(i);
                        }
                        results.add(new SearchResult(currentCont.getFullJid(), dat));
                    }
                }
            }
            // The adapter needs a Context, so it is built inside the accessor that supplies the
            // activity.
            performOnContext(new PresenterBase.ContextAccessor<MultipurposeActivity>() {
                public void takeContext(MultipurposeActivity context) {
                    setAdapter(new ContactsSearchResultsAdapter(context, results));
                }
            });
        } else {
            // The search map is wrapped as a one-element array because onLoadItems reads only
            // params[0].
            loadItemsAsync(new Map[]{(Map) getView().getArguments().getSerializable(SearchForMainContactFragment.EXTRA_SEARCH_MAP)});
        }
    }

    public void onQueryTextSubmit(CharSequence query) {
        showProgressDialog();
        // The filter holds only a "jid" key carrying the raw query text.
        Map<String, String> searchFilter = new HashMap();
        searchFilter.put("jid", query.toString());
        loadItemsAsync(new Map[]{searchFilter});
    }

    protected void onItemsLoaded(List<SearchResult> results) {
        // A null result is treated as empty so the adapter always gets a list.
        if (results == null) {
            results = new ArrayList<SearchResult>();
        }
        // On no results the title of the first SearchForMainContactFragment found is changed; the
        // null check skips this once the context is gone.
        if (results.isEmpty() && getContext() != null) {
            Iterator iterator = getContext().getSupportFragmentManager().getFragments().iterator();
            while (iterator.hasNext()) {
                Fragment fragment = (Fragment) iterator.next();
                if (fragment instanceof SearchForMainContactFragment) {
                    ((SearchForMainContactFragment) fragment).title.setText("search Friends: Unfortunately your search didn't provide any results");
                    break;
                }
            }
        }
        // A final copy is needed for the anonymous accessor to capture it.
        final List<SearchResult> tmpResults = results;
        performOnContext(new PresenterBase.ContextAccessor<MultipurposeActivity>() {
            public void takeContext(MultipurposeActivity context) {
                setAdapter(new ContactsSearchResultsAdapter(context, tmpResults));
            }
        });
        // Hides the dialog shown by onQueryTextSubmit; the initial search from bindView also
        // reaches here without having shown one.
        hideProgressDialog();
    }

    protected Collection<SearchResult> onLoadItems(Map<String, String>... params) {
        // The results list is also the key that CountGate.increment and await share with done.
        final ArrayList<SearchResult> results = new ArrayList();
        final Ref<Boolean> done = new Ref();
        XMPPChatServer.submitTask(new XMPPChatQuerySearchByMapTask(Looper.getMainLooper(), (Map) params[0]) {
            public void onResult(List<SearchResult> res, Exception exception) {
                // A null or empty answer adds nothing and the exception is not read, so a failed
                // query yields an empty list.
                if (!(res == null || res.isEmpty())) {
                    results.addAll(res);
                }
                // Called whether or not results arrived, so the wait below ends once onResult
                // runs.
                CountGate.increment(results, (Ref) done);
            }
        });
        // Blocks until the search task has signalled its result.
        CountGate.await(results, (Ref) done);
        // Sorting after the wait means the list is complete when ordered.
        Collections.sort(results, SearchResult.COMPARATOR);
        return results;
    }

    /**
     * Taps are handled by each row's container listener in the adapter, so this does nothing.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }
}
