/*
 * Lets the user pick rooms of the two sup types and share a file with their members. onViewCreated
 * reads the SearchFileItem argument, filters the cached rooms, then sorts them into a
 * ChooseSupRoomsAdapter that starts with an empty HashSet selection. An action bar button opens a
 * confirm dialog, and confirming calls setPrivacy. setPrivacy sends the selected room jids to the
 * server with changeShareCMC, and on a RESULT reply it marks the file as group-shared for other
 * screens. The progress dialog shown before the call is hidden, and the screen closed, in the
 * callback's anyway step.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.CharlieMediaCloudActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.dialogs.AlertDialogBase;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class ChooseSupRoomsFragment extends BaseFragment<MultipurposeActivity> {

	public ActionBarHandleGeneric<MultipurposeActivity> handleTitle;
	private ListView listView;

	@Override
	public int getLayoutResId() {
		return 2130903124;
	}

	/**
	 * Set in onViewCreated and read later by the dialog title and by setPrivacy and its callback
	 * for the file name and id.
	 */
	SearchFileItem item;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setTitleAB("Select Groups/Events");

		item = (SearchFileItem) getArguments().getParcelable(
				"SearchFileItem");
		if (item == null) {
			getHostActivity().onBackPressed();
		}

		listView = (ListView) findViewById(2131624164);

		List<ChatRoom> list = (List<ChatRoom>) ChatRoomDataSource.getInstance()
				.getCachedItems();
		filterSupChats(list);

		// A fresh empty HashSet is the selection, so no room starts selected and choosing one
		// twice keeps a single entry.
		adapter = new ChooseSupRoomsAdapter(getActivity(), list,
				new HashSet<ChatRoom>(0));

		// Sorting before the list is shown fixes the order that row positions, and so selectItem,
		// refer to.
		this.adapter.sort(ChatRoom.COMPARATOR);

		this.adapter.notifyDataSetChanged();

		listView.setAdapter(adapter);

	}

	/**
	 * Null until onViewCreated runs; setPrivacy does nothing while it is null.
	 */
	private ChooseSupRoomsAdapter adapter;

	final void setPrivacy() {
		if (adapter != null) {
			// getSelectedItems returns a copy, so the jid list is built from a snapshot of the
			// selection.
			Collection<ChatRoom> selection = adapter.getSelectedItems();
			if (!selection.isEmpty()) {
				ArrayList<String> ids = new ArrayList<String>(0);
				for (ChatRoom room : selection) {
					ids.add(room.getRoomJid());
				}
				getHostActivity().showProgressDialog();
				// Sends the share mode group, the profile's full jid, the file id and the room
				// jids; the outcome arrives through the callback below.
				XMPPChatServer.changeShareCMC(
						"group", ProfileDataSource
								.getInstance().getCachedProfile().getFullJid(),
						item.getFile_id(), ids,
						new Callback<IQ, Exception>() {
							@Override
							public void onComplete(IQ iq) {
								// A null reply and an ERROR reply both show Error, while a reply
								// that is neither ERROR nor RESULT shows nothing.
								if (iq == null
										|| IQ.Type.ERROR.equals(iq.getType())) {
									Toast.makeText(getHostActivity(), "Error",
											Toast.LENGTH_SHORT).show();
								} else if (IQ.Type.RESULT.equals(iq.getType())) {
									Toast.makeText(getHostActivity(),
											"Complete", Toast.LENGTH_SHORT)
											.show();
									// On success the file id goes to
									// ShowDetailsAttachmentFragment.setShouldUpdatePrivacyToGroupForFileID.
									// If the static media adapter exists, it is also told the
									// file's mode is now group.
									ShowDetailsAttachmentFragment
											.setShouldUpdatePrivacyToGroupForFileID(item
													.getFile_id());
									if (CharlieMediaCloudActivity.getAdapter() != null)
										CharlieMediaCloudActivity
												.getAdapter()
												.updateItemwitFileID(
														item.getFile_id(),
														"group");
								}
							}

							@Override
							public void onError(Exception error) {
								Toast.makeText(getHostActivity(), "Error",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							public void anyway() {
								// Hides the progress dialog opened before the request and closes
								// the screen; this is the only place either happens for a sent
								// request.
								getHostActivity().hideProgressDialog();
								getHostActivity().onBackPressed();
							}

						});
			} else {
				// With nothing selected, no request is sent and no progress dialog is shown; only
				// a toast appears.
				Toast.makeText(getHostActivity(),
						R.string.times_up_at_least_choose_selected,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void filterSupChats(List<ChatRoom> list) {
		Iterator<ChatRoom> iterator = list.iterator();
		while (iterator.hasNext()) {
			ChatRoom chatRoom = iterator.next();
			// A room is kept only when its room type is non-empty and equals the toString text of
			// SUP_GROUP or SUP_EVENT, so a room with no type is removed.
			if (!TextUtils.isEmpty(chatRoom.getRoomType())
					&& (chatRoom
							.getRoomType()
							.equals(ChatRoom.Types.SUP_GROUP.toString()) || chatRoom
							.getRoomType().equals(
									ChatRoom.Types.SUP_EVENT.toString()))) {
				continue;
			}
			// otherwise remove from list
			iterator.remove();
		}
	}

	private void setTitleAB(String title) {
		handleTitle = new ActionBarHandleGeneric<MultipurposeActivity>();
		
		// The button is added before the handle is attached. A click on set_privacy_item opens the
		// confirm dialog, and other ids fall through to the listener's default handling.
		handleTitle.addActionButtons(R.layout.actionbar_frgm_choose_room, R.id.set_privacy_item);
		handleTitle.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener(){

			@Override
			public void actionButtonClick(Activity hostActivity,
					View actionButton, int actionButtonId) {
				switch (actionButtonId) {
				case R.id.set_privacy_item:
					showDialogBeforeSetPrivacy();
					break;
				default:
					super.actionButtonClick(hostActivity, actionButton,
							actionButtonId);
					break;
				}

		}});
		
		((MultipurposeActivity) getHostActivity())
				.getActionBarHolder().attachHandle(handleTitle);
		((MultipurposeActivity) getHostActivity())
				.getActionBarHolder().setHomeAsUp(true);
		handleTitle.setTitle(title);
	}

	final void showDialogBeforeSetPrivacy() {
		AlertDialogBase alertDialogBase = new AlertDialogBase(getHostActivity());
		// Only the positive button starts the share; the negative one just dismisses the dialog.
		alertDialogBase.addPositiveButton(R.string.share_all_btn_title_text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						setPrivacy();
					}
				});
		alertDialogBase.addNegativeButton(R.string.cancel_btn_title_text,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		alertDialogBase.setTitle("File " + item.getFile_name()
				+ " will be shared with selected rooms members.");

		alertDialogBase.show();

	}

	@Override
	public void onDestroyView() {
		// Clears the listener so the handle no longer holds this fragment's anonymous listener
		// once the view is gone.
		handleTitle.setActionButtonPressedListener(null);
		super.onDestroyView();
	}

}
