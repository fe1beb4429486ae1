/*
 * Base view holder that keeps the activity an action bar belongs to, fixed at construction and
 * read through getHostActivity.
 */
package com.soldavia.chat.ui.holders;

import android.app.Activity;

public abstract class ActionBarHolderBase<T extends Activity> extends ViewHolderBase {
    protected final T hostActivity;

    public T getHostActivity() {
        return hostActivity;
    }

    protected ActionBarHolderBase(T activity) {
        hostActivity = activity;
    }
}
