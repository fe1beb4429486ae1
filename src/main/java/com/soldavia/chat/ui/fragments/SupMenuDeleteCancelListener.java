/*
 * Negative button of the sup chat's delete-history dialog. It only dismisses the dialog, so
 * history is left untouched.
 */
package com.soldavia.chat.ui.fragments;

import android.content.DialogInterface;

class SupMenuDeleteCancelListener implements DialogInterface.OnClickListener {
    final SupMenuItemClickListener menuListener;

    SupMenuDeleteCancelListener(SupMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
