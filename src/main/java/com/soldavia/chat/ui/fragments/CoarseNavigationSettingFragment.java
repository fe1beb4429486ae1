/*
 * Settings screen with two pages: profile settings, titled with the cached profile's nickname, and
 * help. The action bar's overflow button opens a popup menu. Its invite item copies a bundled
 * image asset into the external cache once and offers it in a mailto chooser, and its block-list
 * item switches the host to the address book fragment. Activity results are forwarded to every
 * child fragment. Selecting the second page hides the keyboard after a short delay.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class CoarseNavigationSettingFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
		extends CoarseNavigationFragment<A, ActionBarHandleGeneric<A>> {

	private static final String TAG = CoarseNavigationSettingFragment.class.getSimpleName();

	@Override
	protected ScreenAdapter<A, ActionBarHandleGeneric<A>> onCreatePagerAdapter() {
		// The cached profile must be available when the adapter is built, because its nickname is
		// formatted into the first page title.
		return createScreenAdapterFor(this, new NamedPage<A>(
				getString(R.string.title_coarse_navigation_settings, ProfileDataSource.getInstance().getCachedProfile().getNickname()),
				SettingProfileFragment.class), new NamedPage<A>(R.string.title_help,
				SettingCommonFragment.class));
	}

	@Override
	protected ActionBarHandleGeneric<A> onCreateActionBarHandle() {
		return new ActionBarHandleGeneric<A>();
	}

	@Override
	public void onPrepareActionBar(ActionBarHandleGeneric<A> actionBarHandle) {
		actionBarHandle.setTitle(R.string.title_settings);
		actionBarHandle.addActionButtons(R.layout.actionbar_settings, R.id.action_more_contacts_settings);
		actionBarHandle.setActionButtonPressedListener(new ActionBarHolder.OnActionButtonPressedListener() {
			@Override
			public void actionButtonClick(Activity a, View v, int actionButtonResId) {
				// The default handling runs first, then this fragment's own switch for the
				// overflow button.
				super.actionButtonClick(a, v, actionButtonResId);

				switch (actionButtonResId) {
					case R.id.action_more_contacts_settings:
						showPopUpMenu(v);
						break;
					default:
						break;
				}
			}
		});
	}

	final void showPopUpMenu(View view) {
		PopupMenu popup = new PopupMenu(getActivity(), view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.more_coarse_navigation_settings, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_invite_settings:
						// The image is kept in the external cache and reused, so the asset is
						// copied only when the file does not exist yet.
						File file = new File(getHostActivity().getExternalCacheDir(), "soldavia_welcome.jpg");
						if (!file.exists()) {
							AssetManager assetManager = getHostActivity().getAssets();
							InputStream in = null;
							OutputStream out = null;
							try {
								in = assetManager.open("soldavia_welcome.jpg");
								out = new FileOutputStream(file);
								copyFile(in, out);
								in.close();
								out.flush();
								out.close();
							} catch (IOException e) {
								CommonUtils.closeQuietly(in);
								CommonUtils.closeQuietly(out);
								file.delete();
							}
						}

						Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getHostActivity().getString(R.string.invite_mail_subject));
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getHostActivity().getString(R.string.invite_mail_text));
						// The attachment is added only if the file exists, so after a failed copy
						// the mail is still offered without an image.
						if (file.exists())
							emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
						// ACTION_SENDTO with a "mailto:" URI limits the chooser to apps that
						// handle email.
						emailIntent.setData(Uri.parse("mailto:"));
						getHostActivity().startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						break;
					case R.id.action_block_list_settings:
						if (CoarseNavigationAddressBookFragment.class != null) {
							getHostActivity().switchFragment(CoarseNavigationAddressBookFragment.class, false);
						}
						break;
					default:
						break;
				}
				// Every item, including unhandled ids, is reported as consumed.
				return true;
			}
		});
		popup.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// getFragments() can return null, hence the check. Each child gets the same request code,
		// result code and data.
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset is written
	 * as 1024, 1024 and 452 bytes. The caller owns and closes both streams.
	 */
	final void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	@Override
	protected void onPageSelected(int position) {
		super.onPageSelected(position);

		// Position 1 is the help page, the second NamedPage. After 100 ms the keyboard is hidden
		// using the page host's window token, if the input method is active.
		if (position == 1) {
			getFineNavigationFragmentHost().postDelayed(new Runnable() {
														   @Override
														   public void run() {
															   InputMethodManager inputMM = (InputMethodManager) getHostActivity()
																	   .getSystemService(Context.INPUT_METHOD_SERVICE);
															   if (inputMM.isActive()) {
																   inputMM.hideSoftInputFromWindow(getFineNavigationFragmentHost().getWindowToken(), 0);
															   }
														   }
													   }
					, 100);
		}
	}
}
