/*
 * Base presenter for fragments, taking its context from the fragment's host activity.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.BaseFragment;

public abstract class FragmentPresenter<A extends BaseActivity, F extends BaseFragment<A>> extends FrameworkPresenter<A, F> {

    @Override
    public A getContext() {
        F frag = getView();
        return frag != null ? frag.getHostActivity() : null;
    }

    public FragmentPresenter(F fragment) {
        super(fragment);
    }
}
