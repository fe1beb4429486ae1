package com.synolin.utilities.android.notify;

/**
 * Callback for a given notification.
 */
public interface NotificationListener {

    /**
     * <u>Handle any client specific notification</u>
     * @param what User-defined message code so that the recipient can identify
     * what this message is about.
     * @param arg1 arg1 may be used to provide arguments.
     * @param arg2 arg2 may be used to provide arguments.
     * @param obj An arbitrary object to send to the recipient.
     */
    void handleNotificationMessage(final int what, final int arg1, final int arg2, final Object obj);
}
