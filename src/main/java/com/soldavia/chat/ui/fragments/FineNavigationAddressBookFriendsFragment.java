/*
 * Adds a friends list variant of the address book, keeping a typed reference to its presenter so
 * its popup menu can reach the adapter. The popup offers three orderings of the contacts and a
 * command that moves the surrounding navigation back to its first page.
 */
package com.soldavia.chat.ui.fragments;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.presenter.FineNavigationAddressBookFragmentPresenterBase;
import com.soldavia.chat.presenter.FineNavigationAddressBookFriendsFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationAddressBookFriendsFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationAddressBookFragmentBase<A> {
    /**
     * Assigned from createPresenter during the base class's field initialization; since this field
     * has no initializer of its own, that value is not overwritten afterwards.
     */
    FineNavigationAddressBookFriendsFragmentPresenter presenter;

    @Override
    protected FineNavigationAddressBookFragmentPresenterBase<A, ?> createPresenter() {
        presenter = new FineNavigationAddressBookFriendsFragmentPresenter<A>(this);
        return presenter;
    }

    @Override
    protected void showPopupMenu(View anchor) {
        // A new popup is built on each press, anchored to the pressed action button.
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.fine_navigation_address_book_fragment_base,
                popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_sort_reset:
                        // The null checks cover a presenter that was never created; each sort
                        // option hands the presenter's adapter a different contact comparator.
                        if (presenter != null)
                            presenter.getAdapter().sort(
                                    Contact.COMPARATOR_FIRST_NAME);
                        break;

                    case R.id.action_sort_reverse:
                        if (presenter != null)
                            presenter.getAdapter().sort(
                                    Contact.COMPARATOR_FIRST_NAME_REVERSE);
                        break;

                    case R.id.action_sort_by_profile_name:
                        if (presenter != null)
                            presenter.getAdapter().sort(Contact.COMPARATOR_PROFILE_NAME);
                        break;
                    case R.id.action_switch_tag:
                        // Leaves this list by moving the enclosing navigation host to its item 0.
                        getCoarseNavigationFragment()
                                .getFineNavigationFragmentHost()
                                .setCurrentItem(0, true);
                        break;
                }
                // Returns true for every item, including ids not handled above, so each click
                // counts as consumed.
                return true;
            }
        });
        popupMenu.show();
    }
}
