package com.soldavia.chat.ui.fragments;

import com.soldavia.chat.ui.activities.LoginActivity;

/**
 * A form of LoginActivity (log in, register). While on screen its title is the activity's title.
 */
public abstract class LoginFragmentBase extends BaseFragment<LoginActivity> {

    protected abstract CharSequence getTitle();

    @Override
    public void onResume() {
        super.onResume();
        getHostActivity().setTitle(getTitle());
    }
}
