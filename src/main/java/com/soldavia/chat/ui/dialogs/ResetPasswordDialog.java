/*
 * Collects an email address for password recovery, checks it with checkEmailWithToast, and passes
 * a valid address to onConfirmed. An invalid address arms a one-shot flag that turns the next
 * dismiss() into a no-op, so the dialog remains open for correction, while dismissAnyway always
 * closes it.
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
 * 根据邮箱找回密码的对话框
 */
public abstract class ResetPasswordDialog extends AlertDialogBase {
    final BaseActivity hostActivity;

    public ResetPasswordDialog(final BaseActivity hostActivity) {
        super(hostActivity);
        this.hostActivity = hostActivity;
        setCustomView(R.layout.fragment_reset_password);
        setTitle(R.string.text_reset_with_email);

        // 确定
        addPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The custom layout must supply an EditText with id android.R.id.edit.
                final String userEmail = CommonUtils.getText((EditText)findViewById(android.R.id.edit));
                if (!InputValidationUtils.checkEmailWithToast(hostActivity, userEmail)){
                    ignoreDismissOnce();
                    return;
                }
                // Valid input reaches onConfirmed without this handler calling dismiss(); the
                // cancel handler likewise only calls onCancelled.
                onConfirmed(userEmail);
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

    private final AtomicBoolean dismissIgnore = new AtomicBoolean(false);

    public void ignoreDismissOnce() {
        dismissIgnore.set(true);
    }

    public void dismissAnyway(){
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Two invalid clicks before any dismiss still skip only one dismiss, because the flag is a
        // boolean and not a counter.
        if (!dismissIgnore.compareAndSet(true, false))
            super.dismiss();
    }

    protected abstract void onConfirmed(String email);

    protected abstract void onCancelled();
}
