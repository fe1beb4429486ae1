package com.soldavia.chat.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.soldavia.chat.R;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.secure.SecurePreferences;

import java.util.regex.Pattern;

/**
 * The form checks. Each one returns whether the input passes and, when it does not, shows the
 * toast that says why.
 */
public final class InputValidationUtils {

    /** Shortest password a new password may have. */
    public static final int PASSWORD_MIN_LENGTH = 6;

    /** What an account name may hold: it becomes the local part of the user's JID. */
    private static final Pattern USER_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    private InputValidationUtils() {}

    private static boolean fail(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * @param name the field's name; the toast does not show it
     */
    public static boolean checkNonEmptyFieldWithToast(Context context, String value, String name) {
        return (value != null && value.trim().length() > 0) || fail(context, R.string.error_empty_input_data);
    }

    /** A password as typed for log in: anything but empty. */
    public static boolean checkPasswordWithToast(Context context, String password) {
        return !TextUtils.isEmpty(password) || fail(context, R.string.toast_wrong_password);
    }

    /** A new password and its repetition: the same, and long enough. */
    public static boolean checkPasswordsWithToast(Context context, String password, String passwordConfirm) {
        if (password == null || !password.equals(passwordConfirm)) {
            return fail(context, R.string.toast_passwords_mismatch);
        }
        return password.length() >= PASSWORD_MIN_LENGTH || fail(context, R.string.toast_passwords_too_short);
    }

    public static boolean checkEmailWithToast(Context context, String email) {
        return (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) || fail(context, R.string.toast_wrong_email);
    }

    /**
     * The password the user is logged in with, as the log in and the password change store it in
     * the secure preferences.
     */
    public static boolean checkCurrentPasswordWithToast(Context context, String password) {
        String current = new SecurePreferences(context.getApplicationContext().getSharedPreferences(
                ApplicationConstants.PREFERENCES_FILE_NAME_SECURE, Context.MODE_PRIVATE))
                .getString(ApplicationConstants.KEY_CURRENT_USER_PASSWORD, null);
        return (current != null && current.equals(password)) || fail(context, R.string.toast_current_password_is_wrong);
    }

    /** A number in international form ("+" and the country code), of a length the country has. */
    public static boolean checkPhoneNumberWithToast(Context context, String phone) {
        if (phone != null) {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            try {
                if (util.isPossibleNumber(util.parse(phone, null))) {
                    return true;
                }
            } catch (NumberParseException e) {
                // not a number
            }
        }
        return fail(context, R.string.toast_wrong_phone);
    }

    public static boolean checkUserNameWithToast(Context context, String userName) {
        return (userName != null && USER_NAME.matcher(userName).matches()) || fail(context, R.string.toast_wrong_username);
    }
}
