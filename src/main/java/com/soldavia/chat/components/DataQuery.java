/*
 * Selection, column list and column positions for reading every data row of one raw contact, whose
 * ID binds to the single placeholder.
 */
package com.soldavia.chat.components;

import android.provider.ContactsContract;

/**
 * Constants for a query to get contact data for a given raw contact ID
 */
interface DataQuery {
	String SELECTION = ContactsContract.Data.RAW_CONTACT_ID + "=?";

    String[] PROJECTION = {
        ContactsContract.Data._ID,
        ContactsContract.Data.MIMETYPE,
        ContactsContract.Data.DATA1,
        ContactsContract.Data.DATA2,
        ContactsContract.Data.DATA3
    };

    int COLUMN_ID = 0;
    int COLUMN_MIMETYPE = 1;
    int COLUMN_DATA1 = 2;
    int COLUMN_DATA2 = 3;
    int COLUMN_DATA3 = 4;
    /**
     * Kind-specific aliases reuse the PROJECTION positions: numbers and addresses sit in DATA1,
     * types and given names in DATA2, family names in DATA3.
     */
    int COLUMN_PHONE_NUMBER = 2;
    int COLUMN_PHONE_TYPE = 3;
    int COLUMN_GIVEN_NAME = 3;
    int COLUMN_FAMILY_NAME = 4;
    int COLUMN_EMAIL_ADDRESS = 2;
    int COLUMN_EMAIL_TYPE = 3;
}
