/*
 * Gathers contact-search criteria from a form and opens a results screen with them. onCreate loads
 * the country list, and onViewCreated wires the fields, two collapsible sections and the
 * association picker. A click on the search button or row turns the filled fields into a key/value
 * map. An association picked in ForResultActivity comes back through onActivityResult and is
 * stored for the map builder, while a cancel clears it. The arguments requestCode and supChat
 * decide which results screen opens.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.ui.activities.ForResultActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;
import com.soldavia.chat.util.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class SearchForMainContactRequestFragment extends BaseFragment<MultipurposeActivity> {

	/**
	 * Id of the last picked association; it is set and cleared together with
	 * associationDataToFind.
	 */
	public String idAssociation;
	/**
	 * Name, logo and id of the picked association joined with "-spliter-". It is null when nothing
	 * is picked or the pick was cancelled.
	 */
	public String associationDataToFind;
	public EditText etFirstName;
	public EditText etLastName;
	public EditText etSoldaviaProfile;
	public EditText etPhoneToVerify;
	public EditText etEmailAddress;
	public EditText etCity;
	public EditText etZipCode;
	public EditText etInterests;
	public CheckBox cbIsOnline;
	public Button btnAssociationFind;
	public Button bSearch;
	private ImageView imlnfoSupfriend;
	private LinearLayout llInfoSupfriend;
	private TextView tvllInfoSupfriend;
	public  RelativeLayout rlMoreOption ;
	public  RelativeLayout rlMoreInfo;
	public ImageView imArrow;
	public LinearLayout llSearch;
	public RelativeLayout rlMoreOptionsSearch;
	public LinearLayout llMoreOptionsSearch;
	public ImageView imArrowSearch;
	public Spinner spCountry;
	/**
	 * Country names with a "Country" placeholder at index 0, which generateParamsMap treats as no
	 * selection.
	 */
	List<String> countries;
	ActionBarHandleTitleExtended<MultipurposeActivity> handleTitleExtended;
	/**
	 * Loader that displays the picked association's logo.
	 */
	final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_search_for;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		countries = CommonUtils.getCountries();
		// This is done in onCreate, not onViewCreated, so a recreated view does not insert the
		// placeholder twice. The list from getCountries must accept add.
		countries.add(0, "Country");

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		getHostActivity().getActionBarHolder().setHomeAsUp(true, true);

		// A new title handle is attached each time the view is created. Its subtitle is cleared
		// and its title is fixed text.
		handleTitleExtended = new ActionBarHandleTitleExtended<MultipurposeActivity>();
		getHostActivity().getActionBarHolder().attachHandle(handleTitleExtended);

		handleTitleExtended.setSubtitle(null);
		handleTitleExtended.setTitle("Charlie Phone Book");

		spCountry = (Spinner) findViewById(R.id.sp_country);
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		bSearch = (Button) findViewById(R.id.b_search);

		cbIsOnline = (CheckBox) findViewById(R.id.cb_is_online);
		float logicalDensity = getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels, rounded to nearest. At density 2.75 that is (int)(27.5 + 0.5) =
		// 28px, which is added to the checkbox's existing left padding.
		int padding = (int) (10 * logicalDensity + 0.5f);
		cbIsOnline.setPadding(padding + cbIsOnline.getPaddingLeft(), cbIsOnline.getPaddingTop(),
				cbIsOnline.getPaddingRight(), cbIsOnline.getPaddingBottom());

		etFirstName = (EditText) findViewById(R.id.et_first_name);
		etLastName = (EditText) findViewById(R.id.et_last_name);
		etSoldaviaProfile = (EditText) findViewById(R.id.et_soldavia_profile);
		etPhoneToVerify = (EditText) findViewById(R.id.et_phone_to_verify);
		etEmailAddress = (EditText) findViewById(R.id.et_email_address);
		etCity = (EditText) findViewById(R.id.et_city);
		etZipCode = (EditText) findViewById(R.id.et_zip_code);
		etInterests = (EditText) findViewById(R.id.et_interests);

		llInfoSupfriend = (LinearLayout) findViewById(R.id.ll_info_supfriend);
		btnAssociationFind = (Button) findViewById(R.id.b_association_find);
		imlnfoSupfriend = (ImageView) findViewById(R.id.im_info_supfriend);
		tvllInfoSupfriend = (TextView) findViewById(R.id.tv_ll_info_supfriend);

		// The choose and find buttons both open ForResultActivity with request code 1. The answer
		// arrives in onActivityResult, which does not check the request code.
		findViewById(R.id.b_association_choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ForResultActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		btnAssociationFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ForResultActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		rlMoreOption	=(RelativeLayout) findViewById(R.id.rl_more_option);
		rlMoreInfo	=(RelativeLayout) findViewById(R.id.rl_more_info);
		imArrow	=(ImageView) findViewById(R.id.im_arrow);
		// Only GONE counts as collapsed. Any other visibility is treated as expanded and becomes
		// GONE, and the arrow icon tracks the new state.
		rlMoreOption.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(rlMoreInfo.getVisibility()==View.GONE){
					rlMoreInfo.setVisibility(View.VISIBLE);
					imArrow.setImageResource(R.drawable.ic_arrow_black);
				}
				else {
					rlMoreInfo.setVisibility(View.GONE);
					imArrow.setImageResource(R.drawable.ic_arrow_black_down);

				}
			}
		});

		rlMoreOptionsSearch	=(RelativeLayout) findViewById(R.id.rl_more_options_search);
		llMoreOptionsSearch	=(LinearLayout) findViewById(R.id.ll_more_options_search);
		imArrowSearch	=(ImageView) findViewById(R.id.im_arrow_search);
		// The same toggle rule applies to the extra search-options block and its arrow.
		rlMoreOptionsSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(llMoreOptionsSearch.getVisibility()==View.GONE){
					llMoreOptionsSearch.setVisibility(View.VISIBLE);
					imArrowSearch.setImageResource(R.drawable.ic_arrow_black);
				}
				else {
					llMoreOptionsSearch.setVisibility(View.GONE);
					imArrowSearch.setImageResource(R.drawable.ic_arrow_black_down);
				}
			}
		});
		ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String> (getHostActivity(), R.layout.spinner_layout, countries);
		spCountry.setAdapter(countriesAdapter);

		bSearch.setOnClickListener(searchButtonClickListener);
		// The button and the row around it share one listener, so either starts the search.
		llSearch.setOnClickListener(searchButtonClickListener);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * An empty query is refused with a toast. The invite-to-suproom results open only when the
	 * arguments hold a nonzero requestCode and a supChat bundle. Every other case opens the plain
	 * main-contact search, including no arguments or a missing requestCode, which Bundle.getInt
	 * reads as 0.
	 */
	View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			HashMap<String, String> map = generateParamsMap();
			if (map.isEmpty()) {
				Toast.makeText(getHostActivity(), R.string.enter_search_data, Toast.LENGTH_SHORT).show();
			} else {
				if (getArguments() != null) {
					int requestCode = getArguments().getInt("requestCode");
					if (requestCode != 0) {
						if (getArguments().containsKey("supChat")) {
							MultipurposeActivity.startResultsForInviteFriendsToSuproom(
									getHostActivity(), map, 2, false,
									getArguments().getBundle("supChat"));
						} else {
							MultipurposeActivity.startSearchForMainContact(getHostActivity(), map, false);
						}
					} else {
						MultipurposeActivity.startSearchForMainContact(getHostActivity(), map, false);
					}
				} else {
					MultipurposeActivity.startSearchForMainContact(getHostActivity(), map, false);
				}
			}
		}
	};

	/**
	 * A key is added only for a field with non-empty text, so an untouched form yields an empty
	 * map. Example: first name "Ann", online checked and country index 3 give {first_name=Ann,
	 * last_seen=0, country=item 3}.
	 */
	final HashMap<String, String> generateParamsMap() {
		HashMap<String, String> map = new HashMap<String, String>();

		String firstName = CommonUtils.getText(etFirstName);
		if (!TextUtils.isEmpty(firstName)) {
			map.put("first_name", firstName);
		}

		String lastName = CommonUtils.getText(etLastName);
		if (!TextUtils.isEmpty(lastName)) {
			map.put("last_name", lastName);
		}

		if (cbIsOnline.isChecked()) {
			// The online filter is sent as last_seen=0; when the box is unchecked, nothing is
			// sent.
			map.put("last_seen", "0");
		}

		String phoneToVerify = CommonUtils.getText(etPhoneToVerify);
		if (!TextUtils.isEmpty(phoneToVerify)) {
			map.put("phone", phoneToVerify);
		}

		String soldaviaProfile = CommonUtils.getText(etSoldaviaProfile);
		if (!TextUtils.isEmpty(soldaviaProfile)) {
			map.put("user_name", soldaviaProfile);
		}

		String emailAddress = CommonUtils.getText(etEmailAddress);
		if (!TextUtils.isEmpty(emailAddress)) {
			map.put("email", emailAddress);
		}

		String city = CommonUtils.getText(etCity);
		if (!TextUtils.isEmpty(city)) {
			map.put("city", city);
		}

		String zipCode = CommonUtils.getText(etZipCode);
		if (!TextUtils.isEmpty(zipCode)) {
			map.put("zip_code", zipCode);
		}

		String interests = CommonUtils.getText(etInterests);
		if (!TextUtils.isEmpty(interests)) {
			map.put("interests", interests);
		}

		// Index 0 is the placeholder added in onCreate, so it never reaches the map.
		if (spCountry.getSelectedItemPosition() != 0) {
			map.put("country", String.valueOf(spCountry.getSelectedItem()));
		}

		// add data association what to find
		if (associationDataToFind != null && !associationDataToFind.isEmpty()) {
			// The same combined string goes under three keys. It exists only after a complete pick
			// in onActivityResult.
			map.put("attendance", associationDataToFind);
			map.put("membership", associationDataToFind);
			map.put("employer", associationDataToFind);
		}

		return map;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == getHostActivity().RESULT_OK && intent != null
				&& intent.hasExtra("result")) {
			Bundle res = intent.getBundleExtra("result");
			String name = res.getString("name");
			String logo = res.getString("logo");
			String id = res.getString("id");
			if (name != null && logo != null && id != null) {
				llInfoSupfriend.setVisibility(View.VISIBLE);
				tvllInfoSupfriend.setText(name);
				cacheAvatars.displayImage(logo, imlnfoSupfriend);
				idAssociation = id;
				associationDataToFind = name + "-spliter-" + logo + "-spliter-" + id;
			}
		}
		// A cancel hides the association row and clears both fields, so the next search drops the
		// three association keys.
		if (resultCode == getHostActivity().RESULT_CANCELED) {
			llInfoSupfriend.setVisibility(View.GONE);
			idAssociation = null;
			associationDataToFind=null;
		}

	}
}
