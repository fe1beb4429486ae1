/*
 * Builds the dashboard screen: a single snapshot page with its tab strip hidden, an action bar
 * titled with the cached profile's name and phone, and one options button that opens a popup menu.
 * Each popup item goes to its own helper. These open settings and info screens, run a background
 * reconnect, change the password over the XMPP connection, share an invitation by mail or SMS, or
 * log out after a confirmation dialog. The password dialog is kept in one field so it can later be
 * dismissed and released.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.services.SessionManager;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.SettingActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.dialogs.ChangePasswordDialog;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CoarseNavigationDashboardFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends CoarseNavigationFragment<A, ActionBarHandleGeneric<A>> {

    /**
     * Holds the password dialog opened by showPasswordDialog. It is replaced on each open and
     * cleared to null by destroyChangePasswordDialog.
     */
    private ChangePasswordDialog changePasswordDialog;


    @Override
    protected ScreenAdapter<A, ActionBarHandleGeneric<A>> onCreatePagerAdapter() {
        // The tab strip is hidden before the adapter is built, because the single page has a null
        // title and there is nothing to switch between.
        getPagerTabStrip().setVisibility(View.GONE);
        return createScreenAdapterFor(this,
                new NamedPage<ActionBarHandleGeneric<A>>(null, FineNavigationSnapshotFragment.class)
        );
    }

    @Override
    protected ActionBarHandleGeneric<A> onCreateActionBarHandle() {
        return new ActionBarHandleGeneric<>();
    }

    @Override
    public void onPrepareActionBar(ActionBarHandleGeneric actionBarHandle) {
        ActionBarHolder<A> holder = getHostActivity().getActionBarHolder();
        holder.setHomeAsUp(false, true);
        actionBarHandle.addActionButtons(R.layout.menu_dashboard, R.id.soldavia_dashboard_options);
        // The superclass handling runs first for every id. After that, only the options button id
        // gets extra handling here, which opens the popup anchored to that button.
        actionBarHandle.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
            @Override
            public void actionButtonClick(Activity activity, View button, int id) {
                super.actionButtonClick(activity, button, id);
                switch (id) {
                    case R.id.soldavia_dashboard_options:
                        showPopUpMenu(button);
                        break;
                }
            }
        });
        // The title spans two lines read from the cached profile, for example user name "alice"
        // and phone "555" give "alice" followed by "555" on the next line.
        Profile p = ProfileDataSource.getInstance().getCachedProfile();
        actionBarHandle.setTitle(p.getUserName() + "\n" + p.getPhone());
    }
    
    /**
     * Returns true only when there is an active network and it is connected. When there is no
     * active network, getActiveNetworkInfo gives null, so the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
            (ConnectivityManager) getHostActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * A new popup is inflated on every press, so an item removed below is missing only from this
     * one showing.
     */
    final void showPopUpMenu(View button) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), button);
        popupMenu.getMenuInflater().inflate(R.menu.popup_settings_options, popupMenu.getMenu());
        
        String shortJid = ProfileDataSource.getInstance().getCachedProfile().getShortJid();
        // The password item is removed when the short JID is non-empty, does not contain the
        // cached user name, and starts with f, t, l or g. For any other JID, including null or
        // empty, the item stays.
        if (shortJid != null && !shortJid.isEmpty() && !shortJid.contains(ProfileDataSource.getInstance().getCachedProfile().getUserName()) && (shortJid.startsWith("f")|| shortJid.startsWith("t")|| shortJid.startsWith("l")|| shortJid.startsWith("g"))) {
            popupMenu.getMenu().removeItem(R.id.soldavia_edit_password);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.soldavia_settings_notifications:
                        SettingActivity.start(getHostActivity());
                        break;
                    case R.id.soldavia_settings_refresh:
                        if (isOnline()) {
                            Toast.makeText(getHostActivity(), "Restoring connection...", Toast.LENGTH_SHORT).show();
                            // The reconnect runs off the UI thread. It requests the connection,
                            // waits 5000 ms, then logs in. If the sleep is interrupted, the login
                            // is skipped.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    XMPPChatServer.getInstance().getConnection();
                                    try {
                                        Thread.sleep(5000);
                                        SessionManager.login(SoldaviaApplication.getInstance());
                                    } catch (InterruptedException e) {
                                    }
                                }

                            }).start();
                        } else {
                            Toast.makeText(getHostActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.soldavia_edit_password:
                        showPasswordDialog();
                        break;
                    case R.id.soldavia_welcome:
                        // Sets the static settings flag, then switches to the conversations tab.
                        // The cast throws ClassCastException if the host is not a MainActivity.
                        BaseActivity.setSettingsActivity(true);
                        ((MainActivity) getHostActivity()).setCurrentPage(R.id.tab_conversations, null);
                        break;
                    case R.id.soldavia_email:
                        // The welcome image is copied from assets into the external cache only
                        // when it is not already there, and later sends reuse the existing file.
                        File file = new File(getHostActivity().getExternalCacheDir(), "soldavia_welcome.jpg");
                        if (!file.exists()) {
                            AssetManager assetManager = getHostActivity().getAssets();
                            InputStream in = null;
                            OutputStream out = null;
                            try {
                                in = assetManager.open("soldavia_welcome.jpg");
                                out = new FileOutputStream(file);
                                copyFile(in, out);
                                in.close();
                                out.flush();
                                out.close();
                            } catch (IOException e) {
                                CommonUtils.closeQuietly(in);
                                CommonUtils.closeQuietly(out);
                                file.delete();
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.putExtra(Intent.EXTRA_SUBJECT, getHostActivity().getString(R.string.soldavia_email_subject));
                        intent.putExtra(Intent.EXTRA_TEXT, getHostActivity().getString(R.string.soldavia_email_text));
                        // The attachment is added only if the cached file exists. ACTION_SENDTO
                        // with mailto: data limits the chooser to mail apps.
                        if (file.exists())
                            intent.putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(file));
                        intent.setData(Uri.parse("mailto:"));
                        getHostActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
                        break;
                    case R.id.soldavia_sms:
                        // The SMS body reuses the same text string as the email invitation.
                        String smsText = getHostActivity().getString(R.string.soldavia_email_text);
                        sendSMS(smsText);
                        break;
                    case R.id.soldavia_settings_about:
                        MultipurposeActivity.startAbout(getHostActivity());
                        break;
                    case R.id.soldavia_settings_terms_of_use:
                        MultipurposeActivity.startTerms(getHostActivity());
                        break;
                    case R.id.soldavia_settings_privacy:
                        MultipurposeActivity.startPrivacy(getHostActivity());
                        break;
                    case R.id.soldavia_settings_logout:
                        // Logout runs only after the user confirms with OK. Cancel just closes the
                        // dialog.
                        showDoubleOptionsAlert(new Runnable() {
                            @Override
                            public void run() {
                                logout();
                            }
                        });
                        break;
                }
                // Every click, including ids with no case above, is reported as handled.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * On KitKat and later, plain text is sent with ACTION_SEND, aimed at the default SMS app when
     * the system reports one. Earlier versions open an sms: URI with the body in the sms_body
     * extra. Both paths go through a chooser with FLAG_ACTIVITY_NEW_TASK.
     */
    final void sendSMS(String smsBody) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getHostActivity());

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, smsBody);

            if (defaultSmsPackageName != null) { // Can set package name on KitKat and up
                sendIntent.setPackage(defaultSmsPackageName);
            }
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getHostActivity().startActivity(Intent.createChooser(sendIntent, "Send SMS..."));
        } else {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", smsBody);
            smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getHostActivity().startActivity(Intent.createChooser(smsIntent, "Send SMS..."));
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1, writing only the bytes actually
     * read each time. Neither stream is closed here, and the caller closes both.
     */
    final void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The OK button runs the given task on the dialog's click callback. The Cancel button has no
     * listener, so it only dismisses the dialog.
     */
    final void showDoubleOptionsAlert(final Runnable runnable) {
        AlertDialogBase alertDialog = new AlertDialogBase(getHostActivity());
        alertDialog.addPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                runnable.run();
            }
        });
        alertDialog.addNegativeButton(R.string.cancel, null);
        alertDialog.setTitle(R.string.are_you_sure);
        alertDialog.show();
    }

    public void logout() {
        // Ends the session through the application instance rather than the activity, then hides
        // the host's progress dialog.
        SessionManager.logout(SoldaviaApplication.getInstance());
        getHostActivity().hideProgressDialog();
    }

    final void showPasswordDialog() {
        // Each call creates a new dialog and overwrites the field. The confirm callback uses only
        // the new password; the old and repeated values are not read here.
        changePasswordDialog = new ChangePasswordDialog(getHostActivity()) {
            @Override
            protected void onConfirmed(String oldPassword, final String newPassword, String repeatPassword) {
                final A host = getHostActivity();
                // The progress dialog is shown before the task is submitted and is hidden again in
                // onResult.
                host.showProgressDialog();
                final ChangePasswordDialog dialog = this;
                // The change is submitted as an XMPP server task. performImpl changes the password
                // on the connection it is given, and onResult then receives a null exception on
                // success or the failure otherwise.
                XMPPChatServer.getInstance().submit(new XMPPChatServer.ExternalTask<Void>(newPassword) {
                    @Override
                    public Void performImpl(XMPPConnection connection) throws XMPPException {
                        AccountManager am = new AccountManager(connection);
                        am.changePassword(newPassword);
                        return null;
                    }

                    @Override
                    public void onResult(Void result, Exception exception) {
                        // The result can arrive after the host activity is gone, so the progress
                        // dialog is touched only while the host is alive. The toasts use the
                        // application context from the dialog.
                        if (!host.isDestroyed()) {
                            host.hideProgressDialog();
                        }
                        if (exception == null) {
                            // Only on success, the value stored under currentUser::Password is
                            // replaced with the new password, keeping the saved credential matched
                            // to the server. commit writes it synchronously.
                            SoldaviaApplication.getSecurePreferences()
                                    .edit()
                                    .putString("currentUser::Password", newPassword)
                                    .commit();
                            Toast.makeText(dialog.getContext().getApplicationContext(), String.format(dialog.getContext().getResources().getString(R.string.x_changed_successfully), dialog.getContext().getResources().getString(R.string.password)), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(dialog.getContext().getApplicationContext(), exception.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            protected void onCancelled() {
                destroyChangePasswordDialog();
            }
        };
        changePasswordDialog.show();
    }

    /**
     * Does nothing when no dialog is held. Otherwise it dismisses a showing dialog through
     * dismissAnyway and drops the reference so the next open starts fresh.
     */
    final void destroyChangePasswordDialog() {
        if (changePasswordDialog != null) {
            if (changePasswordDialog.isShowing()) {
                changePasswordDialog.dismissAnyway();
            }
            changePasswordDialog = null;
        }
    }
}
