package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.model.client.items.ChatRoomMember;
import com.soldavia.chat.util.Converter;

import java.util.Collection;
import java.util.List;

/**
 * Dialog entry: Contains thumb, name and subtitle to display a chat room on the chat list. Additionally it contains a check box and a overlay to manage multi selection. 
 */
public class ChooseSupRoomsEntryHolder extends ViewHolderBase implements CompoundButton.OnCheckedChangeListener {

	private ImageView thumb;
	private TextView title;
	private TextView tvNickName;

	CheckBox select;
	private View overlay;
	/**
	 * Null means single-selection mode with the check box hidden. The collection is shared by
	 * every holder from the same creator, and onCheckedChanged adds and removes rooms in it.
	 */
	private final Collection<ChatRoom> selected;
	private ChatRoom current;

	/**
	 * Init view objects.
	 */
	@Override
	protected void initHolder(View v) {
		this.thumb = (ImageView) v.findViewById(R.id.p_custom_list_img);
		this.title = (TextView) v.findViewById(R.id.p_custom_list_title);
		this.tvNickName = (TextView) v.findViewById(R.id.p_custom_list_subtitle);
		this.select = (CheckBox) v.findViewById(R.id.custom_list_check);
		this.overlay = v.findViewById(R.id.custom_list_check_overlay);
		roomMembersCount = (TextView) v.findViewById(R.id.room_member_counter);


		select.clearFocus();
		overlay.setClickable(true);
		overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select.setChecked(!select.isChecked());
			}
		});
	}
	
	/**
	 * Holders are meant to be made through initCreator, which passes the shared selection.
	 */
	protected ChooseSupRoomsEntryHolder(Collection<ChatRoom> selected) {
		this.selected = selected;
	}
	
	private boolean isMultiselected() {
		return selected != null;
	}
	
	/**
	 * Side effect: records g as the room this holder's check box stands for, but only in
	 * multiselect mode.
	 */
	private boolean isSelected(ChatRoom g) {
		if (selected != null) {
			current = g;
			return selected.contains(g);
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// current is null until a room has been bound in multiselect mode, so early toggles change
		// nothing.
		if (selected == null || current == null) return;
		if (isChecked) selected.add(current);
		else selected.remove(current);
	}
	
	

	public TextView roomMembersCount;

	/**
	 * Extract data from a chat room and fill the view objects with it.
	 * @param room Chat room.
	 * @param imageLoader Loader displaying the avatar images.
	 * @param convert Converter applied to avatar URIs before loading.
	 */
	public void fromChatRoom(ChatRoom room, ImageLoader imageLoader, Converter<String, String> convert) {
		List<ChatRoomMember> members = room.getChatRoomMembers();
		// Reset to the default icon first, so a reused row does not keep the previous room's image
		// when no avatar is loaded.
		this.thumb.setImageResource(R.drawable.ic_action_people_big);

		if(room.isSupChat() && !TextUtils.isEmpty(room.getRoomAva())){
			imageLoader.displayImage(convert.convertFrom(room.getRoomAva()), this.thumb);
		}

		// Clear the subtitle and counter first, so a reused row does not keep the previous room's
		// values when they are not set below.
		this.tvNickName.setText("");
		tvNickName.setVisibility(View.GONE);
		roomMembersCount.setText("");
		roomMembersCount.setVisibility(View.GONE);
		if (members != null && members.isEmpty()  == false  ) {
			
			if(room.isSupChat() == false){
				// Every member other than the cached profile who has an avatar URI is loaded into
				// the same thumb.
				for(int i = 0; i < members.size(); i++){					
					ChatRoomMember member = members.get(i);
					if(!member.getFullJid().equals(ProfileDataSource.getInstance().getCachedProfile().getFullJid()))
						if(!TextUtils.isEmpty(member.getAvatarUri()))
							imageLoader.displayImage(convert.convertFrom(member.getAvatarUri()), this.thumb);		
				}
			}
			// conversation type 1: group chat
			if (room.getConversationType() == 1 && !TextUtils.isEmpty(room.getRoomType())) {

				switch (room.getRoomType()){

				case "supgroup" :

					this.tvNickName.setText("supGroup");
					tvNickName.setVisibility(View.VISIBLE);
					roomMembersCount.setVisibility(View.VISIBLE);

					roomMembersCount.setText(getMembersStringCount(members));

					break;


				case "supevent" :

					this.tvNickName.setText("supEvent");
					tvNickName.setVisibility(View.VISIBLE);

					roomMembersCount.setVisibility(View.VISIBLE);

					roomMembersCount.setText(getMembersStringCount(members));

					break;


				// Both list types fall through to the same "Broadcast" label.
				case "suplist_facile" :

				case "suplist_strict" :

					this.tvNickName.setText("Broadcast");
					tvNickName.setVisibility(View.VISIBLE);

					roomMembersCount.setVisibility(View.VISIBLE);

					roomMembersCount.setText(getMembersStringCount(members));

					break;

				// Unknown room types show the member count as the subtitle and hide the separate
				// counter.
				default:

					this.tvNickName.setText(getMembersStringCount(members));
					roomMembersCount.setVisibility(View.GONE);
					tvNickName.setVisibility(View.VISIBLE);

					break;
				}

			}else if(room.getConversationType() == 1 && TextUtils.isEmpty(room.getRoomType())){
				this.tvNickName.setText(getMembersStringCount(members));
				roomMembersCount.setVisibility(View.GONE);
				tvNickName.setVisibility(View.VISIBLE);
			}
		}
		this.title.setText(room.getDisplayName());
		this.title.setTextColor(Color.parseColor("#0066d0"));
		// Detach the listener before setChecked. Otherwise, on a reused row, the state change
		// would add or remove the previously bound room.
		select.setOnCheckedChangeListener(null);
		if (isMultiselected()) {
			select.setVisibility(View.VISIBLE);
			overlay.setVisibility(View.VISIBLE);
			// isSelected also sets current to this room before the listener is attached again.
			select.setChecked(isSelected(room));
			select.setOnCheckedChangeListener(this);
		} else {
			select.setVisibility(View.GONE);
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Return a view creator generating this holder.
	 * @param context Context. 
	 * @param selected Multi selection data.
	 * @return View creator.
	 */
	public static ViewCreator initCreator(Context context, final Collection<ChatRoom> selected) {
		return new ViewCreator(context, R.layout.chooser_chat_list_item) {
			@Override
			protected ViewHolderBase getNewHolderInstance() {
				return new ChooseSupRoomsEntryHolder(selected);
			}
		};
	}



	/**
	 * Create a room members data string meta.
	 * @param chatRoomMembers Room members.
	 * @return Meta string.
	 */
	private String getMembersStringCount(List<ChatRoomMember> chatRoomMembers) {

		// Example: 1 member gives "1 member", 3 gives "3 members".
		return new StringBuilder().append(String.valueOf(chatRoomMembers.size())).append(chatRoomMembers.size() == 1 ? " member" : " members").toString();

	}
}
