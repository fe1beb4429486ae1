/*
 * Asks for the current password, validates it with a toast on failure, and hands a valid value to
 * onConfirmed. A failed check arms a one-shot flag that makes the following dismiss() call do
 * nothing, so the dialog stays open for another try; dismissAnyway closes it regardless. Neither
 * button handler calls dismiss() itself.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.DialogInterface;
import android.widget.EditText;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.util.CommonUtils;
import com.soldavia.chat.util.InputValidationUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 输入生效密码的对话框
 */
public abstract class ResetLockWithSoldaviaPasswordDialog extends AlertDialogBase {
    final BaseActivity hostActivity;

    public ResetLockWithSoldaviaPasswordDialog(final BaseActivity hostActivity) {
        super(hostActivity);
        this.hostActivity = hostActivity;
        setCustomView(R.layout.fragment_reset_lock_with_soldavia_password);
        setTitle(R.string.text_reset_with_soldavia_password);

        // 确定
        addPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the field with id android.R.id.edit, which the custom layout must contain.
                final String password = CommonUtils.getText((EditText)findViewById(android.R.id.edit));
                if (!InputValidationUtils.checkCurrentPasswordWithToast(hostActivity, password)){
                    ignoreDismissOnce();
                    return;
                }
                onConfirmed(password);
            }
        });
        // 取消
        addNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelled();
            }
        });
    }

    /**
     * Set by ignoreDismissOnce and cleared by the first dismiss() that sees it, so one dismiss is
     * swallowed after each failed check.
     */
    private final AtomicBoolean dismissIgnore = new AtomicBoolean(false);

    public void ignoreDismissOnce() {
        dismissIgnore.set(true);
    }

    /**
     * Skips the flag check entirely, so any pending flag stays set for the next dismiss().
     */
    public void dismissAnyway(){
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // compareAndSet clears the flag and reports whether it was set in one atomic step; a true
        // result means this is the call that gets swallowed.
        if (!dismissIgnore.compareAndSet(true, false))
            super.dismiss();
    }

    protected abstract void onConfirmed(String password);

    protected abstract void onCancelled();
}
