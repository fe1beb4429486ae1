package com.soldavia.chat.components;

import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.Callback;
import com.synolin.utilities.android.background.NetworkTaskExecutor;
import com.synolin.utilities.android.uri.UriScheme;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.lang.Ref;

import java.io.File;
import java.net.URLEncoder;
import java.util.Collection;

final class UploadMoodCallback extends Callback<UploadFileIQ, Exception> {
    final SaveMoodsTask saveTask;
    final File moodFile;
    final Collection items;
    final String mimeType;
    final Mood mood;
    final Ref spinWait;

    UploadMoodCallback(SaveMoodsTask saveTask, File moodFile, String mimeType, Mood mood, Collection items, Ref spinWait) {
        this.saveTask = saveTask;
        this.moodFile = moodFile;
        this.mimeType = mimeType;
        this.mood = mood;
        this.items = items;
        this.spinWait = spinWait;
    }

    @Override
    public void onComplete(UploadFileIQ fileIQ) {
        try {
            final String uploadUri = String.format(
                    "http://" + ApplicationConstants.secondServerAddress() + ":1234/%s?token=%s&filename=%s&mimetype=%s",
                    /* File key */
                    fileIQ.getFile(),
                    /* Upload token */
                    fileIQ.getToken(),
                    /** File name **/
                    moodFile.getName(),
                    /* Mime type */
                    URLEncoder.encode(mimeType, "utf-8"));
            final String localUri = UriScheme.FILE.toUri(moodFile.getAbsolutePath());
            NetworkTaskExecutor.runTask(new UploadTask(this, uploadUri, localUri, fileIQ));
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(Exception error) {
        CountGate.increment(items, spinWait);
    }
}
