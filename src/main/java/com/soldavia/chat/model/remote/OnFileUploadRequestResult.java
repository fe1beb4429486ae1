package com.soldavia.chat.model.remote;

import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.Callback;

/**
 * A file upload query's callback that hears the server accepted the file, with the file's key and token.
 */
public abstract class OnFileUploadRequestResult extends Callback<UploadFileIQ, Exception> {

    public abstract void onSuccessful(UploadFileIQ result);

    @Override
    public void onComplete(UploadFileIQ result) {
        onSuccessful(result);
    }

    @Override
    public void onError(Exception error) {
    }
}
