/*
 * Turns one raw contact's names, phones, e-mails and chat data into ContentProviderOperations
 * appended to a shared BatchOperation, which the caller applies later. Each add method fills the
 * shared values, then addInsertOp builds an insert from them and clears them. For a new contact
 * the factory first adds the raw contact insert, and each later data insert refers back to that
 * operation's index, so the provider supplies the new id when the batch runs. For an existing
 * contact the data rows carry its id directly. Every insert and update is marked as coming from
 * the sync adapter.
 */
package com.soldavia.chat.components;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.soldavia.chat.R;

/**
 * Builds the address book operations for one raw contact (a new one of the chat account, a restored
 * local one, or an existing one) into a batch.
 */
final class ContactOperations {
    /**
     * MIME type of the profile row that addIMData writes.
     */
    private static final String PROFILE_MIME_TYPE = "vnd.android.cursor.item/vnd.syncadapter.profile";

    private final Context context;
    private final BatchOperation batchOperation;
    /**
     * Scratch columns for the next row; addInsertOp clears them after each insert, so one row's
     * columns never reach the next.
     */
    private final ContentValues values = new ContentValues();
    private final long rawContactId;
    private final int backReference;
    private final boolean isNewContact;

    private ContactOperations(Context context, BatchOperation batchOperation, long rawContactId, boolean isNewContact) {
        this.context = context;
        this.batchOperation = batchOperation;
        this.rawContactId = rawContactId;
        // The index the raw contact insert will take, since the factories add it right after
        // construction: with 3 operations already batched it is 3. The data inserts must go into
        // the same batch run as that insert for the reference to resolve.
        this.backReference = batchOperation.size();
        this.isNewContact = isNewContact;
    }

    /**
     * A new raw contact of the chat account; the data added next belongs to it.
     */
    static ContactOperations createNewContact(Context context, String accountName, BatchOperation batchOperation) {
        // Id 0 is not used for a new contact, whose data rows take the back reference instead.
        ContactOperations operations = new ContactOperations(context, batchOperation, 0, true);
        operations.values.put(RawContacts.ACCOUNT_TYPE, context.getString(R.string.sync_adapter_type));
        operations.values.put(RawContacts.ACCOUNT_NAME, accountName);
        operations.addInsertOp(RawContacts.CONTENT_URI);
        return operations;
    }

    /**
     * A new local raw contact, with no account, for data restored from a backup.
     */
    static ContactOperations createBackupContact(Context context, BatchOperation batchOperation) {
        ContactOperations operations = new ContactOperations(context, batchOperation, 0, true);
        // Both account columns are written as null, so the raw contact belongs to no account.
        operations.values.putNull(RawContacts.ACCOUNT_TYPE);
        operations.values.putNull(RawContacts.ACCOUNT_NAME);
        operations.addInsertOp(RawContacts.CONTENT_URI);
        return operations;
    }

    /**
     * The data added next belongs to the raw contact that exists already.
     */
    static ContactOperations updateExistingContact(Context context, long rawContactId, BatchOperation batchOperation) {
        // Adds nothing to the batch; later data rows name rawContactId.
        return new ContactOperations(context, batchOperation, rawContactId, false);
    }

    /**
     * Returns a builder for the caller to finish and add. With isSyncOperation false the URI gets
     * no sync-adapter flag. Allowing a yield lets the provider yield between operations of a long
     * batch.
     */
    static ContentProviderOperation.Builder newDeleteCpo(Uri uri, boolean isSyncOperation) {
        return ContentProviderOperation.newDelete(syncAware(uri, isSyncOperation)).withYieldAllowed(true);
    }

    /**
     * Given and family name win over the nickname, which becomes the display name only when both
     * are empty; with all three empty no row is added. Example: ("", "Lee", "bob") stores given ""
     * and family "Lee" and drops the nickname.
     */
    ContactOperations addName(String givenName, String familyName, String nickname) {
        if (!TextUtils.isEmpty(givenName) || !TextUtils.isEmpty(familyName)) {
            values.put(StructuredName.GIVEN_NAME, givenName);
            values.put(StructuredName.FAMILY_NAME, familyName);
        } else if (!TextUtils.isEmpty(nickname)) {
            values.put(StructuredName.DISPLAY_NAME, nickname);
        } else {
            return this;
        }
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        addInsertOp(Data.CONTENT_URI);
        return this;
    }

    ContactOperations addPhone(String phone, int phoneType) {
        if (!TextUtils.isEmpty(phone)) {
            values.put(Phone.NUMBER, phone);
            values.put(Phone.TYPE, phoneType);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            addInsertOp(Data.CONTENT_URI);
        }
        return this;
    }

    ContactOperations addEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            values.put(Email.DATA, email);
            values.put(Email.TYPE, Email.TYPE_OTHER);
            values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            addInsertOp(Data.CONTENT_URI);
        }
        return this;
    }

    /**
     * The row that links the contact to the chat user: the user's name, a summary, and a detail line
     * that ends with the name.
     */
    ContactOperations addIMData(String accountName, String nickname) {
        // Example: account "alice" and nickname "bob" give data1 "bob", data2 the app name and
        // data3 "alice bob".
        if (!TextUtils.isEmpty(nickname)) {
            addData(nickname, context.getString(R.string.app_name), accountName + " " + nickname, PROFILE_MIME_TYPE);
        }
        return this;
    }

    ContactOperations addData(String data1, String data2, String data3, String mimeType) {
        values.put(Data.DATA1, data1);
        values.put(Data.DATA2, data2);
        values.put(Data.DATA3, data3);
        values.put(Data.MIMETYPE, mimeType);
        addInsertOp(Data.CONTENT_URI);
        return this;
    }

    ContactOperations updatePhone(String existingPhone, String phone, Uri uri) {
        // Writes only a non-empty phone that differs from the stored one; TextUtils.equals also
        // accepts nulls, so a null existingPhone with a new phone does update. The uri must point
        // at the existing phone data row.
        if (!TextUtils.isEmpty(phone) && !TextUtils.equals(existingPhone, phone)) {
            batchOperation.add(ContentProviderOperation.newUpdate(syncAware(uri, true))
                    .withValue(Phone.NUMBER, phone).build());
        }
        return this;
    }

    private void addInsertOp(Uri uri) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(syncAware(uri, true))
                .withValues(values);
        // Only data rows take the owning raw contact; the raw contact insert itself gets none.
        if (uri.equals(Data.CONTENT_URI)) {
            if (isNewContact) {
                builder.withValueBackReference(Data.RAW_CONTACT_ID, backReference);
            } else {
                builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
            }
        }
        batchOperation.add(builder.build());
        values.clear();
    }

    private static Uri syncAware(Uri uri, boolean isSyncOperation) {
        // Appends caller_is_syncadapter=true as a query parameter.
        return isSyncOperation ? uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build() : uri;
    }
}
