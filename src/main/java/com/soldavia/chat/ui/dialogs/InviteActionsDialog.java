/*
 * Single-choice dialog offering invitation by SMS or by email. The click wrapper reports an action
 * id derived from the position and then dismisses the dialog.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.soldavia.chat.R;

public class InviteActionsDialog extends SelectableDialog {
    public static final int ACTION_ID_BY_SMS = 1;
    public static final int ACTION_ID_BY_EMAIL = 2;

    public InviteActionsDialog(Context context) {
        super(context, new String[] {
                context.getString(R.string.invite_via_sms),
                context.getString(R.string.invite_via_email),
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
                // The last argument is position + 1: position 0 (SMS) gives 1
                // and position 1 (email) gives 2.
                listener1.onItemClick(adapterView, view, i, i + 1);
                // The dialog closes after the listener returns.
                InviteActionsDialog.this.dismiss();
            }
        });
    }
}
