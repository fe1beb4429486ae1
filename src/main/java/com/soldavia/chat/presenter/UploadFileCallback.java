/*
 * Finishes a file upload after the server replies. The reply's token and file are passed to the
 * presenter's uploadFile together with the saved local path and types, and a failure shows an
 * error toast.
 */
package com.soldavia.chat.presenter;

import android.content.Intent;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.model.smack.packets.UploadFileIQ;
import com.soldavia.chat.model.util.Callback;

class UploadFileCallback extends Callback<UploadFileIQ, Exception>{
    final ChatMessagingFragmentPresenter presenter;
    final Intent data;
    final String fileType;
    final String localPath;
    final String displayType;

    UploadFileCallback(ChatMessagingFragmentPresenter presenter, Intent data, String fileType, String localPath, String displayType){
        this.presenter = presenter;
        this.data = data;
        this.fileType = fileType;
        this.localPath = localPath;
        this.displayType = displayType;

    }

    @Override
    public void onComplete(UploadFileIQ iq) {
        // The intent's isGPS extra, false when absent, decides whether the lat and lon string
        // extras are forwarded. Otherwise both are passed as null.
        if (data.getBooleanExtra("isGPS", false)) {
            presenter.uploadFile(fileType, localPath, iq.getToken(), iq.getFile(),
                    data.getStringExtra("lat"), data.getStringExtra("lon"), displayType);
        } else {
            presenter.uploadFile(fileType, localPath, iq.getToken(), iq.getFile(), null, null, displayType);
        }
    }

    @Override
    public void onError(Exception e) {
        presenter.showToast(R.string.error_cannot_upload_file_to_the_server, Toast.LENGTH_SHORT);
    }
}
