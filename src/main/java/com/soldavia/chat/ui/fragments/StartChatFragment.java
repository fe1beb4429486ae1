/*
 * Extends the parent list fragment's parameter injection with two arguments, a multiple-selection
 * flag and a chat room JID. Once the view exists, it sets the title, adds the profile action
 * button and shows the cached profile's avatar and online status in the host's action bar.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.util.CommonUtils;

public class StartChatFragment extends MultipurposeListFragment {
	public static final String EXTRA_MULTIPLE_SELECTION = CommonUtils
			.makeIntentExtraName(StartChatFragment.class,
					"multiple_selection");

	public static final String EXTRA_CHAT_ROOM_JID = CommonUtils
			.makeIntentExtraName(StartChatFragment.class, "chat_room_jid");


	 /**
	  * The loader is taken once per fragment instance and used only by updateAvatar to load the
	  * avatar into the action bar logo.
	  */
	 final ImageLoader cacheAvatars = ImageCacheManager
			.getImageLoader(0);

	// Fills the two trailing slots reserved for this fragment's own arguments.
	@Override
	protected InjectionParameter[] injectionParams(int baseIndex) {
		InjectionParameter[] params = super.injectionParams(baseIndex + 2);
		// Asking the parent for baseIndex + 2 reserves two slots at the end. With baseIndex 0 and
		// a 5-element result, i is 3, so the flag goes in index 3 and the JID in index 4.
		int i = params.length - (baseIndex + 2);

		params[i] = new InjectionParameter(getArgument(
				EXTRA_MULTIPLE_SELECTION, false), boolean.class);

		params[i + 1] = new InjectionParameter(getArgument(
				EXTRA_CHAT_ROOM_JID, (String) null), String.class);

		return params;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		handle.setTitle(getArgument(EXTRA_TITLE, R.string.chats_header_title));

		handle.addActionButtons(R.layout.actionbar_hide_show_profile,
				R.id.ab_hide_profile);

		// The button is added in every case and then hidden unless multiple selection was
		// requested.
		if (!getArgument(EXTRA_MULTIPLE_SELECTION, false)) {
			handle.hideActionButton(R.id.ab_hide_profile);
		}

		Profile profile = ProfileDataSource.getInstance().getCachedProfile();
		updateAvatar(profile);
		TextView et = (TextView) view.findViewById(R.id.tv_section_header);
		et.setVisibility(View.GONE);
		
		
	}

	/**
	 * Does nothing while the host's action bar holder is null. The profile must not be null, since
	 * getAvatarUri is called on it. An empty or null URI falls back to the no-photo drawable, and
	 * the status bubble follows the application's online flag.
	 */
	public void updateAvatar(Profile profile) {
		if( ((MultipurposeActivity) getHostActivity()).getActionBarHolder() != null ) {
			if (!TextUtils.isEmpty(profile.getAvatarUri())) {
				String avatarUri = profile.getAvatarUri();
				String imageUri = AmazonAwareImageDownloader.getImageUriFor("sampleavatars", avatarUri);
				cacheAvatars.displayImage(imageUri,((MultipurposeActivity) getHostActivity()).getActionBarHolder()
						.getLogo());
			} else {
				((MultipurposeActivity) getHostActivity()).getActionBarHolder()
						.getLogo().setImageResource(R.drawable.soldavia_no_photo);
			}

			if(SoldaviaApplication.getInstance().isOnline()){

				((MultipurposeActivity) getHostActivity()).getActionBarHolder()
						.setOnlineStatus(
						R.drawable.online_bubble);
			}
			else{
				((MultipurposeActivity) getHostActivity()).getActionBarHolder()
						.setOnlineStatus(
						R.drawable.away_bubble);
			}


		}
	}

	@Override
	public void onDestroyView() {
		// Removes the buttons added in onViewCreated before the parent's teardown runs.
		handle.removeActionButtons();
		super.onDestroyView();
	}

}
