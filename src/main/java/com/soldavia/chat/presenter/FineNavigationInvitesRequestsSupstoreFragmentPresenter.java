/*
 * Shows the current user's pending sup-chat invites and requests as a sectioned list and lets the
 * user accept or refuse each one. bindView registers for notifications and asks the XMPP server
 * for the items. The reply goes to onItemsLoaded, which builds a fresh LobbyAdapter, groups rows
 * into the "request" and "invite" sections by each item's type string, and updates the count on
 * the coarse navigation tab. Row buttons lead through GroupItem.onClick to confirmation dialogs,
 * then to applyContacts or removeContacts, whose successful replies remove the row and refresh the
 * count. The shared adapter field is null before the first load and after unbindView, so every
 * callback checks it before touching the list.
 */
package com.soldavia.chat.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.SupChatInviteRequestItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.GetUsersInvitesRequestsForSupChatsIQ;
import com.soldavia.chat.presenter.adapters.CollapsedGroupAdapter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.fragments.CoarseNavigationInvitesRequestesFragment;
import com.soldavia.chat.ui.fragments.FineNavigationInvitesRequestsFriendsLobbyFragment;
import com.soldavia.chat.ui.fragments.FineNavigationInvitesRequestsSupStoreFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.ActionBarHolder.Host;
import com.soldavia.chat.ui.holders.AddressBookLobbySectionItemHolder;
import com.soldavia.chat.ui.holders.SupChatLobbyGroupItemHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.ui.holders.ViewHolderBase.ViewCreator;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import org.jivesoftware.smack.packet.IQ;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A must be both a BaseActivity and an action bar Host. The list rows carry
 * SupChatInviteRequestItem data, and this presenter also handles clicks and NotificationCenter
 * messages.
 */
public class FineNavigationInvitesRequestsSupstoreFragmentPresenter<A extends BaseActivity & Host<? extends ActionBarHolder<A>>>
        extends FineNavigationListFragmentPresenter<SupChatInviteRequestItem, A, FineNavigationInvitesRequestsSupStoreFragment<A>>
        implements View.OnClickListener, NotificationListener {

    public FineNavigationInvitesRequestsSupstoreFragmentPresenter(final FineNavigationInvitesRequestsSupStoreFragment<A> extendable) {
        super(extendable);
    }

    /**
     * The two section keys are compared with SupChatInviteRequestItem.getType(), so they serve
     * both as group values in the adapter and as the item type strings.
     */
    private static final String SECTION_FROM = "request";
    private static final String SECTION_TO = "invite";

    /**
     * These initializers run once, when the presenter is constructed, so they hold the profile as
     * it was cached at that moment. The full JID is sent in server calls, and the short JID is
     * compared with item owners.
     */
    final String myJid = ProfileDataSource.getInstance().getCachedProfile().getFullJid();
    final String myShortJid = ProfileDataSource.getInstance().getCachedProfile().getShortJid();

    /**
     * A helper function to translate the key to the localized section header text resource id
     */
    static int groupValueToSectionHeader(final String groupValue) {
        // groupValue must be non-null because equals is called on it, and setSectionExpanded
        // checks for null before calling here. Any key other than the two section keys maps to 0,
        // so all such keys share one slot in collapsedState.
        if (groupValue.equals(SECTION_FROM))
            return 2131100030;
        else if (groupValue.equals(SECTION_TO))
            return 2131100029;
        else
            return 0;
    }

    @Override
    protected boolean select(SupChatInviteRequestItem item) {
        return false;
    }

    /**
     * Does nothing if the context is gone. Otherwise it asks for confirmation with a title
     * formatted with the item name, and only the positive button sends the accept, as a one-item
     * list. The negative button gets no listener.
     */
    protected void onInviteAccepted(final SupChatInviteRequestItem item) {
        final A context = getContext();
        if (context != null) {
            final AlertDialogBase prompt = new AlertDialogBase(context);
            prompt.addPositiveButton(2131100124, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    applyContacts(Collections.singletonList(item));
                }
            });
            prompt.addNegativeButton(2131100065, null);
            prompt.setTitle(context.getString(2131099780, item.getName()));
            prompt.show();
        }
    }

    /**
     * Declining an invite and dismissing a request use the same dialog with different titles, and
     * both end in removeContacts, which calls rejectSupChat.
     */
    protected void onInviteDeclined(final SupChatInviteRequestItem item) {
        prepareRefusalDialog(item, 2131099781);
    }

    protected void onRequestDismissed(final SupChatInviteRequestItem item) {
        prepareRefusalDialog(item, 2131099791);
    }

    /**
     * Same structure as the accept dialog. The title comes from promptResId, and confirming
     * removes the single item through the server.
     */
    private void prepareRefusalDialog(final SupChatInviteRequestItem item, final int promptResId) {
        final A context = getContext();
        if (context != null) {
            final AlertDialogBase prompt = new AlertDialogBase(context);
            prompt.addPositiveButton(2131100124, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    removeContacts(Collections.singletonList(item));
                }
            });
            prompt.addNegativeButton(2131100065, null);
            prompt.setTitle(promptResId);
            prompt.show();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Each item gets its own progress dialog and its own apllySupChat call, made with my full JID,
     * the item's JID and its getWhoJid. The callers in this file always pass a one-item list.
     */
    public void applyContacts(final Collection<SupChatInviteRequestItem> items) {
        for (final SupChatInviteRequestItem item : items) {
            showProgressDialog();
            XMPPChatServer.apllySupChat(myJid, item.getJid(), item.getWhoJid(), new Callback<IQ, Exception>() {
                @Override
                public void onComplete(IQ result) {
                    // Only an IQ of type RESULT counts as success. A null reply or any other IQ
                    // type shows the error toast and leaves the list unchanged.
                    if (result != null && result.getType() == IQ.Type.RESULT) {
                        showToast("OK", Toast.LENGTH_SHORT);
                        // An accepted invite makes this user a member: the room is loaded into the rooms at once.
                        if (SECTION_TO.equals(item.getType()))
                            ChatRoomDataSource.getInstance().loadRoomAsync(item.getJid(), new com.soldavia.chat.model.util.Callback<ChatRoom, Exception>() {
                                @Override
                                public void onComplete(ChatRoom room) {
                                }

                                @Override
                                public void onError(Exception e) {
                                }
                            });
                        // The adapter is null if the view was unbound while the request was in
                        // flight. The toast still shows, but the list update is skipped.
                        if (adapter == null)
                            return;
                        // Uses the same first argument, 2, that onItemsLoaded passes to addAll.
                        adapter.remove(2, item, null);
                        // Re-running the filter with the cached query rebuilds the displayed rows
                        // from the remaining data.
                        adapter.getFilter().filter(actualQueryText);
                        if (getView() != null) {
                            // The count on tab 1 is recomputed from the adapter's item rows, so
                            // section headers are not counted. The cast requires the coarse
                            // navigation fragment to be a
                            // CoarseNavigationInvitesRequestesFragment.
                            CoarseNavigationInvitesRequestesFragment co = (CoarseNavigationInvitesRequestesFragment) getView().getCoarseNavigationFragment();
                            co.updateCountOnTab(1, adapter.getItemsSize());
                        }
                    } else showToast("Error", Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(Exception error) {
                    showToast("Error", Toast.LENGTH_SHORT);
                }

                @Override
                public void anyway() {
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Mirrors applyContacts but calls rejectSupChat and never loads a room. On success the item
     * leaves the list in the same way.
     */
    public void removeContacts(final Collection<SupChatInviteRequestItem> items) {
        for (final SupChatInviteRequestItem item : items) {
            showProgressDialog();
            XMPPChatServer.rejectSupChat(myJid, item.getJid(), item.getWhoJid(), new Callback<IQ, Exception>() {
                @Override
                public void onComplete(IQ result) {
                    if (result != null && result.getType() == IQ.Type.RESULT) {
                        showToast("OK", Toast.LENGTH_SHORT);
                        if (adapter == null)
                            return;
                        adapter.remove(2, item, null);
                        adapter.getFilter().filter(actualQueryText);
                        if (getView() != null) {
                            CoarseNavigationInvitesRequestesFragment co = (CoarseNavigationInvitesRequestesFragment) getView().getCoarseNavigationFragment();
                            co.updateCountOnTab(1, adapter.getItemsSize());
                        }
                    } else showToast("Error", Toast.LENGTH_SHORT);
                }

                @Override
                public void onError(Exception error) {
                    showToast("Error", Toast.LENGTH_SHORT);
                }

                @Override
                public void anyway() {
                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Row taps are handled by the click listeners that GroupItem.getView sets on each row's views,
     * not here.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        return false;
    }

    @Override
    protected Collection<SupChatInviteRequestItem> onLoadItems(final Void... params) {
        return Collections.emptyList();
    }

    @Override
    protected void onItemsLoaded(List<SupChatInviteRequestItem> supChatInviteRequestItems) {
        // A null list becomes an empty one, so the tab count below is set to 0 instead of failing.
        if (supChatInviteRequestItems == null) {
            supChatInviteRequestItems = new ArrayList<SupChatInviteRequestItem>();
        }
        FineNavigationInvitesRequestsSupStoreFragment<A> fragment = getExtendable().get();
        final A activity = getContextReference().get();
        if (fragment != null && activity != null) {
            // Every load replaces the adapter. Its collapsedState starts empty, so earlier
            // collapse choices are not kept across reloads.
            fragment.setAdapter(adapter = new LobbyAdapter(this));
            adapter.addAll(2, supChatInviteRequestItems);
            adapter.getFilter().filter(null);
            // A section-expansion request that arrived before the adapter existed runs now. The
            // task clears its own field first, so it runs at most once.
            if (expandAdapterSectionTask != null)
                expandAdapterSectionTask.run();
            // Both sections are opened after every load, whatever makeSectionItem chose as their
            // default.
            adapter.setSectionExpanded(SECTION_FROM, true);
            adapter.setSectionExpanded(SECTION_TO, true);
        }
        // Uses the size of the loaded list, taken before any filtering.
        if (getView() != null) {
            CoarseNavigationInvitesRequestesFragment co = (CoarseNavigationInvitesRequestesFragment) getView().getCoarseNavigationFragment();
            co.updateCountOnTab(1, supChatInviteRequestItems.size());
        }
    }

    @Override
    public void bindView() {
        super.bindView();

        // The cast needs the list view's parent to be a RelativeLayout, because only then are its
        // layout params RelativeLayout.LayoutParams.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getView().getListView().getLayoutParams();
        params.topMargin = 0;

        getView().getListView().setLayoutParams(params);

        // The registration is undone in unbindView. The initial load starts only after the
        // listener is in place.
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-65536, 1966080));
        loadListINvitesRequestes();
    }

    /**
     * Shows progress, then requests the items for my full JID. A non-null result is copied into an
     * ArrayList for onItemsLoaded. A null result or an error keeps the current list, and in every
     * case anyway hides the progress dialog.
     */
    private void loadListINvitesRequestes() {
        showProgressDialog();
        XMPPChatServer.getYourSupChatsInvitesRequests(new GetUsersInvitesRequestsForSupChatsIQ(myJid), new com.soldavia.chat.model.util.Callback<Collection<SupChatInviteRequestItem>, Exception>() {

            @Override
            public void onComplete(Collection<SupChatInviteRequestItem> result) {
                if (result != null) {
                    String ss = "Size of result is " + result.size();
                    onItemsLoaded(new ArrayList<SupChatInviteRequestItem>(result));
                }
            }

            @Override
            public void onError(Exception error) {

            }

            @Override
            public void anyway() {
                super.anyway();
                hideProgressDialog();
            }
        });

    }

    @Override
    public void unbindView() {
        // The adapter is cleared first, so server callbacks that arrive later skip their list
        // updates.
        adapter = null;
        NotificationCenter.unregisterListener(this);
        super.unbindView();
    }

    @Override
    public void handleNotificationMessage(int facility, int what, int size, Object object) {
        // Only this one facility value reloads the list. Other messages that pass the filter are
        // ignored.
        switch (facility) {
            case 1966081:
                loadListINvitesRequestes();
                break;
        }
    }

    @Override
    public void onQueryTextChange(final CharSequence newText) {
        if (adapter != null)
            adapter.getFilter().filter(newText);

        actualQueryText = newText;
    }

    /**
     * A cached copy of the actual query text value
     */
    CharSequence actualQueryText;

    /**
     * Null until the first load completes, and null again after unbindView.
     */
    FineNavigationInvitesRequestsSupstoreFragmentPresenter<A>.LobbyAdapter adapter;

    /**
     * A task to execute against the adapter when it is available
     */
    Runnable expandAdapterSectionTask;

    /**
     * Read by processRouteParams. The sender must build the key with
     * CommonUtils.makeIntentExtraName from the same class and suffix.
     */
    private static final String EXTRA_ROUTE_PARAMS_SECTION_TO_EXPAND =
            CommonUtils.makeIntentExtraName(FineNavigationInvitesRequestsFriendsLobbyFragment.class, "route_params_section_to_expand");

    /**
     * With no adapter yet, the request is parked and onItemsLoaded replays it. A later call
     * overwrites an earlier parked one, so only the last group code is kept. Once an adapter
     * exists, a null or empty code is ignored. For example, "invite" requested before loading is
     * expanded right after the adapter is built.
     */
    final void expandAdapterSection(final String groupCode) {
        if (adapter == null) {
            expandAdapterSectionTask = new Runnable() {
                @Override
                public void run() {
                    // this instance is applied only once
                    expandAdapterSectionTask = null;

                    expandAdapterSection(groupCode);
                }
            };
        } else if (!TextUtils.isEmpty(groupCode)) {
            adapter.setSectionExpanded(groupCode, true);
        }
    }

    @SuppressWarnings("unchecked")
    public void processRouteParams(final android.os.Bundle args) {
        expandAdapterSection(args.getString(EXTRA_ROUTE_PARAMS_SECTION_TO_EXPAND));
    }

    /**
     * A default implementation of the adapter
     */
    class LobbyAdapter extends CollapsedGroupAdapter<SupChatInviteRequestItem, String> {
        final ImageLoader imageLoader;
        final ViewCreator sectionItemCreator;
        final ViewCreator groupItemCreator;

        /**
         * A raw-typed reference to the owning presenter. It supplies the context, myShortJid and
         * the dialog entry points used by the rows.
         */
        final FineNavigationInvitesRequestsSupstoreFragmentPresenter presenter;

        public int getItemsSize() {
            // Section header rows are not counted. For example, 3 requests and 2
            // invites make 7 rows, and this returns 5.
            final List<? extends ListRow> rows = super.getData();
            int count = 0;
            for (final ListRow row : rows)
                if (row.getViewType() != ITEM_VIEW_TYPE_SECTION)
                    ++count;
            return count;
        }


        public LobbyAdapter(final FineNavigationInvitesRequestsSupstoreFragmentPresenter presenter) {
            // Rows are ordered by SupChatInviteRequestItem.COMPARATOR_LATEST.
            super(SupChatInviteRequestItem.COMPARATOR_LATEST, null);

            this.presenter = presenter;

            // The view creators take the presenter's context here, so the adapter must be built
            // while a context exists. onItemsLoaded checks the activity first.
            imageLoader = ImageCacheManager.getImageLoader(0);
            sectionItemCreator = AddressBookLobbySectionItemHolder.initCreator(presenter.getContext());
            groupItemCreator = SupChatLobbyGroupItemHolder.initCreator(presenter.getContext());
        }

        /**
         * A linear scan comparing each row's data with the contact through CommonUtils.areEqual.
         * The returned index counts section header rows too, and the method returns -1 when
         * nothing matches.
         */
        public int indexOf(Contact contact) {
            List<? extends ListRow> items = getData();
            for (int i = 0, s = items.size(); i < s; ++i) {
                if (CommonUtils.areEqual(items.get(i).getData(), contact)) {
                    return i;
                }
            }

            return -1;
        }

        private static final int ITEM_VIEW_TYPE_SECTION = 0;
        private static final int ITEM_VIEW_TYPE_GROUP = 1;

        /**
         * Keyed by section header resource id, as given by groupValueToSectionHeader. True means
         * collapsed.
         */
        final SparseArray<Boolean> collapsedState = new SparseArray<Boolean>(4);

        /**
         * Writes and redraws only when the state is unknown or differs from the request. For
         * example, a stored true (collapsed) with visible=true stores false and notifies. A stored
         * false with visible=true does nothing.
         */
        public void setSectionExpanded(String key, boolean visible) {
            if (key == null)
                return;
            final int headerResId = groupValueToSectionHeader(key);
            final Boolean collapsed = collapsedState.get(headerResId);
            if (collapsed == null || collapsed.booleanValue() == visible) {
                collapsedState.put(headerResId, !visible);
                notifyDataSetChangedInternal();
            }
        }

        @SuppressWarnings("NullableProblems")
        @Override
        protected String yieldGroupValueForRegularSection(final SupChatInviteRequestItem data) {
            // The item type decides the section, so "request" and "invite" items form separate
            // groups.
            return data.getType();
        }

        @Override
        protected boolean checkItemData(final SupChatInviteRequestItem data, final CharSequence query) {
            // The query is not used, so every non-null item passes the filter whatever the search
            // text.
            return data != null;
        }

        @Override
        protected ListRow<?> makeSectionItem(final int displayIndex, final String groupValue, final int groupStartIndex, final int groupCount) {
            final int key = groupValueToSectionHeader(groupValue);
            Boolean value = collapsedState.get(key);
            if (value == null) {
                value = true;
                collapsedState.put(key, value);
            }
            return new SectionItem(this, key, groupStartIndex, groupCount, value);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        protected ListRow<SupChatInviteRequestItem> makeListItem(final int displayIndex, final SupChatInviteRequestItem data, final int itemIndex) {
            // Each row captures its own item, which getData returns.
            return new GroupItem(this) {
                @Override
                public SupChatInviteRequestItem getData() {
                    return data;
                }
            };
        }

        /**
         * A header row with a collapse toggle. onCollapsedChanged writes each change back to the
         * adapter's collapsedState, so headers rebuilt later keep the state.
         */
        class SectionItem extends CollapsedSectionItem<String>
                implements android.widget.CompoundButton.OnCheckedChangeListener {
            final LobbyAdapter adapter;
            private final int sectionHeaderResId;

            public SectionItem(final LobbyAdapter adapter, final int sectionHeaderResId,
                               final int displayStartIndex, final int itemsCount, final boolean collapsed) {
                super(displayStartIndex, itemsCount, collapsed);

                this.adapter = adapter;
                this.sectionHeaderResId = sectionHeaderResId;
            }

            @Override
            protected void onCollapsedChanged(final boolean collapsed) {
                collapsedState.put(sectionHeaderResId, collapsed);
            }

            @Override
            public String getData() {
                // The title is resolved through the presenter's context each time, so it needs a
                // live context when the row is bound.
                return adapter.presenter.getContext().getString(sectionHeaderResId);
            }

            @Override
            public int getViewType() {
                return ITEM_VIEW_TYPE_SECTION;
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                if (convertView == null) {
                    convertView = adapter.sectionItemCreator.create(parent);
                }
                final AddressBookLobbySectionItemHolder itemHolder = (AddressBookLobbySectionItemHolder) ViewHolderBase.retrieve(convertView, position);
                itemHolder.title.setText(getData());

                // The counter shows only while collapsed. Below 100 it shows the number, from 100
                // to 999 a "+", and from 1000 up an infinity sign. For example, 42 shows "42" and
                // 250 shows "+".
                if (isCollapsed()) {
                    itemHolder.counter.setVisibility(View.VISIBLE);
                    itemHolder.counter.setText(getSectionItemsCount() < 100 ?
                            Integer.toString(getSectionItemsCount()) : (getSectionItemsCount() < 1000 ? "+" : "\u221e"));
                } else {
                    itemHolder.counter.setVisibility(View.GONE);
                }
                // The listener is detached before setChecked, so binding a recycled view does not
                // fire onCheckedChanged and flip the collapse state. It is then re-attached for
                // this row.
                itemHolder.collapse.setOnCheckedChangeListener(null);
                itemHolder.collapse.setChecked(!isCollapsed());
                itemHolder.collapse.setOnCheckedChangeListener(this);

                return convertView;
            }

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // A checked toggle means the section is expanded.
                this.setCollapsed(!isChecked);
            }
        }

        /**
         * invite is recomputed on every getView and read in onClick. The buttons get this row as
         * their listener only inside getView, so the flag is set before any click on them.
         */
        abstract class GroupItem implements View.OnClickListener, ListRow<SupChatInviteRequestItem> {
            final LobbyAdapter adapter;
            private boolean invite;

            GroupItem(LobbyAdapter adapter) {
                this.adapter = adapter;
            }

            @Override
            public int getViewType() {
                return ITEM_VIEW_TYPE_GROUP;
            }

            @SuppressWarnings("ConstantConditions")
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                if (convertView == null) {
                    convertView = adapter.groupItemCreator.create(parent);
                }
                final SupChatLobbyGroupItemHolder itemHolder = (SupChatLobbyGroupItemHolder) ViewHolderBase.retrieve(convertView, position);
                final SupChatInviteRequestItem data = this.getData();

                assert data != null;

                // An empty logo passes a null URI, which leaves the thumbnail to the image
                // loader's handling of null.
                adapter.imageLoader.displayImage(!TextUtils.isEmpty(data.getSupLogo()) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", data.getSupLogo()) : null
                        , itemHolder.thumb);

                String name = data.getName();
                itemHolder.title.setText(name);
                itemHolder.subtitle.setText(data.getDisplayString());
                itemHolder.subtitle.setVisibility(View.VISIBLE);

                invite = (presenter.myShortJid.equals(data.getOwner()) && SECTION_FROM.equals(data.getType()))
                        || (!presenter.myShortJid.equals(data.getOwner()) && SECTION_TO.equals(data.getType()));

                if (invite) {
                    if (presenter.myShortJid.equals(data.getOwner())) {
                        adapter.imageLoader.displayImage(!TextUtils.isEmpty(data.getWhoAva()) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", data.getWhoAva()) : null
                                , itemHolder.who_ava_supchat);

                        itemHolder.who_fullname_supchat.setText(data.getWho_firstname() + " " + data.getWho_lastname());
                        itemHolder.who_fullname_supchat.setVisibility(View.VISIBLE);

                        itemHolder.who_username_supchat.setText(data.getWhoUsername());
                        itemHolder.who_username_supchat.setVisibility(View.VISIBLE);

                    } else {
                        adapter.imageLoader.displayImage(!TextUtils.isEmpty(data.getOwner_ava()) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", data.getOwner_ava()) : null
                                , itemHolder.who_ava_supchat);

                        itemHolder.who_fullname_supchat.setText(data.getOwner_firstname() + " " + data.getOwner_lastname());
                        itemHolder.who_fullname_supchat.setVisibility(View.VISIBLE);

                        itemHolder.who_username_supchat.setText(data.getOwner_username());
                        itemHolder.who_username_supchat.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (presenter.myShortJid.equals(data.getOwner())) {
                        adapter.imageLoader.displayImage(!TextUtils.isEmpty(data.getWhoAva()) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", data.getWhoAva()) : null
                                , itemHolder.who_ava_supchat);

                        itemHolder.who_fullname_supchat.setText(data.getWho_firstname() + " " + data.getWho_lastname());
                        itemHolder.who_fullname_supchat.setVisibility(View.VISIBLE);

                        itemHolder.who_username_supchat.setText(data.getWhoUsername());
                        itemHolder.who_username_supchat.setVisibility(View.VISIBLE);

                    } else {
                        adapter.imageLoader.displayImage(!TextUtils.isEmpty(data.getOwner_ava()) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", data.getOwner_ava()) : null
                                , itemHolder.who_ava_supchat);

                        itemHolder.who_fullname_supchat.setText(data.getOwner_firstname() + " " + data.getOwner_lastname());
                        itemHolder.who_fullname_supchat.setVisibility(View.VISIBLE);

                        itemHolder.who_username_supchat.setText(data.getOwner_username());
                        itemHolder.who_username_supchat.setVisibility(View.VISIBLE);
                    }

                }

                // Only the accept button's visibility follows invite. The decline button gets a
                // listener on every row.
                itemHolder.requestAccept.setVisibility(invite ? View.VISIBLE : View.GONE);

                // Listeners are set again on each bind because recycled views may still carry
                // another row's listener.
                itemHolder.requestAccept.setOnClickListener(this);
                itemHolder.requestDecline.setOnClickListener(this);
                itemHolder.ll_open_user_profile.setOnClickListener(this);
                // Tapping the row body opens the room's profile, using the item JID with
                // "/suproom" appended.
                itemHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileInfoActivity.start(presenter.getContext(), data.getJid() + "/suproom");
                    }
                });


                return convertView;
            }

            @Override
            public void onClick(final View v) {
                switch (v.getId()) {
                    // open the user profile
                    case 2131624625:
                        if (presenter.getContext() != null && getData() != null) {
                            // An owner value equal to my bare JID counts as mine, and then the
                            // other party's profile is opened.
                            if (presenter.myShortJid.equals(getData().getOwner()))
                                ProfileInfoActivity.start(presenter.getContext(), getData().getWhoJid());
                            else
                                ProfileInfoActivity.start(presenter.getContext(), getData().getOwner());
                        }

                        break;

                    // decline
                    case 2131624629:
                        // Both paths reject through the server. They differ only in the dialog
                        // title, chosen by the invite flag from the last bind.
                        if (invite) {
                            adapter.presenter.onInviteDeclined(getData());
                        } else {
                            adapter.presenter.onRequestDismissed(getData());
                        }

                        break;

                    // accept
                    case 2131624630:
                        // Accept has no invite check here, because its button is shown only when
                        // invite is true.
                        adapter.presenter.onInviteAccepted(getData());
                        break;

                    default:
                        break;
                }
            }
        }

        @Override
        public boolean isEnabled(final int position) {
            // Only item rows are enabled, and section headers are not. Because of this,
            // areAllItemsEnabled below returns false, as ListAdapter requires when any row is
            // disabled.
            return getItem(position).getViewType() == ITEM_VIEW_TYPE_GROUP;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }
}
