/*
 * Storage bucket names and key templates filled with String.format, where %1$s is the user id and
 * %2$s a further path under filetransfer. For example, formatting USER_ASSETS_AVATAR with "42"
 * gives "clientdata/42/avatar".
 */
package com.soldavia.chat.constants;

public final class AmazonConstants
{
	public static final String BUCKET_AVATARS = "chiemoavatars";
	
	public static final String USER_FOLDER_ASSETS = "clientdata/%1$s"; // clientdata/[user_id]/		
	public static final String USER_ASSETS_AVATAR = USER_FOLDER_ASSETS + "/avatar";
	public static final String USER_ASSETS_FILETRANSFER = USER_FOLDER_ASSETS + "/filetransfer/%2$s"; // clientdata/[user_id]/filetransfer/...

	
	public static final String BUCKET_MOODS = "chiemomood";
	
	public static final String MOODS_CUSTOM_FOLDER_ASSETS = "custom/%1$s/"; // custom/[user_id]/		
}
