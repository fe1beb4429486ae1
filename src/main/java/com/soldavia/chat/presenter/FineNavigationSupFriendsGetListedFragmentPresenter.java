/*
 * Presenter for the page where a user can get listed: binding wires the create button to the
 * create screen, passing the fragment's arguments, and clicks sent to this presenter do nothing.
 */
package com.soldavia.chat.presenter;

import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationSupFriendsGetListedFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.SupFriendsManageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FineNavigationSupFriendsGetListedFragmentPresenter<A extends BaseActivity
        & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationAddressBookFragmentPresenterBase<A, FineNavigationSupFriendsGetListedFragment<A>> {



    public FineNavigationSupFriendsGetListedFragmentPresenter(FineNavigationSupFriendsGetListedFragment<A> view) {
        super(view);
    }


    @Override
    protected Collection<Contact> onLoadItems(Void... params) {
        // No contacts are loaded through the base class; this page shows no list.
        return new ArrayList<>();
    }

    @Override
    protected void onItemsLoaded(List<Contact> items) {

    }

    @Override
    public void bindView() {
    // The base binding runs first, and then the create button's listener is set.
    super.bindView();
    getView().findViewById(R.id.supfriends_create).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The same create screen as on the search page, given the host activity and
                    // the fragment's arguments.
                    SupFriendsManageUtils.getInstance().goToCreateSupFriendScreen(getView().getHostActivity(),getView().getArguments());
                }
            }
    );
    }

    @Override
    public void unbindView() {
        super.unbindView();
    }

    /**
     * Clicks routed here are ignored; the create button uses its own listener set in bindView.
     */
    @Override
    public void onClick(View v) {

    }

}
