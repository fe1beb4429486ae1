/*
 * Parses an upload-preparation reply into an UploadFileIQ, reading the file and token attributes
 * of the current element and always using the file.prepare namespace.
 */
package com.soldavia.chat.model.smack.packets;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UploadFileIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		String file = parser.getAttributeValue("", "file");
		String token = parser.getAttributeValue("", "token");
		return new UploadFileIQ(UploadFileIQ.FILE_NAMESPACE, file, token);
	}

}
