/*
 * Edit-text preference that keeps its value in its title and shows a hint through a
 * HintPreferenceExtension bound to the title view. Opening a fresh dialog fills the field from the
 * current title and puts the cursor at the end. A confirmed dialog copies the stored text back to
 * the title if it differs. View binding and view creation are passed on to the extension, and a
 * hint change refreshes the preference only when the extension reports one.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.soldavia.chat.ui.widgets.extensions.HintPreferenceExtension;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.appcompat.preference.EditTextPreference;

public class HintEditTextPreference extends EditTextPreference implements HintPreferenceExtension.Implementer {

    private final HintPreferenceExtension extension = new HintPreferenceExtension(this, android.R.id.title);

    public HintEditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extension.initStyleable(context, attrs);
    }

    public HintEditTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextPreferenceStyle);
    }

    public HintEditTextPreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        extension.onBindView(view);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        final View view = super.getView(convertView, parent);
        extension.onGetView();
        return view;
    }

    @Override
    protected void showDialog(Bundle state) {
        // A null state means a new dialog rather than a restored one, so only then is the text
        // reset from the title; a null title gives an empty string.
        if (state == null) setText(getTitle() != null ? getTitle().toString() : "");
        super.showDialog(state);
        final EditText editText = getEditText();
        // Puts the cursor after the last character, for example at position 5 for five characters.
        if (editText != null) editText.setSelection(editText.length());
    }

    @Override
    protected void onDialogClosed(boolean positive) {
        super.onDialogClosed(positive);
        if (positive) {
            String text = getText();
            // setTitle is skipped when CommonUtils.areEqual finds the title and the text equal.
            if (!CommonUtils.areEqual(getTitle(), text)) setTitle(text);
        }
    }

    @Override
    public void setHint(CharSequence hint) {
        // Refreshes the preference only when the extension's setHint returns true.
        if (extension.setHint(hint)) notifyChanged();
    }

    @Override
    public void setHint(int resId) {
        // Resolves the string resource and takes the CharSequence path, so both overloads share
        // the same change check.
        setHint(getContext().getString(resId));
    }

    @Override
    public CharSequence getHint() {
        return extension.getHint();
    }

}
