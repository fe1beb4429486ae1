package com.soldavia.chat.presenter;

import android.content.Context;

import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationSupFriendsSearchFragment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Hands the loaded items to the fragment once the presenter can reach a context.
 */
class FineNavigationSupFriendsSearchFragmentPresenter$1 implements PresenterBase.ContextAccessor {
    final FineNavigationSupFriendsSearchFragmentPresenter presenter;
    final List items;

    FineNavigationSupFriendsSearchFragmentPresenter$1(FineNavigationSupFriendsSearchFragmentPresenter presenter,
            List items) {
        this.presenter = presenter;
        this.items = items;
    }

    @Override
    public void takeContext(Context context) {
        // The context is cast to BaseActivity, so any other context type fails here.
        takeContext((BaseActivity) context);
    }

    public void takeContext(BaseActivity context) {
        // The fragment is held weakly. If it has already been collected, the loaded items are
        // discarded.
        if (((WeakReference) this.presenter.getExtendable()).get() != null) {
            ((FineNavigationSupFriendsSearchFragment) ((WeakReference) this.presenter.getExtendable()).get())
                    .setAdapter(new FineNavigationSupFriendsSearchFragmentPresenter$ContactsSearchResultsAdapter(
                            this.presenter, context, this.items));
        }
    }
}
