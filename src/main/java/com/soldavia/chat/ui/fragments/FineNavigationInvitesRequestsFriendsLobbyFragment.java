/*
 * Lobby list of friend invites and requests, with a search action bar. The presenter is created as
 * a field, bound in onViewCreated, unbound in onDestroyView, and also serves as the search
 * listener. The popup menu accepts all requests and deletes requests or invites. It does this by
 * filtering the cached contacts on their subscription value against the presenter's section
 * values, then passing the matches to the presenter. The menu also opens settings or sends an
 * invite by mail or SMS. From PageNavigator, only setCurrentPage does work: it forwards Bundle
 * route parameters to the presenter.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ContactDataSource;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.presenter.FineNavigationInvitesRequestsFriendsLobbyFragmentPresenter;
import com.soldavia.chat.ui.PageNavigator;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

public class FineNavigationInvitesRequestsFriendsLobbyFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationListFragment<A, ActionBarHandleWithSearch<A>>
        implements PageNavigator {
    /**
     * The field initializer runs after the superclass constructor, so the presenter exists before
     * any lifecycle callback uses it.
     */
    final FineNavigationInvitesRequestsFriendsLobbyFragmentPresenter<A> presenter = new FineNavigationInvitesRequestsFriendsLobbyFragmentPresenter<A>(this);

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_invites_requests_friends_lobby;
    }

    /**
     * On API 19 and later, the text is sent as ACTION_SEND text/plain, restricted to the default
     * SMS package when one is reported. Older releases use ACTION_VIEW on sms: with an sms_body
     * extra. Each path goes through a chooser with FLAG_ACTIVITY_NEW_TASK.
     */
    final void sendSMS(String text) {
        if(Build.VERSION.SDK_INT >= 19) { // At least KitKat
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getHostActivity());
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            // A null package name means no default SMS app was reported; the intent then stays
            // open to every app that accepts text/plain.
            if (defaultSmsPackageName != null)
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getHostActivity().startActivity(Intent.createChooser(sendIntent, "Send SMS..."));
        }
        else  { // For early versions, show chooser
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", text);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getHostActivity().startActivity(Intent.createChooser(sendIntent, "Send SMS..."));
        }
    }

    /**
     * A fresh PopupMenu is built on each tap, and every branch of its handler returns true.
     */
    final void showpopmenu(View view) {
        PopupMenu popup = new PopupMenu(this.getHostActivity(), view);
        popup.getMenuInflater().inflate(R.menu.menu_invites_requests_lobby, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.menu_inviterequests_accept:
                        presenter.acceptAllRequests();
                        break;
                    case R.id.menu_inviterequests_delete_requests:
                        // Matches are gathered into a separate list before removeContacts is
                        // called, so the cached collection is never changed while it is being
                        // iterated.
                        Collection<Contact> values = ContactDataSource.getInstance().getCachedItems();
                        Collection<Contact> toberemoved = new ArrayList<Contact>();
                        for (Contact contact: values) {
                            // equals is called on the section value, not on the contact, so a
                            // contact with a null subscription is skipped rather than causing a
                            // crash, as long as getSectionFrom is not null.
                            if (FineNavigationInvitesRequestsFriendsLobbyFragmentPresenter.getSectionFrom().equals(contact.getSubscription()))
                                toberemoved.add(contact);
                        }
                        presenter.removeContacts(toberemoved);
                        break;

                    case R.id.menu_inviterequests_delete_invites:
                        Collection<Contact> invites = ContactDataSource.getInstance().getCachedItems();
                        Collection<Contact> toInvitesberemoved = new ArrayList<Contact>();
                        for (Contact contact: invites) {
                            // Same filter as the delete-requests case, but matching getSectionTo,
                            // so only outgoing invites are collected.
                            if (FineNavigationInvitesRequestsFriendsLobbyFragmentPresenter.getSectionTo().equals(contact.getSubscription()))
                                toInvitesberemoved.add(contact);
                        }
                        presenter.removeContacts(toInvitesberemoved);
                        break;

                    case R.id.menu_inviterequests_settings:
                        ((MainActivity)getHostActivity()).setCurrentPage(R.id.profile, null);
                        // The settings flag is set before the fragment switch. The cast requires
                        // the host to be a MainActivity.
                        BaseActivity.setSettingsActivity(true);
                        ((MainActivity)getHostActivity()).switchFragment(new CoarseNavigationAddressBookFragment(), false);
                        break;

                    case R.id.menu_inviterequests_mail:
                        // The welcome image is copied from assets only when it is missing from the
                        // external cache. A failed copy closes both streams and deletes the
                        // partial file, so a later tap tries again.
                        File outputFile = new File(getHostActivity().getExternalCacheDir(),"soldavia_welcome.jpg");
                        if(!outputFile.exists()) {
                            AssetManager assetManager = getHostActivity().getAssets();
                            InputStream inputStream = null;
                            OutputStream outputStream = null;
                            try {
                                inputStream = assetManager.open("soldavia_welcome.jpg");
                                outputStream = new FileOutputStream(outputFile);
                                copyFile(inputStream, outputStream);
                                inputStream.close();
                                outputStream.flush();
                                outputStream.close();
                            } catch (IOException e) {
                                CommonUtils.closeQuietly(inputStream);
                                CommonUtils.closeQuietly(outputStream);
                                outputFile.delete();
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getHostActivity().getString(R.string.subject));
                        intent.putExtra(Intent.EXTRA_TEXT, getHostActivity().getString(R.string.invite_message));
                        // The image is attached only when the copy exists, so a failed copy still
                        // yields a text-only mail.
                        if (outputFile.exists()) {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
                        }
                        intent.setData(Uri.parse("mailto:"));
                        getHostActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
                        break;

                    case R.id.menu_inviterequests_sms:
                        sendSMS(getHostActivity().getString(R.string.invite_message));
                        break;
                }
                return true;
            }
        });
        popup.show();
    }


    // Android lifecycle
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.presenter.bindView();
    }

    // UX callbacks & implementation
    @Override
    public void onPrepareActionBar(ActionBarHandleWithSearch<A> ab) {
        super.onPrepareActionBar(ab);
        // The presenter receives search-box text changes. onReleaseActionBar clears this listener
        // again.
        ab.setOnQueryTextListener(presenter);

        ab.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
            @Override
            public void actionButtonClick(Activity activity, View view, int resId) {
                // Only the popup button is handled here. Other ids go to the listener's default
                // implementation.
                switch(resId) {
                    case R.id.action_inviterequests_popup:
                        showpopmenu(view);
                        break;

                    default:
                        super.actionButtonClick(activity, view, resId);
                        break;
                }
            }
        });
    }

    @Override
    public void onReleaseActionBar(ActionBarHandleWithSearch<A> ab) {
        // Both listeners are cleared before the superclass release, so the action bar drops its
        // references to this fragment and its presenter.
        ab.setActionButtonPressedListener(null);
        ab.setOnQueryTextListener(null);
        super.onReleaseActionBar(ab);
    }

    @Override
    public void onDestroyView() {
        presenter.unbindView();
        super.onDestroyView();
    }


    // PageNavigator
    public int getPagesCount() {
        // Both page queries throw UnsupportedOperationException, so callers may only use
        // setCurrentPage on this navigator.
        throw new UnsupportedOperationException("gatPagesCount()");
    }

    public int getCurrentPage() {
        throw new UnsupportedOperationException("gatCurrentPage()");
    }

    public void setCurrentPage(int index, Object params) {
        // index is ignored. A null or non-Bundle params value is dropped without any effect.
        if(params instanceof Bundle)
            this.presenter.processRouteParams((Bundle)params);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read. For example,
     * 1,100 bytes become writes of 1024 and 76 bytes. Closing both streams is left to the caller.
     */
    final void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

}
