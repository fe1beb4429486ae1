package com.soldavia.chat.components;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.util.FileHelper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Contacts manager for dealing with android contact database.
 */
@Deprecated
public class ContactsManager {
    private static final String TAG = ContactsManager.class.toString();

    private static final String CONTACTS_FILE = "contacts.data";

    private static final String VCARDS_FILE = "Contacts.vcf";

    /**
     * Gets the phone numbers of contacts in the phone address book.
     * 
     * @param context
     *            The application context.
     * @return The list of phone numbers
     */
    public static synchronized Collection<String> getPhones(Context context) {
        Collection<String> phones = new ArrayList<String>();
        Cursor phonesCursor = context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, null, null, null);
        while (phonesCursor.moveToNext()) {
            String phone = phonesCursor
                    .getString(phonesCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    .replace(" ", "").replace("-", "");
            if (phone.isEmpty())
                continue;
            if (phone.charAt(0) != '+') {
                if (Character.isDigit(phone.charAt(0))) {
                    // Format local number to E.164, skipping invalid numbers
                    String defaultRegion = getUserCountry(context);
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    try {
                        PhoneNumber phoneNumber = phoneUtil.parse(phone,
                                defaultRegion);
                        if (!phoneUtil.isValidNumber(phoneNumber))
                            continue;
                        phone = phoneUtil.format(phoneNumber, PhoneNumberFormat.E164);
                    } catch (NumberParseException e) {
                        System.err.println("NumberParseException: "
                                + e.toString());
                    }
                } else {
                    // Ignore phone number
                    continue;
                }
            }
            if (!phones.contains(phone))
                phones.add(phone);
        }
        phonesCursor.close();
        return phones;
    }

    private static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                // SIM country code is available
                return simCountry.toUpperCase();
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // Not a CDMA device
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    // Network country code is available
                    return networkCountry.toUpperCase();
                }
            }
        } catch (Exception e) {
            System.err.println("Can't get user country: " + e.toString());
        }
        return null;
    }

    /**
     * Synchronises contacts in contact book with chatService
     * 
     * @param context
     *            Application context
     * @param accountName
     *            Name of chat account in contact book
     * @param contacts
     *            List of contacts with chat users
     */
    public static synchronized void syncContacts(Context context,
            String accountName, Collection<Contact> contacts) {
        for (Contact contact : contacts)
            syncContact(context, accountName, contact);
    }

    /**
     * Synchronises a contact in contact book with chatService
     * 
     * @param context
     *            Application context
     * @param accountName
     *            Name of chat account in contact book
     * @param contact
     *            A contact with a chat user
     */
    public static synchronized void syncContact(Context context,
            String accountName, Contact contact) {
        if (!TextUtils.isEmpty(contact.getPhone())) {
            // Get batch operation
            ContentResolver resolver = context.getContentResolver();
            BatchOperation batchOperation = new BatchOperation(context,
                    resolver);

            // Look up contacts by phone number in the address book
            Cursor c1 = resolver
                    .query(Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(contact.getPhone())), new String[] {
                            ContactsContract.PhoneLookup._ID,
                            ContactsContract.PhoneLookup.LOOKUP_KEY }, null,
                            null, null);

            if (c1.moveToFirst()) {
                long contactRawId = lookupRawContact(resolver, c1.getLong(0));
                if (contactRawId != 0L && !isDeletedRawContact(context, contactRawId)) {
                    // Raw contact exists in address book
                    try {
                        backupContact(context, resolver, contactRawId);
                    } catch (IllegalStateException e) {
                        // Leave the contact as it is when it can't be backed up
                        c1.close();
                        return;
                    }
                    
                    // Recreate new contact (tricky way of updating)
                    
                    recreateContact(context, resolver, accountName, contact,
                            contactRawId, batchOperation);
                    batchOperation.execute();
                    
                    deleteContact(context, contactRawId, batchOperation);
                } else {
                    // Need to add data to address book, includes raw contact
                    addContact(context, accountName, contact, batchOperation);
                }

            } else {
                // Need to add data to address book, includes raw contact
                addContact(context, accountName, contact, batchOperation);
            }
            c1.close();

            // Execute batch operation
            batchOperation.execute();
        }
    }
    
    /**
     * Checks whether the raw contact referred by rawContactId is deleted ( deleted flag is set).
     *
     * @param rawContactId The raw contact id.
     * @return True is the raw contact id is deleted, false otherwise.
     */
    private static boolean isDeletedRawContact(Context context, long rawContactId) {
        final Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts.DELETED},
                RawContacts._ID + "=?", new String[] {String.valueOf(rawContactId)}, null);
        c.moveToFirst();
        boolean deleted = c.getInt(0) > 0;
        c.close();
        return deleted;
    }

    /**
     * Restore a backup contact.
     * 
     * @param context
     *            Application context
     */
    public static void restoreContact(Context context) {
        // Read in file
        File file = new File(FileHelper.getExternalFilesDir().toString()
                + File.separator + CONTACTS_FILE);
        byte[] byteBuffer = new byte[(int) file.length()];
        try (FileInputStream fis = new FileInputStream(file)) {
            fis.read(byteBuffer);
        } catch (Exception e) {
            String message = "Error restoring contact. " + e.toString();
            return;
        }
        String contactData = new String(byteBuffer);

        // Get batch operation
        ContentResolver resolver = context.getContentResolver();
        BatchOperation batchOperation = new BatchOperation(context,
                resolver);
        ContactOperations operations = ContactOperations.createBackupContact(context, batchOperation);

        // Split by new line delimiters
        String lineDelim = System.getProperty("line.separator");
        while (contactData.length() > 0) {
            
            // Get mime type
            int lineDelimIndex = contactData.indexOf(lineDelim);
            String mimeType = contactData.substring(0, lineDelimIndex);

            // Check for blank line which shows end of contact
            int endOfContactIndex = contactData.indexOf(lineDelim
                    + lineDelim);
            if (endOfContactIndex - lineDelimIndex < 1) {
                contactData = contactData.substring(endOfContactIndex
                        + lineDelim.length() * 2);
                continue;
            } else {
                contactData = contactData.substring(contactData.indexOf(lineDelim)
                        + lineDelim.length());

                // Get interesting data
                String[] data = new String[3];
                for (int i = 0; i < data.length + 1; i++) {
                    int firstDelimIndex = contactData.indexOf(lineDelim);
                    if (firstDelimIndex == 0) {
                        contactData = contactData.substring(lineDelim
                                .length());
                        break;
                    } else {
                        data[i] = contactData.substring(0, firstDelimIndex);
                        contactData = contactData.substring(firstDelimIndex
                                + lineDelim.length());
                    }
                }

                // Add data to batch operation
                operations.addData(data[0], data[1], data[2], mimeType);
                
                // Check end of contacts
                if (contactData.indexOf(lineDelim) == 0)
                    break;
            }
        }

        // Execute batch operation
        batchOperation.execute();
    }

    
    /**
     * Add a new contact to address book.
     * 
     * @param context
     *            Application context
     * @param accountName
     *            Name of chat account in contact book
     * @param profile
     *            A profile of chat user
     * @param batchOperation
     *            An instance of batch operation
     */
    private static void addContact(Context context, String accountName,
            Profile profile, BatchOperation batchOperation) {
        ContactOperations.createNewContact(context, accountName, batchOperation)
                .addEmail(profile.getEmail())
                .addPhone(profile.getPhone(), Phone.TYPE_MOBILE)
                .addName(profile.getGivenName(), profile.getFamilyName(), profile.getNickname())
                .addIMData(accountName, profile.getNickname());
    }

    /**
     * Backs up all contact data.
     * 
     * @param context
     *            Application context
     * @param resolver
     *            Address book data resolver.
     * @param rawContactId
     *            Raw contact ID of contact to be backed up
     */
    private static void backupContact(Context context, ContentResolver resolver,
            long rawContactId) {
        String contactData = "";
        String lineDelim = System.getProperty("line.separator");

        // Get data to be backed up
        Cursor cursor = resolver.query(Data.CONTENT_URI,
                DataQuery.PROJECTION, DataQuery.SELECTION, new String[] {
                    String.valueOf(rawContactId)
                }, null);
        while (cursor.moveToNext()) {
            String mimeType = cursor.getString(DataQuery.COLUMN_MIMETYPE);
            if (mimeType.equals("vnd.android.cursor.item/vnd.syncadapter.profile")) {
                // Contact already holds profile data
                cursor.close();
                return;
            }
            String data1 = cursor.getString(DataQuery.COLUMN_DATA1);
            String data2 = cursor.getString(DataQuery.COLUMN_DATA2);
            String data3 = cursor.getString(DataQuery.COLUMN_DATA3);
            contactData = contactData + mimeType + lineDelim;
            if (data1 != null && data1.length() > 0)
                contactData = contactData + data1 + lineDelim;
            if (data2 != null && data2.length() > 0)
                contactData = contactData + data2 + lineDelim;
            if (data3 != null && data3.length() > 0)
                contactData = contactData + data3 + lineDelim;
            contactData = contactData + lineDelim;
        }
        cursor.close();
        contactData = contactData + lineDelim;

        try {
            String preferenceKey = context.getResources().getString(R.string.prefs_backup_contact_key);
            boolean backupFlag = SoldaviaApplication.getCommonPreferences().getBoolean(preferenceKey, false);
            
            String fileURI = FileHelper.getExternalFilesDir().toString() + File.separator + CONTACTS_FILE;
            FileOutputStream fos = new FileOutputStream(fileURI, backupFlag);
            fos.write(contactData.getBytes());
            fos.close();
            SoldaviaApplication.getCommonPreferences().edit().putBoolean(preferenceKey, true).commit();
        } catch (Exception e) {
            String message = "Error backing up contact. " + e.toString();
            throw new IllegalStateException(message, e);
        }
    }

    /**
     * Update all contact data.
     * 
     * @param context
     *            Application context
     * @param resolver
     *            Address book data resolver.
     * @param rawContactId
     *            Raw contact ID of contact to be updated
     */
    private static void updateContact(Context context, ContentResolver resolver, 
            String accountName, Profile profile, long contactId, long rawContactId, BatchOperation batchOperation) {
        
        Cursor cursor = resolver.query(Data.CONTENT_URI, DataQuery.PROJECTION,
                DataQuery.SELECTION, new String[] {
                        String.valueOf(rawContactId)
                }, null);
        ContactOperations operations = ContactOperations.updateExistingContact(context, rawContactId, batchOperation);
        
        // Discover existing data and update it if necessary.
        String dataName = null;
        String dataLastName = null;
        String dataPhone = null;
        String dataEmail = null;
        String dataIm = null;
        boolean addNewEmail = true;
        boolean addNewIm = true;
        try {
            while (cursor.moveToNext()) {
                long dataId = cursor.getLong(DataQuery.COLUMN_ID);
                String mimeType = cursor.getString(DataQuery.COLUMN_MIMETYPE);
                Uri dataUri = ContentUris.withAppendedId(Data.CONTENT_URI, dataId);
                switch (mimeType) {
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    dataName = cursor.getString(DataQuery.COLUMN_GIVEN_NAME);
                    dataLastName = cursor.getString(DataQuery.COLUMN_FAMILY_NAME);
                    break;
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    int phoneType = cursor.getInt(DataQuery.COLUMN_PHONE_TYPE);
                    if (phoneType == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        dataPhone = cursor.getString(DataQuery.COLUMN_PHONE_NUMBER);
                        operations.updatePhone(dataPhone, profile.getPhone(), dataUri);
                    }
                    break;
                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                    dataEmail = cursor.getString(DataQuery.COLUMN_EMAIL_ADDRESS);
                    if (dataEmail.equals(profile.getEmail()))
                        addNewEmail = false;
                    break;
                case "vnd.android.cursor.item/vnd.syncadapter.profile":
                    dataIm = cursor.getString(DataQuery.COLUMN_DATA3);
                    String dataUserId = dataIm.substring(dataIm.lastIndexOf(" "));
                    if (profile.getNickname().equals(dataUserId))
                        addNewIm = false;
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        
        // Fill in the gaps of the fetched data
        if (dataName == null && dataLastName == null) {
            operations.addName(profile.getGivenName(), profile.getFamilyName(),
                profile.getNickname());
        } else if (dataName.length() < 1 && dataLastName.length() < 1) {
            operations.addName(profile.getGivenName(), profile.getFamilyName(),
                profile.getNickname());
        }
        if (dataPhone == null)
            operations.addPhone(profile.getPhone(), Phone.TYPE_MOBILE);
        if (dataEmail == null || addNewEmail)
            operations.addEmail(profile.getEmail());
        if (dataIm == null || addNewIm)
            operations.addIMData(accountName, profile.getNickname());
    }

    /**
     * Recreate all contact data from the existing raw contact.
     * 
     * @param context
     *            Application context
     * @param resolver
     *            Address book data resolver.
     * @param rawContactId
     *            Raw contact ID of contact to be recreated
     */
    private static void recreateContact(Context context, ContentResolver resolver,
            String accountName, Profile profile, long rawContactId, BatchOperation batchOperation) {
        Cursor cursor = resolver.query(Data.CONTENT_URI,
                DataQuery.PROJECTION, DataQuery.SELECTION, new String[] {
                    String.valueOf(rawContactId)
                }, null);
        
        // Create new data
        ContactOperations operations = ContactOperations.createNewContact(context, accountName, batchOperation);
        String mimeType;
        String data1;
        String data2;
        String data3;
        String dataName = null;
        String dataLastName = null;
        String dataPhone = null;
        String dataEmail = null;
        boolean addProfileData = false;
        boolean addNewPhone = true;
        boolean addNewEmail = true;
        try {
            while (cursor.moveToNext()) {
                // Check mime type and copy the data to the new contact
                mimeType = cursor.getString(DataQuery.COLUMN_MIMETYPE);
                switch (mimeType) {
                case ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
                    dataName = cursor.getString(DataQuery.COLUMN_GIVEN_NAME);
                    dataLastName = cursor.getString(DataQuery.COLUMN_FAMILY_NAME);
                    if ((!TextUtils.isEmpty(dataName) && dataName.length() > 0)
                            || (!TextUtils.isEmpty(dataLastName) && dataLastName.length() > 0))
                        operations.addName(dataName, dataLastName, profile.getNickname());
                    break;
                case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                    int phoneType = cursor.getInt(DataQuery.COLUMN_PHONE_TYPE);
                    dataPhone = cursor.getString(DataQuery.COLUMN_PHONE_NUMBER);
                    operations.addPhone(dataPhone, phoneType);
                    if (dataPhone.equals(profile.getPhone()))
                        addNewPhone = false;
                    break;
                case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                    dataEmail = cursor.getString(DataQuery.COLUMN_EMAIL_ADDRESS);
                    operations.addEmail(dataEmail);
                    if (dataEmail.equals(profile.getEmail()))
                        addNewEmail = false;
                    break;
                case "vnd.android.cursor.item/vnd.syncadapter.profile":
                    data1 = cursor.getString(DataQuery.COLUMN_DATA1);
                    data2 = cursor.getString(DataQuery.COLUMN_DATA2);
                    data3 = cursor.getString(DataQuery.COLUMN_DATA3);
                    operations.addData(data1, data2, data3, mimeType);
                    addProfileData = true;
                    break;
                default:
                    data1 = cursor.getString(DataQuery.COLUMN_DATA1);
                    data2 = cursor.getString(DataQuery.COLUMN_DATA2);
                    data3 = cursor.getString(DataQuery.COLUMN_DATA3);
                    operations.addData(data1, data2, data3, mimeType);
                    break;
                }
            }
        } finally {
            cursor.close();
        }
        
        // Verify contact data
        if (dataName == null && dataLastName == null)
            operations.addName(profile.getGivenName(), profile.getFamilyName(), profile.getNickname());
        
        if (dataPhone == null || addNewPhone)
            operations.addPhone(profile.getPhone(), Phone.TYPE_MOBILE);
        
        if (dataEmail == null || addNewEmail)
            operations.addEmail(profile.getEmail());
        
        if (!addProfileData)
            operations.addIMData(accountName, profile.getNickname());        
    }

    /**
     * Delete contacts from contact book.
     * 
     * @param context
     *            Application context
     * @param rawContactId
     *            Raw contact ID of contact to be deleted
     * @param batchOperation
     *            An instance of batch operation
     */
    private static void deleteContact(Context context, long rawContactId, BatchOperation batchOperation) {
        batchOperation.add(ContactOperations.newDeleteCpo(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId), true).build());
    }

    /**
     * Returns raw contact Id of contact based on contact Id
     * 
     * @param resolver
     *            Address book data resolver.
     * @param rawContactId
     *            Contact ID
     * @return Raw contact ID, or 0 if none was found.
     */
    private static long lookupRawContact(ContentResolver resolver, long rawContactId) {
        long authorRawContactId = 0;
        final Cursor c = resolver.query(RawContacts.CONTENT_URI,
                UserIdQuery.PROJECTION,
                UserIdQuery.SELECTION,
                new String[] {
                    String.valueOf(rawContactId)
                }, null);
        try {
            if (c.moveToFirst())
                authorRawContactId = c.getLong(UserIdQuery.COLUMN_ID);
          } finally {
            if (c != null)
              c.close();
          }
        return authorRawContactId;
    }

    /**
     * Returns data Id of chat contact based on chat user ID
     * 
     * @param resolver
     *            Address book data resolver.
     * @param userId
     *            Chat user ID
     * @return Data contact ID of user with {@code userId}.
     */
    private static long lookupProfile(ContentResolver resolver, long userId) {
        long authorDataId = 0;
        final Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
                ProfileQuery.PROJECTION,
                ProfileQuery.SELECTION,
                new String[] {
                    String.valueOf(userId)
                }, null);
        try {
            if (c != null && c.moveToFirst())
                authorDataId = c.getLong(ProfileQuery.COLUMN_ID);
        } finally {
            if (c != null)
                c.close();
        }
        return authorDataId;
    }
}
