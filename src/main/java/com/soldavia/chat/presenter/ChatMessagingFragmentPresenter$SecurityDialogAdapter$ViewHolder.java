/*
 * Holds the image, text and check box of one dialog row, so getView can fill a recycled row
 * without searching its view tree again.
 */
package com.soldavia.chat.presenter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ChatMessagingFragmentPresenter$SecurityDialogAdapter$ViewHolder {
    final ChatMessagingFragmentPresenter$SecurityDialogAdapter adapter;
    public CheckBox vhCB;
    public ImageView vhIMG;
    public TextView vhTEXT;

    ChatMessagingFragmentPresenter$SecurityDialogAdapter$ViewHolder(
            ChatMessagingFragmentPresenter$SecurityDialogAdapter adapter) {
        this.adapter = adapter;
    }
}
