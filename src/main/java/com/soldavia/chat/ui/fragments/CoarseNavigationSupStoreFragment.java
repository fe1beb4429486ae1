/*
 * Single-page store screen with the tab strip hidden. The action bar is titled with the store
 * title and shows the current user's avatar and online status, taken from the cached profile.
 */
package com.soldavia.chat.ui.fragments;

import android.text.TextUtils;
import android.view.View;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public class CoarseNavigationSupStoreFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
		extends CoarseNavigationFragment<A, ActionBarHandleGeneric<A>> {

	private static final String TAG = CoarseNavigationSupStoreFragment.class.getSimpleName();

	@Override
	protected ScreenAdapter<A, ActionBarHandleGeneric<A>> onCreatePagerAdapter() {
		getPagerTabStrip().setVisibility(View.GONE);
		return createScreenAdapterFor(this, new NamedPage<A>(R.string.title_tab_bar_soldavia_store,
				FineNavigationSupStoreFragment.class)
				);
	}

	@Override
	protected ActionBarHandleGeneric<A> onCreateActionBarHandle() {
		return new ActionBarHandleGeneric<A>();
	}

	@Override
	public void onPrepareActionBar(ActionBarHandleGeneric<A> actionBarHandle) {

		getHostActivity().getActionBarHolder().setHomeAsUp(true, true);
		actionBarHandle.setTitle(R.string.title_tab_bar_soldavia_store);
		updateAvatar(getHostActivity().getActionBarHolder(), ProfileDataSource.getInstance()
				.getCachedProfile());
	}

	/**
	 * A null holder does nothing, but profile must be non-null because its avatar URI is read
	 * directly. If an avatar URI is set, the image is loaded through image loader 0 from a URI
	 * built by AmazonAwareImageDownloader. Otherwise the default logo is shown. The status icon
	 * follows SoldaviaApplication's current online state.
	 */
	public void updateAvatar(ActionBarHolder<A> holder, Profile profile) {
		if (holder != null) {
			if (!TextUtils.isEmpty(profile.getAvatarUri())) {
				ImageCacheManager.getImageLoader(0).displayImage(
						AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", profile.getAvatarUri()),
						holder.getLogo());
			} else {
				holder.getLogo().setImageResource(R.drawable.mybson_logo);
			}
			if (SoldaviaApplication.getInstance().isOnline()) {
				holder.setOnlineStatus(R.drawable.statusbar_status_online);
			} else {
				holder.setOnlineStatus(R.drawable.statusbar_status_offline);
			}
		}
	}

}
