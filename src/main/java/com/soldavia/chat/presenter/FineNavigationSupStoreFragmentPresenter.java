package com.soldavia.chat.presenter;

import com.soldavia.chat.constants.ApplicationConstants;
import android.view.View;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.SearchSupChatItemDataSource;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.SearchForSupChatsIQ;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.FineNavigationSupStoreFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.Collection;
import java.util.HashMap;

public class FineNavigationSupStoreFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FragmentPresenter<A, FineNavigationSupStoreFragment<A>>
        implements View.OnClickListener, NotificationListener {

    public FineNavigationSupStoreFragmentPresenter(FineNavigationSupStoreFragment<A> fragment) {
        super(fragment);
    }

    /**
     * Keeps showLoading and hideLoading calls on the action bar paired. Without a context both
     * calls do nothing and leave the flag unchanged.
     */
    private boolean isShowingLoading = false;

    private void showloading() {
        if (getContext() != null) {
            if (!isShowingLoading) {
                isShowingLoading = true;
                getContext().getActionBarHolder().showLoading();
            }
        }
    }

    public void hideloading() {
        if (getContext() != null) {
            if (isShowingLoading) {
                getContext().getActionBarHolder().hideLoading();
                isShowingLoading = false;
            }
        }
    }

    @Override
    public void bindView() {
        super.bindView();

        // mask and value of the notification messages this presenter listens to
        NotificationCenter.registerListener(this,
                new FacilityMessageFilter(-65536, 327680));

        // Fetches from the server only when not in offline mode, online, and a refresh is due.
        // Every other case reads the local database.
        if ((!SoldaviaApplication.isOfflineMode()) && SoldaviaApplication.getInstance().isOnline()) {
            if (SoldaviaApplication.isSupStoreRefreshNeeded())
                loadFromServer();
            else
                loadFromDB();
        } else
            loadFromDB();
    }

    /**
     * Shows the loading indicator before the request. Callback $1 hides it again when the request
     * ends.
     */
    final void loadFromServer() {
        HashMap<String, String> searchFor = new HashMap<String, String>();
        searchFor.put("first4", "");
        SearchForSupChatsIQ sfsIQ = new SearchForSupChatsIQ(searchFor);
        sfsIQ.setTo("supshituff.search@" + ApplicationConstants.serverAddress());

        showloading();
        XMPPChatServer.getSupChatsByTitle(sfsIQ, new FineNavigationSupStoreFragmentPresenter$1(this));
    }

    /**
     * Queries the cached items, erases them, then writes the new ones, in that order. The refresh
     * time is stamped only after the write succeeds. A failure at any step sets it back to 0L.
     */
    final void rewriteDBwithNewItems(final Collection<SearchSupChatItem> newResults) {
        SearchSupChatItemDataSource.getInstance().queryItems(new FineNavigationSupStoreFragmentPresenter$2(this, newResults));
    }

    private void loadFromDB() {
        SearchSupChatItemDataSource.getInstance().queryItems(new FineNavigationSupStoreFragmentPresenter$3(this));
    }

    @Override
    public void unbindView() {
        // Only unregisters the notification listener.
        NotificationCenter.unregisterListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each template title opens the coarse search for one type. The types come from both
        // ChatRoom.Types and SearchSupChatItem.Types.
        switch (view.getId()) {
            case R.id.info_layout_text:
                showOrHideInfo();
                break;
            case R.id.template_TypeTitle1:
                MultipurposeActivity.startSupChatsSearchCoarse(getContext(), ChatRoom.Types.SUP_LIST.toString());
                break;
            case R.id.template_TypeTitle2:
                MultipurposeActivity.startSupChatsSearchCoarse(getContext(), SearchSupChatItem.Types.SUP_LIMITED.toString());
                break;
            case R.id.template_TypeTitle3:
                MultipurposeActivity.startSupChatsSearchCoarse(getContext(), ChatRoom.Types.SUP_GROUP.toString());
                break;
            case R.id.template_TypeTitle4:
                MultipurposeActivity.startSupChatsSearchCoarse(getContext(), SearchSupChatItem.Types.SUP_OPEN.toString());
                break;
            case R.id.template_TypeTitle5:
                MultipurposeActivity.startSupChatsSearchCoarse(getContext(), ChatRoom.Types.SUP_EVENT.toString());
                break;
            case R.id.template_TypeTitle6:
                MultipurposeActivity.startSupChatsSearchCoarse(getContext(), SearchSupChatItem.Types.SUP_DEMO.toString());
        }
    }

    private void showOrHideInfo() {
        // Any state other than GONE, INVISIBLE included, collapses the info layout.
        if (getView().expandInfoLayout.getVisibility() == View.GONE) {
            getView().expandInfoLayout.setVisibility(View.VISIBLE);
            getView().imArrow.setImageResource(R.drawable.arrow_up);
        } else {
            getView().expandInfoLayout.setVisibility(View.GONE);
            getView().imArrow.setImageResource(R.drawable.arrow_down);
        }
    }

    @Override
    public void handleNotificationMessage(int type, int id, int index, final Object items) {
        switch (type) {
            // the sup store list needs to be refreshed
            case 327683:
                if (getContext() != null) {
                    showloading();
                }
                // Same request as loadFromServer, but with callback $4. That callback also applies
                // an empty result and leaves the refresh time alone on error.
                HashMap<String, String> searchFor = new HashMap<String, String>();
                searchFor.put("first4", "");
                SearchForSupChatsIQ sfsIQ = new SearchForSupChatsIQ(searchFor);
                sfsIQ.setTo("supshituff.search@" + ApplicationConstants.serverAddress());

                XMPPChatServer.getSupChatsByTitle(sfsIQ, new FineNavigationSupStoreFragmentPresenter$4(this));
                break;
            default:
                break;
        }
    }
}
