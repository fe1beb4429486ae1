/*
 * Runs the find dialog's search. It walks the room's messages from index 0 and compares each
 * display text with the typed text, ignoring case. At the first match it stops, hides the keyboard
 * and posts a delayed scroll. If nothing matches, it shows a not-found toast; the dialog is
 * dismissed in both cases.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.soldavia.chat.R;

class FindConfirmClickListener implements DialogInterface.OnClickListener {
    final ChatMessagingFragment fragment;
    final EditText input;

    FindConfirmClickListener(ChatMessagingFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int i = 0;
        boolean isFinded = false;
        while (!isFinded && i < fragment.presenter.getChatRoom().getChatRoomMessages().size()) {
            // Both sides are lowercased with the default locale, so a search for "hELLo" matches
            // "Hello", and an empty search matches the first message.
            if (fragment.presenter.getChatRoom().getChatRoomMessages().get(i).getDisplayText().toString().toLowerCase()
                    .contains(input.getText().toString().toLowerCase())) {
                // Example: with 50 messages and a match at index 5, the list is asked to scroll to
                // position 45.
                final int pos = fragment.presenter.getChatRoom().getChatRoomMessages().size() - i;
                InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                isFinded = true;

                // Posted on the list with a 100 ms delay, after the keyboard hide request.
                fragment.messagesList.postDelayed(new ScrollToMessageRunnable(this, pos), 100);
            }
            i++;
        }
        if (!isFinded)
            fragment.presenter.showToast(fragment.getActivity().getResources().getString(R.string.msg_find_not_found), Toast.LENGTH_SHORT);
        dialog.dismiss();
    }
}
