/*
 * Wraps the activity's action bar view and lets one Handle at a time fill its custom slot.
 * initHolder binds the fixed home, back, logo, progress and online-status views. It then removes
 * the placeholder with id custom from the root but keeps its layout params, and each attached
 * handle's view is added with those params. A handle's view is inflated and rigged on its first
 * attach and reused after that. Attaching also wires the home view as an action button and records
 * this holder, so clicks reach the handle's listener. newInstance builds a holder and runs
 * initHolder on the activity's actionbar view.
 */
package com.soldavia.chat.ui.holders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldavia.chat.R;

public class ActionBarHolder<T extends Activity & ActionBarHolder.Host<? extends ActionBarHolder<T>>> extends
        ActionBarHolderBase<T> {
    protected View iconBack;
    protected View iconLogo;
    protected View pbActionBar;
    protected ImageView onlineStatus;
    protected View home;

    private ViewGroup root;
    /**
     * Layout params of the removed custom placeholder, reused for every handle view added to the
     * root.
     */
    private ViewGroup.LayoutParams custom;
    private ActionBarHolder.Handle<T> handle;

    public ImageView getLogo() {
        return (ImageView) iconLogo;
    }

    public void setOnlineStatus(int resId) {
        // A resource id of 0 means no status, so the icon is hidden.
        if (resId != 0) {
            onlineStatus.setImageResource(resId);
            onlineStatus.setVisibility(View.VISIBLE);
        } else {
            onlineStatus.setVisibility(View.GONE);
        }
    }

    protected ActionBarHolder(T activity) {
        super(activity);
    }

    @Override
    protected void initHolder(View view) {
        onlineStatus = (ImageView) view.findViewById(R.id.online_status);

        home = view.findViewById(R.id.home);
        iconBack = view.findViewById(R.id.icon_back);
        iconLogo = view.findViewById(R.id.icon_logo);

        pbActionBar = view.findViewById(R.id.pb_actionbar);

        View custom = view.findViewById(R.id.custom);
        this.custom = custom.getLayoutParams();
        root = (ViewGroup) view;
        // The placeholder leaves the root; handle views are later appended to the root with its
        // saved params.
        root.removeView(custom);
        setHomeVisible(true);
        // Starts with the logo shown, the back arrow hidden and home not clickable.
        setHomeAsUp(false);
    }

    public void showLoading() {
        pbActionBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // INVISIBLE keeps the bar's space, so the other views do not shift as loading toggles.
        pbActionBar.setVisibility(View.INVISIBLE);
    }

    /**
     * applyToLogo sets the logo's visibility on its own; for example, (true, false) shows only the
     * back arrow and makes home clickable.
     */
    public void setHomeAsUp(boolean upEnabled, boolean applyToLogo) {
        iconBack.setVisibility(upEnabled ? View.VISIBLE : View.GONE);
        iconLogo.setVisibility(applyToLogo ? View.VISIBLE : View.GONE);
        home.setClickable(upEnabled);
    }

    public void setHomeAsUp(boolean upEnabled) {
        setHomeAsUp(upEnabled, true);
    }

    public void setHomeVisible(boolean homeIsVisible) {
        home.setVisibility(homeIsVisible ? View.VISIBLE : View.GONE);
    }

    public void detachHandle() {
        if (handle != null) {
            // The handle keeps its view after removal, so attaching it again reuses the view
            // without rigging it a second time.
            root.removeView(handle.view);
            handle.onDetached(this);
            handle = null;
        }
    }

    public void attachHandle(Handle<T> handle) {
        detachHandle();
        if (handle != null) {
            if (handle.view == null)
                handle.rigHandleView(handle.view = LayoutInflater.from(getHostActivity()).inflate(handle.resId, null));
            root.addView(handle.view, custom);
            // Home is rewired on every attach, so its clicks go to the current handle's listener.
            handle.setAsActionButton(home);
            handle.onAttached(this);
            this.handle = handle;
        }
    }

    public static interface Host<T extends ActionBarHolder> {
        T getActionBarHolder();
    }

    public static class OnActionButtonPressedListener {
        protected boolean homeActionButtonClick(Activity activity, View viewClicked, int actionButtonViewId) {
            return false;
        }

        public void actionButtonClick(Activity activity, View viewClicked, int actionButtonViewId) {
            // A home click falls back to the activity's back handling unless an overridden
            // homeActionButtonClick returns true; other ids do nothing in this base listener.
            if (actionButtonViewId == R.id.home && !homeActionButtonClick(activity, viewClicked, actionButtonViewId))
                activity.onBackPressed();
        }
    }

    public static abstract class Handle<T extends Activity & Host<? extends ActionBarHolder<T>>> {

        @SuppressWarnings("rawtypes")
        ActionBarHolder actionBarHolderGeneric;
        final int resId;
        View view;
        /**
         * Never null, because the setter replaces null with a default listener.
         */
        ActionBarHolder.OnActionButtonPressedListener actionButtonPressedListener = new ActionBarHolder.OnActionButtonPressedListener();
        private boolean isAttached;

        protected Handle(int viewResId) {
            resId = viewResId;
        }

        public void setActionButtonPressedListener(OnActionButtonPressedListener actionButtonPressedListener) {
            this.actionButtonPressedListener = actionButtonPressedListener == null ? new OnActionButtonPressedListener()
                    : actionButtonPressedListener;
        }

        public boolean isAttached() {
            return isAttached;
        }

        protected void onAttached(ActionBarHolder<T> actionBarHolder) {
            this.actionBarHolderGeneric = actionBarHolder;
            isAttached = true;
        }

        protected void onDetached(ActionBarHolder<T> actionBarHolder) {
            actionBarHolderGeneric = null;
            isAttached = false;
        }

        protected void setAsActionButton(View actionButton) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that arrive after detaching are dropped.
                    if (actionBarHolderGeneric == null)
                        return;
                    actionButtonPressedListener.actionButtonClick(actionBarHolderGeneric.getHostActivity(), v,
                            v.getId());
                }
            });
        }

        public abstract void rigHandleView(View handleView);
    }

    public static <T extends Activity & Host<? extends ActionBarHolder<T>>> ActionBarHolder<T> newInstance(T activity) {
        ActionBarHolder<T> h = new ActionBarHolder<T>(activity);
        h.initHolder(activity.findViewById(R.id.actionbar));
        return h;
    }
}
