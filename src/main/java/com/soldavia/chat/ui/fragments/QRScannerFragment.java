/*
 * Shows a full-screen ZXing camera view and hands each decoded result to the presenter, which is
 * registered as the scanner's result handler. The view is built in code, the presenter is bound
 * once it exists, and the camera runs only between onResume and onPause.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldavia.chat.presenter.QRScannerFragmentPresenter;
import com.soldavia.chat.ui.activities.QRScannerActivity;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QRScannerFragment extends BaseFragment<QRScannerActivity> {

    private QRScannerFragmentPresenter presenter = new QRScannerFragmentPresenter(this);
    public ZXingScannerView mScannerView;

    @Override
    public int getLayoutResId() {
        // onCreateView below builds the view itself and does not call super, so no layout resource
        // is inflated here.
        return 0;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getActivity());
        return mScannerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.bindView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is set again on every resume, before startCamera() runs.
        mScannerView.setResultHandler(presenter);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera on pause means it is not held while the fragment is in the
        // background; onResume starts it again.
        mScannerView.stopCamera();
    }
}
