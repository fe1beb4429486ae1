/*
 * Base presenter for activities: one activity serves as both the view and the context, so
 * getContext returns the view cast to that type.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.ui.activities.BaseActivity;

/**
 * 用于activity的Presenter的基类
 */
abstract public class ActivityPresenter<A extends BaseActivity> extends FrameworkPresenter<A, A> {

    public ActivityPresenter(A activity) {
        super(activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public A getContext() {
        return (A) getView();
    }
}
