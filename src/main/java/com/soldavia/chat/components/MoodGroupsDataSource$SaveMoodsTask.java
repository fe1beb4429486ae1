package com.soldavia.chat.components;

import com.soldavia.chat.constants.ApplicationConstants;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.synolin.utilities.concurrent.CountGate;
import com.synolin.utilities.lang.Ref;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

final class SaveMoodsTask implements Runnable {
    final MoodGroupsDataSource source;
    final Callback callback;
    final Collection moods;

    SaveMoodsTask(MoodGroupsDataSource source, Collection moods, Callback callback) {
        this.source = source;
        this.moods = moods;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ArrayList<Mood> finished = new ArrayList<>();
        final Ref<Integer> spinWait = new Ref<>(0);
        final Iterable<Mood> moodsIter = moods;

        for (Mood mood : moodsIter) {
            final File moodFile = mood.getMoodImageFile();
            final MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            final Uri fileUri = Uri.fromFile(moodFile);
            final String mimeType = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()).toLowerCase());
            final String mimeOperation;
            final String fileId;

            final String moodImage = mood.getBucketItem();

            if (!TextUtils.isEmpty(moodImage) && moodImage.startsWith("http")) {
                fileId = moodImage.substring(
                        /* Size of mood bucket root URL */
                        ("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s").length() - 2);
            } else {
                fileId = null;
            }

            if (TextUtils.isEmpty(fileId)) {
                mimeOperation = "mood.prepare";
            } else {
                mimeOperation = "public-file.re-prepare";
            }

            XMPPChatServer.queryForUploadFile(mimeOperation, fileId,
                    ApplicationConstants.secondServerAddress(),
                    new UploadMoodCallback(this, moodFile,
                            mimeType, mood, finished, spinWait));
        }

        CountGate.awaitAtLeast(finished, spinWait, moods.size());
        SoldaviaApplication.getMainThreadHandler().post(new NotifyCallbackTask(this, finished));
    }
}
