package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.ProfileInfoActivity;

/**
 * Binds SoldaviaActivityPresenter to ProfileInfoActivity and adds no behaviour of its own.
 */
public class ProfileInfoActivityPresenter extends SoldaviaActivityPresenter<ProfileInfoActivity> {
    public ProfileInfoActivityPresenter(ProfileInfoActivity view) {
        super(view);
    }
}
