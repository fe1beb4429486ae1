/*
 * Abstract dialog for changing a password that hands the accepted input to a subclass. The
 * positive button reads the current, new and confirmation fields and runs three
 * InputValidationUtils checks in order. onConfirmed runs only if all three pass. If a check fails,
 * a one-shot flag makes the next dismiss call do nothing, so the dialog can stay open for
 * correction. Subclasses supply onConfirmed and onCancelled, and dismissAnyway closes the dialog
 * whatever the flag holds.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.util.CommonUtils;
import com.soldavia.chat.util.InputValidationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ChangePasswordDialog extends AlertDialogBase {
    /**
     * A one-shot flag: ignoreDismissOnce sets it, and the first later dismiss call clears it and
     * skips closing.
     */
    private final AtomicBoolean dismissIgnore = new AtomicBoolean(false);
    final BaseActivity hostActivity;

    public ChangePasswordDialog(BaseActivity hostActivity) {
        super(hostActivity);

        this.hostActivity = hostActivity;

        setCustomView(R.layout.change_password_dialog_layout);
        setTitle(R.string.change_password_dialog_title);
        addPositiveButton(R.string.change_password, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                String currentPassword = CommonUtils.getText((EditText) findViewById(R.id.change_password_dialog_current_password));
                String password = CommonUtils.getText((EditText) findViewById(R.id.change_password_dialog_password));
                String passwordConfirmed = CommonUtils.getText((EditText) findViewById(R.id.change_password_dialog_password_confirmation));

                // The && chain stops at the first failed check, so if the current password fails,
                // the new-password and match checks never run.
                if (    InputValidationUtils.checkCurrentPasswordWithToast(ChangePasswordDialog.this.hostActivity, currentPassword)
                        && InputValidationUtils.checkPasswordWithToast(ChangePasswordDialog.this.hostActivity, password)
                        && InputValidationUtils.checkPasswordsWithToast(ChangePasswordDialog.this.hostActivity, password, passwordConfirmed)) {

                    ChangePasswordDialog.this.onConfirmed(currentPassword, password, passwordConfirmed);
                } else {
                    // This arms the flag so that a dismiss following this click is swallowed and
                    // the typed values stay on screen.
                    ChangePasswordDialog.this.ignoreDismissOnce();
                }
            }
        });
        addNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which){
                ChangePasswordDialog.this.onCancelled();
            }
        });
    }

    protected abstract void onConfirmed(String currentPassword, String password, String passwordConfirmed);
    protected abstract void onCancelled();

    public void ignoreDismissOnce() {
        dismissIgnore.set(true);
    }

    /**
     * This does not clear the flag, so a pending ignore still applies to the next plain dismiss
     * call.
     */
    public void dismissAnyway() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // If the flag is true, compareAndSet resets it to false and returns true, so this call is
        // skipped. If the flag is false, the dialog is dismissed.
        if (!dismissIgnore.compareAndSet(true, false))
            super.dismiss();
    }
}
