/*
 * Prompts for a tag and passes the entered text, unchecked and possibly empty, to the subclass's
 * onConfirmed, then closes.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.soldavia.chat.R;
import com.soldavia.chat.util.CommonUtils;

public abstract class SetTagDialog extends AlertDialogBase {

    public SetTagDialog(Context context) {
        super(context);
        setCustomView(R.layout.dialog_set_tag);

        setTitle(R.string.title_setTag);

        addPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                // Looked up at click time, so dialog_set_tag must contain soldaviaTagContent as an
                // EditText or the cast fails.
                EditText tagText = (EditText) findViewById(R.id.soldaviaTagContent);
                final String tag = CommonUtils.getText(tagText);
                onConfirmed(tag);
                dismiss();
            }
        });
        addNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; onConfirmed is never called on this path.
                dismiss();
            }
        });

    }

    public abstract void onConfirmed(String text);
}
