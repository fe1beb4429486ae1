package com.soldavia.chat.model.remote;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers task outcomes on the callback looper, away from the thread that ran the task.
 */
class XMPPChatServer$ExternalTask$1
    extends Handler
{
    XMPPChatServer$ExternalTask$1(XMPPChatServer$ExternalTask task, Looper looper)
    {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        // The codes 1 and 2 must match MSG_REPORT_RESULT and MSG_REPORT_ERROR in ExternalTask. Any
        // other code is ignored.
        case 1: // result reported
            //noinspection unchecked
            task.onResult(msg.obj, null);
            break;

        case 2: // error reported
            task.onResult(null, (Exception)msg.obj);
            break;
        }
    }

    private final XMPPChatServer$ExternalTask task;
}
