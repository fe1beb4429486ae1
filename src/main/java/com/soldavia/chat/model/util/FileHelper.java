package com.soldavia.chat.model.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's files on external storage; init is called once from the application's start.
 */
public final class FileHelper {

    private static Context context;

    private FileHelper() {
    }

    public static void init(Context context) {
        FileHelper.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return the app's own directory on external storage, or null while that storage is missing
     */
    public static File getExternalFilesDir() {
        return context.getExternalFilesDir(null);
    }
}
