/*
 * Hosts QRScannerFragment in the root container, adding it only on first creation so a recreated
 * instance keeps the restored one. When the launching intent sets SHOW_RESET_BUTTON, it looks up
 * the reset button and has the presenter show it before binding.
 */
package com.soldavia.chat.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.QRScannerActivityPresenter;
import com.soldavia.chat.ui.fragments.QRScannerFragment;

/**
 * Standalone activity for QR scanning.
 */
public class QRScannerActivity extends BaseActivity {

    /**
     * A plain string key, not built with makeIntentExtraName.
     */
    public final static String SHOW_RESET_BUTTON = "show_reset";
    /**
     * Equals 2, because RESULT_FIRST_USER is 1, so it cannot be confused with RESULT_OK (-1) or
     * RESULT_CANCELED (0).
     */
    public final static int RESULT_RESET = Activity.RESULT_FIRST_USER + 1;
    private QRScannerActivityPresenter presenter = new QRScannerActivityPresenter(this);
    /**
     * Assigned only when the reset extra is true; otherwise it stays null.
     */
    public Button bReset;

    @Override
    protected int getFragmentContainerId() {
        return R.id.root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        if (savedInstanceState == null)
            addFragment(QRScannerFragment.class, false);
        if (getIntent().getBooleanExtra(SHOW_RESET_BUTTON, false)) {
            bReset = (Button)findViewById(R.id.bReset);
            presenter.showResetButton(true);
        }
        presenter.bindView();
    }

    @Override
    protected void onDestroy() {
        presenter.unbindView();
        super.onDestroy();
    }

}
