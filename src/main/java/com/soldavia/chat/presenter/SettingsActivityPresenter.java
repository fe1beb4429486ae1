/*
 * Binds SettingActivity to SoldaviaActivityPresenter and only passes the view to its constructor.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.SettingActivity;

public class SettingsActivityPresenter extends SoldaviaActivityPresenter<SettingActivity> {

    public SettingsActivityPresenter(SettingActivity view) {
        super(view);
    }

}
