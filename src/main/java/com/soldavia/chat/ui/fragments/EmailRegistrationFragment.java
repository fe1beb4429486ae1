/*
 * Collects the fields of an email sign-up form and passes clicks on its create and back buttons to
 * a presenter built with this fragment. onViewCreated looks up the views and only then binds the
 * presenter, and onDestroyView unbinds it. FormData copies the current field text and runs
 * validation once, in its constructor, so a form snapshot can only be taken while the views exist.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.EmailRegistrationFragmentPresenter;
import com.soldavia.chat.ui.widgets.PhonePicker;
import com.soldavia.chat.util.CommonUtils;
import com.soldavia.chat.util.InputValidationUtils;

public class EmailRegistrationFragment extends LoginFragmentBase {

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_register_email;
    }
    
    /**
     * Each call builds a new snapshot and validates it again; it reads the view fields, so
     * onViewCreated must have run first.
     */
    public FormData generateFormData () {
        return new FormData(this);
    }
    
    @Override
    protected CharSequence getTitle() {
        return getString(R.string.continue_registration_label);
    }
    
    /**
     * Assigned in onViewCreated and null until then; FormData reads them directly.
     */
    public EditText username;
    public EditText email;
    public EditText password;
    public EditText passwordRetype;
    public PhonePicker phone;
    /**
     * Created with the fragment itself, before any view exists; bindView and unbindView tie it to
     * the view's lifetime.
     */
    private final EmailRegistrationFragmentPresenter presenter = new EmailRegistrationFragmentPresenter(this);
    
    public static class FormData {
        public final String username;
        public final String email;
        public final String password;
        public final String passwordConfirm;
        public final String phone;
        
        private final boolean valid;
        public boolean isValid() {
            return valid;
        }
        
        /**
         * The checks are joined by &&, so the first failure stops the chain: a blank username
         * means the email, password and phone checks never run.
         */
        private static boolean validateFormInput (Context context, FormData data) {
            return InputValidationUtils.checkNonEmptyFieldWithToast(context, data.username, "user_name") 
                    && InputValidationUtils.checkUserNameWithToast(context, data.username) 
                    && InputValidationUtils.checkEmailWithToast(context, data.email) 
                    && InputValidationUtils.checkPasswordsWithToast(context, data.password, data.passwordConfirm)
                    && InputValidationUtils.checkPhoneNumberWithToast(context, data.phone);
        }
        
        /**
         * Username and email are trimmed but passwords are not, so leading or trailing spaces
         * count when the two passwords are compared.
         */
        FormData (EmailRegistrationFragment fragment) {
            username = CommonUtils.getText(fragment.username).trim();
            email = CommonUtils.getText(fragment.email).trim();
            password = CommonUtils.getText(fragment.password);
            passwordConfirm = CommonUtils.getText(fragment.passwordRetype);
            // A plus sign is put in front of the picker text, e.g. 15551234 becomes +15551234.
            phone = "+" + fragment.phone.getPhoneAsText();
            
            boolean isValid;
            try {
                isValid = validateFormInput(fragment.getActivity(), this);
            } catch (Exception ex) {
                isValid = false;
            }
            valid = isValid;
        }
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.username = (EditText) view.findViewById(R.id.username);
        this.email = (EditText) view.findViewById(R.id.email1);
        this.password = (EditText) view.findViewById(R.id.password1);
        this.passwordRetype = (EditText) view.findViewById(R.id.password2);
        
        this.phone = (PhonePicker) view.findViewById(R.id.phone_picker);
        
        Button create = (Button) view.findViewById(R.id.button_create_account);
        Button back = (Button) view.findViewById(R.id.button_back_to_start);

        // Both buttons share one presenter listener, which has to tell them apart by view.
        back.setOnClickListener(presenter);
        create.setOnClickListener(presenter);
        
        presenter.bindView();
    }
    
    @Override
    public void onDestroyView() {
        // The presenter is released before the base class tears down the view.
        presenter.unbindView();
        super.onDestroyView();
    }
}
