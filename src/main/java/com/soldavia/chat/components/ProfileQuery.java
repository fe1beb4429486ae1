/*
 * Finds data rows of the sync-adapter profile kind whose DATA1 equals the bound value, returning
 * only their row IDs at position 0.
 */
package com.soldavia.chat.components;

import android.provider.ContactsContract;

/**
 * Contact profile query constants.
 */
interface ProfileQuery {
	String SELECTION = ContactsContract.Data.MIMETYPE + "='vnd.android.cursor.item/vnd.syncadapter.profile'" + " AND "
            + ContactsContract.Data.DATA1 + "=?";

    String[] PROJECTION = {
		ContactsContract.Data._ID,
    };

    int COLUMN_ID = 0;
}
