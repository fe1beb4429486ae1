/*
 * Holds two fixed integer codes that tell kinds of pending task apart; the private constructor
 * keeps the class from being instantiated.
 */
package com.soldavia.chat.model.requests.pending;

public final class PendingTaskIdentifiers {
    private PendingTaskIdentifiers() {
    }

    public static final int PENDING_TASK_ID_AMAZON_UPLOAD = 1;
    public static final int PENDING_TASK_ID_AMAZON_REMOVAL = 2;
}
