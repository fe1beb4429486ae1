/*
 * Activity that hosts the attachment search and its detail screen in main_container, under an
 * action bar that shows the user's avatar and online status. It opens with a search fragment and
 * passes on the chat room JID from the intent when one is present.
 * switchToDetailAttachmentFragment replaces the search with the details of a chosen file. A static
 * slot lets other code share one attachments adapter, and onDestroy clears it.
 */
package com.soldavia.chat.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.presenter.adapters.AdapterAttachmentsList;
import com.soldavia.chat.ui.fragments.FindAttachmentFragment;
import com.soldavia.chat.ui.fragments.ShowDetailsAttachmentFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;

public final class CharlieMediaCloudActivity extends BaseActivity implements ActionBarHolder.Host<ActionBarHolder<CharlieMediaCloudActivity>> {

    /**
     * Static, so every instance shares the adapter; it is null until set and again after
     * onDestroy.
     */
    public static AdapterAttachmentsList getAdapter() {
        return adapter;
    }

    public static void setAdapter(AdapterAttachmentsList adapterAttachmentsList) {
        adapter = adapterAttachmentsList;
    }

    private static AdapterAttachmentsList adapter;

    @Override
    protected int getFragmentContainerId() {
        return R.id.main_container;
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_main);
        // The holder must exist before updateAvatar runs, because updateAvatar does nothing while
        // it is null.
        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeAsUp(true);
        // getAvatarUri is called on the cached profile, so a profile must be cached before this
        // activity is created.
        updateAvatar(ProfileDataSource.getInstance().getCachedProfile());
        FindAttachmentFragment fragment = new FindAttachmentFragment();
        if(getIntent().hasExtra("chat_room_jid")) {
            Bundle bundle = new Bundle();
            bundle.putString("chat_room_jid", getIntent().getStringExtra("chat_room_jid"));
            fragment.setArguments(bundle);
        }
        // No back-stack entry is added, so back from the search leaves the activity.
        switchFragment(fragment, false);
    }

    public void updateAvatar(Profile profile){
       if(getActionBarHolder() != null){

           if(!TextUtils.isEmpty(profile.getAvatarUri())){
               cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor("chiemoavatars", profile.getAvatarUri()), getActionBarHolder().getLogo());
           }else{
               getActionBarHolder().getLogo().setImageResource(R.drawable.default_avatar_big);
           }

           // Shows the device's connectivity, not the chat presence.
           if(SoldaviaApplication.getInstance().isOnline()){
               getActionBarHolder().setOnlineStatus(R.drawable.user_online);
           }else{
               getActionBarHolder().setOnlineStatus(R.drawable.user_offline);
           }
       }
    }

    private ActionBarHolder<CharlieMediaCloudActivity> actionBarHolder;
    @Override
    public ActionBarHolder<CharlieMediaCloudActivity> getActionBarHolder() {
        return actionBarHolder;
    }

    public void switchToDetailAttachmentFragment(SearchFileItem item, boolean shooseRoomBeforeSending){
        ShowDetailsAttachmentFragment detailsAttachmentFragment = new ShowDetailsAttachmentFragment();
        // A null item leaves the fragment without arguments, and the flag is only passed along
        // with an item.
        if(item != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("searchFileItem", item);
            bundle.putBoolean("shooseRoomBeforeSending", shooseRoomBeforeSending);
            detailsAttachmentFragment.setArguments(bundle);
        }
        // Saved in the back stack, so back returns to the search.
        switchFragment(detailsAttachmentFragment, true);
    }

    @Override
    protected void onDestroy() {
        // After this, getAdapter returns null, even for code that set the adapter from elsewhere.
        adapter = null;
        super.onDestroy();
    }

}
