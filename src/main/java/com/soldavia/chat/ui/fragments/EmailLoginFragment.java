/*
 * Email login form. Once the view exists, it wires the login, register and forgot-password
 * controls and four image buttons whose clicks go to the presenter. Login validates the user id
 * and password with toasts before calling presenter.login. The presenter is bound at the end of
 * onViewCreated and unbound in onDestroyView before the views are torn down. newInstance stores a
 * layout type in the arguments, and getLayoutType reads it back.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.EmailLoginFragmentPresenter;
import com.soldavia.chat.ui.activities.LoginActivity;
import com.soldavia.chat.util.CommonUtils;
import com.soldavia.chat.util.InputValidationUtils;

public class EmailLoginFragment extends LoginFragmentBase {

  /**
   * Layout type values stored by newInstance. getLayoutType falls back to LAYOUT_TYPE_HEADER when
   * no argument was set.
   */
  public static final int LAYOUT_TYPE_SELECTOR = 0;
  public static final int LAYOUT_TYPE_HEADER = 1;

  private static final String EXTRA_FRAGMENT_LAYOUT_TYPE = CommonUtils.makeIntentExtraName(EmailLoginFragment.class, "layout_type");

  private RelativeLayout login;
  private RelativeLayout register;
  private TextView forgotPassword;
  /*package*/ EditText fieldUserId;
  /*package*/ EditText fieldPassword;

  final EmailLoginFragmentPresenter presenter = new EmailLoginFragmentPresenter(this);

  @Override
  public int getLayoutResId() {
    return R.layout.fragment_login_email;
  }

  @Override
  protected CharSequence getTitle() {
    // The email login label is inserted into the form title string as its format argument.
    return this.getString(R.string.title_email_login_form, this.getString(R.string.title_email_login));
  }

  public static EmailLoginFragment newInstance(int layoutTypeId) {
    EmailLoginFragment fragment = new EmailLoginFragment();
    // The bundle is sized for its single entry, the layout type.
    Bundle arguments = new Bundle(1);
    arguments.putInt(EXTRA_FRAGMENT_LAYOUT_TYPE, layoutTypeId);
    fragment.setArguments(arguments);
    return fragment;
  }

  public int getLayoutType() {
    return getArgument(EXTRA_FRAGMENT_LAYOUT_TYPE, LAYOUT_TYPE_HEADER);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    login = (RelativeLayout) view.findViewById(R.id.btnLogin);
    register = (RelativeLayout) view.findViewById(R.id.btnRegister);

    fieldUserId = (EditText) view.findViewById(R.id.email);
    fieldPassword = (EditText) view.findViewById(R.id.password);
    forgotPassword = (TextView) view.findViewById(R.id.forgot_password);

    // These four views share the presenter itself as their click listener.
    view.findViewById(R.id.im_log_fac).setOnClickListener(presenter);
    view.findViewById(R.id.im_log_twi).setOnClickListener(presenter);
    view.findViewById(R.id.im_log_goo).setOnClickListener(presenter);
    view.findViewById(R.id.im_log_ind).setOnClickListener(presenter);

    login.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String userId = CommonUtils.getText(fieldUserId);
        String password = CommonUtils.getText(fieldPassword);
        // && short-circuits, so the password is checked only after the user id passes. At most one
        // toast appears, and login runs only when both checks pass.
        if (InputValidationUtils.checkNonEmptyFieldWithToast(getActivity(), userId, "user_name") &&
            InputValidationUtils.checkPasswordWithToast(getActivity(), password)) {
          presenter.login(userId, password);
        }
      }
    });

    // The host must be a LoginActivity, since the click casts it to switch to the registration
    // form.
    register.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((LoginActivity) getHostActivity()).switchFragment(EmailRegistrationFragment.class, true);
      }
    });

    forgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getHostActivity().createResetPasswordDialog();
      }
    });

    // Binding happens after every view and listener is set, so the presenter sees a fully
    // initialised view.
    presenter.bindView();
  }

  @Override
  public void onDestroyView() {
    // Unbinding precedes super.onDestroyView() so the presenter stops using this view before it is
    // destroyed.
    presenter.unbindView();
    super.onDestroyView();
  }
}
