/*
 * Presenter base for address-book list screens, built on the generic list presenter. It loads the
 * contacts held in ContactDataSource's cache and wraps them in an AddressBookAdapter sorted by
 * Contact.COMPARATOR_LATEST, which it hands to the fragment. While bound, it listens to
 * NotificationCenter messages and adds, updates or removes adapter rows in place. A tap opens the
 * contact's profile. A long press on a mutual contact offers removal: the contact is erased from
 * the data source, then an unsubscribe presence is sent. The adapter field is the state these
 * paths share: it is null before items load and after unbindView, so the message and query
 * handlers check it first.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.fragments.FineNavigationAddressBookFragmentBase;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.AddressBookEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * A must be a BaseActivity that also hosts an action bar holder, and F is an address-book fragment
 * bound to that same activity type. Subclasses narrow select, and may replace item loading.
 */
public abstract class FineNavigationAddressBookFragmentPresenterBase<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>, F extends FineNavigationAddressBookFragmentBase<A>>
        extends FineNavigationListFragmentPresenter<Contact, A, F>
        implements View.OnClickListener, NotificationListener {
    /**
     * Set in onItemsLoaded and cleared in unbindView.
     */
    protected BaseArrayAdapter<Contact, AddressBookEntryHolder> adapter;

    public FineNavigationAddressBookFragmentPresenterBase(F fragment) {
        super(fragment);
    }

    @Override
    protected boolean select(Contact item) {
        // A contact is accepted only when its roster subscription string equals the name of the
        // "both" item type. A "to", "from" or null subscription is rejected.
        return RosterPacket.ItemType.both.name().equals(item.getSubscription());
    }

    public void onContactClick(final Contact contact) {
        performOnContext(new ContextAccessor() {
            @Override
            public void takeContext(Context context) {
                // The context is cast to BaseActivity, so it must be one. The profile is opened by
                // the contact's full JID.
                ProfileInfoActivity.start((BaseActivity) context,
                        contact.getFullJid());
            }
        });
    }

    public boolean onContactLongClick(final Contact contact) {
        F fragment = getView();
        // The dialog is offered only for mutual contacts and only while the fragment is attached.
        // Otherwise it returns false, so the long click is not consumed.
        if (RosterPacket.ItemType.both.name().equals(contact.getSubscription())
                && fragment != null && fragment.isAdded()) {
            AlertDialogBase d = new AlertDialogBase(fragment.getActivity());
            d.addPositiveButton(R.string.yes_v, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The progress dialog shown here is hidden in the callback's anyway step.
                    showProgressDialog();
                    ContactDataSource.getInstance().eraseItems(Arrays.asList(contact), new Callback<Collection<Contact>, Exception>() {
                        @Override
                        public void onComplete(Collection<Contact> result) {
                            // Erasing counts as successful only if the returned collection
                            // contains this contact. A null or non-matching result is sent to
                            // onError(null), which shows the failure toast. On success, the server
                            // is asked to unsubscribe.
                            if (result != null && result.contains(contact)) {
                                Presence presence = new Presence(Presence.Type.unsubscribe);
                                presence.setTo(contact.getFullJid());
                                XMPPChatServer.sendPacket(presence);
                            } else onError(null);
                        }

                        @Override
                        public void onError(Exception object) {
                            performOnContext(new ContextAccessor() {
                                @Override
                                public void takeContext(Context context) {
                                    Toast.makeText(context, "Could not remove " + contact.getDisplayName(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void anyway() {
                            hideProgressDialog();
                        }
                    });
                }
            });
            d.addNegativeButton(R.string.no_v, null);
            // The title is the cmd_unmatch string formatted with the contact's display name.
            d.setTitle(fragment.getString(R.string.cmd_unmatch, contact.getDisplayName()));
            d.show();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        onContactClick(adapter.getItem(position));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        return onContactLongClick(adapter.getItem(position));
    }

    public BaseArrayAdapter<Contact, AddressBookEntryHolder> getAdapter() {
        return adapter;
    }

    @Override
    protected Collection<Contact> onLoadItems(Void... params) {
        // Reads whatever contacts ContactDataSource currently holds in its cache.
        return ContactDataSource.getInstance().getCachedItems();
    }

    @Override
    protected void onItemsLoaded(List<Contact> items) {
        // A null result becomes an empty list, so the fragment still gets an adapter and shows an
        // empty list.
        if (items == null) {
            items = new ArrayList<>();
        }
        // Both the fragment and the activity are held weakly. If either has been collected, no
        // adapter is built and the adapter field keeps its previous value.
        F fragment = ((WeakReference<F>) getExtendable()).get();
        BaseActivity activity = (BaseActivity) getContextReference().get();
        if (fragment != null && activity != null) {
            adapter = new AddressBookAdapter(activity, items);
            adapter.sort(Contact.COMPARATOR_LATEST);
            fragment.setAdapter(adapter);
        }
    }

    @Override
    public void bindView() {
        super.bindView();
        // Registration comes before the load, so contact messages that arrive during loading are
        // not missed once the adapter exists.
        NotificationCenter.registerListener(this,
                new FacilityMessageFilter(-65536, 196608));
        loadItemsAsync();
    }

    @Override
    public void unbindView() {
        // The adapter is cleared before unregistering, so any message still delivered sees null
        // and is ignored.
        adapter = null;
        NotificationCenter.unregisterListener(this);
        super.unbindView();
    }

    @Override
    public void handleNotificationMessage(int messageDomain, int value, int revision, Object subject) {
        if (adapter != null) {
            // Assumes each message passing the filter carries a Contact as its subject.
            Contact contact = (Contact) subject;
            if (isAcceptable(contact) && !TextUtils.isEmpty(contact.getNickname())) {
                // Contacts whose subscription is "none" are ignored. Others change the list only
                // if they pass isAcceptable and have a non-empty nickname.
                if (!RosterPacket.ItemType.none.name().equals(contact.getSubscription())) {
                    // Auto-notify is switched off, so the add, update or remove and the re-sort
                    // produce a single notifyDataSetChanged in the finally block.
                    adapter.setNotifyOnChange(false);
                    try {
                        switch (messageDomain) {
                            case 196609: // added
                                adapter.add(contact);
                                break;
                            case 196610: // changed
                                int position = adapter.getPosition(contact);
                                // getPosition finds the row by equality. An existing row is
                                // refreshed in place with fill, so its object identity is kept.
                                if (position >= 0)
                                    adapter.getItem(position).fill(contact);
                                else // inserting both new and aside to the list contacts
                                    adapter.add(contact);
                                break;
                            case 196611: // removed
                                adapter.remove(contact);
                                // Returning here skips the re-sort, because removing a row keeps
                                // the others in order. The finally block still notifies the
                                // adapter.
                                return;
                        }
                        // Adds and updates can change ordering, so the list is re-sorted by
                        // COMPARATOR_LATEST. For example, a changed contact not yet in the list is
                        // appended and then moved to its sorted place.
                        adapter.sort(Contact.COMPARATOR_LATEST);
                    } finally {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onQueryTextChange(CharSequence newText) {
        // Filters rows by the query text. Before items load or after unbind, the text is ignored.
        if (adapter != null)
            adapter.getFilter().filter(newText);
    }

    /**
     * Adapter whose Converter turns an image id into a download URI. Each holder receives this
     * converter.
     */
    static class AddressBookAdapter extends BaseArrayAdapter<Contact, AddressBookEntryHolder> implements Converter<String, String> {
        /**
         * Two loaders from ImageCacheManager, keyed by different indices, are both passed to every
         * holder in convertView.
         */
        private final ImageLoader imageLoader = ImageCacheManager.getImageLoader(0);
        private final ImageLoader moodLoader = ImageCacheManager.getImageLoader(1);

        public AddressBookAdapter(Context context, List<Contact> objects) {
            super(context, objects);
        }

        @Override
        protected ViewHolderBase.ViewCreator<AddressBookEntryHolder> getViewCreator() {
            return AddressBookEntryHolder.initCreator(getContext());
        }

        @Override
        public String convertFrom(String imageId) {
            // A null or empty id yields null, for example "" gives null. Any other id becomes a
            // URI from AmazonAwareImageDownloader under "chiemoavatars".
            return !TextUtils.isEmpty(imageId) ? AmazonAwareImageDownloader.getImageUriFor(
                    "chiemoavatars",
                    imageId) : null;
        }

        @Override
        protected void convertView(Contact item, AddressBookEntryHolder holder) {
            assert item != null;
            holder.fromContact(item, imageLoader, moodLoader, this);
        }
    }
}
