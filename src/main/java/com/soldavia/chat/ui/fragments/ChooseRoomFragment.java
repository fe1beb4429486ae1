/*
 * Lets the user pick a chat room to share a file into. onViewCreated reads the SearchFileItem
 * argument, takes the cached rooms from ChatRoomDataSource, drops those rejected by
 * removeSupServicesChats, sorts the rest and shows them. Tapping a row opens a confirm dialog.
 * Confirming sends one server message carrying the file id, a mood extension from the room's
 * current user and a display type chosen from the MIME type, then leaves the screen. The item
 * field set in onViewCreated is read later by the dialog and by the send.
 */
package com.soldavia.chat.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.extensions.MoodExtension;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ConversationsEntryHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class ChooseRoomFragment extends BaseFragment<MultipurposeActivity> {
	/**
	 * Set in onViewCreated; the click path uses it to turn a list position into a room, so it must
	 * be the same adapter the list shows.
	 */
	private BaseArrayAdapter<ChatRoom, ConversationsEntryHolder> adapter;
	public ActionBarHandleGeneric<MultipurposeActivity> handleTitle;

	@Override
	public int getLayoutResId() {
		return R.layout.frgm_choose_room;
	}

	private SearchFileItem item;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitleAB("Share File in Room");

		// getArguments() is dereferenced directly, so the fragment expects an arguments bundle
		// holding the parcelable under this key.
		item = (SearchFileItem) getArguments().getParcelable(
				"SearchFileItem");
		if (item == null) {
			getHostActivity().onBackPressed();
		}

		final ListView listView = (ListView) findViewById(R.id.room_list);
		
		// removeSupServicesChats edits whatever list getCachedItems returns, and that same list
		// then backs the adapter.
		List<ChatRoom> list = (List<ChatRoom>) ChatRoomDataSource.getInstance()
				.getCachedItems();
		removeSupServicesChats(list);

		final ConversationsAdapter adapter = new ConversationsAdapter(
				getActivity(), list);
		this.adapter = adapter;

		// Sorting with ChatRoom.COMPARATOR before the list is shown fixes the row order that click
		// positions refer to.
		this.adapter.sort(ChatRoom.COMPARATOR);

		adapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDialogBeforeSend(position);
			}
		});
		listView.setAdapter(adapter);

	}

	/**
	 * Builds a one-element list holding a MoodExtension made from the current member's mood image
	 * and text; the room must have a current user.
	 */
	private ArrayList<PacketExtension> craftSpellExtensions(
			ChatRoom chatRoom) {

		ArrayList<PacketExtension> spellExtensions = new ArrayList<PacketExtension>();
		ChatRoomMember currentUser = chatRoom
				.getCurrentUser();
		spellExtensions.add(new MoodExtension(currentUser
				.getMoodImage(), currentUser.getMoodText()));

		return spellExtensions;
	}

	final void sentFileToRoom(int position) {
		// position is the clicked row index, resolved through the adapter's sorted order.
		ChatRoom item2 = adapter.getItem(position);

		final Profile cachedProfile = ProfileDataSource.getInstance()
				.getCachedProfile();

		HashMap<String, String> extraInfo = new HashMap<String, String>();
		// Only the first matching prefix sets displayType. For a MIME of video/mp4 the value is
		// video_cmc, while an empty MIME or one like application/pdf leaves extraInfo empty.
		if (!TextUtils.isEmpty(item.getMime())) {

			if (item.getMime().startsWith("audio")) {
				extraInfo.put("displayType", "audio_cmc");
			} else if (item.getMime().startsWith("video")) {
				extraInfo.put("displayType", "video_cmc");
			} else if (item.getMime().startsWith("image")) {
				extraInfo.put("displayType", "photo_cmc");
			}

		}

		// The sender's jid and nickname come from the cached profile. The timestamp is the device
		// clock passed through XMPPChatServer.convertToServerTime.
		XMPPChatServer.getInstance().sendMagicSpellToServerWithExtensions(
				craftSpellExtensions(item2), cachedProfile.getFullJid(),
				item2.getRoomJid(), cachedProfile.getNickname(),
				item.getFile_id(), XMPPChatServer
				.convertToServerTime(System.currentTimeMillis()),
		extraInfo);

	}

	// Keeps only non-service rooms with at least two members
	private void removeSupServicesChats(List<ChatRoom> chatRooms) {
		// Removing through the iterator avoids a ConcurrentModificationException while walking the
		// list. For example, a room whose conversation type is 1 but has only one member is
		// removed, and so is any room of type 2, whatever its size.
		Iterator<ChatRoom> iterator = chatRooms.iterator();
		while (iterator.hasNext()) {
			ChatRoom chatRoom = iterator.next();
			if (chatRoom.getConversationType() != 2
					&& !chatRoom.getRoomJid().contains("supservice")
					&& chatRoom.getChatRoomMembers().size() >= 2) {
				continue;
			}
			iterator.remove();
		}
	}

	private void setTitleAB(String title) {
		// A new generic handle is created and attached on every call, and the title is set after
		// attaching.
		handleTitle = new ActionBarHandleGeneric<MultipurposeActivity>();
		((MultipurposeActivity) getHostActivity())
		.getActionBarHolder().attachHandle(handleTitle);
		((MultipurposeActivity) getHostActivity())
		.getActionBarHolder().setHomeAsUp(true);
		handleTitle.setTitle(title);
	}

	final void showDialogBeforeSend(final int position) {

		AlertDialogBase alertDialogBase = new AlertDialogBase(getHostActivity());

		alertDialogBase.setDontToUpperCaseTitle(true);
		alertDialogBase.setTitle("File "
				+ item.getFile_name() + " will be send into this room.");

		alertDialogBase.addPositiveButton(R.string.ok_btn_title_text,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The toast is shown right after sendMagicSpellToServerWithExtensions returns,
				// without checking any result, and then the screen is left.
				sentFileToRoom(position);
				Toast.makeText(getActivity(), "File is sent", Toast.LENGTH_SHORT)
				.show();
				getHostActivity().onBackPressed();
			}
		});
		// No listener is given, so Cancel runs no code of this fragment and nothing is sent.
		alertDialogBase.addNegativeButton(R.string.cancel_btn_title_text, null);

		alertDialogBase.show();

	}

}
