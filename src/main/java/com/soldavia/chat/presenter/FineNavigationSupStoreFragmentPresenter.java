/*
 * Drives the sup store screen. On bind it registers for facility notifications and fills the
 * fragment's list from the server or from the local store of SearchSupChatItem records, depending
 * on offline mode, connectivity and whether a refresh is due. A server load shows the action bar
 * loading indicator, gives the result to the fragment and then replaces the stored items,
 * recording the refresh time on success and 0 on failure. A matching notification sends the same
 * request again. Clicks toggle an info panel or open a coarse search for one of six chat types.
 */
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
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.FineNavigationSupStoreFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FineNavigationSupStoreFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FragmentPresenter<A, FineNavigationSupStoreFragment<A>>
        implements View.OnClickListener, NotificationListener {

    public FineNavigationSupStoreFragmentPresenter(FineNavigationSupStoreFragment<A> fragment) {
        super(fragment);
    }

    /**
     * Records whether showloading has shown the indicator, so repeated calls show it once and
     * hideloading hides it only when it was shown.
     */
    private boolean isShowingLoading = false;

    /**
     * Without a host activity nothing happens and the flag stays false, so a later call can still
     * show the indicator.
     */
    private void showloading() {
        if (getContext() != null) {
            if (!isShowingLoading) {
                isShowingLoading = true;
                getContext().getActionBarHolder().showLoading();
            }
        }
    }

    /**
     * Without a host activity the flag stays set, so a later call made with an activity still
     * hides the indicator.
     */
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

        // The server is used only when not in offline mode, online and a refresh is due; every
        // other case reads the local store, and loadFromDB can still fall back to the server from
        // there.
        if ((!SoldaviaApplication.isOfflineMode()) && SoldaviaApplication.getInstance().isOnline()) {
            if (SoldaviaApplication.isSupStoreRefreshNeeded())
                loadFromServer();
            else
                loadFromDB();
        } else
            loadFromDB();
    }

    /**
     * Shows the loading indicator before the request. Its callback hides it again when the request
     * ends.
     */
    final void loadFromServer() {
        HashMap<String, String> searchFor = new HashMap<String, String>();
        searchFor.put("first4", "");
        // The request has one criterion, first4 with an empty value, and is addressed to the
        // search JID on the configured server address.
        SearchForSupChatsIQ sfsIQ = new SearchForSupChatsIQ(searchFor);
        sfsIQ.setTo("supshituff.search@" + ApplicationConstants.serverAddress());

        showloading();
        XMPPChatServer.getSupChatsByTitle(sfsIQ, new Callback<Collection<SearchSupChatItem>, Exception>() {
            final FineNavigationSupStoreFragmentPresenter presenter = FineNavigationSupStoreFragmentPresenter.this;

            @Override
            public void onComplete(Collection<SearchSupChatItem> result) {
                // A null or empty result changes neither the list nor the store, and the refresh
                // time is not touched.
                if ((result != null) && (!result.isEmpty())) {
                    String numberOfFound = "Size of result is " + result.size();
                    // The fragment may be gone by the time the reply arrives; the store is
                    // rewritten either way.
                    if (this.presenter.getView() != null) {
                        ((FineNavigationSupStoreFragment) this.presenter.getView()).setAdapterMy((List) result);
                    }
                    this.presenter.rewriteDBwithNewItems(result);
                }
            }

            @Override
            public void onError(Exception exc) {
                // Records 0 as the last refresh time; the list on screen stays as it was.
                SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
            }

            @Override
            public void anyway() {
                this.presenter.hideloading();
            }
        });
    }

    /**
     * Replaces the stored items in three chained steps: query everything stored, erase exactly
     * what that query returned, then write newResults. Each step starts only from the previous
     * step's onComplete, so after a failed query or erase newResults are never written. Only a
     * completed write stores the current time as the last refresh; a failure at any step stores 0.
     */
    final void rewriteDBwithNewItems(final Collection<SearchSupChatItem> newResults) {
        SearchSupChatItemDataSource.getInstance().queryItems(new Callback<Collection<SearchSupChatItem>, Exception>() {
            @Override
            public void onComplete(Collection<SearchSupChatItem> result) {
                // This result is the set just queried; the write step below takes newResults from
                // the method argument instead.
                SearchSupChatItemDataSource.getInstance().eraseItems(result, new Callback<Collection<SearchSupChatItem>, Exception>() {
                    @Override
                    public void onComplete(Collection<SearchSupChatItem> result) {
                        SearchSupChatItemDataSource.getInstance().writeItems(newResults,
                                new Callback<Collection<SearchSupChatItem>, Exception>() {
                            @Override
                            public void onComplete(Collection<SearchSupChatItem> result) {
                                SoldaviaApplication.setSupStoreLastTimeRefresh(System.currentTimeMillis());
                            }

                            @Override
                            public void onError(Exception e) {
                                SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
            }
        });
    }

    /**
     * Outcomes of the read: with a fragment and a non-null result, that result is shown even when
     * empty, and the server is not asked. A null result, or no fragment with an empty result,
     * calls loadFromServer. No fragment with a non-empty result does nothing.
     */
    private void loadFromDB() {
        SearchSupChatItemDataSource.getInstance().queryItems(new Callback<Collection<SearchSupChatItem>, Exception>() {
            final FineNavigationSupStoreFragmentPresenter presenter = FineNavigationSupStoreFragmentPresenter.this;

            @Override
            public void onComplete(Collection<SearchSupChatItem> result) {
                if ((this.presenter.getView() != null) && (result != null)) {
                    ((FineNavigationSupStoreFragment) this.presenter.getView()).setAdapterMy((List) result);
                } else if ((result == null) || (result.isEmpty())) {
                    this.presenter.loadFromServer();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed read records 0 as the refresh time but does not try the server.
                SoldaviaApplication.setSupStoreLastTimeRefresh(0L);
            }
        });
    }

    @Override
    public void unbindView() {
        // Undoes the registration made in bindView, so notifications stop reaching this presenter
        // after unbind.
        NotificationCenter.unregisterListener(this);
    }

    @Override
    public void onClick(View view) {
        // The six title ids alternate between ChatRoom.Types and SearchSupChatItem.Types, each
        // passed as its toString value; ids other than these seven cases are ignored.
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
        // Switches on the current visibility: GONE becomes VISIBLE with an up arrow, and VISIBLE
        // or INVISIBLE becomes GONE with a down arrow. getView() is used directly, so the fragment
        // must be attached.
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
                // The indicator is shown only with a host activity; the request below is sent
                // either way.
                if (getContext() != null) {
                    showloading();
                }
                // Same request as loadFromServer, but with its own callback. That callback also applies
                // an empty result and leaves the refresh time alone on error.
                HashMap<String, String> searchFor = new HashMap<String, String>();
                searchFor.put("first4", "");
                SearchForSupChatsIQ sfsIQ = new SearchForSupChatsIQ(searchFor);
                sfsIQ.setTo("supshituff.search@" + ApplicationConstants.serverAddress());

                XMPPChatServer.getSupChatsByTitle(sfsIQ, new Callback<Collection<SearchSupChatItem>, Exception>() {
                    final FineNavigationSupStoreFragmentPresenter presenter = FineNavigationSupStoreFragmentPresenter.this;

                    @Override
                    public void onComplete(Collection<SearchSupChatItem> result) {
                        // Unlike loadFromServer's callback, an empty result is applied too, so both the list and the
                        // database are emptied.
                        if (result != null) {
                            String numberOfFound = "Size of result is " + result.size();
                            if (this.presenter.getView() != null)
                                ((FineNavigationSupStoreFragment) this.presenter.getView()).setAdapterMy((List) result);
                            this.presenter.rewriteDBwithNewItems(result);
                        }
                    }

                    // A failure here leaves the list and the stored items as they were.
                    @Override
                    public void onError(Exception exc) {
                    }

                    @Override
                    public void anyway() {
                        this.presenter.hideloading();
                    }
                });
                break;
            // Any other message type that passes the filter is ignored.
            default:
                break;
        }
    }
}
