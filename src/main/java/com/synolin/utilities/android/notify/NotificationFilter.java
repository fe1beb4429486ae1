package com.synolin.utilities.android.notify;

/**
 * <p>Client of {@link NotificationCenter} constraints the content of the set of {@link Message}(s)
 * it is interested in.
 *
 * An implementation can filter messages based on {@link Message#what}
 * and any context specific to the user.
 * <p/>
 * <b>A limitation</b>: the filter cannot be changed on a {@link NotificationListener}.
 * </p>
 * @see InterestFilter
 */
public interface NotificationFilter {
    /**
     * Called on the listener's Looper thread for each notification; return true to deliver it.
     * Only the what code is available for the decision.
     */
    boolean acceptNotificationMessage(final int what);
}
