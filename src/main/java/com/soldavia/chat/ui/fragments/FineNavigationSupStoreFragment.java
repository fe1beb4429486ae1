/*
 * Shows the sup store page. onViewCreated looks up the views, sends the info panel and category
 * title clicks to the presenter, and only then calls presenter.bindView. Lists of sup chats arrive
 * through setAdapterMy, which builds a fresh grouped adapter and applies the name already typed.
 * onDestroyView unbinds the presenter before it clears the view fields, and setAdapterMy returns
 * early once listView is null, so a list handed over after the view is gone is dropped.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.presenter.FineNavigationSupStoreFragmentPresenter;
import com.soldavia.chat.presenter.adapters.GroupAdapterSupChatsList;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The sup store: the sup chats offered, in sections by category, narrowed by the name typed above
 * them; an info panel that folds open; and one entry per category that opens its search.
 */
public class FineNavigationSupStoreFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationFragment<A, ActionBarHandleGeneric<A>> {

    /**
     * onViewCreated calls setOnClickListener on each of these ids with no null check, so every id
     * must exist in the layout or the page fails with a NullPointerException.
     */
    private static final int[] CLICKABLE_IDS = {R.id.info_layout_text, R.id.template_TypeTitle1, R.id.template_TypeTitle2,
            R.id.template_TypeTitle3, R.id.template_TypeTitle4, R.id.template_TypeTitle5, R.id.template_TypeTitle6};

    /**
     * Created with the fragment, not with its view, so one presenter lives across view
     * recreations; bindView and unbindView pair it with each view.
     */
    private final FineNavigationSupStoreFragmentPresenter<A> presenter = new FineNavigationSupStoreFragmentPresenter<A>(this);

    /**
     * The info panel and its arrow, folded and unfolded by the presenter.
     */
    public View expandInfoLayout;
    public ImageView imArrow;

    private ListView listView;
    private EditText searchText;
    private GroupAdapterSupChatsList adapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_fine_navigation_sup_store;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expandInfoLayout = view.findViewById(R.id.rl_expand_info_FOSS);
        imArrow = (ImageView) view.findViewById(R.id.imArrow);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setEmptyView(view.findViewById(R.id.empty));
        searchText = (EditText) view.findViewById(R.id.et_search_FOSS);
        // Filters whichever adapter is current; until the first setAdapterMy there is none, so
        // typing only changes the text.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null)
                    adapter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The info panel and all six category titles share the presenter as their one listener,
        // which has to tell them apart by view id.
        for (int id : CLICKABLE_IDS)
            view.findViewById(id).setOnClickListener(presenter);

        // Comes after every field above is set, so the presenter finds the views in place when it
        // binds.
        presenter.bindView();
    }

    @Override
    public void onDestroyView() {
        // Unbinding first stops the presenter from pushing into views that are about to be
        // cleared.
        presenter.unbindView();
        presenter.hideloading();
        adapter = null;
        listView = null;
        searchText = null;
        expandInfoLayout = null;
        imArrow = null;
        super.onDestroyView();
    }

    /**
     * Shows the given sup chats in place of those shown before.
     */
    public void setAdapterMy(List<SearchSupChatItem> items) {
        if (listView == null)
            return;
        // The items are copied into a new list, so the adapter does not share the caller's list; a
        // null items throws here.
        adapter = new GroupAdapterSupChatsList(getHostActivity(), new ArrayList<SearchSupChatItem>(items));
        listView.setAdapter(adapter);
        // A new adapter starts unfiltered, so a name already in the box is applied again.
        if (searchText.length() > 0)
            adapter.filter(searchText.getText());
    }
}
