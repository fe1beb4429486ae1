/*
 * Single-choice dialog with one entry that depends on the room type. Types 0 and 1 show a hide
 * entry, type 2 shows a leave entry, and any other value throws at construction. The click wrapper
 * reports the action for the room type and then dismisses the dialog.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.soldavia.chat.R;

public class ChatRoomActionsDialog extends SelectableDialog {
    public static final int ACTION_ID_ROOM_HIDE = 1;
    public static final int ACTION_ID_ROOM_LEAVE = 2;
    private final int chatRoomType;
    /**
     * This is static because it runs inside the super() call, before chatRoomType is assigned.
     */
    private static String[] getChatRoomActionStrings(Context context, int chatRoomType) {
        String[] actions;
        switch (chatRoomType) {
            case 0:
            case 1:
                actions = new String[] { context.getString(R.string.hide_room) };
                break;
            case 2:
                actions = new String[] { context.getString(R.string.leave_group) };
                break;
            default:
                // Error is unchecked, so constructing with a type such as 3 fails with no throws
                // clause on the constructor.
                throw new Error("Bad room type was specified!");
        }
        return actions;
    }

    public ChatRoomActionsDialog(Context context, int chatRoomType) {
        super(context, getChatRoomActionStrings(context, chatRoomType));
        this.chatRoomType = chatRoomType;
    }

    @Override
    public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
        // A null listener becomes a no-op, so the wrapper can always call it and a click still
        // dismisses the dialog.
        final AdapterView.OnItemClickListener listener1 = listener == null ? new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {}
        } : listener;

        super.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last argument is the action id for the room type, not the row id.
                listener1.onItemClick(adapterView, view, i,
                        chatRoomType == 2 ? ACTION_ID_ROOM_LEAVE : ACTION_ID_ROOM_HIDE);
                // The dialog closes only after the caller's listener has returned.
                ChatRoomActionsDialog.this.dismiss();
            }
        });
    }

}
