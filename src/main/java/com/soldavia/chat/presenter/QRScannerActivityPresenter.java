/*
 * Shows an optional reset button on the QR scanner screen. If the flag is set when bindView runs,
 * tapping the button finishes the activity with result code 2 and an empty intent. showResetButton
 * must be called before bindView for the button to appear.
 */
package com.soldavia.chat.presenter;

import android.content.Intent;
import android.view.View;

import com.soldavia.chat.ui.activities.QRScannerActivity;

public class QRScannerActivityPresenter extends ActivityPresenter<QRScannerActivity> {
    private boolean showResetButton = false;

    public QRScannerActivityPresenter(final QRScannerActivity qrScannerActivity) {
        super(qrScannerActivity);
    }

    @Override
    public void bindView() {

        final QRScannerActivity view = getView();
        // When the flag is false, bindView leaves the button untouched.
        if (showResetButton) {
            view.bReset.setVisibility(View.VISIBLE);
            view.bReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Intent intent = new Intent();
                    view.setResult(2, intent);
                    view.finish();
                }
            });
        }
    }

    @Override
    public void unbindView() {

    }

    public boolean isShowResetButton() {
        return showResetButton;
    }

    public void showResetButton(boolean showResetButton) {
        this.showResetButton = showResetButton;
    }
}
