/*
 * Requests and carries the server's time. A value of -1 builds a get request with an empty query
 * in NAMESPACE. Any value of zero or more builds a result packet with no child element.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.XMPPConstants;

import org.jivesoftware.smack.packet.IQ;

public class ServerTimeIQ extends IQ {

    public static final String NAMESPACE = XMPPConstants.makeNamespace("server_time");
    public static final long SERVER_TIME_BAD = -1;
    private final String childElement;


    private long serverTime;

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Package-private, so result packets come from ServerTimeIQProvider. Values below -1 throw
     * IllegalArgumentException.
     */
    ServerTimeIQ(long serverTime) {
        Type type = null;
        if (serverTime == SERVER_TIME_BAD) {
            type = Type.GET;
            childElement = "<query xmlns='" + ServerTimeIQ.NAMESPACE + "'/>";
        } else if (serverTime > SERVER_TIME_BAD) {
            type = Type.RESULT;
            childElement = null;
        } else {
            throw new IllegalArgumentException("Bad IQ type was specified!");
        }
        super.setType(type);
        this.serverTime = serverTime;
    }

    /**
     * The public constructor only makes the request form.
     */
    public ServerTimeIQ() {
        this(SERVER_TIME_BAD);
    }

    @Override
    public String getChildElementXML() {
        return childElement;
    }
}
