package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.BaseActivity;
import com.synolin.utilities.android.notify.NotificationListener;

class SoldaviaActivityPresenter$1 implements NotificationListener {
    final SoldaviaActivityPresenter presenter;

    SoldaviaActivityPresenter$1(SoldaviaActivityPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Registered with a filter for the logout id, so any call here means logout. The view may
     * already be released, hence the null check.
     */
    @Override
    public void handleNotificationMessage(int notificationId, int arg1, int arg2, Object object) {
        BaseActivity activity = (BaseActivity) presenter.getView();
        if (activity != null) {
            presenter.onLogout(activity);
        }
    }
}
