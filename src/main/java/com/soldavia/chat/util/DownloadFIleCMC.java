package com.soldavia.chat.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.constants.ApplicationConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Downloads the media cloud's files from the file server into the app's download folder, each
 * under "fileId_fileName", and opens them.
 */
public class DownloadFIleCMC {

    public interface OnFinishDownload {
        /**
         * Called on the main thread.
         *
         * @param uri the path of the downloaded file, or null when the download failed
         */
        void onFinishDownload(String uri);
    }

    private static DownloadFIleCMC instance;

    public static synchronized DownloadFIleCMC getInstance() {
        if (instance == null) {
            instance = new DownloadFIleCMC();
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadFIleCMC() {}

    /**
     * @return the file the name stands for in the download folder, or null without a folder
     * (no external storage); the file need not exist
     */
    public File getDownloadFile(String name) {
        File files = SoldaviaApplication.getInstance().getAppPublicDir(ApplicationConstants.APP_ATTACHMENTS_FOLDER_NAME);
        if (files == null) {
            return null;
        }
        File folder = new File(files, ApplicationConstants.APP_ATTACHMENTS_DOWNLOAD_FOLDER_NAME);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, name);
        // a name with a path in it must not lead out of the folder
        return folder.equals(file.getParentFile()) ? file : null;
    }

    public void downloadAsync(final String fileName, final String token, final String fileId, final OnFinishDownload onFinish) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = download(fileName, token, fileId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onFinish != null) {
                            onFinish.onFinishDownload(path);
                        }
                    }
                });
            }
        }, "DownloadFIleCMC").start();
    }

    /**
     * @return the path of the file, or null on any failure (then no part of it is left)
     */
    String download(String fileName, String token, String fileId) {
        File target = getDownloadFile(fileId + "_" + fileName);
        if (target == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(String.format(ApplicationConstants.DOWNLOAD_URL,
                    fileId, URLEncoder.encode(token == null ? "" : token, "utf-8"))).openConnection();
            connection.setDoInput(true);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            target.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Offers the apps that view the file's type (read from its first bytes, else from its
     * extension).
     */
    public void launchOpenAttachmentWithDialog(Context context, Uri file) {
        String mimeType = null;
        if ("file".equals(file.getScheme())) {
            try {
                InputStream in = new BufferedInputStream(new FileInputStream(file.getPath()));
                try {
                    mimeType = URLConnection.guessContentTypeFromStream(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // read the type from the name below
            }
        }
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.toString()));
            if (mimeType == null) {
                mimeType = "*/*";
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(file, mimeType);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.open_with));
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.chat_messaging_error_attachment_no_application, Toast.LENGTH_LONG).show();
        }
    }
}
