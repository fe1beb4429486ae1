/*
 * Shows one contact's profile and turns taps into contact and chat actions. The contact is taken
 * from the contact cache or built from a vCard loaded from the XMPP server, then pushed into the
 * fragment while it is bound. Taps open social links in a browser, open or create a chat room,
 * subscribe to a support service, or add, accept, decline or remove the contact behind
 * confirmation dialogs. The contact field is shared state: asynchronous callbacks replace it and
 * NotificationCenter messages update its subscription, so the view is refilled only while isBinded
 * is true. bindView must run before notifications arrive, and onClick reads contact, so
 * initializeContactProfile must have set it first.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.constants.ApplicationConstants;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.util.FacilityMessageFilter;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.model.util.XMPPHelper;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.fragments.ProfileInfoFragment;
import com.soldavia.chat.ui.fragments.SupFriendDetailedInfoFragment;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.UUID;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.VCard;

public class ProfileInfoFragmentPresenter extends FragmentPresenter<ProfileInfoActivity, ProfileInfoFragment> implements View.OnClickListener, NotificationListener {
    /**
     * True between bindView and unbindView; the asynchronous callbacks check it so they only fill
     * a view that is attached.
     */
    boolean isBinded;
    /**
     * The contact on screen; null until the cache lookup or a vCard load sets it, and replaced by
     * a new instance on each load.
     */
    Contact contact;

    public ProfileInfoFragmentPresenter(ProfileInfoFragment fragment) {
        super(fragment);
    }

    @Override
    public void bindView() {

        // Only messages passing this filter reach handleNotificationMessage, which narrows them
        // further to the shown contact.
        NotificationCenter.registerListener(this, new FacilityMessageFilter(-65536, 196608));
        isBinded = true;
        // A contact resolved while the view was unbound is drawn here, so data loaded before
        // attachment still appears.
        if (contact != null && getView() != null)
            getView().fillView(contact);
    }

    @Override
    public void unbindView() {

        // After this, subscription updates stop arriving, and pending vCard callbacks still run
        // but skip the view because isBinded is false.
        NotificationCenter.unregisterListener(this);
        isBinded = false;
    }

    /**
     * Cached JIDs are refreshed from the server when online, or drawn as cached when offline; an
     * unknown JID is loaded as a vCard behind a progress dialog, and a failed load shows a toast
     * and closes the activity.
     */
    public void initializeContactProfile(final String jid) {

        final Iterator<Contact> iterator = ContactDataSource.getInstance().getCachedItems(new String[]{jid}).iterator();
        // Only the first cached match for the JID is used.
        if (iterator.hasNext()) {
            contact = iterator.next();
            // When online, reloadVcard replaces the cached data with fresh vCard fields but keeps
            // the cached subscription.
            if (!SoldaviaApplication.isOfflineMode() && XMPPChatServer.isConnectionUsable())
                reloadVcard();
            else if (isBinded && getView() != null)
                getView().fillView(contact);
        } else {
            // The dialog is hidden in anyway(), after either outcome of the load.
            showProgressDialog();
            XMPPChatServer.loadVCard(jid, new com.soldavia.chat.model.Callback<VCard, XMPPException>() {
                @Override
                public void onComplete(VCard vCard) {

                    // Unlike reloadVcard, no earlier subscription is carried over, since this
                    // contact had none cached.
                    contact = new Contact();
                    contact.convertFrom(vCard);
                    // The fragment reference may be empty by the time the load completes, so it is
                    // checked along with isBinded.
                    if (isBinded && getExtendable().get() != null)
                        getExtendable().get().fillView(contact);
                }

                @Override
                public void onError(XMPPException e) {

                    // With no contact the screen has nothing to show, so the activity is finished
                    // if it still exists.
                    showToast(2131099817, Toast.LENGTH_SHORT);
                    if (getContextReference().get() != null)
                        getContextReference().get().finish();
                }

                @Override
                public void anyway() {

                    hideProgressDialog();
                }
            });
        }
    }

    /**
     * Re-fetches the vCard of the shown contact by full JID; a null contact or an empty JID makes
     * this a no-op.
     */
    public void reloadVcard() {
        if (contact == null || TextUtils.isEmpty(contact.getFullJid()))
            return;

        // Captured before the load because onComplete builds a new Contact from the vCard, and
        // this value is copied onto it.
        final String subscription = contact.getSubscription();
        showProgressDialog();
        XMPPChatServer.loadVCard(contact.getFullJid(), new com.soldavia.chat.model.Callback<VCard, XMPPException>() {
            @Override
            public void onComplete(VCard vCard) {

                contact = new Contact();
                contact.convertFrom(vCard);
                contact.setSubscription(subscription);
                if (isBinded && getExtendable().get() != null)
                    getExtendable().get().fillView(contact);
            }

            @Override
            public void onError(XMPPException e) {

                // A failed refresh closes the activity just as a failed first load does, even
                // though a cached contact was shown.
                showToast(2131099817, Toast.LENGTH_SHORT);
                if (getContextReference().get() != null)
                    getContextReference().get().finish();
            }

            @Override
            public void anyway() {

                hideProgressDialog();
            }
        });
    }

    /**
     * Names the room, adds every contact as a member, then either creates it locally or writes it
     * through the data source, unless a room with that JID is already cached; in every branch the
     * room is opened afterwards.
     */
    private void createChatRoom(final Collection<Contact> contacts) {
        final ChatRoom data = new ChatRoom();
        String roomName;
        // A single contact gets a name derived from its JID, and for a non-support contact also
        // from the own profile's JID.
        if (contacts.size() == 1) {
            final Contact contact = contacts.iterator().next();
            if (contact.isSupport()) {
                roomName = ChatRoom.generateDialogWithSupFriendName(contact.getShortJid());
            } else {
                roomName = ChatRoom.generateDialogName(ProfileDataSource.getInstance().getCachedProfile().getShortJid(), contact.getShortJid());
            }
        } else {
            // Several contacts get a random name: a UUID string of 36 characters loses its 4
            // hyphens, leaving 32 hex characters.
            roomName = UUID.randomUUID().toString().replace("-", "");
        }
        // The server part is appended, so the name becomes a full room JID of the form name@host.
        roomName += "@" + ApplicationConstants.secondServerAddress();
        data.setRoomJid(roomName);
        for (final Contact contact : contacts) {
            final ChatRoomMember chatRoomMember = new ChatRoomMember(roomName, contact.getFullJid());
            data.getChatRoomMembers().add(chatRoomMember);
            // A support contact also gives the room its display name; with several support
            // contacts the last one in iteration order wins.
            if (contact.isSupport()) {
                data.setName(contact.getSupFriendName());
            }
        }
        final ChatRoomDataSource dataSource = ChatRoomDataSource.getInstance();
        // Rooms with conversation type 2 are only created locally, with the own profile added as a
        // member, and nothing is written remotely.
        if (data.getConversationType() == 2) {
            final ChatRoomMember chatRoomMember = new ChatRoomMember(data.getRoomJid(), ProfileDataSource.getInstance().getCachedProfile().getFullJid());
            data.getChatRoomMembers().add(chatRoomMember);
            dataSource.createLocalRoom(data);
            startChatActivity(data);
        } else {
            // An already cached room is opened directly; startChatActivity uses only the room JID,
            // so the unsaved data object is enough.
            if (dataSource.getCachedItems(new String[]{roomName}).isEmpty()) {
                showProgressDialog();
                dataSource.writeItems(Collections.singletonList(data), new Callback<Collection<ChatRoom>, Exception>() {
                    @Override
                    public void onComplete(Collection<ChatRoom> chatRooms) {

                        // A null or empty result is treated as failure and handed to onError,
                        // which shows the toast.
                        if (chatRooms == null || chatRooms.isEmpty()) {
                            onError(null);
                            return;
                        }
                        final ChatRoom chatRoom = chatRooms.iterator().next();
                        startChatActivity(chatRoom);
                    }

                    @Override
                    public void onError(Exception e) {

                        showToast(2131100246, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void anyway() {

                        hideProgressDialog();
                    }
                });
            } else
                startChatActivity(data);
        }
    }

    /**
     * Hands the room JID to ChatActivity.start, using the activity that performOnContext supplies.
     */
    final void startChatActivity(final ChatRoom roomData) {
        performOnContext(new PresenterBase.ContextAccessor<ProfileInfoActivity>() {
            @Override
            public void takeContext(ProfileInfoActivity profileInfoActivity) {

                ChatActivity.start(profileInfoActivity, roomData.getRoomJid());
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each branch except the three detail links reads the contact field.
        switch (v.getId()) {
            default:
                break;
            case R.id.imTwitter:
                openWebBrowserByLink(contact.getTwitter());
                break;
            case R.id.imLinkedIn:
                openWebBrowserByLink(contact.getLinkedIn());
                break;
            case R.id.imFacebook:
                openWebBrowserByLink(contact.getFacebook());
                break;
            case R.id.imGooglePlus:
                openWebBrowserByLink(contact.getGooglePlus());
                break;
            case R.id.llAcceptRequest:
                onInviteAccepted(contact);
                break;
            case R.id.llRemoveInvite:
                onInviteDeclined(contact);
                break;
            case R.id.llRemoveRequest:
                onRequestDismissed(contact);
                break;
            case R.id.llRemoveFriend:
                onFriendRemoved(contact);
                break;
            // The three message buttons share one path: a room cached under the contact's full JID
            // is reused, otherwise a one-member room is created.
            case R.id.llMessage:
            case R.id.llMessageFriend:
            case R.id.llMessageInvite: {
                final ChatRoomDataSource dataSource = ChatRoomDataSource.getInstance();
                if (dataSource.getCachedItem(contact.getFullJid()) != null) {
                    startChatActivity(dataSource.getCachedItem(contact.getFullJid()));
                } else {
                    createChatRoom(Collections.singletonList(contact));
                }
                break;
            }
            // Without a cached room, this sends a subscribe presence, records the subscription in
            // ContactDataSource, and creates a local room whose members are the service and the
            // own profile.
            case R.id.llSubscribeToSupFriend: {
                final ChatRoomDataSource dataSource = ChatRoomDataSource.getInstance();
                if (dataSource.getCachedItem(contact.getFullJid()) != null) {
                    startChatActivity(dataSource.getCachedItem(contact.getFullJid()));
                } else {
                    final Presence presence = new Presence(Presence.Type.subscribe);
                    presence.setTo(contact.getFullJid());
                    XMPPChatServer.sendPacket(presence);
                    showToast("Subscribing...", Toast.LENGTH_SHORT);
                    final ContactDataSource contactDataSource = ContactDataSource.getInstance();
                    contactDataSource.subscribeSupService(Collections.singletonList(contact.getFullJid()));
                    final ChatRoom chatRoomData = new ChatRoom();
                    chatRoomData.setRoomJid(contact.getFullJid());
                    final ChatRoomMember middleMan = new ChatRoomMember(chatRoomData.getRoomJid(), contact.getFullJid());
                    final ChatRoomMember me = new ChatRoomMember(chatRoomData.getRoomJid(), ProfileDataSource.getInstance().getCachedProfile().getFullJid());
                    middleMan.setAvatarUri(contact.getAvatarUri());
                    chatRoomData.getChatRoomMembers().add(middleMan);
                    chatRoomData.getChatRoomMembers().add(me);
                    chatRoomData.setName(contact.getSupFriendName());
                    ChatRoomDataSource.getInstance().createLocalRoom(chatRoomData);
                    // The room is cached under its own JID, which ChatRoom may have rewritten
                    // from the contact's (a service on the server host gets "/supfriend").
                    startChatActivity(dataSource.getCachedItem(chatRoomData.getRoomJid()));
                }
            }
            break;
            // A detail fragment opens only when the fragment exposes a non-empty id, which it
            // receives under BUNDLE_KEY_SUP_FRIEND_ID.
            case R.id.llEmployer:
                if (getView().idEmployer != null && !getView().idEmployer.isEmpty()) {
                    SupFriendDetailedInfoFragment fragment = new SupFriendDetailedInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", getView().idEmployer);
                    fragment.setArguments(bundle);
                    getContext().switchFragment(fragment, true);
                }
                break;
            case R.id.llAttendee:
                if (getView().idAttending != null && !getView().idAttending.isEmpty()) {
                    SupFriendDetailedInfoFragment fragment = new SupFriendDetailedInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", getView().idAttending);
                    fragment.setArguments(bundle);
                    getContext().switchFragment(fragment, true);
                }
                break;
            case R.id.llMembership:
                if (getView().idMembership != null && !getView().idMembership.isEmpty()) {
                    SupFriendDetailedInfoFragment fragment = new SupFriendDetailedInfoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", getView().idMembership);
                    fragment.setArguments(bundle);
                    getContext().switchFragment(fragment, true);
                }
                break;

            // Adding a friend waits for confirmation; a contact built from the JID is then
            // written, and only a non-empty write result leads to the subscribe presence.
            case R.id.lladdToFriends:
                AlertDialogBase alertDialog = new AlertDialogBase(getContext());
                alertDialog.addPositiveButton(2131100124, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        showProgressDialog();
                        final ContactDataSource dataSource = ContactDataSource.getInstance();
                        dataSource.writeItems(Collections.singletonList(Contact.createContactByJid(contact.getFullJid())), new Callback<Collection<Contact>, Exception>() {
                            @Override
                            public void onComplete(Collection<Contact> data) {

                                // An empty write result goes to onError, which shows the toast, so
                                // no presence is sent.
                                if (data.isEmpty()) {
                                    onError(null);
                                    return;
                                }
                                final Presence presence = new Presence(Presence.Type.subscribe);
                                presence.setTo(contact.getFullJid());
                                XMPPChatServer.sendPacket(presence);
                                showToast(2131100249, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onError(Exception e) {

                                showToast(2131100246, Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void anyway() {

                                hideProgressDialog();
                            }
                        });
                    }
                });
                alertDialog.addNegativeButton(2131100065, null);
                // The title is not upper-cased when the display name equals the username part of
                // the short JID.
                alertDialog.setDontToUpperCaseTitle(contact.getDisplayName().equals(XMPPHelper.getUsernameFromJid(contact.getShortJid())));
                alertDialog.setTitle(getContext().getString(2131099775, contact.getDisplayName()));
                alertDialog.show();
                break;
        }
    }

    private void openWebBrowserByLink(String url) {
        if (url == null || url.isEmpty()) {
            showToast(2131100263, Toast.LENGTH_SHORT);
            return;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(browserIntent);
    }

    /**
     * Confirming accepts the contact's request through ContactDataSource, and no progress or
     * result is shown here; without an activity nothing happens.
     */
    protected void onInviteAccepted(final Contact contact) {
        final ProfileInfoActivity context = getContext();
        if (context == null) return;
        final AlertDialogBase dialogBase = new AlertDialogBase(context);
        dialogBase.addPositiveButton(2131100124, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactDataSource.getInstance().acceptRequests(Arrays.asList(contact));
            }
        });
        dialogBase.addNegativeButton(2131100065, null);
        dialogBase.setTitle(context.getString(2131099780, contact.getDisplayName()));
        dialogBase.show();
    }

    /**
     * Declining, dismissing and removing share the refusal dialog and end in removeContacts; only
     * the title differs.
     */
    protected void onInviteDeclined(final Contact contact) {
        prepareRefusalDialog(contact, 2131099781);
    }

    protected void onRequestDismissed(final Contact contact) {
        prepareRefusalDialog(contact, 2131099791);
    }

    protected void onFriendRemoved(final Contact contact) {
        // Only friend removal formats its title with the contact's nickname.
        prepareRefusalDialog(contact, getContext().getString(2131099776, contact.getNickname()));
    }

    //Helpers
    private void prepareRefusalDialog(final Contact contact, final int stringResId) {
        // Resolves the string resource and passes the text on to the String overload.
        prepareRefusalDialog(contact, getContext().getString(stringResId));
    }

    /**
     * Confirming removes this one contact; without an activity nothing is shown.
     */
    private void prepareRefusalDialog(final Contact contact, final String string) {
        final ProfileInfoActivity context = getContext();
        if (context == null) return;
        final AlertDialogBase dialogBase = new AlertDialogBase(context);
        dialogBase.addPositiveButton(2131100124, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                removeContacts(Arrays.asList(contact));
            }
        });
        dialogBase.addNegativeButton(2131100065, null);
        dialogBase.setTitle(string);
        dialogBase.show();
    }

    /**
     * Erases the contacts behind a progress dialog, then unsubscribes from each erased contact.
     */
    final void removeContacts(final Collection<Contact> contacts) {
        showProgressDialog();
        ContactDataSource.getInstance().eraseItems(contacts, new Callback<Collection<Contact>, Exception>() {
            @Override
            public void onComplete(Collection<Contact> contacts) {

                // When nothing was erased, no presence is sent, and the error path shows a message.
                if (contacts == null || contacts.isEmpty()) {
                    onError(null);
                    return;
                }
                // This loops over the collection the data source returns, not the argument, so
                // presences go only to contacts reported erased.
                for (Contact contact : contacts) {
                    final Presence presence = new Presence(Presence.Type.unsubscribe);
                    presence.setTo(contact.getFullJid());
                    XMPPChatServer.sendPacket(presence);
                    // Erased support contacts also lose the chat room cached under their full JID.
                    if (contact.isSupport()) {
                        final ChatRoom chatRoom = ChatRoomDataSource.getInstance().getCachedItem(contact.getFullJid());
                        if (chatRoom != null) {
                            // A null callback is passed, so the outcome of the room erase is not
                            // reported.
                            ChatRoomDataSource.getInstance().eraseItems(Collections.singletonList(chatRoom), null);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {

                showToast(2131100246, Toast.LENGTH_SHORT);
            }

            @Override
            public void anyway() {

                hideProgressDialog();
            }

        });
    }

    @Override
    public void handleNotificationMessage(int what, int i1, int i2, Object obj) {

        // Messages without a nickname, or for a contact not equal to the shown one, are ignored;
        // codes 196609 and 196610 copy the new subscription, 196611 clears it, and both branches
        // refill the view.
        final Contact contact = (Contact) obj;
        if (contact == null || TextUtils.isEmpty(contact.getNickname()))
            return;
        if (!contact.equals(this.contact))
            return;
        switch (what) {
            case 196609:
            case 196610:
                // The shown contact keeps its vCard fields and takes the roster's relationship.
                this.contact.setSubscription(contact.getSubscription());
                getView().fillView(this.contact);
                break;
            case 196611:
                // The shown contact is copied, so clearing the subscription does not change the
                // cached instance.
                this.contact = this.contact.copy();
                this.contact.setSubscription(null);
                getView().fillView(this.contact);
                break;
            default:
                break;
        }
    }
}
