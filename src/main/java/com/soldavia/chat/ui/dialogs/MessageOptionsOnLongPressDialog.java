/*
 * Offers edit, delete or cancel for a long-pressed chat message, or only delete and cancel when
 * the message has a type other than groupchat. The constructor picks the mode once and builds the
 * buttons, and onCreate then fills the edit box, which exists only in edit mode. Every button
 * first hands its button id to the subclass's onConfirmed, then edits or deletes through
 * XMPPChatServer, and then dismisses the dialog.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.remote.XMPPChatServer;

import org.jivesoftware.smack.packet.Message;

public abstract class MessageOptionsOnLongPressDialog extends AlertDialogBase {

    private ChatMessage message;
    /**
     * True for any non-null type other than groupchat, such as a one-to-one chat type; a null type
     * is treated like groupchat and allows editing.
     */
    private boolean canBeDeletedOnly;
    /**
     * Stays null in delete-only mode, because onCreate looks it up only when editing is allowed.
     */
    EditText messageBox;

    public MessageOptionsOnLongPressDialog(Context context, final ChatMessage message) {
        super(context);
        this.message = message;

        if (message.getType() == null || message.getType().equals(Message.Type.groupchat.toString())) {
            this.canBeDeletedOnly = false;
        } else {
            this.canBeDeletedOnly = true;
        }

        // Only edit mode inflates the layout that holds the message field onCreate fills.
        if (!canBeDeletedOnly) {
            setCustomView(R.layout.dialog_layout_edit_message);
        }

        setCancelable(true);
        setTitle("Edit Message");

        if (!canBeDeletedOnly) {
            addPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int id) {
                    // onConfirmed runs before anything is sent, so the subclass sees the click
                    // even when the new text turns out empty.
                    onConfirmed(id);
                    if (messageBox != null) {
                        String newMessage = messageBox.getText().toString().trim();
                        // Whitespace-only input trims to empty, so nothing is sent and the old
                        // text stays. Otherwise the message object itself is changed before it is
                        // sent.
                        if (!TextUtils.isEmpty(newMessage)) {
                            message.setText(newMessage);
                            XMPPChatServer.sendEditedMessage(message, false);
                        }
                    }
                    dismiss();
                }
            });
            addNeutralButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    onConfirmed(id);
                    // The delete path passes true; the edit path passes false. The message also leaves
                    // this device's room.
                    XMPPChatServer.sendEditedMessage(message, true);
                    ChatRoomDataSource.getInstance().removeMessage(message.getReceiver(), message);
                    dismiss();
                }
            });
        } else {
            // Delete-only mode puts deletion on the positive button, which sends and removes the
            // message exactly as the neutral delete button does in edit mode.
            addPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    onConfirmed(id);
                    XMPPChatServer.sendEditedMessage(message, true);
                    ChatRoomDataSource.getInstance().removeMessage(message.getReceiver(), message);
                    dismiss();
                }
            });
        }
        addNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                onConfirmed(id);
                dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!canBeDeletedOnly) {
            // The cast needs dialog_layout_edit_message to hold an EditText with id message. The
            // box starts with the current text, so the user edits it rather than retyping it.
            messageBox = (EditText) findViewById(R.id.message);
            messageBox.setText(message.getText());
        }

    }

    /**
     * Receives the clicked button's id from every button, always before that button's own action
     * runs.
     */
    public abstract void onConfirmed(int id);

}
