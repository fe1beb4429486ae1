/*
 * Shows a sup chat's members. The name and avatar from the arguments are drawn at once, while the
 * member list comes back from the chat server in a callback. The callback fills two lists in step:
 * memberJids for opening profiles and the adapter's display labels. onDestroyView nulls the
 * adapter, and the callback checks for that, so an answer arriving after the view is gone is
 * ignored.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;
import com.soldavia.chat.util.CommonUtils;

import org.jivesoftware.smackx.packet.MUCUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The members of a sup chat, as the chat server lists them, under the sup chat's logo and name.
 * Tapping a member opens their profile.
 */
public class SupChatMembersShowFragment extends BaseFragment<MultipurposeActivity> {

	public static final String EXTRA_ROOM_JID = CommonUtils.makeIntentExtraName(SupChatMembersShowFragment.class, "room_jid");
	public static final String EXTRA_ROOM_NAME = CommonUtils.makeIntentExtraName(SupChatMembersShowFragment.class, "room_name");
	public static final String EXTRA_ROOM_AVA = CommonUtils.makeIntentExtraName(SupChatMembersShowFragment.class, "room_ava");

	ActionBarHandleTitleExtended<MultipurposeActivity> handleTitleExtended;
	/**
	 * Parallel to the adapter's rows: index i in both is the same member, which is what the click
	 * handler relies on. Both are cleared and filled together.
	 */
	private final List<String> memberJids = new ArrayList<String>();
	private ArrayAdapter<String> membersAdapter;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_sup_chat_members;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getHostActivity().getActionBarHolder().setHomeAsUp(true, true);
		handleTitleExtended = new ActionBarHandleTitleExtended<MultipurposeActivity>();
		getHostActivity().getActionBarHolder().attachHandle(handleTitleExtended);
		handleTitleExtended.setSubtitle(null);
		handleTitleExtended.setTitle(R.string.label_panel_chat_sup_chat_members);

		final String roomName = getArgument(EXTRA_ROOM_NAME);
		final String roomAvatar = getArgument(EXTRA_ROOM_AVA);
		((TextView) view.findViewById(R.id.tvNameSupChatsMembers)).setText(roomName);
		ImageView logo = (ImageView) view.findViewById(R.id.imLogoSupChatsMembers);
		// A null or empty avatar falls back to the default picture instead of building an image
		// URI.
		if (!TextUtils.isEmpty(roomAvatar)) {
			ImageCacheManager.getImageLoader(0).displayImage(
					AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", roomAvatar), logo);
		} else {
			logo.setImageResource(R.drawable.default_avatar);
		}

		ListView list = (ListView) view.findViewById(R.id.listView);
		list.setEmptyView(view.findViewById(R.id.empty));
		// Starts empty; rows appear only when the server answers.
		membersAdapter = new ArrayAdapter<String>(getHostActivity(), android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		list.setAdapter(membersAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row position doubles as an index into memberJids, because both lists were
				// filled in the same order.
				ProfileInfoActivity.start(getHostActivity(), memberJids.get(position));
			}
		});

		loadMembers();
	}

	private void loadMembers() {
		final String roomJid = getArgument(EXTRA_ROOM_JID);
		// Without a room jid nothing is requested and no progress dialog appears, so the list
		// shows its empty view.
		if (TextUtils.isEmpty(roomJid))
			return;
		// Hidden again in the callback's anyway.
		getHostActivity().showProgressDialog();
		XMPPChatServer.getChatRoomParticipants(roomJid, new Callback<Collection<MUCUser.Item>, Exception>() {
			@Override
			public void onComplete(Collection<MUCUser.Item> participants) {
				// The view may be gone by the time the server answers.
				if (membersAdapter == null || participants == null)
					return;
				// Clearing both lists lets a later answer replace the earlier one instead of
				// adding to it.
				memberJids.clear();
				membersAdapter.clear();
				for (MUCUser.Item item : participants) {
					String jid = item.getJid();
					memberJids.add(jid);
					// With no nick, the jid's part before '@' is used: "member@server" gives
					// "member". A jid with no '@', or one starting with '@', is used whole, and a
					// null jid gives a null name.
					String name = !TextUtils.isEmpty(item.getNick()) ? item.getNick()
							: (jid != null && jid.indexOf('@') > 0 ? jid.substring(0, jid.indexOf('@')) : jid);
					// A non-empty affiliation is appended in brackets: name "member" with
					// affiliation "owner" shows as "member (owner)".
					membersAdapter.add(TextUtils.isEmpty(item.getAffiliation()) ? name
							: name + " (" + item.getAffiliation() + ")");
				}
			}

			@Override
			public void onError(Exception error) {
				// The fragment may have left its host by the time the error arrives.
				if (getHostActivity() != null)
					Toast.makeText(getHostActivity(), R.string.general_error_noConnection, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void anyway() {
				if (getHostActivity() != null)
					getHostActivity().hideProgressDialog();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// A null adapter is the signal onComplete checks before touching the list.
		membersAdapter = null;
		super.onDestroyView();
	}

}
