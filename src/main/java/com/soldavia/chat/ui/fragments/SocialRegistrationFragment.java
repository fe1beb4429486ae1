/*
 * Registration step that asks for a phone number. newInstance stores the given arguments.
 * onViewCreated sends the register button's clicks to the presenter, binds it, and then passes it
 * the fragment arguments through getData. generateFormData takes a snapshot of the phone picker as
 * a FormData that carries its own validity flag.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.SocialRegistrationFragmentPresenter;
import com.soldavia.chat.ui.widgets.PhonePicker;
import com.soldavia.chat.util.InputValidationUtils;

public class SocialRegistrationFragment extends LoginFragmentBase {

    public PhonePicker phone;

    private final SocialRegistrationFragmentPresenter presenter = new SocialRegistrationFragmentPresenter(SocialRegistrationFragment.this);

    public static SocialRegistrationFragment newInstance(Bundle arguments) {
        SocialRegistrationFragment fragment = new SocialRegistrationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_social_registration;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.for_registration);
    }


    public FormData generateFormData() {
        return new FormData(SocialRegistrationFragment.this);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        phone = (PhonePicker) v.findViewById(R.id.phone);
        Button register = (Button) v.findViewById(R.id.phone_register);

        register.setOnClickListener(presenter);
        // The presenter is bound before getData, so it is already bound when it receives the
        // arguments.
        presenter.bindView();
        presenter.getData(getArguments());
    }

    @Override
    public void onDestroyView() {
        // Unbinding happens before super tears down the view.
        presenter.unbindView();
        super.onDestroyView();
    }

    public static class FormData {

        public final String phone;

        private final boolean valid;

        public boolean isValid() {
            return valid;
        }

        /**
         * The check goes through InputValidationUtils.checkPhoneNumberWithToast, which can show a
         * toast in the given context as well as return the result.
         */
        private static boolean validateFormInput(Context ctx, FormData data) {
            return InputValidationUtils.checkPhoneNumberWithToast(ctx, data.phone);
        }

        FormData(SocialRegistrationFragment fragment) {
            // The picker's text is prefixed with "+": "441234" becomes "+441234".
            this.phone = "+" + fragment.phone.getPhoneAsText();
            boolean isValid = false;
            try {
                // The context is the fragment's activity at the moment the form data is built.
                isValid = validateFormInput(fragment.getActivity(), this);
            } catch (Exception e) {
                // a failed check leaves the form invalid
            } finally {
                // Assigned in finally, so the final field is set exactly once, whether validation
                // returns or throws.
                this.valid = isValid;
            }
        }
    }

}
