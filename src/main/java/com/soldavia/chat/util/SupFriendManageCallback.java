package com.soldavia.chat.util;

/**
 * Result of one request of {@link SupFriendsManageUtils}: onSuccess with the parsed reply, or
 * onFail when the request or its parsing failed.
 *
 * @param <R> the type of the reply
 * @param <E> the type of the failure
 */
public interface SupFriendManageCallback<R, E> {
    void onSuccess(R result);

    void onFail(E error);
}
