/*
 * Shows the support-friends address-book list, whose presenter is created here and kept in a
 * field. The action-bar menu button opens a popup whose two items re-sort the presenter's adapter
 * by the Contact "latest" comparator or its reverse; other action-bar ids go to the listener
 * type's default handling.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.presenter.FineNavigationAddressBookFragmentPresenterBase;
import com.soldavia.chat.presenter.FineNavigationAddressBookSupportFriendsFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class FineNavigationAddressBookSupportFriendsFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationAddressBookFragmentBase<A> {

    /**
     * Assigned only in createPresenter and null before that, which is why the sort handlers check
     * it.
     */
    FineNavigationAddressBookSupportFriendsFragmentPresenter presenter;

    @Override
    protected FineNavigationAddressBookFragmentPresenterBase<A, ?> createPresenter() {
        // The same instance is kept in the field and returned, so the menu sorts the adapter this
        // presenter owns.
        presenter = new FineNavigationAddressBookSupportFriendsFragmentPresenter<>(this);
        return presenter;
    }

    @Override
    protected void showPopupMenu(View view) {

        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.fragment_ftreinformative_sup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.accounts_screen_sort_latest:
                        // The sort runs on the presenter's adapter; with no presenter yet the tap
                        // does nothing.
                        if (presenter != null) {
                            presenter.getAdapter().sort(Contact.COMPARATOR_LATEST);
                        }
                        break;
                    case R.id.accounts_screen_sort_latest_reverse:
                        if (presenter != null) {
                            presenter.getAdapter().sort(Contact.COMPARATOR_LATEST_REVERSE);
                        }
                        break;
                    default:
                        break;
                }
                // Returns true for every item, including ids not listed above.
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onPrepareActionBar(ActionBarHandleWithSearch<A> actionBar) {
        super.onPrepareActionBar(actionBar);
        // Only the sup menu button id opens the popup; all other ids are passed to the listener
        // type's actionButtonClick.
        actionBar.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
            @Override
            public void actionButtonClick(Activity activity, View view, int id) {
                switch (id) {
                    case R.id.action_button_sup_menu:
                        showPopupMenu(view);
                        break;
                    default:
                        super.actionButtonClick(activity, view, id);
                        break;
                }
            }
        });
    }
}
