/*
 * Single-choice dialog listing four sign-in options as literal labels. Their array order matches
 * the ACTION_ID_ constants, so a click passes its position as the action id and then dismisses the
 * dialog.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

public class ChooseLoginMethodDialog extends SelectableDialog {
    /**
     * These values must stay equal to each label's index in the constructor's array, because the
     * click wrapper passes the position as the action id.
     */
    public static final int ACTION_ID_REGISTRATION = 0;
    public static final int ACTION_ID_FACEBOOK = 1;
    public static final int ACTION_ID_LINKEDIN = 2;
    public static final int ACTION_ID_TWITTER  = 3;

    public ChooseLoginMethodDialog(Context context) {
        super(context, new String[] {
                "Registration",
                "Facebook",
                "LinkedIn",
                "Twitter",
        });
    }

    @Override
    public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
        // A null listener becomes a no-op, so a click still dismisses the dialog.
        final AdapterView.OnItemClickListener listener1 = listener == null ? new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {}
        } : listener;

        super.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last argument is the position, the ACTION_ID_ of the entry's label.
                listener1.onItemClick(adapterView, view, i, i);
                // The dialog closes after the listener returns.
                ChooseLoginMethodDialog.this.dismiss();
            }
        });
    }

}
