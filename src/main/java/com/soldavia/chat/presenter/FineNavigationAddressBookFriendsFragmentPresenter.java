/*
 * Presenter for the friends list: it keeps all base behaviour but leaves support contacts out of
 * the selection. Its bind and unbind only delegate, and its click handler does nothing.
 */
package com.soldavia.chat.presenter;

import android.view.View;

import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationAddressBookFriendsFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationAddressBookFriendsFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationAddressBookFragmentPresenterBase<A, FineNavigationAddressBookFriendsFragment<A>> {

    public FineNavigationAddressBookFriendsFragmentPresenter(FineNavigationAddressBookFriendsFragment<A> fragment) {
        super(fragment);
    }

    @Override
    protected boolean select(Contact item) {
        // Support contacts are rejected before the subscription check. A non-support contact is
        // then accepted only if its subscription is "both".
        return !item.isSupport() && super.select(item);
    }

    @Override
    public void bindView() {
        super.bindView();
    }

    @Override
    public void unbindView() {
        super.unbindView();
    }

    @Override
    public void onClick(View v) {
    }
}
