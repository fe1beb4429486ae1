/*
 * Gives chat activity presenters two notification hooks. bindView registers a separate listener
 * filtered to one logout notification id, which finishes the bound activity through onLogout, and
 * unbindView removes it. onResume registers the presenter itself with no interest filter and
 * onPause unregisters it. As a result, handleNotificationMessage shows chat room popups only
 * between those two calls.
 */
package com.soldavia.chat.presenter;

import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoom.UpdateEvent;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.synolin.utilities.android.notify.InterestFilter;
import com.synolin.utilities.android.notify.NotificationCenter;
import com.synolin.utilities.android.notify.NotificationListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SoldaviaActivityPresenter<T extends BaseActivity>
        extends ActivityPresenter<T>
        implements NotificationListener {
    /**
     * This is a separate listener so that logout handling stays registered from bindView to
     * unbindView, whatever the pause and resume registration of the presenter does.
     */
    private final NotificationListener applicationLogoutClient = new NotificationListener() {
        final SoldaviaActivityPresenter presenter = SoldaviaActivityPresenter.this;

        @Override
        public void handleNotificationMessage(int notificationId, int arg1, int arg2, Object object) {
            // When getView returns null there is no activity to close, so onLogout is skipped.
            BaseActivity activity = (BaseActivity) presenter.getView();
            if (activity != null) {
                presenter.onLogout(activity);
            }
        }
    };

    public SoldaviaActivityPresenter(T activity) {
        super(activity);
    }

    protected void onLogout(T activity) {
        // Avoids calling finish again on an activity that is already closing.
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void bindView() {
        super.bindView();
        // Listen for the application logout notification
        NotificationCenter
                .registerListener(applicationLogoutClient, new InterestFilter(
                        Integer.valueOf(655363)));
    }

    @Override
    public void unbindView() {
        NotificationCenter.unregisterListener(applicationLogoutClient);
    }

    public void onPause() {
        NotificationCenter.unregisterListener(this);
        hideProgressDialog();
    }

    public void onResume() {
        NotificationCenter.registerListener(this);
    }

    @Override
    public void handleNotificationMessage(int notificationId, int arg1, int arg2, Object object) {
        if ((object instanceof ChatRoom)) {
            UpdateEvent updateEvent = ((ChatRoom) object).getLastUpdateEvent();
            // Only update events with id 8 are handled. The event object is copied into a list so
            // its first message can be read by index.
            if ((updateEvent != null) && (updateEvent.getEventId() == 8)) {
                List messages = new ArrayList((Collection) updateEvent.getEventObject());
                if (!messages.isEmpty()) {
                    ChatMessage message = (ChatMessage) messages.get(0);
                    // A null activity from the context reference skips the popup.
                    BaseActivity activity = (BaseActivity) getContextReference().get();
                    if (activity != null) {
                        activity.showMessagePopup(message);
                    }
                }
            }
        }
    }
}
