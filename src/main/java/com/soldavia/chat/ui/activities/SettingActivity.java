/*
 * Shows the settings screen. It hosts CoarseNavigationSettingFragment and puts the cached
 * profile's avatar and the online state in the action bar. It also binds the presenter for the
 * activity's lifetime. While resumed, it marks itself through setSettingsActivity(true), and
 * resets that in onPause. Every activity result is forwarded to the hosted settings fragment.
 */
package com.soldavia.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.presenter.SettingsActivityPresenter;
import com.soldavia.chat.ui.fragments.CoarseNavigationSettingFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class SettingActivity extends BaseActivity implements ActionBarHolder.Host<ActionBarHolder<SettingActivity>> {

    private static final String TAG = SettingActivity.class.getSimpleName();

    private final SettingsActivityPresenter presenter = new SettingsActivityPresenter(this);
    private ActionBarHolder actionBarHolder;
    /**
     * The fragment that onActivityResult forwards to; after recreation it is the restored one
     * looked up by class.
     */
    private CoarseNavigationSettingFragment<SettingActivity> settingFragment;

    @Override
    protected int getFragmentContainerId() {
        return R.id.root;
    }

    @Override
    public ActionBarHolder<SettingActivity> getActionBarHolder() {
        return actionBarHolder;
    }

    public static Intent makeStartIntent(Context origin) {
        return new Intent(origin, SettingActivity.class);
    }

    public static void start(Context origin) {
        origin.startActivity(makeStartIntent(origin));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // A new instance is added only when there is no saved state; otherwise onActivityResult
        // uses the restored one.
        settingFragment = new CoarseNavigationSettingFragment<SettingActivity>();
        if (savedInstanceState == null) {
                switchFragment(settingFragment, false);
        } else {
            settingFragment = getFragment(CoarseNavigationSettingFragment.class);
        }
        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeVisible(true);
        actionBarHolder.setHomeAsUp(true);
        // Uses the profile cached by ProfileDataSource, with no fetch; the holder must already
        // exist so the logo is set.
        updateAvatar(ProfileDataSource.getInstance().getCachedProfile());
        presenter.bindView();
    }

    /**
     * Does nothing while no action bar holder exists; profile must not be null. A non-empty avatar
     * URI is loaded into the logo through cacheAvatars, otherwise a fixed drawable is shown. The
     * presence icon then follows SoldaviaApplication.isOnline.
     */
    public void updateAvatar(Profile profile) {
        if (getActionBarHolder() != null) {
            if (!TextUtils.isEmpty(profile.getAvatarUri())) {
                cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", profile.getAvatarUri()), getActionBarHolder().getLogo());
            } else {
                getActionBarHolder().getLogo().setImageResource(2130837823);
            }

            if (SoldaviaApplication.getInstance().isOnline())
                getActionBarHolder().setOnlineStatus(R.drawable.presence_online);
            else
                getActionBarHolder().setOnlineStatus(R.drawable.presence_offline);
        }
    }

    @Override
    protected void onDestroy() {
        presenter.unbindView();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();

        setSettingsActivity(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        setSettingsActivity(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded regardless of request or result code.
        settingFragment.onActivityResult(requestCode,resultCode,data);
    }

}
