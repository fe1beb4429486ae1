/*
 * Builds storage key paths for a user's avatar, file transfers and mood items, keyed by the SHA-1
 * hash of the JID's username instead of the name itself.
 */
package com.soldavia.chat.model.util;

public class AmazonHelper {

    public final static int ITEM_TYPE_AVATAR = 0;
    public final static int ITEM_TYPE_FILETRANSFER = 1;
    public final static int ITEM_TYPE_MOOD = 2;

    /**
     * Avatar gives a complete key, while file transfer and mood give folder prefixes ending in a
     * slash; getMoodItem appends the mood status to the mood prefix. Any other itemType throws.
     */
    public static String getItem(String jid, int itemType) {
        String username = XMPPHelper.getFilenameFromJid(jid);
        String item;
        switch (itemType) {
            case ITEM_TYPE_AVATAR :
                item = String.format("clientdata/%1$s/avatar", username);
                break;
            case ITEM_TYPE_FILETRANSFER :
                item = String.format("clientdata/%1$s/filetransfer/", username);
                break;
            case ITEM_TYPE_MOOD :
                item = String.format("custom/%1$s/", username);
                break;
            default :
                throw new IllegalArgumentException("Bad itemType was specified!");
        }
        return item;
    }

    public static String getMoodItem(String jid, String moodStatus) {
        return getItem(jid, ITEM_TYPE_MOOD) + moodStatus;
    }
}
