package com.soldavia.chat.components;

import com.soldavia.chat.constants.ApplicationConstants;
import android.graphics.Bitmap;
import android.net.Uri;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.requests.ServerUploadTask;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.util.BitmapUtils;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.concurrent.CountGate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;

final class UploadTask extends ServerUploadTask {
    final UploadMoodCallback uploadCallback;
    final UploadFileIQ iq;

    UploadTask(UploadMoodCallback uploadCallback, String uploadUrl, String localUri, UploadFileIQ iq) {
        super(uploadUrl, localUri);
        this.uploadCallback = uploadCallback;
        this.iq = iq;
    }

    @Override
    protected InputStream resolveLocalUri() throws IOException {
        final InputStream fileStream;
        final Bitmap moodBm = BitmapUtils.decodeUri(SoldaviaApplication.getInstance(),
                Uri.parse(getUri()), 0, 0,
                BitmapUtils.DecodeType.JUST_DECODE);
        fileStream = CommonUtils.getInputStreamFromBitmap(moodBm,
                Bitmap.CompressFormat.JPEG, 80);
        return fileStream;
    }

    @Override
    public void onFinish(Boolean success) {
        if (success == null || !success) {
            CountGate.increment(uploadCallback.items, uploadCallback.spinWait);
        } else {
            uploadCallback.mood.setMoodImage(uploadCallback.mood.getGroupId() + ":" +
                    String.format("http://" + ApplicationConstants.secondServerAddress() + ":1234/%s", iq.getFile()));
            XMPPChatServer.createMoods(Collections.singletonList(uploadCallback.mood), new CreateMoodCallback(this));
        }
    }
}
