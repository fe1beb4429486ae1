/*
 * Builds a set request to the server address that sets the share value of a file. The query also
 * lists the sup room JIDs that the value applies to, one item element per JID.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import java.util.ArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetSharePolicyAttachmentIQ extends IQ{

    public SetSharePolicyAttachmentIQ(String share, String from, String file_id, ArrayList<String> supRoomJids){
        this.share = share;
        this.fileId = file_id;
        this.supRoomJids = supRoomJids;
        setTo(ApplicationConstants.serverAddress());
        setFrom(from);
        setType(Type.SET);
    }
    private String share;
    private String fileId;
    private ArrayList<String> supRoomJids;
    @Override
    public String getChildElementXML()
    {
        StringBuilder builder = new StringBuilder();
        // For example, file f1, share yes and rooms a and b give <query
        // xmlns="com.soldavia.file.share" file_id="f1"
        // share="yes"><item>a</item><item>b</item></query>.
        builder.append("<query xmlns=\"com.soldavia.file.share\"")
                .append(" file_id=\"").append(StringUtils.escapeForXML(fileId)).append("\"")
                .append(" share=\"").append(StringUtils.escapeForXML(share)).append("\"")
                .append(">");
        // A null list writes no items, the same as an empty list.
        if(supRoomJids!=null){
            for (String jid: supRoomJids) {
                builder.append("<item>").append(StringUtils.escapeForXML(jid)).append("</item>");
            }
        }

        builder.append("</query>");
        return builder.toString();
    }
}
