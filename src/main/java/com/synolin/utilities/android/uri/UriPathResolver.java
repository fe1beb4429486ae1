/*
 * Maps a content, file or document Uri to a file system path, or to null when none is found. On
 * KitKat and later, document URIs from the external storage, downloads and media providers are
 * resolved through their document ids. Other content URIs are queried for their data column, and
 * file URIs give their path directly.
 */
package com.synolin.utilities.android.uri;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolve the file system path corresponding to a given uri.
 *
 * @see android.content.ContentResolver
 */
public final class UriPathResolver {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String getPath(final Context context, final Uri uri) {
        // A document Uri from any other authority returns null and never reaches the content or
        // file branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String path = null;

            if (isExternalStorageDocument(uri)) {
                // For example, splitting "primary:Pictures/a.jpg" gives the type "primary" and the
                // path "Pictures/a.jpg", which is then joined to the external storage directory.
                final String split[] = DocumentsContract.getDocumentId(uri)
                        .split(":", -1);
                final String type = split[0];

                // Only the primary volume is resolved; any other volume gives null.
                if ("primary".equalsIgnoreCase(type)) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }

            } else if (isDownloadsDocument(uri)) {
                final String idPart = DocumentsContract.getDocumentId(uri);
                // The downloads document id must be a decimal number; any other id gives no
                // path.
                try {
                    long id = Long.valueOf(idPart);
                    // The numeric id is appended to the public downloads content Uri, and then the
                    // data column of that row is queried.
                    final Uri downUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                    path = queryDataColumn(context, downUri, null, null);
                } catch (NumberFormatException e) {
                    path = null;
                }

            } else if (isMediaDocument(uri)) {
                // For an id such as "image:42", the type picks the MediaStore table and the number
                // is matched against _id.
                final String split[] = DocumentsContract.getDocumentId(uri).split(":");
                final String type = split[0];
                Uri mediaUri = null;

                if ("image".equals(type)) {
                    mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                } else if ("video".equals(type)) {
                    mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                } else if ("audio".equals(type)) {
                    mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (mediaUri != null) {
                    path = queryDataColumn(context, mediaUri, "_id=?", new String[]{split[1]});
                }
            }
            return path;

        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Query the data column of the content provider
            return queryDataColumn(context, uri, null, null);

        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Queries only the _data column and returns its value from the first row. It returns null when
     * there is no cursor or no row, and closes the cursor in every case. getColumnIndexOrThrow
     * throws if the provider has no such column.
     */
    public static String queryDataColumn(final Context context, final Uri uri,
                                         final String selection, final String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Each of these checks compares the Uri's authority exactly with one provider authority.
     */
    public static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
