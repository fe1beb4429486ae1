/*
 * Builds a set request, sent from the given address to the server address, asking to delete a
 * file. The query carries only the escaped file id, as its file_id attribute.
 */
package com.soldavia.chat.model.smack.packets;

import com.soldavia.chat.constants.ApplicationConstants;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SetDeleteCMCAttachmentIQ extends IQ{

    public SetDeleteCMCAttachmentIQ(String from, String file_id){
        this.fileId = file_id;
        setTo(ApplicationConstants.serverAddress());
        setFrom(from);
        setType(Type.SET);
    }
    String fileId;
    @Override
    public String getChildElementXML()
    {
        String fileid =" file_id=\"" +StringUtils.escapeForXML(fileId)+"\"";
        return "<query xmlns=\"com.soldavia.file.delete\"" + fileid + "/>";
    }
}
