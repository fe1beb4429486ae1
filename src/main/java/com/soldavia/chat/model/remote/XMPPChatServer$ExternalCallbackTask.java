package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.util.CallbackHelper;

/**
 * Maps a task outcome onto a Callback, passing through only errors of the declared type.
 */
abstract class XMPPChatServer$ExternalCallbackTask<R, E extends Exception>
    extends XMPPChatServer$ExternalTask<R>
{
    public XMPPChatServer$ExternalCallbackTask(String name, Class<E> errorType, Callback<R, E> cb)
    {
        super(name);
        this.errorType = errorType;
        this.callback = CallbackHelper.getNotNullCallback(cb);
    }

    @Override
    public void onResult(R result, Exception error)
    {
        // A null error means success, even when the result itself is null.
        if (error == null)
        {
            callback.onComplete(result);
        }
        else if (errorType.isAssignableFrom(error.getClass()))
        {
            //noinspection unchecked
            callback.onError((E)error);
        }
        else
        {
            // Errors of other types still reach onError, but as null.
            callback.onError(null);
        }

        // Runs after both success and failure.
        callback.anyway();
    }

    private final Class<E>       errorType;
    private final Callback<R, E> callback;
}
