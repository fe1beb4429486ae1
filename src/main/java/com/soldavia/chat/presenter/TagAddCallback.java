/*
 * Reports the result of adding a file tag as a toast through the dialog's presenter. Errors show
 * the server's or the exception's message, or "Error" when there is none, and a RESULT reply shows
 * "Complete".
 */
package com.soldavia.chat.presenter;

import android.widget.Toast;

import com.soldavia.chat.model.Callback;

import org.jivesoftware.smack.packet.IQ;

class TagAddCallback implements Callback<IQ, Exception> {
    final MessageTagDialog dialog;

    TagAddCallback(MessageTagDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onComplete(IQ result) {
        // A missing reply is treated the same as an ERROR reply.
        if (result == null || IQ.Type.ERROR.equals(result.getType())) {
            String message = result != null && result.getError() != null ? result.getError()
                    .getMessage() : "Error";
            dialog.listener.presenter.showToast(message, Toast.LENGTH_SHORT);
        } else if (IQ.Type.RESULT.equals(result.getType())) {
            dialog.listener.presenter.showToast("Complete", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onError(Exception e) {
        dialog.listener.presenter.showToast(
                e != null && e.getMessage() != null ? e.getMessage() : "Error",
                Toast.LENGTH_SHORT);
    }

    @Override
    public void anyway() {

    }
}
