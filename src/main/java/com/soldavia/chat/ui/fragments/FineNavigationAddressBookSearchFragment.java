/*
 * Drives the address-book search screen: it binds the search form, lets the user pick an
 * association through ForResultActivity, and toggles two collapsible option panels. The picked
 * association comes back through onActivityResult, which shows its name and logo and stores it in
 * public fields for other code to read. The action-bar menu button opens a popup that invites
 * contacts by mail (attaching an image copied from assets to the external cache), by SMS, or
 * in-app, or opens settings. onViewCreated binds every field before calling super.onViewCreated,
 * and the popup, SMS and mail paths all start activities through the host activity.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.presenter.FineNavigationAddressBookFragmentPresenterBase;
import com.soldavia.chat.presenter.FineNavigationAddressBookSearchFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ForResultActivity;
import com.soldavia.chat.ui.activities.MainActivity;
import com.soldavia.chat.ui.activities.SettingActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleWithSearch;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FineNavigationAddressBookSearchFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
		extends FineNavigationAddressBookFragmentBase<A> {

	/**
	 * Loader from ImageCacheManager; here it is used only in onActivityResult to show the chosen
	 * association's logo.
	 */
	final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);
	public Spinner spCountry;
	public CheckBox cbIsOnline;
	public EditText etFirstName;
	public EditText etLastName;
	public EditText etSoldaviaProfile;
	public EditText etPhoneToVerify;
	public EditText etEmailAddress;
	public EditText etCity;
	public EditText etZipCode;
	public EditText etInterests;
	public Button btnAssociationFind, bSearch;
	public RelativeLayout rlMoreOption, rlMoreOptionsSearch;
	public RelativeLayout rlMoreInfo;
	public ImageView imArrow, imArrowSearch;
	private ImageView imlnfoSupfriend;
	private TextView tvllInfoSupfriend;
	public LinearLayout llMoreOptionsSearch, llSearch;
	private LinearLayout llInfoSupfriend;
	/**
	 * associationDataToFind joins name, logo URL and id with "-spliter-"; both fields stay null
	 * until an OK result arrives and are reset to null on a cancelled one.
	 */
	public String associationDataToFind, idAssociation;

	@Override
	public int getLayoutResId() {
		return R.layout.layout_north_south_addressbook_search;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Every view field is looked up here, before the super.onViewCreated call at the end of
		// this method.
		spCountry = (Spinner) findViewById(R.id.spCountry);
		llSearch = (LinearLayout) findViewById(R.id.llSearch);
		bSearch = (Button) findViewById(R.id.bSearch);
		cbIsOnline = (CheckBox) findViewById(R.id.cbIsOnline);
		// Converts 10dp to pixels with rounding and adds it to the existing left padding; at
		// density 2.0, 10*2.0+0.5 = 20.5, which truncates to 20 extra pixels.
		float scale = getResources().getDisplayMetrics().density;
		cbIsOnline.setPadding((int) ((10 * scale) + 0.5f) + cbIsOnline.getPaddingLeft(), cbIsOnline.getPaddingTop(),
				cbIsOnline.getPaddingRight(), cbIsOnline.getPaddingBottom());
		etFirstName = (EditText) findViewById(R.id.etFirstName);
		etLastName = (EditText) findViewById(R.id.etLastName);
		etSoldaviaProfile = (EditText) findViewById(R.id.etSoldaviaProfile);
		etPhoneToVerify = (EditText) findViewById(R.id.etPhoneToVerify);
		etEmailAddress = (EditText) findViewById(R.id.etEmailAddress);
		etCity = (EditText) findViewById(R.id.etCity);
		etZipCode = (EditText) findViewById(R.id.etZipCode);
		etInterests = (EditText) findViewById(R.id.etInterests);
		llInfoSupfriend = (LinearLayout) findViewById(R.id.llInfoSupfriend);
		btnAssociationFind = (Button) findViewById(R.id.btnAssociationFind);
		imlnfoSupfriend = (ImageView) findViewById(R.id.imlnfoSupfriend);
		tvllInfoSupfriend = (TextView) findViewById(R.id.tvllInfoSupfriend);
		// The "add" text and the find button both start ForResultActivity with request code 1;
		// onActivityResult does not check the request code, so either launch feeds the same
		// handling.
		findViewById(R.id.tvAddSup).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), ForResultActivity.class);
				startActivityForResult(i, 1);
			}
		});

		btnAssociationFind.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), ForResultActivity.class);
				startActivityForResult(i, 1);
			}
		});

		rlMoreOption = (RelativeLayout) findViewById(R.id.rlMoreOption);
		rlMoreInfo = (RelativeLayout) findViewById(R.id.rlMoreInfo);
		imArrow = (ImageView) findViewById(R.id.imArrow);

		rlMoreOption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only GONE counts as collapsed; VISIBLE or INVISIBLE both collapse to GONE with
				// the down arrow.
				if (rlMoreInfo.getVisibility() == view.GONE) {
					rlMoreInfo.setVisibility(View.VISIBLE);
					imArrow.setImageResource(R.drawable.arrow_up);
				} else {
					rlMoreInfo.setVisibility(view.GONE);
					imArrow.setImageResource(R.drawable.arrow_down);
				}
			}
		});

		rlMoreOptionsSearch = (RelativeLayout) findViewById(R.id.rlMoreOptionsSearch);
		llMoreOptionsSearch = (LinearLayout) findViewById(R.id.llMoreOptionsSearch);
		imArrowSearch = (ImageView) findViewById(R.id.imArrowSearch);

		rlMoreOptionsSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same toggle rule as the more-info panel: GONE expands with the up arrow, any
				// other state collapses.
				if (llMoreOptionsSearch.getVisibility() == view.GONE) {
					llMoreOptionsSearch.setVisibility(View.VISIBLE);
					imArrowSearch.setImageResource(R.drawable.arrow_up);
				} else {
					llMoreOptionsSearch.setVisibility(view.GONE);
					imArrowSearch.setImageResource(R.drawable.arrow_down);
				}
			}
		});
		// Runs after all fields above are assigned.
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected FineNavigationAddressBookFragmentPresenterBase<A, ?> createPresenter() {
		return new FineNavigationAddressBookSearchFragmentPresenter<>(this);
	}

	@Override
	public void onPrepareActionBar(ActionBarHandleWithSearch<A> actionBar) {
		super.onPrepareActionBar(actionBar);
		// The menu button's id opens the popup; any other id goes to the listener type's own
		// actionButtonClick.
		actionBar.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
			@Override
			public void actionButtonClick(Activity activity, View view, int id) {
				switch (id) {
				case R.id.action_button_soldavia_menu:
					showPopupMenu(view);
					break;
				default:
					super.actionButtonClick(activity, view, id);
					break;
				}
			}
		});
	}

	/**
	 * Sends the text through the platform chooser; the intent carries FLAG_ACTIVITY_NEW_TASK and
	 * is started from the host activity.
	 */
	final void sendSMS(final String smsText) {
		// From KitKat on, ACTION_SEND with a text/plain body is used. Older versions use
		// ACTION_VIEW on an "sms:" URI with the body in the "sms_body" extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final String smsPackageName = Telephony.Sms.getDefaultSmsPackage(getHostActivity());
			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, smsText);

			// With no default SMS app the intent stays untargeted, so the chooser may list any app
			// that accepts text/plain.
			if (smsPackageName != null) {
				sendIntent.setPackage(smsPackageName);
			}
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getHostActivity().startActivity(Intent.createChooser(sendIntent, "Send SMS..."));
		} else {
			final Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", smsText);
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getHostActivity().startActivity(Intent.createChooser(sendIntent, "Send SMS..."));
		}
	}

	@Override
	protected void showPopupMenu(View view) {

		PopupMenu popup = new PopupMenu(getActivity(), view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.addressbook_soldavia_logo_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.accounts_screen_invite_by_mail:
					// The asset image is copied into the external cache only once; later taps
					// reuse the existing file.
					File welcomeMail = new File(getHostActivity().getExternalCacheDir(), "soldavia_welcome.jpg");
					if (!welcomeMail.exists()) {
						AssetManager assetsManager = getHostActivity().getAssets();
						InputStream is = null;
						OutputStream os = null;
						try {
							is = assetsManager.open("soldavia_welcome.jpg");
							os = new FileOutputStream(welcomeMail);
							copyFile(is, os);
							is.close();
							os.flush();
							os.close();
						} catch (IOException e) {
							CommonUtils.closeQuietly(is);
							CommonUtils.closeQuietly(os);
							welcomeMail.delete();
						}
					}
					final Intent intent = new Intent(Intent.ACTION_SENDTO);

					intent.putExtra(Intent.EXTRA_SUBJECT, getHostActivity().getString(R.string.welcome_email_title));
					intent.putExtra(Intent.EXTRA_TEXT, getHostActivity().getString(R.string.welcome_email_content));
					// The image is attached only if a copy exists; the mail is sent either way.
					if (welcomeMail.exists()) {
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(welcomeMail));
					}
					// The "mailto:" data with ACTION_SENDTO narrows the chooser to mail handlers.
					intent.setData(Uri.parse("mailto:"));
					getHostActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
					break;
				case R.id.accounts_screen_invite_by_sms:
					// The SMS invite reuses the welcome mail body text.
					final String welcomeSms = getHostActivity().getString(R.string.welcome_email_content);
					sendSMS(welcomeSms);
					break;
				case R.id.accounts_screen_invite_by_soldavia:
					((MainActivity) getHostActivity()).setCurrentPage(R.id.menu_accounts, null);
					BaseActivity.setSettingsActivity(true);
					((MainActivity) getHostActivity()).switchFragment(new CoarseNavigationSupFriendsFragment(), false);
					break;
				case R.id.accounts_screen_contacts_settings_menu:
					SettingActivity.start(getHostActivity());
					break;
				default:
					break;
				}
				// Every item, unknown ones included, is reported as handled.
				return true;
			}
		});
		popup.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// On RESULT_OK with a "result" bundle whose name, logo and id are all non-null, the panel
		// is shown and the fields are set. For example, name "A", logo "u", id "7" gives
		// "A-spliter-u-spliter-7". If any value is missing, the earlier selection is kept. Other
		// result codes than OK and CANCELED change nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (data != null && data.hasExtra("result")) {
				Bundle bundle = data.getBundleExtra("result");
				String name = bundle.getString("name");
				String logoUrl = bundle.getString("logo");
				String idAssociationTmp = bundle.getString("id");
				if (name != null && logoUrl != null && idAssociationTmp != null) {
					llInfoSupfriend.setVisibility(View.VISIBLE);
					tvllInfoSupfriend.setText(name);
					cacheAvatars.displayImage(logoUrl, imlnfoSupfriend);
					idAssociation = idAssociationTmp;
					associationDataToFind = name + "-spliter-" + logoUrl + "-spliter-" + idAssociation;
				}
			}
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			llInfoSupfriend.setVisibility(View.GONE);
			idAssociation = null;
			associationDataToFind = null;
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1 and writes only the bytes actually read; it
	 * neither flushes nor closes the streams, which the caller must do.
	 */
	final void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;

		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
}
