/*
 * Action-bar handle with a SearchView that hides the title while the search is expanded and
 * collapses the search on Back. While attached it registers itself with the host BaseActivity as a
 * back listener, and detaching unregisters it. The search view is found in rigHandleView, so the
 * search methods need the handle rigged first.
 */
package com.soldavia.chat.ui.holders;

import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.widgets.SearchView;

public class ActionBarHandleWithSearch<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends ActionBarHandleGeneric<A> implements BaseActivity.OnBackPressedListener {

    private SearchView searchView;
    /**
     * Updated by the focus listener and read by onBackPressed.
     */
    boolean isQueryTextFocused;

    protected ActionBarHandleWithSearch(int resId) {
        super(resId);
    }

    public ActionBarHandleWithSearch() {
        this(R.layout.widget_action_bar_search);
    }

    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        searchView.setOnQueryTextListener(listener);
    }

    public void expandSearchView() {
        searchView.setIconified(false);
    }

    public void collapseSearchView() {
        searchView.setIconified(true);
    }

    public void showSearchViewButton() {
        searchView.setVisibility(View.VISIBLE);
    }

    public void hideSearchViewButton() {
        searchView.setVisibility(View.GONE);
    }

    @Override
    public void rigHandleView(View view) {
        super.rigHandleView(view);
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isQueryTextFocused = hasFocus;
            }
        });
        searchView.setOnIconifiedStateChangeListener(new SearchView.OnIconifiedStateChangeListener() {
            @Override
            public void onIconifiedStateChanged(SearchView view, boolean iconified) {
                // title was bound by super.rigHandleView, which runs before this listener is set.
                title.setVisibility(iconified ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves Back to other handling when the search is already collapsed or
        // the query field has focus. Otherwise the query is cleared and the view collapsed, and
        // the press is consumed.
        if (searchView.isIconified() || isQueryTextFocused)
            return false;
        searchView.setQueryText(null, true);
        searchView.setIconified(true);
        return true;
    }

    @Override
    protected void onAttached(ActionBarHolder<A> actionbar) {
        super.onAttached(actionbar);
        actionbar.getHostActivity().addOnBackPressedListener(this);
    }

    @Override
    protected void onDetached(ActionBarHolder<A> actionbar) {
        // This undoes the registration from onAttached, so the activity stops routing Back to a
        // detached handle.
        actionbar.getHostActivity().removeOnBackPressedListener(this);
        super.onDetached(actionbar);
    }
}
