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
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.haibison.android.lockpattern.widget.LockPatternView;
import com.soldavia.chat.R;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.model.client.items.ChatMessage;
import com.soldavia.chat.model.smack.extensions.MessageExtension;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.activities.QRScannerActivity;
import com.soldavia.chat.ui.fragments.QRScannerFragment;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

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
        chooseSecurityLevel(activity, 1);
        Message locked = sendAndReceive(activity, inbox, "meet at noon");
        assertEquals("1", ((MessageExtension) locked.getExtension("x", MessageExtension.MESSAGE_EXTENSION_NAMESPACE))
                .getAttributeValueMap().get(MessageExtension.MESSAGE_EXTENSION_SECURITY_LEVEL));

        // The friend's pattern-locked reply shows closed in alice's list.
        ListView list = activity.findViewById(R.id.messagesList);
        int row = lockedFromFriend(list, "the boat leaves at six", "1");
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

    @Test
    public void qrLockedMessageOpensOnlyWithTheRightCode() throws Exception {
        ChatActivity activity = openDialogWith("frank");
        // Alice's QR key, as her first scan stores it.
        SoldaviaApplication.getSecurePreferences().edit()
                .putString(activity.getString(R.string.key_qr_code), "green door 12").commit();
        ListView list = activity.findViewById(R.id.messagesList);
        int row = lockedFromFriend(list, "the key is under the mat", "2");
        ChatMessage message = (ChatMessage) ((ListRow<?>) list.getAdapter().getItem(row)).getData();
        assertEquals(View.GONE, list.getAdapter().getView(row, null, list)
                .findViewById(R.id.chat_item_message_linear).getVisibility());

        // A tap opens the scanner; a wrong code leaves the message closed, the right one opens it.
        scanToOpen(activity, list, row, "red door 7");
        assertEquals(activity.getString(R.string.wrong_pin), ShadowToast.getTextOfLatestToast());
        assertEquals(2, message.getSecurityLevel());
        scanToOpen(activity, list, row, "green door 12");
        assertEquals(0, message.getSecurityLevel());
        assertEquals(View.VISIBLE, list.getAdapter().getView(row, null, list)
                .findViewById(R.id.chat_item_message_linear).getVisibility());
    }

    @Test
    public void meltingMessagesGoAfterTheirLifetimeOnBothSides() throws Exception {
        ChatActivity activity = openDialogWith("erin");
        PacketCollector inbox = friend.createPacketCollector(new PacketTypeFilter(Message.class));
        chooseSecurityLevel(activity, 3);
        Message sent = sendAndReceive(activity, inbox, "burn after reading");
        Map<String, String> melting = ((MessageExtension) sent.getExtension("x",
                MessageExtension.MESSAGE_EXTENSION_NAMESPACE)).getAttributeValueMap();
        assertEquals("3", melting.get(MessageExtension.MESSAGE_EXTENSION_SECURITY_LEVEL));
        assertEquals("30000", melting.get(MessageExtension.MESSAGE_EXTENSION_MELTING));

        // Erin's app marks it read, and she answers with a melting message of her own.
        Message read = new Message(sent.getFrom(), Message.Type.groupchat);
        read.setPacketID(sent.getPacketID());
        read.setTimestamp(sent.getTimestamp());
        read.addExtension(new MessageExtension("state", ChatMessage.DeliveryState.read.name()));
        friend.sendPacket(read);
        Message reply = new Message(dialogJid, Message.Type.groupchat);
        reply.setBody("done");
        reply.setTimestamp(System.currentTimeMillis());
        reply.addExtension(new MessageExtension(melting));
        friend.sendPacket(reply);

        // Both count down in alice's chat once read, and go when their lifetime is over.
        ListView list = activity.findViewById(R.id.messagesList);
        waitFor(() -> secondsLeft(list, "done") < 15 && secondsLeft(list, "burn after reading") < 30);
        waitFor(() -> row(list, "burn after reading") == null && row(list, "done") == null);
    }

    /** Picks the security level at the given position in the chat menu's security dialog. */
    private static void chooseSecurityLevel(ChatActivity activity, int position) {
        activity.findViewById(R.id.menuChatAction).performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == R.id.chatExportSec) {
                menu.performItemClick(null, i, 0);
            }
        }
        AlertDialog levels = ShadowAlertDialog.getLatestAlertDialog();
        levels.getListView().getAdapter().getView(position, null, levels.getListView()).performClick();
        levels.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The friend sends a message locked at the given security level; its row in alice's list once it shows. */
    private int lockedFromFriend(ListView list, String text, String level) throws Exception {
        Message locked = new Message(dialogJid, Message.Type.groupchat);
        locked.setBody(text);
        locked.setTimestamp(System.currentTimeMillis());
        locked.addExtension(new MessageExtension(MessageExtension.MESSAGE_EXTENSION_SECURITY_LEVEL, level));
        friend.sendPacket(locked);
        return waitFor(() -> row(list, text));
    }

    /** The seconds its countdown shows on the row of the message with the given text; MAX_VALUE while none shows. */
    private static int secondsLeft(ListView list, String text) {
        Integer row = row(list, text);
        TextView timer = row == null ? null : list.getAdapter().getView(row, null, list).findViewById(R.id.chat_security_timer);
        String seconds = timer == null ? "" : timer.getText().toString().replaceAll("\\D", "");
        return timer == null || timer.getVisibility() != View.VISIBLE || seconds.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(seconds);
    }

    /** The list row of the chat message with the given text, or null. */
    private static Integer row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = ((ListRow<?>) list.getAdapter().getItem(i)).getData();
            if (item instanceof ChatMessage && text.equals(((ChatMessage) item).getText())) {
                return i;
            }
        }
        return null;
    }

    /** Taps the locked row; the scanner it opens sees a QR code with the given text, and its result goes back. */
    private static void scanToOpen(ChatActivity activity, ListView list, int row, String code) throws Exception {
        list.getAdapter().getView(row, null, list).findViewById(R.id.group_content_part).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan.intent).setup().get();
        BitMatrix bits = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 200];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = bits.get(i % 200, i / 200) ? 0 : (byte) 255;
        }
        scanner.getFragment(QRScannerFragment.class).mScannerView.onPreviewFrame(frame, 200, 200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the cells, given by id, across the pattern view with one stroke. */
    static void draw(LockPatternView view, int... cells) {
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
