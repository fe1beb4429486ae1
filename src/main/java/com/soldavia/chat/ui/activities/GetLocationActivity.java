/*
 * Either lets the user pick a location or shows a given one, depending on the start intent. An
 * "OpenMap" extra set to true opens ShowLocationFragment with the "lat" and "lon" strings as its
 * arguments. Otherwise GetLocationFragment is shown. The action bar shows the cached avatar and an
 * online or offline badge. Results go back to the caller as a Bundle under "result" with
 * RESULT_OK, or as RESULT_CANCELED, and the activity then finishes.
 */
package com.soldavia.chat.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.ui.fragments.GetLocationFragment;
import com.soldavia.chat.ui.fragments.ShowLocationFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.ActionBarHolder.Host;

public class GetLocationActivity extends BaseActivity implements Host<ActionBarHolder<GetLocationActivity>> {

    private ActionBarHolder<GetLocationActivity> actionBarHolder;

    @Override
    protected int getFragmentContainerId() {
        return R.id.get_loc_container;
    }

    @Override
    public ActionBarHolder<GetLocationActivity> getActionBarHolder() {
        return actionBarHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_location);

        // The holder must exist before updateAvatar, which returns early and does nothing when it
        // is null.
        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeAsUp(true);

        Profile myProfile = ProfileDataSource.getInstance().getCachedProfile();
        updateAvatar(myProfile);
        // A missing extra and a false extra both fall through to the picker, because
        // getBooleanExtra defaults to false.
        if (getIntent().hasExtra("OpenMap") && getIntent().getBooleanExtra("OpenMap",false)){
            ShowLocationFragment showLocationFragment = new ShowLocationFragment();
            Bundle locBundle = new Bundle();
            // Coordinates pass through as strings; an absent extra becomes a null argument value.
            locBundle.putString("lat",getIntent().getStringExtra("lat"));
            locBundle.putString("lon",getIntent().getStringExtra("lon"));
            showLocationFragment.setArguments(locBundle);
            switchFragment(showLocationFragment,false);
        }else
        switchFragment(new GetLocationFragment(), false);
    }

    /**
     * The profile must be non-null, since getAvatarUri is read without a check. TextUtils.isEmpty
     * covers both null and "", and either one shows the placeholder. Otherwise the URI is resolved
     * through AmazonAwareImageDownloader.getImageUriFor and loaded into the action bar logo by
     * cacheAvatars.
     */
    public void updateAvatar(Profile profile) {
        if (getActionBarHolder() == null)
            return;
        if (!TextUtils.isEmpty(profile.getAvatarUri())) {
            cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", profile.getAvatarUri()), getActionBarHolder().getLogo());
        } else {
            getActionBarHolder().getLogo().setImageResource(R.drawable.placeholder_image_account);
        }

        // The online badge reflects the application's isOnline value at the moment this runs;
        // nothing in this class refreshes it later.
        if (SoldaviaApplication.getInstance().isOnline()){
            getActionBarHolder().setOnlineStatus(R.drawable.online);
        } else {
            getActionBarHolder().setOnlineStatus(R.drawable.offline);
        }
    }

    public void setResultOKWithData(Bundle bundle) {
        // 创建一个想要返回的数据intent对象
        Intent data = new Intent();

        // 将你要返回的数据放入到intent对象中
        data.putExtra("result", bundle);

        // 设置请求结果
        setResult(RESULT_OK,data);

        // 方法对结果进行保存，并结束当前的代码
        finish();
    }

    public void setResultCancel() {
        // 创建一个想要返回的数据intent对象
        Intent data = new Intent();

        // 设置请求结果
        setResult(RESULT_CANCELED,data);

        // 方法对结果进行保存，并结束当前的代码
        finish();
    }

}
