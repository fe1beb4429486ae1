/*
 * Checks InputValidationUtils' field checks, which return false and show a toast on bad input, and
 * return true with no toast on good input. assertToast compares the latest toast with a string
 * resource and then resets the shadow, so each check is matched to its own toast. The final
 * assertNull then proves that the valid inputs raised none. The current-password check is compared
 * with the value stored under KEY_CURRENT_USER_PASSWORD in the secure preferences file.
 */
package com.soldavia.chat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.soldavia.chat.R;
import com.soldavia.chat.constants.ApplicationConstants;
import com.soldavia.chat.secure.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InputValidationUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * reset clears the recorded toasts. Without it, a later check that shows no toast would still
     * find the earlier text.
     */
    private void assertToast(int message) {
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void registrationFieldsAreRefusedWithTheirToast() {
        // A field of whitespace only counts as empty.
        assertFalse(InputValidationUtils.checkNonEmptyFieldWithToast(context, "  ", "user_name"));
        assertToast(R.string.error_empty_input_data);
        // A space is refused in a user name, while dots, underscores and digits pass, as the valid
        // case below shows.
        assertFalse(InputValidationUtils.checkUserNameWithToast(context, "john doe"));
        assertToast(R.string.toast_wrong_username);
        assertFalse(InputValidationUtils.checkEmailWithToast(context, "john@"));
        assertToast(R.string.toast_wrong_email);
        assertFalse(InputValidationUtils.checkPasswordsWithToast(context, "secret1", "secret2"));
        assertToast(R.string.toast_passwords_mismatch);
        // Matching passwords of three characters fail the length rule, while the seven-character
        // "secret1" passes.
        assertFalse(InputValidationUtils.checkPasswordsWithToast(context, "abc", "abc"));
        assertToast(R.string.toast_passwords_too_short);
        // A lone "+" with no digits is refused.
        assertFalse(InputValidationUtils.checkPhoneNumberWithToast(context, "+"));
        assertToast(R.string.toast_wrong_phone);
        // An empty password is refused, while the one-character "x" below passes.
        assertFalse(InputValidationUtils.checkPasswordWithToast(context, ""));
        assertToast(R.string.toast_wrong_password);

        // The && chain stops at the first false check, which would leave that check's toast for
        // the assertNull below to catch.
        assertTrue(InputValidationUtils.checkNonEmptyFieldWithToast(context, "123456", "code")
                && InputValidationUtils.checkUserNameWithToast(context, "john.doe_2")
                && InputValidationUtils.checkEmailWithToast(context, "john@example.org")
                && InputValidationUtils.checkPasswordsWithToast(context, "secret1", "secret1")
                && InputValidationUtils.checkPhoneNumberWithToast(context, "+4930123456")
                && InputValidationUtils.checkPasswordWithToast(context, "x"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void currentPasswordIsTheOneInTheSecurePreferences() {
        // With nothing stored yet, any password is reported wrong.
        assertFalse(InputValidationUtils.checkCurrentPasswordWithToast(context, "old-pass"));
        assertToast(R.string.toast_current_password_is_wrong);

        // Written through a SecurePreferences wrapper over the same file the check reads, so the
        // value is stored the way the wrapper stores values.
        new SecurePreferences(context.getSharedPreferences(ApplicationConstants.PREFERENCES_FILE_NAME_SECURE, Context.MODE_PRIVATE))
                .edit().putString(ApplicationConstants.KEY_CURRENT_USER_PASSWORD, "old-pass").commit();
        assertTrue(InputValidationUtils.checkCurrentPasswordWithToast(context, "old-pass"));
        // One character short fails, so the comparison is exact and not a prefix match.
        assertFalse(InputValidationUtils.checkCurrentPasswordWithToast(context, "old-pas"));
        assertToast(R.string.toast_current_password_is_wrong);
    }
}
