package com.soldavia.chat.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.SearchResult;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.holders.SearchForEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;

import java.util.List;

/**
 * Adapter for the search rows. It also serves as the converter that turns an avatar key into an
 * image URI.
 */
class FineNavigationSupFriendsSearchFragmentPresenter$ContactsSearchResultsAdapter extends BaseArrayAdapter<SearchResult, SearchForEntryHolder>
        implements Converter<String, String> {
    final FineNavigationSupFriendsSearchFragmentPresenter presenter;
    private final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);

    public FineNavigationSupFriendsSearchFragmentPresenter$ContactsSearchResultsAdapter(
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
        // An empty or null key gives null, so no image is requested for that row.
        return TextUtils.isEmpty(var) ? null : AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", var);
    }

    @Override
    protected void convertView(SearchResult item, SearchForEntryHolder view) {
        assert (item != null);
        view.fromSearchResult(item, this.imageLoader, this);
        view.container.setOnClickListener(
                new FineNavigationSupFriendsSearchFragmentPresenter$ContactsSearchResultsAdapter$1(this, item));
        view.invite.setVisibility(8);
    }
}
