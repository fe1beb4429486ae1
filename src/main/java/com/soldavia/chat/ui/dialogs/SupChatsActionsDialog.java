/*
 * Builds a one-entry action list for a chat room: delete when the user owns it, leave otherwise,
 * with the room kind worked into the label. Clicks are wrapped so the dialog always closes after
 * forwarding them, and the forwarded id is computed from the row position.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.soldavia.chat.R;

public class SupChatsActionsDialog extends SelectableDialog {
    /**
     * Equals the id forwarded for the only row, so listeners can compare against it.
     */
    public static final int ACTION_ID_ROOM_DEL = 1;

    private static String[] getChatRoomActionStrings(Context context, boolean isOwner, String Type) {

        if (isOwner) {
            return new String[]{context.getString(R.string.menu_option_confirm_delete_chat_room, getdisplayCat(Type))};
        } else {
            return new String[]{context.getString(R.string.menu_option_confirm_leave_room, getdisplayCat(Type))};
        }
    }

    public SupChatsActionsDialog(final Context context, final boolean isOwner, final String type) {
        super(context, getChatRoomActionStrings(context, isOwner, type));
    }

    @Override
    public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
        // A null listener is replaced with a no-op, so the wrapper can still dismiss without
        // checking for null.
        final AdapterView.OnItemClickListener itemListener = listener == null ?
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                }
                : listener;
        super.setOnListItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id1) {
                // the id handed on counts from the end of the list
                itemListener.onItemClick(parent, view, position, parent.getCount() - position);
                dismiss();
            }
        });
    }

    /**
     * Maps a room type string to the label used inside the action text.
     */
    private static String getdisplayCat(String cat) {
        String category;

        // TextUtils.isEmpty also covers null, which keeps null out of the string switch, where it
        // would throw. Null, empty and unknown types all give Chat Room, while all three suplist
        // variants give Broadcast.
        if (!TextUtils.isEmpty(cat)) {
            switch (cat) {
                case "suplist":
                case "suplist_facile":
                case "suplist_strict":
                    category = "Broadcast";
                    break;
                case "supevent":
                    category = "supEvent";
                    break;
                case "supgroup":
                    category = "supGroup";
                    break;
                default:
                    category = "Chat Room";
                    break;
            }
        } else {
            category = "Chat Room";
        }

        return category;
    }
}
