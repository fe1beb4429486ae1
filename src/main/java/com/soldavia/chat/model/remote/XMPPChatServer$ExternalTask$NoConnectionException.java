package com.soldavia.chat.model.remote;

import java.net.ConnectException;

/**
 * Sent to onResult when a task cannot run for lack of a connection.
 */
public class XMPPChatServer$ExternalTask$NoConnectionException
    extends ConnectException
{
}
