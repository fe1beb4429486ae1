/*
 * Text preference whose dialog, when confirmed, reads the edit field through CommonUtils.getText
 * and stores the value if the change listener accepts it. Its handler does not call the parent's,
 * so the title is not updated from the text.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.soldavia.chat.util.CommonUtils;

public class EmailDialogPreference extends HintEditTextPreference {

    public EmailDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EmailDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailDialogPreference(Context context) {
        super(context);
    }

    @Override
    protected void onDialogClosed(boolean positiv) {
        if (positiv) {
            final String text = CommonUtils.getText(getEditText());
            // A rejected value leaves the stored text unchanged.
            if (callChangeListener(text)) setText(text);
        }
    }

}
