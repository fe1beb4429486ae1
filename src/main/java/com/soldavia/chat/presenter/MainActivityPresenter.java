/*
 * Presents the main screen: it swaps the content fragment when a tab is selected, keeps the action
 * bar avatar current, and prompts the user to fill in missing profile fields. Notifications are
 * passed to the base presenter except while the dashboard fragment is showing. One notification
 * code also hides the action bar loading indicator once the sync has fully finished. On logout,
 * the login screen is started before the base class does its own handling.
 */
package com.soldavia.chat.presenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.SettingActivity;
import com.soldavia.chat.ui.fragments.CoarseNavigationAddressBookFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationConversationsFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationDashboardFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationInvitesRequestesFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationSupFriendsFragment;
import com.soldavia.chat.ui.widgets.TabView;

public class MainActivityPresenter extends SoldaviaActivityPresenter<MainActivity> implements TabView.OnTabSelectedListener {

    /**
     * The only image loader here, used just for the action bar avatar, taken from
     * ImageCacheManager at index 0.
     */
    final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);

    public MainActivityPresenter(MainActivity view) {
        super(view);
    }

    @Override
    public void bindView() {
        super.bindView();
        // Clears the first-launch flag, which LoginActivityPresenter.querySession checks before
        // doing any work.
        SoldaviaApplication.resetFirstLaunch();
    }

    @Override
    public void unbindView() {
        super.unbindView();
    }


    @Override
    protected void onLogout(MainActivity context) {
        // The login screen is started first; the progress dialog is hidden only if this activity
        // is not already finishing, then the base logout handling runs.
        LoginActivity.start(context);
        if (!context.isFinishing()) {
            context.hideProgressDialog();
        }
        super.onLogout(context);
    }

    /**
     * A non-empty avatar URI is resolved through AmazonAwareImageDownloader with the
     * "chiemoavatars" key and loaded into the action bar logo; an empty or null URI shows the
     * default avatar instead.
     */
    public void updateAvatar(Profile updatedProfile) {
        if (!TextUtils.isEmpty(updatedProfile.getAvatarUri())) {
            cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", updatedProfile.getAvatarUri()), getView().getActionBarHolder().getLogo());
        } else {
            getView().getActionBarHolder().getLogo().setImageResource(R.drawable.default_avatar);
        }
    }

    /**
     * Runs only while the reminder flag is set. Each empty or null name, avatar or country adds
     * one "- ... missing;" line, and a country equal to the literal "Country" also counts as
     * missing. If nothing is missing, the reminder is switched off; otherwise a dialog offers
     * settings, never again, or later.
     */
    public void showProfileCompletionReminder() {
        if (SoldaviaApplication.getShowRemindFillUserData()) {
            Profile currentProfile = ProfileDataSource.getInstance().getCachedProfile();
            String message = "";
            if (currentProfile.getGivenName() == null || currentProfile.getGivenName().isEmpty()) {
                message += "- " + "first name missing;\n";
            }

            if (currentProfile.getFamilyName() == null || currentProfile.getFamilyName().isEmpty()) {
                message += "- " + "last name missing;\n";
            }

            if (currentProfile.getAvatarUri() == null || currentProfile.getAvatarUri().isEmpty()) {
                message += "- " + "profile picture missing;\n";
            }

            if (currentProfile.getCountry() == null || currentProfile.getCountry().isEmpty() || currentProfile.getCountry().equals("Country")) {
                message += "- " + "country missing;\n";
            }
            if (!message.isEmpty()) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.me_reset_password_submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens settings without changing the flag, so the reminder is
                                // shown again next time until the profile is complete.
                                SettingActivity.start(getContext());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.me_reset_password_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Turns the reminder off so later calls return at once.
                                SoldaviaApplication.setShowRemindFillUserData(false);
                                dialog.dismiss();
                            }
                        })
                        .setNeutralButton(R.string.me_password_neutral, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeps the reminder on so it appears again on the next call.
                                SoldaviaApplication.setShowRemindFillUserData(true);
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            } else {
                SoldaviaApplication.setShowRemindFillUserData(false);
            }
        }
    }

    @Override
    public void onTabSelected(int tabId) {
        // An unknown tab id leaves fragmentClass null, so no fragment is switched.
        Class fragmentClass = null;
        switch (tabId) {
            case R.id.tab_dashboard:
                fragmentClass = CoarseNavigationDashboardFragment.class;
                break;
            case R.id.tab_conversations:
                fragmentClass = CoarseNavigationConversationsFragment.class;
                break;
            case R.id.tab_address_book:
                fragmentClass = CoarseNavigationAddressBookFragment.class;
                break;
            case R.id.tab_more:
                fragmentClass = CoarseNavigationSupFriendsFragment.class;
                break;
            case R.id.tab_invites_requestes:
                fragmentClass = CoarseNavigationInvitesRequestesFragment.class;
                break;

        }

        if (fragmentClass != null) {
            MainActivity activity = getContext();
            assert activity != null;
            activity.switchFragment(fragmentClass, false);
        }
    }

    @Override
    public void onTabUnselected(int tabId) {

    }

    @Override
    public void onTabReselected(int tabId) {

    }

    public void startChatRoom(String recipientFullJid) {
        // A null recipient passes a null array to the lookup; the chat opens only if that lookup
        // returns at least one cached room.
        if (!ChatRoomDataSource.getInstance().getCachedItems(recipientFullJid != null ? new String[]{recipientFullJid} : null).isEmpty()) {
            ChatActivity.start(getView(), recipientFullJid);
        }
    }

    @Override
    public void handleNotificationMessage(int what, int where, int extra, Object message) {
        MainActivity activity = getContextReference().get();
        // Code 65539 hides the loading indicator, but only after a full sync has finished and
        // while the activity still exists.
        if (activity != null && what == 65539 && SoldaviaApplication.isMySynchFinishedFull()) {
            activity.getActionBarHolder().hideLoading();
        }
        // The base presenter's handling is skipped while the dashboard fragment is current or when
        // the activity is gone.
        if (activity != null && !(activity.getCurrentFragment() instanceof CoarseNavigationDashboardFragment)) {
            super.handleNotificationMessage(what, where, extra, message);

        }

    }


}
