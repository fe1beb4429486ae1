/*
 * A dialog preference for a password change that collects the old password, a new one and a
 * confirmation. It is never persistent. On a positive close, the three texts are packed into a
 * JSONObject under password_old, password_new and password_confirmation and handed only to the
 * change listener. The texts shown when the dialog opens come from the initial JSON value or from
 * restored instance state; typed input is not copied back into those fields.
 */
package com.soldavia.chat.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.synolin.utilities.android.appcompat.preference.DialogPreference;
import com.synolin.utilities.android.appcompat.preference.Preference.BaseSavedState;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordDialogPreference extends DialogPreference {

    public static final String JSON_KEY_PASSWORD_OLD = "password_old";
    public static final String JSON_KEY_PASSWORD_NEW = "password_new";
    public static final String JSON_KEY_PASSWORD_CONFIRMATION = "password_confirmation";

    private EditText passwordOld;
    private EditText passwordNew;
    private EditText passwordConfirmation;

    private String passwordOldText;
    private String passwordNewText;
    /**
     * These fields are written only by onSetInitialValue and onRestoreInstanceState. showDialog
     * reads them, so reopening the dialog shows these values, not the last typed ones.
     */
    private String passwordConfirmationText;

    public PasswordDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.passwordPreferenceStyle);
    }

    public PasswordDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls super directly because the override below throws, so the preference is
        // non-persistent from construction on.
        super.setPersistent(false);
    }

    @Override
    public void setPersistent(boolean persistent) {
        // Every later call, even with false, throws an Error, so persistence can never be switched
        // back on.
        throw new Error("Persistent is not allowed!");
    }

    /**
     * A null argument drops its key, since Android's JSONObject.put removes keys for null values.
     * The method returns null only if put throws.
     */
    private static JSONObject toJSON(String old, String new_, String confirmation) {
        try {
            JSONObject result = new JSONObject();
            result.put(JSON_KEY_PASSWORD_OLD, old);
            result.put(JSON_KEY_PASSWORD_NEW, new_);
            result.put(JSON_KEY_PASSWORD_CONFIRMATION, confirmation);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns false at the first missing key; any field read before that key keeps its new value.
     */
    private boolean fromJSON(JSONObject object) {
        try {
            passwordOldText = object.getString(JSON_KEY_PASSWORD_OLD);
            passwordNewText = object.getString(JSON_KEY_PASSWORD_NEW);
            passwordConfirmationText = object.getString(JSON_KEY_PASSWORD_CONFIRMATION);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Initial texts can come from a JSON default holding all three keys. Malformed JSON is
        // ignored and leaves the fields unchanged.
        String value = (String) defaultValue;
        try {
            if (restorePersistedValue) {
                value = getPersistedString(value);
            }
            fromJSON(new JSONObject(value));
        } catch (JSONException e) {
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        passwordOld = (EditText) view.findViewById(R.id.et_password_old);
        passwordNew = (EditText) view.findViewById(R.id.et_password_new);
        passwordConfirmation = (EditText) view.findViewById(R.id.et_password_confirmation);

        // Set in code, so each field masks its input regardless of what the layout specifies.
        passwordOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmation.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
        );

        passwordConfirmation.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            // Listens to 'Done' in keyboard and emulates the click on positive
            // button then.

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    AlertDialog dialog = (AlertDialog) getDialog();
                    Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    ok.performClick();
                    return true;
                } else {
                    return false;
                }
            }

        });
    }

    private static void setText(EditText et, CharSequence text) {
        // Does nothing before onBindDialogView has found the fields. The caret is placed at the
        // end of the inserted text.
        if (et == null) return;
        et.setText(text);
        et.setSelection(et.length());
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // Runs after super.showDialog, so the texts reach the EditTexts stored by the last
        // onBindDialogView.
        setText(passwordOld, passwordOldText);
        setText(passwordNew, passwordNewText);
        setText(passwordConfirmation, passwordConfirmationText);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The value is neither stored nor persisted here. It only reaches the change listener, and
        // the listener's return value is not used.
        if (positiveResult) {
            CharSequence old = passwordOld.getText();
            CharSequence new_ = passwordNew.getText();
            CharSequence confirmation = passwordConfirmation.getText();
            JSONObject value = toJSON(old.toString(), new_.toString(), confirmation.toString());
            if (value != null) {
                callChangeListener(value);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Always adds the three texts, because this preference never has a persisted value to
        // rebuild them from.
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        myState.passwordOld = passwordOldText;
        myState.passwordNew = passwordNewText;
        myState.passwordConfirmation = passwordConfirmationText;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Requires an exact class match; any other state goes to super unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restored straight into the fields without calling the change listener; the next
        // showDialog fills the dialog with them.
        passwordOldText = myState.passwordOld;
        passwordNewText = myState.passwordNew;
        passwordConfirmationText = myState.passwordConfirmation;
    }

    /**
     * The fields are written and read in the same order, old, new, confirmation, so both sides
     * must change together.
     */
    static class SavedState extends BaseSavedState {

        String passwordOld;
        String passwordNew;
        String passwordConfirmation;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            passwordOld = source.readString();
            passwordNew = source.readString();
            passwordConfirmation = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(passwordOld);
            dest.writeString(passwordNew);
            dest.writeString(passwordConfirmation);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }

                };

    }

}
