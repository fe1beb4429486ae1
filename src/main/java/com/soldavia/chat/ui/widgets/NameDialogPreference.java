/*
 * A dialog preference that edits a forename and a surname and stores them as one JSON string under
 * the keys forename and surname. When the dialog opens, its two text fields are filled from
 * forenameText and surnameText. On a positive close their contents go through the change listener
 * and then setName, which updates the fields, persists the JSON and notifies dependents when their
 * disabled state flips. Instance state carries the pair only when the preference is not
 * persistent, and hint handling is delegated to a HintPreferenceExtension tied to the
 * android.R.id.title view.
 */
package com.soldavia.chat.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.widgets.extensions.HintPreferenceExtension;
import com.synolin.utilities.android.appcompat.preference.DialogPreference;
import com.synolin.utilities.android.appcompat.preference.Preference.BaseSavedState;

import org.json.JSONException;
import org.json.JSONObject;

public class NameDialogPreference extends DialogPreference implements HintPreferenceExtension.Implementer {

    public static final String JSON_KEY_FORENAME = "forename";
    public static final String JSON_KEY_SURNAME = "surname";

    private final HintPreferenceExtension extension = new HintPreferenceExtension(this,
            android.R.id.title);

    private EditText forename;
    private EditText surname;

    /**
     * These hold the last accepted name, independent of what is typed in an open dialog, and they
     * are what showDialog writes back into the fields.
     */
    private String forenameText;
    private String surnameText;

    public NameDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.namePreferenceStyle);
    }

    public NameDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extension.initStyleable(context, attrs);
    }

    /**
     * Android's JSONObject.put removes the key for a null value. For example, setName(null, "Doe")
     * builds an object without forename, fromJSON rejects it, and nothing is persisted. The method
     * returns null only if put throws.
     */
    private static JSONObject toJSON(String fn, String sn) {
        try {
            JSONObject result = new JSONObject();
            result.put(JSON_KEY_FORENAME, fn);
            result.put(JSON_KEY_SURNAME, sn);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns false when a key is missing, and the caller then skips persisting that object.
     */
    private boolean fromJSON(JSONObject object) {
        try {
            forenameText = object.getString(JSON_KEY_FORENAME);
            surnameText = object.getString(JSON_KEY_SURNAME);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reads shouldDisableDependents before and after the update, so dependents are told once per
     * flip rather than on every edit.
     */
    private void setName(JSONObject object) {
        boolean oldDisable = shouldDisableDependents();
        if (fromJSON(object)) {
            persistString(object.toString());
        }
        boolean nowDisbale = shouldDisableDependents();
        if (nowDisbale != oldDisable) {
            notifyDependencyChange(nowDisbale);
        }
    }

    public void setName(String fn, String sn) {
        setName(toJSON(fn, sn));
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The default is a JSON string from XML. With restorePersistedValue, the stored string
        // wins and the default only serves as the fallback. Malformed JSON is ignored, which
        // leaves the fields as they were.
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

        forename = (EditText) view.findViewById(R.id.et_forename);
        surname = (EditText) view.findViewById(R.id.et_surname);

        surname.setOnEditorActionListener(new TextView.OnEditorActionListener() {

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

    /**
     * Does nothing until onBindDialogView has found the fields. The caret is placed at the end of
     * the inserted text.
     */
    private static void setText(EditText et, CharSequence text) {
        if (et == null) return;
        et.setText(text);
        et.setSelection(et.length());
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        // Runs after super.showDialog, so the stored name reaches the EditTexts that
        // onBindDialogView stored last.
        setText(forename, forenameText);
        setText(surname, surnameText);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            CharSequence fn = forename.getText();
            CharSequence sn = surname.getText();
            JSONObject value = toJSON(fn.toString(), sn.toString());
            // callChangeListener receives the JSONObject, not a string. If it returns false, the
            // name stays as it was and nothing is persisted.
            if (value != null && callChangeListener(value)) {
                setName(value);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its name back from the stored string, so only the base
        // state is kept.
        if (isPersistent()) return superState;

        final SavedState myState = new SavedState(superState);
        myState.forename = forenameText;
        myState.surname = surnameText;
        return myState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Requires an exact class match, so any other state, including the base one, goes to super
        // unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Goes through setName, so the restored pair is also handed to persistString and the
        // dependents are re-checked.
        setName(myState.forename, myState.surname);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        extension.onBindView(view);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        View result = super.getView(convertView, parent);
        extension.onGetView();
        return result;
    }

    @Override
    public void setHint(CharSequence hint) {
        // Views are refreshed only when the extension reports that the hint changed.
        if (extension.setHint(hint)) {
            notifyChanged();
        }
    }

    @Override
    public void setHint(int hintResId) {
        setHint(getContext().getString(hintResId));
    }

    @Override
    public CharSequence getHint() {
        return extension.getHint();
    }

    /**
     * The fields are written and read in the same order, forename then surname, so changing one
     * side requires the same change on the other.
     */
    static class SavedState extends BaseSavedState {

        String forename;
        String surname;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            forename = source.readString();
            surname = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(forename);
            dest.writeString(surname);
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
