/*
 * Prompts for a chat room name under a title resource supplied by the caller, and hands the
 * entered text to onConfirmed before closing.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.soldavia.chat.R;
import com.soldavia.chat.util.CommonUtils;

/**
 * 创建聊天室的名称框
 */
public abstract class SetRoomNameSupChatsDialog extends AlertDialogBase {


    public SetRoomNameSupChatsDialog(Context context, int title) {
        super(context);
        setCustomView(R.layout.dialog_set_room_name_sup_chats);

        setCancelable(true);
        setTitle(title);

        addPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int id) {
                EditText nameBox = (EditText) findViewById(R.id.roomname);
                // The text is passed on unchecked, so an empty name still reaches onConfirmed; any
                // validation belongs to the subclass.
                final String name = CommonUtils.getText(nameBox);
                onConfirmed(name);
                dismiss();
            }
        });
        addNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling closes the dialog without any callback to the subclass.
                dismiss();
            }
        });

    }


    public abstract void onConfirmed(String text);

}
