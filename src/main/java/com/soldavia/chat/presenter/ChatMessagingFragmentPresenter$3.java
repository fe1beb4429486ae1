package com.soldavia.chat.presenter;

import android.content.Intent;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.QRScannerActivity;
import com.soldavia.chat.ui.dialogs.GraphicsPasswordDialog;
import com.soldavia.chat.ui.dialogs.ResetLockWithSoldaviaPasswordDialog;

class ChatMessagingFragmentPresenter$3 extends ResetLockWithSoldaviaPasswordDialog {
    final ChatMessagingFragmentPresenter presenter;

    ChatMessagingFragmentPresenter$3(ChatMessagingFragmentPresenter presenter,
            BaseActivity activity) {
        super(activity);
        this.presenter = presenter;
    }

    /**
     * Reads the message at pressedMessageIndex, so that index must still be valid for the room's
     * message list. Level 1 resets a pattern lock and level 2 a QR lock. Any other level only
     * closes the dialog.
     */
    @Override
    protected void onConfirmed(String password) {
        ChatMessage message = (ChatMessage) presenter.chatRoom.getChatRoomMessages()
                .get(presenter.pressedMessageIndex);
        if (message.getSecurityLevel() == 1) {
            // commit() writes synchronously, so the old lock entry is gone before the new lock is
            // set up.
            SoldaviaApplication.getSecurePreferences().edit()
                    .remove(getContext().getResources().getString(2131099862))
                    .commit();
            GraphicsPasswordDialog dialog = new GraphicsPasswordDialog(getContext(), 1);
            dialog.setOnLockPatternFinishedListener(presenter);
            dialog.show();
        } else if (message.getSecurityLevel() == 2) {
            SoldaviaApplication.getSecurePreferences().edit()
                    .remove(getContext().getResources().getString(2131099868))
                    .commit();
            // Request code 7 identifies the scan result when it comes back.
            presenter.getView().startActivityForResult(new Intent(getContext(), QRScannerActivity.class), 7);
        }
        presenter.destroyResetPasswordDialog();
    }

    @Override
    protected void onCancelled() {
        presenter.destroyResetPasswordDialog();
    }
}
