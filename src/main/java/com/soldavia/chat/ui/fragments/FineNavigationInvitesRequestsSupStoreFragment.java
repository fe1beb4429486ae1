/*
 * Lobby list of supStore invites and requests, with a search action bar. A presenter created as a
 * field is bound in onViewCreated and unbound in onDestroyView. On release, the action-bar and
 * search listeners are cleared. As in the friends lobby, the two PageNavigator queries throw, and
 * setCurrentPage only forwards Bundle route parameters to the presenter.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.FineNavigationInvitesRequestsSupstoreFragmentPresenter;
import com.soldavia.chat.ui.PageNavigator;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationInvitesRequestsSupStoreFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationListFragment<A, ActionBarHandleWithSearch<A>>
        implements PageNavigator {
    /**
     * Created in the field initializer, after the superclass constructor has run, and used by
     * onViewCreated, onDestroyView and setCurrentPage.
     */
    private final FineNavigationInvitesRequestsSupstoreFragmentPresenter<A> presenter = new FineNavigationInvitesRequestsSupstoreFragmentPresenter<A>(this);

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_invites_requests_supstore_lobby;
    }

    // Android lifecycle
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.presenter.bindView();
    }

    // UX callbacks & implementation
    @Override
    public void onReleaseActionBar(ActionBarHandleWithSearch<A> ab) {
        // Both listeners are set to null before the superclass release, so the action bar holds no
        // callbacks into this fragment afterwards.
        ab.setActionButtonPressedListener(null);
        ab.setOnQueryTextListener(null);
        super.onReleaseActionBar(ab);
    }

    @Override
    public void onDestroyView() {
        presenter.unbindView();
        super.onDestroyView();
    }

    // PageNavigator
    public int getPagesCount() {
        throw new UnsupportedOperationException("gatPagesCount()");
    }

    public int getCurrentPage() {
        throw new UnsupportedOperationException("gatCurrentPage()");
    }

    public void setCurrentPage(int index, Object params) {
        // index is ignored. Only a Bundle reaches processRouteParams; null or any other type does
        // nothing.
        if(params instanceof Bundle)
            this.presenter.processRouteParams((Bundle)params);
    }

}
