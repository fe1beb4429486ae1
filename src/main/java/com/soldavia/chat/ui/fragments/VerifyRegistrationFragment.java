/*
 * Screen for entering a registration verification code, driven by VerifyRegistrationPresenter.
 * newInstance stores the user name, password, resource, phone and an auto-request flag in the
 * arguments. onViewCreated finds the code field and resend panel, routes the next and resend
 * buttons to the presenter, then calls bindView followed by bindUserData with those arguments. The
 * public methods let the presenter read and write the code and drive the resend countdown.
 */
package com.soldavia.chat.ui.fragments;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.VerifyRegistrationPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.util.CommonUtils;

public class VerifyRegistrationFragment extends BaseFragment<BaseActivity> {

    private final VerifyRegistrationPresenter presenter = new VerifyRegistrationPresenter(this);

    private ProgressBar progressResendTimeout;

    private TextView labelResendTimeout;

    public static final String EXTRA_REQUEST_CODE_ON_STARTUP = CommonUtils.makeIntentExtraName(VerifyRegistrationFragment.class,
            "request_code_on_startup");

    private EditText code;

    private ViewGroup resendStatusPanel;

    private Time time;

    /**
     * The four credentials use plain string keys, while only the auto-request flag uses a key
     * built by CommonUtils.makeIntentExtraName.
     */
    public static VerifyRegistrationFragment newInstance(String username, String password, String phoneNumber, String resource, boolean isAutoRequestCode) {
        final VerifyRegistrationFragment fragment = new VerifyRegistrationFragment();
        Bundle args = new Bundle();
        args.putString("user_name", username);
        args.putString("password", password);
        args.putString("resource", resource);
        args.putString("phone", phoneNumber);
        args.putBoolean(EXTRA_REQUEST_CODE_ON_STARTUP, isAutoRequestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {

        return R.layout.fragment_patches_registration_verification;
    }

    /**
     * Requires onViewCreated to have run, since code is null before that.
     */
    public void setVerificationCode(String code) {
        this.code.setText(code);
    }

    public String getVerificationCode() {
        return CommonUtils.getText(code);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        code = (EditText)view.findViewById(R.id.code);
        resendStatusPanel = (ViewGroup)view.findViewById(R.id.ll_resend_status_panel);
        progressResendTimeout = (ProgressBar)view.findViewById(R.id.pb_resend_timeout);
        labelResendTimeout = (TextView)view.findViewById(R.id.tv_resend_timeout);

        Button button = (Button)view.findViewById(R.id.btn_next);
        button.setOnClickListener(presenter);
        view.findViewById(R.id.btn_resend_code).setOnClickListener(presenter);

        presenter.bindView();
        presenter.bindUserData(getArguments());
    }



    /**
     * A negative value hides the resend panel. Otherwise millis becomes both the bar's max and its
     * current progress with no animation; for example, 60000 shows a full bar.
     */
    public void initProgressResendTimeout(int millis) {
        if (millis < 0) {
            resendStatusPanel.setVisibility(View.GONE);
        } else {
            progressResendTimeout.setMax(millis);
            resendStatusPanel.setVisibility(View.VISIBLE);
            setProgressResendTimeout(millis, 0);
        }
    }

    public void setProgressResendTimeout(int millis, long duration) {
        // A single Time object is created lazily and reused for every later update.
        if (time == null) {
            time = new Time();
        }
        // Time.set(long) takes millis as an offset from the epoch, and the label is that instant
        // formatted with label_resend_status_format.
        time.set(millis);
        labelResendTimeout.setText(time.format(getString(R.string.label_resend_status_format)));
        // Animate the progress change where property animators are available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A single target value animates from the current progress to millis over duration
            // milliseconds; a duration of 0 jumps straight there.
            ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressResendTimeout, "progress", millis);
            // Linear interpolation moves the progress at a steady rate. For example, from a
            // current value of 60000 to a target of 59000 with duration 1000, the bar drops 1000
            // units over one second.
            progressAnimator.setInterpolator(new LinearInterpolator());
            progressAnimator.setDuration(duration);
            progressAnimator.start();
        } else {
            progressResendTimeout.setProgress(millis);
        }
    }


    @Override
    public void onDestroyView() {
        presenter.unbindView();
        super.onDestroyView();
    }

}
