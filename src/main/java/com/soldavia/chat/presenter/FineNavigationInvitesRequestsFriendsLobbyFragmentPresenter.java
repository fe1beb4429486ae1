package com.soldavia.chat.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.presenter.adapters.CollapsedGroupAdapter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.fragments.CoarseNavigationInvitesRequestesFragment;
import com.soldavia.chat.ui.fragments.FineNavigationInvitesRequestsFriendsLobbyFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.AddressBookLobbyGroupItemHolder;
import com.soldavia.chat.ui.holders.AddressBookLobbySectionItemHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.ui.holders.ViewHolderBase.ViewCreator;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The friends' lobby: the roster entries that wait on an answer, in two sections. Requests
 * (subscription "from": they asked to be friends) can be accepted or declined; invites
 * (subscription "to": the user asked them) can be dismissed.
 */
public class FineNavigationInvitesRequestsFriendsLobbyFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationListFragmentPresenter<Contact, A, FineNavigationInvitesRequestsFriendsLobbyFragment<A>>
        implements NotificationListener {

    private static final String SECTION_FROM = RosterPacket.ItemType.from.name();
    private static final String SECTION_TO = RosterPacket.ItemType.to.name();

    /** Index of the friends' page on the invites and requests tabs. */
    private static final int TAB_FRIENDS = 0;

    public FineNavigationInvitesRequestsFriendsLobbyFragmentPresenter(final FineNavigationInvitesRequestsFriendsLobbyFragment<A> fragment) {
        super(fragment);
    }

    /** @return the subscription of the contacts in the requests section */
    public static String getSectionFrom() {
        return SECTION_FROM;
    }

    /** @return the subscription of the contacts in the invites section */
    public static String getSectionTo() {
        return SECTION_TO;
    }

    static int groupValueToSectionHeader(final String groupValue) {
        if (SECTION_FROM.equals(groupValue))
            return R.string.header_requests;
        else if (SECTION_TO.equals(groupValue))
            return R.string.header_invites;
        else
            return 0;
    }

    @Override
    protected boolean select(final Contact item) {
        return SECTION_FROM.equals(item.getSubscription()) || SECTION_TO.equals(item.getSubscription());
    }

    @Override
    protected Collection<Contact> onLoadItems(final Void... params) {
        return ContactDataSource.getInstance().getCachedItems();
    }

    @Override
    protected void onItemsLoaded(List<Contact> contacts) {
        if (contacts == null) {
            contacts = new ArrayList<Contact>();
        }
        final FineNavigationInvitesRequestsFriendsLobbyFragment<A> fragment = getView();
        final A activity = getContextReference().get();
        if (fragment != null && activity != null) {
            fragment.setAdapter(adapter = new LobbyAdapter());
            adapter.addAll(2, contacts);
            adapter.getFilter().filter(actualQueryText);
            adapter.setSectionExpanded(SECTION_FROM, true);
            adapter.setSectionExpanded(SECTION_TO, true);
            if (expandAdapterSectionTask != null)
                expandAdapterSectionTask.run();
            updateCountOnTab(contacts.size());
        }
    }

    private void updateCountOnTab(final int count) {
        if (getView() != null && getView().getCoarseNavigationFragment() instanceof CoarseNavigationInvitesRequestesFragment) {
            ((CoarseNavigationInvitesRequestesFragment) getView().getCoarseNavigationFragment()).updateCountOnTab(TAB_FRIENDS, count);
        }
    }

    @Override
    public void bindView() {
        super.bindView();
        // contacts added, changed or removed reload the lobby
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-65536, 196608));
        loadItemsAsync();
    }

    @Override
    public void unbindView() {
        adapter = null;
        NotificationCenter.unregisterListener(this);
        super.unbindView();
    }

    @Override
    public void handleNotificationMessage(final int facility, final int what, final int size, final Object object) {
        if (adapter != null) {
            loadItemsAsync();
        }
    }

    /**
     * Accepts every pending request: a subscribe presence to each, which makes them friends.
     */
    public void acceptAllRequests() {
        final Collection<Contact> requests = new ArrayList<Contact>();
        for (Contact contact : ContactDataSource.getInstance().getCachedItems()) {
            if (SECTION_FROM.equals(contact.getSubscription()))
                requests.add(contact);
        }
        ContactDataSource.getInstance().acceptRequests(requests);
    }

    /**
     * Erases the contacts and tells each one with an unsubscribe presence, as removing a friend does.
     */
    public void removeContacts(final Collection<Contact> contacts) {
        if (contacts.isEmpty())
            return;
        showProgressDialog();
        ContactDataSource.getInstance().eraseItems(contacts, new Callback<Collection<Contact>, Exception>() {
            @Override
            public void onComplete(final Collection<Contact> erased) {
                if (erased == null)
                    return;
                for (Contact contact : erased) {
                    final Presence presence = new Presence(Presence.Type.unsubscribe);
                    presence.setTo(contact.getFullJid());
                    XMPPChatServer.sendPacket(presence);
                }
            }

            @Override
            public void onError(final Exception e) {
            }

            @Override
            public void anyway() {
                hideProgressDialog();
            }
        });
    }

    final void onRequestAccepted(final Contact contact) {
        final A context = getContext();
        if (context != null) {
            final AlertDialogBase prompt = new AlertDialogBase(context);
            prompt.addPositiveButton(R.string.text_button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    ContactDataSource.getInstance().acceptRequests(Collections.singletonList(contact));
                }
            });
            prompt.addNegativeButton(R.string.text_button_no, null);
            prompt.setTitle(context.getString(R.string.dialog_invite_accept, contact.getDisplayName()));
            prompt.show();
        }
    }

    final void onRefused(final Contact contact, final int promptResId) {
        final A context = getContext();
        if (context != null) {
            final AlertDialogBase prompt = new AlertDialogBase(context);
            prompt.addPositiveButton(R.string.text_button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    removeContacts(Collections.singletonList(contact));
                }
            });
            prompt.addNegativeButton(R.string.text_button_no, null);
            prompt.setTitle(promptResId);
            prompt.show();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        return false;
    }

    @Override
    public void onQueryTextChange(final CharSequence newText) {
        if (adapter != null)
            adapter.getFilter().filter(newText);
        actualQueryText = newText;
    }

    CharSequence actualQueryText;

    LobbyAdapter adapter;

    /** Run once the adapter exists, when a section was asked to open before the load. */
    Runnable expandAdapterSectionTask;

    private static final String EXTRA_ROUTE_PARAMS_SECTION_TO_EXPAND =
            CommonUtils.makeIntentExtraName(FineNavigationInvitesRequestsFriendsLobbyFragment.class, "route_params_section_to_expand");

    final void expandAdapterSection(final String groupCode) {
        if (adapter == null) {
            expandAdapterSectionTask = new Runnable() {
                @Override
                public void run() {
                    expandAdapterSectionTask = null;
                    expandAdapterSection(groupCode);
                }
            };
        } else if (!TextUtils.isEmpty(groupCode)) {
            adapter.setSectionExpanded(groupCode, true);
        }
    }

    public void processRouteParams(final Bundle args) {
        expandAdapterSection(args.getString(EXTRA_ROUTE_PARAMS_SECTION_TO_EXPAND));
    }

    class LobbyAdapter extends CollapsedGroupAdapter<Contact, String> {
        private static final int ITEM_VIEW_TYPE_SECTION = 0;
        private static final int ITEM_VIEW_TYPE_GROUP = 1;

        final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);
        final ViewCreator sectionItemCreator = AddressBookLobbySectionItemHolder.initCreator(getContext());
        final ViewCreator groupItemCreator = AddressBookLobbyGroupItemHolder.initCreator(getContext());

        /** Collapsed state by section header, kept across the rebuilds of the rows. */
        final SparseArray<Boolean> collapsedState = new SparseArray<Boolean>(4);

        LobbyAdapter() {
            super(Contact.COMPARATOR_LATEST, null);
        }

        public void setSectionExpanded(final String key, final boolean visible) {
            final int headerResId = groupValueToSectionHeader(key);
            final Boolean collapsed = collapsedState.get(headerResId);
            if (collapsed == null || collapsed.booleanValue() == visible) {
                collapsedState.put(headerResId, !visible);
                notifyDataSetChangedInternal();
            }
        }

        @Override
        protected String yieldGroupValueForRegularSection(final Contact data) {
            return data.getSubscription();
        }

        @Override
        protected boolean checkItemData(final Contact data, final CharSequence query) {
            if (data == null)
                return false;
            if (TextUtils.isEmpty(query))
                return true;
            final String text = query.toString().toLowerCase();
            return (data.getDisplayName() != null && data.getDisplayName().toLowerCase().contains(text))
                    || (data.getFullJid() != null && data.getFullJid().toLowerCase().contains(text));
        }

        @Override
        protected ListRow<?> makeSectionItem(final int displayIndex, final String groupValue, final int groupStartIndex, final int groupCount) {
            final int key = groupValueToSectionHeader(groupValue);
            Boolean value = collapsedState.get(key);
            if (value == null) {
                value = false;
                collapsedState.put(key, value);
            }
            return new SectionItem(key, groupStartIndex, groupCount, value);
        }

        @Override
        protected ListRow<Contact> makeListItem(final int displayIndex, final Contact data, final int itemIndex) {
            return new GroupItem(data);
        }

        @Override
        public boolean isEnabled(final int position) {
            return getItem(position).getViewType() == ITEM_VIEW_TYPE_GROUP;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        class SectionItem extends CollapsedSectionItem<String> implements CompoundButton.OnCheckedChangeListener {
            private final int sectionHeaderResId;

            SectionItem(final int sectionHeaderResId, final int displayStartIndex, final int itemsCount, final boolean collapsed) {
                super(displayStartIndex, itemsCount, collapsed);
                this.sectionHeaderResId = sectionHeaderResId;
            }

            @Override
            protected void onCollapsedChanged(final boolean collapsed) {
                collapsedState.put(sectionHeaderResId, collapsed);
            }

            @Override
            public String getData() {
                return getContext().getString(sectionHeaderResId);
            }

            @Override
            public int getViewType() {
                return ITEM_VIEW_TYPE_SECTION;
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                if (convertView == null) {
                    convertView = sectionItemCreator.create(parent);
                }
                final AddressBookLobbySectionItemHolder itemHolder = (AddressBookLobbySectionItemHolder) ViewHolderBase.retrieve(convertView, position);
                itemHolder.title.setText(getData());
                if (isCollapsed()) {
                    itemHolder.counter.setVisibility(View.VISIBLE);
                    itemHolder.counter.setText(Integer.toString(getSectionItemsCount()));
                } else {
                    itemHolder.counter.setVisibility(View.GONE);
                }
                itemHolder.collapse.setOnCheckedChangeListener(null);
                itemHolder.collapse.setChecked(!isCollapsed());
                itemHolder.collapse.setOnCheckedChangeListener(this);
                return convertView;
            }

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                setCollapsed(!isChecked);
            }
        }

        class GroupItem implements View.OnClickListener, ListRow<Contact> {
            private final Contact data;

            GroupItem(final Contact data) {
                this.data = data;
            }

            @Override
            public Contact getData() {
                return data;
            }

            @Override
            public int getViewType() {
                return ITEM_VIEW_TYPE_GROUP;
            }

            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                if (convertView == null) {
                    convertView = groupItemCreator.create(parent);
                }
                final AddressBookLobbyGroupItemHolder itemHolder = (AddressBookLobbyGroupItemHolder) ViewHolderBase.retrieve(convertView, position);
                imageLoader.displayImage(!TextUtils.isEmpty(data.getAvatarUri()) ? AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", data.getAvatarUri()) : null,
                        itemHolder.thumb);
                itemHolder.title.setText(data.getDisplayName());
                final boolean request = SECTION_FROM.equals(data.getSubscription());
                itemHolder.subtitle.setText(request ? R.string.contact_state_request : R.string.contact_state_respond);
                itemHolder.requestAccept.setVisibility(request ? View.VISIBLE : View.GONE);
                itemHolder.requestAccept.setOnClickListener(this);
                itemHolder.requestDecline.setOnClickListener(this);
                itemHolder.container.setOnClickListener(this);
                return convertView;
            }

            @Override
            public void onClick(final View v) {
                if (v.getId() == R.id.p_custom_list_action_accept) {
                    onRequestAccepted(data);
                } else if (v.getId() == R.id.p_custom_list_action_decline) {
                    onRefused(data, SECTION_FROM.equals(data.getSubscription()) ? R.string.dialog_invite_decline : R.string.dialog_request_dismiss);
                } else if (getContext() != null) {
                    ProfileInfoActivity.start(getContext(), data.getFullJid());
                }
            }
        }
    }
}
