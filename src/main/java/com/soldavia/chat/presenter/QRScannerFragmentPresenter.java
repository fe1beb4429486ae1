/*
 * Returns the text of a scanned code to the activity that started the scanner. The text goes into
 * an extra whose key is a string resource, the result is set to RESULT_OK, and the activity
 * finishes after one result.
 */
package com.soldavia.chat.presenter;

import android.app.Activity;
import android.content.Intent;

import com.soldavia.chat.ui.activities.QRScannerActivity;
import com.soldavia.chat.ui.fragments.QRScannerFragment;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScannerFragmentPresenter extends FragmentPresenter<QRScannerActivity, QRScannerFragment> implements ZXingScannerView.ResultHandler {
    public QRScannerFragmentPresenter(QRScannerFragment qrScannerFragment) {
        super(qrScannerFragment);
    }

    @Override
    public void unbindView() {

    }

    @Override
    public void handleResult(Result result) {

        final QRScannerFragment view = getView();
        final Intent intent = new Intent();
        // The caller must read the same string resource to find the scanned text in the result
        // intent.
        intent.putExtra(view.getString(2131099868), result.getText());
        view.getActivity().setResult(Activity.RESULT_OK, intent);
        view.getActivity().finish();
    }
}
