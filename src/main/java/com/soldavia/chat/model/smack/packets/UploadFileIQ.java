package com.soldavia.chat.model.smack.packets;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Outgoing request that asks the server to prepare an upload; the namespace suffix picks the kind
 * (file, mood, avatar or re-prepare). The token is never written into the XML; it is only filled
 * from parsed replies.
 */
public class UploadFileIQ extends IQ{

	public static final String FILE_NAMESPACE = "file.prepare";

	public static final String MOOD_NAMESPACE = "mood.prepare";

	public static final String AVATAR_NAMESPACE = "avatar.prepare";

	public static final String PUBLIC_FILE_REPREPARE = "public-file.re-prepare";

	/**
	 * Namespace template; "file.prepare" gives "com.soldavia.file.prepare".
	 */
	public static final String NAMESPACE = "com.soldavia.%s";




	private String file;

	private String namespace;

	private String token;

	private String fileType;

	private String preview;

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public UploadFileIQ(String namespaceToAppend, String fileName) {
		namespace = String.format(NAMESPACE, namespaceToAppend);
		file = fileName;
	}

	public UploadFileIQ(String namespaceToAppend, String fileName, String token) {
		namespace = String.format(NAMESPACE, namespaceToAppend);
		file = fileName;
		this.token = token;
	}

	@Override
	public String getChildElementXML() {
			// file-type and preview are only sent for file uploads with a non-empty fileType. An
			// empty file drops the file attribute, and the quote opened after xmlns is then closed
			// by the next segment. Example: "com.soldavia.file.prepare" with file "a.txt" and no
			// fileType gives <query xmlns='com.soldavia.file.prepare' file='a.txt'/>.
			return namespace.contains(FILE_NAMESPACE) && !TextUtils.isEmpty(fileType)
					? (!TextUtils.isEmpty(preview) ?
					"<query xmlns='" + namespace + (TextUtils.isEmpty(file) ? "" : "' file='" + StringUtils.escapeForXML(file))
							+ "' share='private" + "' file-type='" + StringUtils.escapeForXML(fileType) + "'" + " preview='" + StringUtils.escapeForXML(preview) + "'" + "/>" :
					"<query xmlns='" + namespace + (TextUtils.isEmpty(file) ? "" : "' file='" + StringUtils.escapeForXML(file))
							+ "' share='private" + "' file-type='" + StringUtils.escapeForXML(fileType) + "'" + "/>") :
					"<query xmlns='" + namespace + (TextUtils.isEmpty(file) ? "" : "' file='" + StringUtils.escapeForXML(file)) + "'/>";
	}
	/**
	 * @return the file
	 */
	public String getFile() {
		return file;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}
}
