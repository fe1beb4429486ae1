/*
 * Builds a get request to the server address for a room's message history. The query names the
 * room and a toTime limit as attributes, under HISTORY_NAMESPACE.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.constants.XMPPConstants;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SyncMessageHistoryIQ extends IQ {

  public static final String HISTORY_NAMESPACE = XMPPConstants.makeNamespace("get-history");
  private long toTimestamp;
  private String roomJid;

  public SyncMessageHistoryIQ(String roomJid, long toTimestamp) {
    super();
    this.setType(Type.GET);
    this.setTo(ApplicationConstants.serverAddress());
    this.roomJid = roomJid;
    this.toTimestamp = toTimestamp;
  }


  @Override
  public String getChildElementXML() {
    StringBuilder builder = new StringBuilder();
    // The timestamp is written as a plain decimal long. For example, room r@x with 1500 gives
    // roomJid="r@x" toTime="1500".
    builder
        .append("<query xmlns=\"").append(HISTORY_NAMESPACE).append("\" ")
        .append("roomJid=\""+StringUtils.escapeForXML(roomJid)).append("\" ")
        .append("toTime=\""+toTimestamp).append("\"")
        .append("/>")
    ;
    return builder.toString();
  }
}
