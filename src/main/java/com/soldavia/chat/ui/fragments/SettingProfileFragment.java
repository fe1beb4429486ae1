/*
 * Shows and edits the signed-in user's profile. onViewCreated first looks up every widget into the
 * public fields and then calls presenter.bindView, so the presenter sees views that are already
 * populated. It then makes the presenter the click listener for the interactive widgets and starts
 * the avatar download and the three affiliation lookups. onCreate runs before any view exists: it
 * creates a Facebook CallbackManager and registers a login callback that passes the Facebook user
 * id to the presenter as an "f" social link. The presenter is unbound in onDestroyView, so the
 * view fields are only populated from onViewCreated until the view is torn down.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.SettingProfileFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public final class SettingProfileFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>> extends FineNavigationFragment<A, ActionBarHandleGeneric<A>> {
	
	/**
	 * Built with the fragment itself as its view. The same instance is also passed to every
	 * setOnClickListener call below, so it implements View.OnClickListener.
	 */
	SettingProfileFragmentPresenter presenter = new SettingProfileFragmentPresenter<>(SettingProfileFragment.this);
	
	public ProgressBar progressBar;
	public ImageView ivIsOnline;
	public ImageView avatarView;
	public EditText etName;
	public EditText etLastName;
	/**
	 * Nickname, employer, attendance, membership and phone are declared as TextView rather than
	 * EditText, unlike the other profile fields.
	 */
	public TextView etNickName;
	public EditText etEmail;
	public EditText etState;
	public EditText etZip;
	public EditText etCity;
	public EditText etJobTitle;
	public EditText etInterests;

	/**
	 * These social-network values are plain strings, not widgets. Nothing in this class assigns
	 * them, so they hold only what other code stores in them.
	 */
	public String etFacebook;
	public String etTwitter;
	public String etLinkedIn;
	public String etGooglePlus;
	
	public TextView etEmployer;
	public TextView etPhone;
	public TextView etAttendance;
	public TextView etMembership;

	
	public ImageView imLoginFacebook;
	public ImageView imLoginTwitter;
	public ImageView imLoginLinkedIn;
	public ImageView imLoginGooglePlus;
	
	public Button btnEmailShare;
	public Button btnFacebookShare;
	public Button btnTwitterShare;
	public Button btnLinkedInShare;
	public Button btnGooglePlusShare;
	public Button btnEmployerShare;
	public Button btnJobTitleShare;
	public Button btnAttendanceShare;
	public Button btnMembershipShare;
	public Button btnBirthdayFormat;
	public Button btnBirthdayReminder;
	public Button btnNewFriendsAcceptance;
	public Button btnInterestsShare;
	
	public Button changePassword;
	public Button save;
	public Button bBirthday;
	
	public Spinner spDefMood;
	/**
	 * The default-mood values are also plain strings with no assignment in this class; the mood
	 * widgets themselves are spDefMood, llDefMood, imDefMood_spf and etDefMood_spf.
	 */
	public String etDefaultMoodStatus;
	public String defMoodText;
	public String defMoodLogoUrl;
	public Spinner spCountry;
	
	public LinearLayout llSelectSupfriendEmployer;
	public LinearLayout llSelectSupfriendAttendance;
	public LinearLayout llSelectSupfriendMemberOf;

	public ImageView imSupFriendNameWorkingAt;
	public ImageView imSupFriendNameAttendance;
	public ImageView imSupFriendNameMemberOf;

	public LinearLayout llDefMood;
	public ImageView imDefMood_spf;
	public TextView etDefMood_spf;
	public TextView firstAndLastName;
	
	public ActionBarHandleGeneric<A> handleTitle;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_setting_profile;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		{
			// Every widget field is assigned in this block. The block runs before
			// presenter.bindView and before any listener is attached, and both of those steps
			// depend on these fields.
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			avatarView = (ImageView) findViewById(R.id.avatar);
			
			etName = (EditText) findViewById(R.id.etName);
			etLastName = (EditText) findViewById(R.id.etLastName);
			etNickName = (TextView) findViewById(R.id.etNickName);
			etEmail = (EditText) findViewById(R.id.etEmail);
			
			btnEmailShare = (Button) findViewById(R.id.btnEmailShare);
			
			imLoginFacebook = (ImageView) findViewById(R.id.imLoginFacebook);
			btnFacebookShare = (Button) findViewById(R.id.btnFacebookShare);
			
			imLoginLinkedIn = (ImageView) findViewById(R.id.imLoginLinkedIn);
			btnLinkedInShare = (Button) findViewById(R.id.btnLinkedInShare);
			
			imLoginTwitter = (ImageView) findViewById(R.id.imLoginTwitter);
			btnTwitterShare = (Button) findViewById(R.id.btnTwitterShare);
			
			imLoginGooglePlus = (ImageView) findViewById(R.id.imLoginGooglePlus);
			btnGooglePlusShare = (Button) findViewById(R.id.btnGooglePlusShare);

			etEmployer = (TextView) findViewById(R.id.etEmployer);
			llSelectSupfriendEmployer = (LinearLayout) findViewById(R.id.llSelectSupfriendEmployer);
			imSupFriendNameWorkingAt = (ImageView) findViewById(R.id.imSupFriendNameWorkingAt);
			btnEmployerShare = (Button) findViewById(R.id.btnEmployerShare);

			etJobTitle = (EditText) findViewById(R.id.etJobTitle);
			btnJobTitleShare = (Button) findViewById(R.id.btnJobTitleShare);
			
			etAttendance = (TextView) findViewById(R.id.etAttendance);
            llSelectSupfriendAttendance = (LinearLayout) findViewById(R.id.llSelectSupfriendAttendance);
            imSupFriendNameAttendance = (ImageView) findViewById(R.id.imSupFriendNameAttendance);
            btnAttendanceShare = (Button) findViewById(R.id.btnAttendanceShare);

            etMembership = (TextView) findViewById(R.id.etMembership);
            llSelectSupfriendMemberOf = (LinearLayout) findViewById(R.id.llSelectSupfriendMemberOf);
            imSupFriendNameMemberOf = (ImageView) findViewById(R.id.imSupFriendNameMemberOf);
            btnMembershipShare = (Button) findViewById(R.id.btnMembershipShare);

            spDefMood = (Spinner) findViewById(R.id.spDefMood);
			llDefMood = (LinearLayout) findViewById(R.id.llDefMood);
			imDefMood_spf = (ImageView) findViewById(R.id.imDefMood_spf);
			etDefMood_spf = (TextView) findViewById(R.id.etDefMood_spf);
			
			bBirthday = (Button) findViewById(R.id.bBirthday);
			btnBirthdayFormat = (Button) findViewById(R.id.btnBirthdayFormat);
			btnBirthdayReminder = (Button) findViewById(R.id.btnBirthdayReminder);


			btnNewFriendsAcceptance = (Button) findViewById(R.id.btnNewFriendsAcceptance);
			
			etState = (EditText) findViewById(R.id.etState);
			etZip = (EditText) findViewById(R.id.etZip);
			etCity = (EditText) findViewById(R.id.etCity);
			etInterests = (EditText) findViewById(R.id.etInterests);
			btnInterestsShare = (Button) findViewById(R.id.btnInterestsShare);
			
			
			etPhone = (TextView) findViewById(R.id.phone);
			spCountry = (Spinner) findViewById(R.id.spCountry);

			firstAndLastName = (TextView) findViewById(R.id.firstAndLastName);
			ivIsOnline = (ImageView) findViewById(R.id.ivIsOnline);
			// getUser is called twice here, once for the jid and once for the user name compared
			// against it.
			String shortJid = presenter.getUser().getShortJid();
			// social-network accounts (jid prefixed with the network letter) have no birthday section
			if((shortJid != null)
					&&(!shortJid.isEmpty())
					&&!shortJid.contains(presenter.getUser().getUserName())
					&&(shortJid.startsWith("f") || shortJid.startsWith("t") || shortJid.startsWith("l") || shortJid.startsWith("g")))
			{
				// The section is hidden only when all four checks pass. Example: shortJid "f12345"
				// for user name "alice" is non-null, non-empty, lacks the name and starts with
				// "f", so the section is hidden. "alice" fails the prefix test and "falice"
				// contains the name, so both keep the section.
				findViewById(R.id.containerBirthday).setVisibility(View.GONE);
			}

			changePassword = (Button) findViewById(R.id.changePassword);
			save = (Button) findViewById(R.id.saveButton);
		}
		
		// Must stay after the lookups above and before the listener and action calls below.
		presenter.bindView();
		
		{
			// All clicks reach one listener, so the presenter has to tell the sources apart by the
			// view it receives. A new control needs a lookup above, a registration here, and
			// handling in the presenter.
			avatarView.setOnClickListener(presenter);
			changePassword.setOnClickListener(presenter);
			save.setOnClickListener(presenter);
			bBirthday.setOnClickListener(presenter);
			


			btnEmailShare.setOnClickListener(presenter);
			btnFacebookShare.setOnClickListener(presenter);
			btnTwitterShare.setOnClickListener(presenter);
			btnLinkedInShare.setOnClickListener(presenter);
			btnGooglePlusShare.setOnClickListener(presenter);
			btnEmployerShare.setOnClickListener(presenter);
			btnJobTitleShare.setOnClickListener(presenter);
			btnAttendanceShare.setOnClickListener(presenter);
			btnMembershipShare.setOnClickListener(presenter);
			btnBirthdayFormat.setOnClickListener(presenter);
			btnBirthdayReminder.setOnClickListener(presenter);
			btnInterestsShare.setOnClickListener(presenter);
			btnNewFriendsAcceptance.setOnClickListener(presenter);

			llSelectSupfriendEmployer.setOnClickListener(presenter);
			llSelectSupfriendAttendance.setOnClickListener(presenter);
			llSelectSupfriendMemberOf.setOnClickListener(presenter);
            // The job-title EditText also sends its clicks to the presenter, while the other
            // EditText fields get no listener.
            etJobTitle.setOnClickListener(presenter);
			
			
			
			//Actions
			
			presenter.downloadAvatar();
			
			// The employer, attendance and membership lookups start after bindView, once the views
			// they relate to have been found.
			presenter.workingAt();
			presenter.attendingTo();
			presenter.memberOf();
		}
		
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the presenter after the fragment's own handling in super,
        // whatever the request code.
        presenter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// The presenter is unbound before super tears the view down, so it detaches while the view
		// fields still point at live widgets.
		presenter.unbindView();
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//facebook
		presenter.setCallbackManager(CallbackManager.Factory.create());
		
		LoginManager.getInstance().registerCallback(presenter.getCallbackManager(), new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The Facebook user id becomes the "f" link. The Facebook session is then logged
				// out at once, so it does not persist beyond this step.
				presenter.setSocialLinkAfterLogin("f",loginResult.getAccessToken().getUserId());
				LoginManager.getInstance().logOut();
			}
			
			@Override
			public void onError(FacebookException exception) {
				// Only a non-null exception shows a short toast with its message. A cancelled
				// login, below, does nothing.
				if (exception != null){
					presenter.showToast(exception.getMessage(), Toast.LENGTH_SHORT);
				}
		}
			@Override
			public void onCancel() {
	
			}
		});
	}
}
