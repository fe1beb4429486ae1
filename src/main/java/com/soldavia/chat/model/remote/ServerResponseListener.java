package com.soldavia.chat.model.remote;

/**
 * Hears a server request's outcome: onSuccess and onResult with the result, or onError with the
 * server's error.
 */
public interface ServerResponseListener<T> {

    void onSuccess();

    void onError(EntityError error);

    void onResult(T result);
}
