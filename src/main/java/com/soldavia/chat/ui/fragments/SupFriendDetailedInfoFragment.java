/*
 * Looks up the views of a detail layout into public fields and hands the screen to
 * SupFriendDetailedInfoFragmentPresenter. The layout has name, phone, address, web and email
 * fields, a main contact and four numbered contact slots. onViewCreated first attaches a fresh
 * title handle to the host's action bar and wires two clicks to the presenter. It then fills every
 * field, hides the five contact containers and only then calls bindView. onDestroyView calls
 * unbindView before the parent cleans up. The presenter is built with this fragment when the
 * fragment is constructed.
 */
package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.SupFriendDetailedInfoFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

/**
 * The bound on A lets getHostActivity() be used both as a BaseActivity and as an
 * ActionBarHolder.Host, which setTitleAB relies on to reach getActionBarHolder().
 */
public final class SupFriendDetailedInfoFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>> extends BaseFragment<A>{


	/**
	 * These fields stay null until onViewCreated assigns them. Being public, they can be read and
	 * set from outside this class.
	 */
	public TextView nameSup;
	public TextView phoneSup;
	public TextView typeSup;
	public TextView infoSup;
	public TextView webSiteSup;
	public TextView braggingRightsSup;
	public TextView descriptionSup;
	public TextView tvNameLastName;
	public TextView tvEmailSup;
	public TextView tvMainContactPhoneSup;
	public ImageView logoSup;
	public ImageView imContact;
	
	/**
	 * Each of the four slots, suffixed CH1 to CH4, has its own image, name, tvProfName and tvdate
	 * view, plus a LinearLayout container that starts hidden.
	 */
	public ImageView imContactCH1;
	public ImageView imContactCH2;
	public ImageView imContactCH3;
	public ImageView imContactCH4;
	
	public TextView tvNameLastNameCH1;
	public TextView tvNameLastNameCH2;
	public TextView tvNameLastNameCH3;
	public TextView tvNameLastNameCH4;
	
	public LinearLayout llContactSoldavia;
	
	public LinearLayout llContactSoldaviaCH1;
	public LinearLayout llContactSoldaviaCH2;
	public LinearLayout llContactSoldaviaCH3;
	public LinearLayout llContactSoldaviaCH4;
	
	public TextView tvdateCH1;
	public TextView tvdateCH2;
	public TextView tvdateCH3;
	public TextView tvdateCH4;
	
	public TextView countrySup;
	public TextView stateSup;
	public TextView zipCodeSup;
	public TextView citySup;
	public TextView streetOneSup;
	public TextView streetTwoSup;
	

	public TextView tvProfName;
	
	public TextView tvProfNameCH1;
	public TextView tvProfNameCH2;
	public TextView tvProfNameCH3;
	public TextView tvProfNameCH4;

	
	/**
	 * Replaced by each setTitleAB call.
	 */
	private ActionBarHandleGeneric<A> handleTitle;
	
	

	/**
	 * Raw type. The fragment is passed to the presenter at field initialisation, before any view
	 * exists.
	 */
	SupFriendDetailedInfoFragmentPresenter presenter = new SupFriendDetailedInfoFragmentPresenter<A>(
			this);

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_supinfodetail;
	}
	
	@Override
	public void onViewCreated(android.view.View view,
			android.os.Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitleAB(getResources().getString(R.string.sell_sup_info_detail_header));
		
		// One presenter listens to both views, so its single onClick receives either one and gets
		// the clicked View to tell them apart.
		findViewById(R.id.iv_tip).setOnClickListener(presenter);
		findViewById(R.id.btn_message).setOnClickListener(presenter);
		
		logoSup = (ImageView) findViewById(R.id.im_logoSup);
		nameSup = (TextView) findViewById(R.id.tv_name);
		phoneSup = (TextView) findViewById(R.id.tv_phone_supplier);
		typeSup = (TextView) findViewById(R.id.tv_type);
		infoSup = (TextView) findViewById(R.id.tv_info);
		webSiteSup = (TextView) findViewById(R.id.tv_website);
		braggingRightsSup = (TextView) findViewById(R.id.tv_bragging_rights);
		descriptionSup = (TextView) findViewById(R.id.tv_description);
		
		countrySup = (TextView) findViewById(R.id.tv_contry);
		stateSup = (TextView) findViewById(R.id.tv_states);
		zipCodeSup = (TextView) findViewById(R.id.tv_zipcode);
		citySup = (TextView) findViewById(R.id.tv_city);
		streetOneSup = (TextView) findViewById(R.id.tv_address_line_1);
		streetTwoSup = (TextView) findViewById(R.id.tv_address_line_2);
		
		tvEmailSup = (TextView) findViewById(R.id.tv_email);
		tvMainContactPhoneSup = (TextView) findViewById(R.id.tv_main_contact_phone);
		
		imContact = (ImageView) findViewById(R.id.im_contact1);
		tvNameLastName = (TextView) findViewById(R.id.tv_name_lastname);
		tvProfName = (TextView) findViewById(R.id.tv_prof_name);
		llContactSoldavia = (LinearLayout) findViewById(R.id.llContatSoldavia);
		// The main container and the four numbered ones are all set GONE here, so any showing of
		// them comes from code that runs afterwards, such as bindView.
		llContactSoldavia.setVisibility(View.GONE);

		imContactCH1 = (ImageView) findViewById(R.id.im_contact_ch1);
		tvNameLastNameCH1 = (TextView) findViewById(R.id.tv_name_lastname_ch1);
		tvProfNameCH1 = (TextView) findViewById(R.id.tv_prof_name_ch1);
		tvdateCH1 = (TextView) findViewById(R.id.tv_date_ch1);
		llContactSoldaviaCH1 = (LinearLayout) findViewById(R.id.llContatSoldaviaCH1);
		llContactSoldaviaCH1.setVisibility(View.GONE);
		
		
		imContactCH2 = (ImageView) findViewById(R.id.im_contact_ch2);
		tvNameLastNameCH2 = (TextView) findViewById(R.id.tv_name_lastname_ch2);
		tvProfNameCH2 = (TextView) findViewById(R.id.tv_prof_name_ch2);
		tvdateCH2 = (TextView) findViewById(R.id.tv_date_ch2);
		llContactSoldaviaCH2 = (LinearLayout) findViewById(R.id.llContatSoldaviaCH2);
		llContactSoldaviaCH2.setVisibility(View.GONE);
		
		
		imContactCH3 = (ImageView) findViewById(R.id.im_contact_ch3);
		tvNameLastNameCH3 = (TextView) findViewById(R.id.tv_name_lastname_ch3);
		tvProfNameCH3 = (TextView) findViewById(R.id.tv_prof_name_ch3);
		tvdateCH3 = (TextView) findViewById(R.id.tv_date_ch3);
		llContactSoldaviaCH3 = (LinearLayout) findViewById(R.id.llContatSoldaviaCH3);
		llContactSoldaviaCH3.setVisibility(View.GONE);
		

		imContactCH4 = (ImageView) findViewById(R.id.im_contact_ch4);
		tvNameLastNameCH4 = (TextView) findViewById(R.id.tv_name_lastname_ch4);
		tvProfNameCH4 = (TextView) findViewById(R.id.tv_prof_name_ch4);
		tvdateCH4 = (TextView) findViewById(R.id.tv_date_ch4);
		llContactSoldaviaCH4 = (LinearLayout) findViewById(R.id.llContatSoldaviaCH4);
		llContactSoldaviaCH4.setVisibility(View.GONE);
		
		
		// Runs after every field above is assigned, so whatever bindView does with them sees this
		// layout's views rather than nulls.
		presenter.bindView();

	}
	
	@Override
	public void onDestroyView() {
		// Unbinds while the view still exists, before the parent's teardown runs.
		presenter.unbindView();
		super.onDestroyView();
	}

	
	
	private void setTitleAB(String title) {
		
		
		// A new handle is made on each call, and it is attached to the host's holder before its
		// title is set.
		handleTitle = new ActionBarHandleGeneric<A>();
		getHostActivity().getActionBarHolder().attachHandle(handleTitle);
		handleTitle.setTitle(title);

		
		}


}
