package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.Callback;

/**
 * A file upload query's callback that only wants to hear that the server accepted the file.
 */
public abstract class OnFileUploadRequestResult extends Callback<UploadFileIQ, Exception> {

    public abstract void onSuccessful();

    @Override
    public void onComplete(UploadFileIQ result) {
        onSuccessful();
    }

    @Override
    public void onError(Exception error) {
    }
}
