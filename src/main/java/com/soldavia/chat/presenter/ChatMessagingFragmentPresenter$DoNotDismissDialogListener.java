package com.soldavia.chat.presenter;

import android.app.AlertDialog;
import android.view.View;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.fragments.ChatMessagingFragment;

/**
 * Button handler that dismisses the security dialog itself, so the dialog can stay open when the
 * chosen option is refused.
 */
class ChatMessagingFragmentPresenter$DoNotDismissDialogListener implements View.OnClickListener {
    private final AlertDialog dialog;
    final ChatMessagingFragmentPresenter presenter;
    private final ChatMessagingFragmentPresenter$SecurityDialogAdapter securityDialogAdapter;

    public AlertDialog getDialog() {
        return dialog;
    }

    public ChatMessagingFragmentPresenter$DoNotDismissDialogListener(ChatMessagingFragmentPresenter presenter,
            AlertDialog dialog, ChatMessagingFragmentPresenter$SecurityDialogAdapter securityDialogAdapter) {
        this.presenter = presenter;
        this.dialog = dialog;
        this.securityDialogAdapter = securityDialogAdapter;
    }

    @Override
    public void onClick(View view) {
        int selectedIndex = securityDialogAdapter.getSelectedIndex();
        int controlId;
        int iconId;
        // Index 3 needs a usable connection. Index 0, -1 and any other index fall through to the
        // last control.
        if (selectedIndex == 1) {
            controlId = 2131624160;
            iconId = 2130837838;
        } else if (selectedIndex == 2) {
            controlId = 2131624159;
            iconId = 2130837837;
        } else if (selectedIndex == 3) {
            if ((!SoldaviaApplication.getInstance().isOnline()) || (!XMPPChatServer.isConnectionUsable())) {
                presenter.showToast(2131100255, 0);
                return;
            }
            controlId = 2131624158;
            iconId = 2130837776;
        } else {
            controlId = 2131624161;
            iconId = 2130837839;
        }
        ((ChatMessagingFragment) presenter.getView()).btnsecurityControlsPopup.setImageResource(iconId);
        presenter.getView().getSecurityControls().b();
        presenter.getView().getSecurityControls().findViewById(controlId).performClick();
        // Reached only after the control was clicked. The offline case returns above with the
        // dialog still open.
        getDialog().dismiss();
    }
}
