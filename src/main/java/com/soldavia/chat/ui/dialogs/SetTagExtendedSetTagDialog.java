/*
 * Works like a plain tag prompt but adds a notifyAll check box. Confirming reads both the tag text
 * and the box state, passes them together to onConfirmed, and then closes the dialog.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.soldavia.chat.R;
import com.soldavia.chat.util.CommonUtils;

public abstract class SetTagExtendedSetTagDialog extends AlertDialogBase {

    public SetTagExtendedSetTagDialog(Context context) {
        super(context);
        setCustomView(R.layout.dialog_extended_set_tag);

        setTitle(R.string.title_extendedSetTag);

        addPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                EditText tagText = (EditText) findViewById(R.id.soldaviaTagContent_extended);
                final String tag = CommonUtils.getText(tagText);

                // The box state is read only at confirm time, and an unchecked box gives false.
                boolean notify = ((CheckBox) findViewById(R.id.notifyAll)).isChecked();

                onConfirmed(tag, notify);
                dismiss();
            }
        });
        addNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel closes without calling onConfirmed, so neither value is reported.
                dismiss();
            }
        });

    }

    public abstract void onConfirmed(String text, boolean notify);


}
