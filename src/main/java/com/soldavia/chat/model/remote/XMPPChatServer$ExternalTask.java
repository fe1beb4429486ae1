package com.soldavia.chat.model.remote;

import android.os.Handler;
import android.os.Looper;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Runs performImpl on the server's thread and posts the result or error to onResult through a
 * looper handler.
 */
public abstract class XMPPChatServer$ExternalTask<R>
    extends XMPPChatServerBase$ServerTask
{
    public XMPPChatServer$ExternalTask(String name, Looper looper)
    {
        super(name);
		
        // Without a looper, the shared callback looper from XMPPChatServerBase is used.
        callbackHandler = new XMPPChatServer$ExternalTask$1(this,
                looper != null ? looper : XMPPChatServerBase.obtainCallbackLooper());
    }
	
    public XMPPChatServer$ExternalTask(String name)
    {
        this(name, null);
    }

    public abstract R performImpl(XMPPConnection connection) throws XMPPChatServer$FormNotValidException, XMPPException;

    @Override
    public void perform(XMPPConnection connection) throws XMPPChatServer$FormNotValidException, XMPPException
    {
		
        try
        {
            R result = performImpl(connection);
            // Posted rather than called, so onResult runs on the looper thread.
            callbackHandler.obtainMessage(MSG_REPORT_RESULT, result).sendToTarget();
        }
        catch (Exception ex)
        {
            // The error is posted to the callback and also rethrown, so the caller of perform sees
            // it too.
            callbackHandler.obtainMessage(MSG_REPORT_ERROR, ex).sendToTarget();
            throw ex;
        }
    }

    @Override
    public void onNotConnected(XMPPConnection connection)
    {
        // Reported the same way as a failure, so the callback gets onError and then anyway.
        callbackHandler.obtainMessage(MSG_REPORT_ERROR, new XMPPChatServer$ExternalTask$NoConnectionException()).sendToTarget();
    }

    public abstract void onResult(R result, Exception error);

    private final static int    MSG_REPORT_RESULT = 1;
    private final static int    MSG_REPORT_ERROR  = 2;

    private final Handler       callbackHandler;
}
