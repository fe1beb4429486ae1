/*
 * Presents a list of sup friends. bindView starts loading; onLoadItems asks the chat server for
 * profiles matching is_supfriend, waits on CountGate for the search task's answer, then drops the
 * user's own entry and sorts the rest. onItemsLoaded rebuilds each result with just avatar,
 * description and name entries, then, on the host activity, gives them to
 * ContactsSearchResultsAdapter. The adapter resolves avatar names to image URIs and opens the
 * profile screen when a row's container is tapped.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.XMPPChatQuerySearchByMapTask;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.fragments.FineNavigationSupFriendsSearchFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.SearchForEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.common.Ref;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FineNavigationSupFriendsSearchFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationListFragmentPresenter<SearchResult, A, FineNavigationSupFriendsSearchFragment<A>> {


    @Override
    public void bindView() {
        super.bindView();
        // Loading starts right after super.bindView, so each bind of the view runs a fresh search.
        loadItemsAsync();
    }


    @Override
    public void unbindView() {
        super.unbindView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    @Override
    public void onQueryTextChange(CharSequence newText) {

    }

    @Override
    protected boolean select(SearchResult obj) {

        if (obj.getJid().contains("supservice")){
            return true;
        }else {
            return false;
        }



    }

    @Override
    protected Collection<SearchResult> onLoadItems(Void... params) {
        // The search carries a single pair: key is_supfriend with the text "true", built through
        // String.valueOf.
        Map<String, String> searchFor = new HashMap<String, String>();


        searchFor.put("is_supfriend", String.valueOf(true));

        // The callback fills this list, and the list is passed to CountGate together with
        // spinWait, so the callback and the await below must share these same two objects.
        final List<SearchResult> result = new ArrayList<SearchResult>();
        final Ref<Integer> spinWait = new Ref<Integer>();
        XMPPChatServer.submitTask(new XMPPChatQuerySearchByMapTask(Looper.getMainLooper(), searchFor) {
            // Search task whose results feed the blocked loader below.
            @Override
            public void onResult(List<SearchResult> results, Exception e) {
                // CountGate.increment runs on every outcome, errors included, so the await below
                // gets its signal whether or not results arrived; a failed or empty search simply
                // yields an empty list.
                if ((results != null) && (!results.isEmpty())) {
                    result.addAll(results);
                }
                CountGate.increment(result, spinWait);
            }
        });
        // wait until the search task has delivered its results
        CountGate.await(result, spinWait);

        // Without a cached profile the removal below compares against an empty JID instead of the
        // user's own.
        final Profile self = ProfileDataSource.getInstance().getCachedProfile();
        final String selfJid = self != null ? self.getFullJid() : "";
        Collection<String> names = new ArrayList<String>(result.size());
        for (SearchResult sr : result) {
            names.add(sr.getJid());
        }
        final SearchResult selfResult = new SearchResult(selfJid, null);
        // contains and remove rely on SearchResult equality, and remove drops only the first
        // match, so a duplicate entry for the user would stay in the list.
        if (result.contains(selfResult)) {
            result.remove(selfResult);
        }
        // Sorted here so the list reaches onItemsLoaded in SearchResult.COMPARATOR order, which
        // the rebuild there keeps.
        Collections.sort(result, SearchResult.COMPARATOR);

        return result;
    }

    @Override
    protected void onItemsLoaded(List<SearchResult> items) {
        // Each result becomes a new SearchResult with the same JID and exactly three entries; the
        // server's servicename variable is stored under user_name, and any other variables are
        // dropped. A null list gives an empty adapter.
        List<SearchResult> i = new ArrayList<SearchResult>();
        if (items != null) {
            for (SearchResult s : items) {
                i.add(new SearchResult(s.getJid(), new SearchResult.Entry[]{
                        SearchResult.createEntry("avatar", s.getVariable("avatar")),
                        SearchResult.createEntry("servicedesc",s.getVariable("servicedesc")),
                        SearchResult.createEntry("user_name",s.getVariable("servicename")),
                }));
            }
        }

        // The adapter needs an activity context, so it is built inside performOnContext; the
        // accessor keeps the presenter and the rebuilt list as its own fields.
        performOnContext(new ContextAccessor() {
            final FineNavigationSupFriendsSearchFragmentPresenter presenter = FineNavigationSupFriendsSearchFragmentPresenter.this;
            final List items = i;

            @Override
            public void takeContext(Context context) {
                takeContext((BaseActivity) context);
            }

            public void takeContext(BaseActivity context) {
                // The fragment is reached through a WeakReference; if it has already been cleared,
                // no adapter is created and the rebuilt items are discarded.
                if (((WeakReference) this.presenter.getExtendable()).get() != null) {
                    ((FineNavigationSupFriendsSearchFragment) ((WeakReference) this.presenter.getExtendable()).get())
                            .setAdapter(new ContactsSearchResultsAdapter(
                                    this.presenter, context, this.items));
                }
            }
        });
        // Called outside the accessor, so the progress dialog is hidden even when no adapter is
        // set.
        hideProgressDialog();
    }

    public FineNavigationSupFriendsSearchFragmentPresenter(FineNavigationSupFriendsSearchFragment<A> fragment) {
        super(fragment);
    }

    static class ContactsSearchResultsAdapter extends BaseArrayAdapter<SearchResult, SearchForEntryHolder>
            implements Converter<String, String> {
        final FineNavigationSupFriendsSearchFragmentPresenter presenter;
        private final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);

        public ContactsSearchResultsAdapter(
                FineNavigationSupFriendsSearchFragmentPresenter presenter, Context context, List<SearchResult> listElements) {
            super(context, listElements);
            this.presenter = presenter;
        }

        @Override
        protected ViewHolderBase.ViewCreator<SearchForEntryHolder> getViewCreator() {
            return SearchForEntryHolder.initCreator(getContext());
        }

        @Override
        public String convertFrom(String var) {
            // Maps an avatar name to an image URI under chiemoavatars; a null or empty name gives
            // null instead of a URI.
            return TextUtils.isEmpty(var) ? null : AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", var);
        }

        @Override
        protected void convertView(final SearchResult item, SearchForEntryHolder view) {
            // The click listener captures item, so each row opens the profile for the JID it was
            // bound to; the invite control is always hidden in this list.
            assert (item != null);
            view.fromSearchResult(item, this.imageLoader, this);
            view.container.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProfileInfoActivity.start(ContactsSearchResultsAdapter.this.getContext(), item.getJid());
                        }
                    });
            view.invite.setVisibility(View.GONE);
        }
    }

}
