/*
 * Presenter for the support-contacts list: it selects only support contacts whose short JID
 * contains "supservice" and that also pass the base mutual-subscription check. Its loading,
 * binding and click overrides only delegate or do nothing.
 */
package com.soldavia.chat.presenter;

import android.view.View;

import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationAddressBookSupportFriendsFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

import java.util.Collection;
import java.util.List;

public class FineNavigationAddressBookSupportFriendsFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationAddressBookFragmentPresenterBase<A, FineNavigationAddressBookSupportFriendsFragment<A>> {
    public FineNavigationAddressBookSupportFriendsFragmentPresenter(FineNavigationAddressBookSupportFriendsFragment<A> fragment) {
        super(fragment);
    }

    @Override
    protected boolean select(Contact item) {
        // The checks run in order, so a non-support contact is rejected before its JID or
        // subscription is examined. A support contact also needs "supservice" in its short JID and
        // a "both" subscription.
        return item.isSupport()
                && item.getShortJid().contains("supservice")
                && super.select(item);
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
    protected Collection<Contact> onLoadItems(Void... params) {
        return super.onLoadItems(params);
    }

    @Override
    protected void onItemsLoaded(List<Contact> items) {
        super.onItemsLoaded(items);
    }

    @Override
    public void onClick(View v) {
    }
}
