package com.soldavia.chat.components;

import android.provider.ContactsContract;

/**
 * Constants for a query to get the raw contacts of a given contact ID
 */
interface UserIdQuery {

	String SELECTION = ContactsContract.RawContacts.CONTACT_ID + "=?";
    String[] PROJECTION = {ContactsContract.RawContacts._ID};
    int COLUMN_ID = 0;
}
