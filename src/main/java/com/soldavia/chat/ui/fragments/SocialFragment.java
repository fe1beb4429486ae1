/*
 * Builds the social screen. It sets the action bar title and a settings button that opens
 * SettingActivity, then sends clicks on the invite-by-email row and the three share rows to the
 * presenter.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.SocialFragmentPresenter;
import com.soldavia.chat.ui.activities.SettingActivity;
import com.soldavia.chat.ui.activities.SocialActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class SocialFragment extends BaseFragment<SocialActivity>{

	/**
	 * One presenter instance receives the clicks from all four rows.
	 */
	SocialFragmentPresenter presenter = new SocialFragmentPresenter(SocialFragment.this);
	
	public ActionBarHandleTitleExtended<SocialActivity> handleTitleExtended;
	
	public LinearLayout inviteByEmail;
	public LinearLayout shareFacebook;
	public LinearLayout shareTwitter;
	public LinearLayout shareLinkedIn;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_social;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		{
			// The handle is attached to the host's action bar before its subtitle, title and
			// buttons are set. Passing null clears the subtitle.
			handleTitleExtended = new ActionBarHandleTitleExtended<>();
			getHostActivity().getActionBarHolder().attachHandle(handleTitleExtended);
			handleTitleExtended.setSubtitle(null);
			handleTitleExtended.setTitle(R.string.social);
			// The buttons come from the ab_scs layout. Only the ab_settings id is acted on in the
			// listener below; any other id reaches default and does nothing beyond the super call.
			handleTitleExtended.addActionButtons(R.layout.ab_scs, R.id.ab_settings);
			handleTitleExtended.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
				@Override
				public void actionButtonClick(Activity activity, View view, int actionId) {
					super.actionButtonClick(activity, view, actionId);
					switch (actionId){
					case R.id.ab_settings:
						SettingActivity.start(getHostActivity());
						break;
					default:
						break;
					}
				}
			});
			

			//Org Social
			inviteByEmail = (LinearLayout) findViewById(R.id.inviteByEmail);
			// These lookups must run before the listener block that follows, which calls
			// setOnClickListener on each row.
			shareFacebook = (LinearLayout) findViewById(R.id.shareFacebook);
			shareTwitter = (LinearLayout) findViewById(R.id.shareTwitter);
			shareLinkedIn = (LinearLayout) findViewById(R.id.shareLinkedIn);
		}
		{
			//Org Social
			inviteByEmail.setOnClickListener(presenter);
			shareFacebook.setOnClickListener(presenter);
			shareTwitter.setOnClickListener(presenter);
			shareLinkedIn.setOnClickListener(presenter);
		}
	}
}
