/*
 * A settings screen that looks up its toggle buttons, hint buttons and plain buttons into fields,
 * then hands control to its presenter. The presenter is bound only after every field is assigned.
 * The presenter receives logout and remove-account clicks and activity results, and it is unbound
 * before the view is destroyed.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.SettingCommonFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.widgets.HintButton;
import com.soldavia.chat.ui.widgets.MultistateButton;

public final class SettingCommonFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>> extends FineNavigationFragment<A, ActionBarHandleGeneric<A>> {

	/**
	 * Created along with the fragment, so it survives view recreation; bindView and unbindView
	 * follow each view's lifetime.
	 */
	SettingCommonFragmentPresenter<A>			presenter	= new SettingCommonFragmentPresenter<A>(this);

	public MultistateButton	sPushNotifications;
	public MultistateButton	sRunOnStartup;
	public MultistateButton	sAutodownloadAttachments;
	public MultistateButton	sSilence;
	public MultistateButton	sVibration;
	public MultistateButton	sShowOnline;

	public HintButton	bRingtone;

	public HintButton	bEmailTo;
	public HintButton	bBirthdayRemind;
	public Button		bQr;
	public Button		bGraphicalPassword;

	Button bLogout;
	Button removeAccount;


	@Override
	public int getLayoutResId() {
		return R.layout.fragment_settings_common;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.sPushNotifications = (MultistateButton) this.findViewById(R.id.sPushNotifications);
		this.sRunOnStartup = (MultistateButton) this.findViewById(R.id.sRunOnStartup);
		this.sAutodownloadAttachments = (MultistateButton) this.findViewById(R.id.sAutodownloadAttachments);
		this.sSilence = (MultistateButton) this.findViewById(R.id.sSilence);
		this.sVibration = (MultistateButton) this.findViewById(R.id.sVibration);
		this.sShowOnline = (MultistateButton) this.findViewById(R.id.sShowOnline);
		this.bRingtone = (HintButton) this.findViewById(R.id.bRingtone);
		this.bEmailTo = (HintButton) this.findViewById(R.id.bEmailTo);
		this.bBirthdayRemind = (HintButton) this.findViewById(R.id.bBirthdayRemind);
		this.bQr = (Button) this.findViewById(R.id.bQr);
		this.bGraphicalPassword = (Button) this.findViewById(R.id.bGraphicalPassword);
		// The logout button's view id is sLogout, not a b-prefixed id like the other buttons.
		this.bLogout = (Button) this.findViewById(R.id.sLogout);
		this.removeAccount = (Button) this.findViewById(R.id.bRemoveAccount);


		// Runs after all findViewById calls so the presenter sees filled-in fields.
		presenter.bindView();

		// These two click listeners are set only after bindView has run.
		bLogout.setOnClickListener(presenter);
		removeAccount.setOnClickListener(presenter);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed to the presenter after the base class has handled them.
		presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// Unbinding comes before super, so the presenter lets go of the view before it is
		// destroyed.
		presenter.unbindView();
		super.onDestroyView();
	}


}
