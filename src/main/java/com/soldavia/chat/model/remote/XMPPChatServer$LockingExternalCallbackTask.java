package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.Callback;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Unlocks the server while the task is pending, and locks it again if the task fails or cannot
 * connect.
 */
abstract class XMPPChatServer$LockingExternalCallbackTask<R, E extends Exception>
    extends XMPPChatServer$ExternalCallbackTask<R, E>
{
    public XMPPChatServer$LockingExternalCallbackTask(String name, Class<E> errorType, Callback<R, E> cb)
    {
        super(name, errorType, cb);

        // The unlock happens at construction, not in perform. unlockServer's return value decides
        // whether a later re-lock happens.
        wasLocked = XMPPChatServer.unlockServer();
    }

    private void lockServerIfNeeded(XMPPConnection connection)
    {
        // Nothing is re-locked unless unlockServer returned true.
        if (wasLocked)
        {
            XMPPChatServer.lockServer();
            if (connection.isConnected() || connection.isReconnecting())
            {
                try {
                    // Disconnect failures are swallowed, so the task's own exception is still the
                    // one rethrown.
                    connection.disconnect();
                } catch (Exception e) {
                    // Ignored.
                }
            }
        }
    }

    @Override
    public void perform(XMPPConnection connection)
        throws XMPPChatServer$FormNotValidException, XMPPException
    {
        try
        {
            super.perform(connection);
        }
        catch (Exception e)
        {
            // The server is locked again only when the task fails.
            lockServerIfNeeded(connection);
            throw e;
        }
    }

    @Override
    public void onNotConnected(XMPPConnection connection)
    {
        // The server is locked again before the NoConnectionException is posted.
        lockServerIfNeeded(connection);
        super.onNotConnected(connection);
    }

    private final boolean wasLocked;
}
