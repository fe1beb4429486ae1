package com.soldavia.chat.jobs;

import static com.soldavia.chat.model.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.haibison.android.lockpattern.widget.LockPatternView;
import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Message security on the chat screen: alice (the app) and a friend on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChatSecurityJobsTest extends ChatDialogJobs {
    @Test
    public void patternLockedMessageOpensOnlyAfterTheRightPattern() throws Exception {
        ChatActivity activity = openDialogWith("dave");
        // Alice's own lock pattern, as the lock pattern screen saves it: the cells' ids in drawing order.
        SoldaviaApplication.getSecurePreferences().edit()
                .putString(activity.getString(R.string.lock_pattern_key), "01258").commit();
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));

        // Alice picks the pattern lock in the chat menu's security dialog; her next message goes locked.
        activity.findViewById(R.id.menuChatAction).performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.chatExportSec) {
                menu.performItemClick(null, i, 0);
            }
        }
        AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
        levels.getListView().getAdapter().getView(1, null, levels.getListView()).performClick();
        levels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.message)).setText("meet at noon");
        activity.findViewById(R.id.ibSendMessage).performClick();
        Message locked = waitFor(() -> {
            Message m = (Message) inbox.nextResult(200);
            return m != null && "meet at noon".equals(m.getBody()) ? m : null;
        });
        assertEquals("1", ((MessageExtension) locked.getExtension("x", MessageExtension.MESSAGE_EXTENSION_NAMESPACE))
                .getAttributeValueMap().get(MessageExtension.MESSAGE_EXTENSION_SECURITY_LEVEL));

        // The friend's pattern-locked reply shows closed in alice's list.
        Message reply = new Message(dialogJid, Message.Type.groupchat);
        reply.setBody("the boat leaves at six");
        reply.setTimestamp(System.currentTimeMillis());
        reply.addExtension(new MessageExtension(MessageExtension.MESSAGE_EXTENSION_SECURITY_LEVEL, "1"));
        friend.sendPacket(reply);
        ListView list = activity.findViewById(R.id.messagesList);
        int row = waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
                if (item instanceof ChatMessage && "the boat leaves at six".equals(((ChatMessage) item).getText())) {
                    return i;
                }
            }
            return null;
        });
        ChatMessage message = (ChatMessage) ((ListRow<?>) list.getAdapter().getItem(row)).getData();
        View rowView = list.getAdapter().getView(row, null, list);
        assertEquals(View.GONE, rowView.findViewById(R.id.chat_item_message_linear).getVisibility());

        // A tap asks for alice's pattern: a wrong one leaves it closed, the right one opens it.
        rowView.findViewById(R.id.group_content_part).performClick();
        Dialog lock = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        LockPatternView pattern = lock.findViewById(R.id.alp_42447968_lock_pattern_view);
        draw(pattern, 0, 3, 6, 7, 8);
        assertEquals(1, message.getSecurityLevel());
        assertTrue(lock.isShowing());
        draw(pattern, 0, 1, 2, 5, 8);
        assertEquals(0, message.getSecurityLevel());
        assertTrue(!lock.isShowing());
        assertEquals(View.VISIBLE, list.getAdapter().getView(row, null, list)
                .findViewById(R.id.chat_item_message_linear).getVisibility());
    }

    /** Draws the cells, given by id, across the pattern view with one stroke. */
    private static void draw(LockPatternView view, int... cells) {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        float cell = view.getWidth() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action,
                    (cells[i] % 3 + 0.5f) * cell, (cells[i] / 3 + 0.5f) * cell, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
