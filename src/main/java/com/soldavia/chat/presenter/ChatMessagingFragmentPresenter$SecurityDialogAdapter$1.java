/*
 * Handles clicks on a security dialog row. It finds the row's check box, reads the position stored
 * in its tag and makes that row the adapter's one checked entry.
 */
package com.soldavia.chat.presenter;

import android.view.View;
import android.widget.CheckBox;

class ChatMessagingFragmentPresenter$SecurityDialogAdapter$1 implements View.OnClickListener {
    final ChatMessagingFragmentPresenter$SecurityDialogAdapter adapter;

    ChatMessagingFragmentPresenter$SecurityDialogAdapter$1(ChatMessagingFragmentPresenter$SecurityDialogAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view.findViewById(2131624678);
        int index = ((Integer) checkBox.getTag()).intValue();
        // Clicking the row that is already selected does nothing, so a row cannot be unchecked
        // this way.
        if (index != adapter.selectedIndex) {
            adapter.setSelectedIndex(index);
            if (adapter.lastChecked != null) {
                adapter.lastChecked.setChecked(false);
            }
            adapter.lastChecked = checkBox;
            adapter.lastChecked.setChecked(true);
        }
    }
}
