/*
 * Shows profile details for a JID passed as an extra. On first creation it chooses
 * SupChatsDescriptionFragment for room-like JIDs and ProfileInfoFragment for the rest. popORFinish
 * remembers that choice across recreation and decides whether Back uses default handling or simply
 * finishes. The presenter is bound in onCreate, forwarded onResume and onPause, and unbound in
 * onDestroy. The action bar gets a title handle, which is detached on destroy. The static
 * launchers set the shared startedFromChatActive flag before starting the activity.
 */
package com.soldavia.chat.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.presenter.ProfileInfoActivityPresenter;
import com.soldavia.chat.ui.fragments.ProfileInfoFragment;
import com.soldavia.chat.ui.fragments.SupChatsDescriptionFragment;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleExtended;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;

public class ProfileInfoActivity extends BaseActivity implements ActionBarHolder.Host<ActionBarHolder<ProfileInfoActivity>> {

    private static final String TAG = ProfileInfoActivity.class.getSimpleName();
    /**
     * Private key, so makeStartIntent is the only way to supply the JID.
     */
    private static final String PROFILE_INFO_JID_EXTRA = CommonUtils.makeIntentExtraName(ProfileInfoActivity.class, "profile_info_jid");
    private static final String POP_OR_FINISH_STATE = "pop_or_finish";
    /**
     * Static, so it is shared by every instance. start sets it to false and startFromChatActive
     * sets it to true; makeStartIntent alone leaves it unchanged.
     */
    public static boolean startedFromChatActive;
    private final ProfileInfoActivityPresenter presenter = new ProfileInfoActivityPresenter(this);
    private ActionBarHolder<ProfileInfoActivity> actionBarHolder;
    private ActionBarHandleTitleExtended<ProfileInfoActivity> titleHandle;
    /**
     * True when a SupChatsDescriptionFragment was chosen. Back then uses default handling, which
     * can pop fragments; when false, Back finishes directly.
     */
    private boolean popORFinish;

    @Override
    protected int getFragmentContainerId() {
        return R.id.root;
    }

    @Override
    public ActionBarHolder<ProfileInfoActivity> getActionBarHolder() {
        return actionBarHolder;
    }

    public static Intent makeStartIntent(Context origin, String profileJid) {
        Intent result = new Intent(origin, ProfileInfoActivity.class);
        result.putExtra(PROFILE_INFO_JID_EXTRA, profileJid);
        return result;
    }

    public static void startFromChatActive(Context origin, String profileJid) {
        startedFromChatActive = true;
        origin.startActivity(makeStartIntent(origin, profileJid));
    }

    public static void start(Context origin, String profileJid) {
        startedFromChatActive = false;
        origin.startActivity(makeStartIntent(origin, profileJid));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // The presenter is bound before any fragment is switched in.
        presenter.bindView();
        // Only the first creation picks a fragment; on recreation the fragment manager restores
        // it. popORFinish is set in this block and restored from the saved state on recreation.
        if (savedInstanceState != null) {
            popORFinish = savedInstanceState.getBoolean(POP_OR_FINISH_STATE, false);
        }
        if (savedInstanceState == null) {
            Intent startIntent = getIntent();
            // Throws an Error when the intent is missing or its extras bundle is empty.
            if (startIntent == null || startIntent.getExtras().isEmpty()) {
                throw new Error(String.format("Trying to launch %s without parameters!", TAG));
            } else {
                String profileJid = startIntent.getStringExtra(PROFILE_INFO_JID_EXTRA);
                // A JID containing "/suproom", equal to the SUP_EVENT or SUP_GROUP type string, or
                // containing the SUP_LIST type string selects the description fragment. For
                // example, "abc/suproom" goes to the description fragment. Any other value,
                // including null, gets ProfileInfoFragment.
                if(profileJid != null && profileJid.contains("/suproom")) {
                    popORFinish = true;
                    switchFragment(SupChatsDescriptionFragment.newInstance(profileJid),false);
                } else if(profileJid != null && (profileJid.equals(ChatRoom.Types.SUP_EVENT.toString()) || profileJid.equals(ChatRoom.Types.SUP_GROUP.toString()))){
                    popORFinish = true;
                    switchFragment(SupChatsDescriptionFragment.newInstance(profileJid),false);
                }else if(profileJid != null && profileJid.contains(ChatRoom.Types.SUP_LIST.toString())) {
                    popORFinish = true;
                    switchFragment(SupChatsDescriptionFragment.newInstance(profileJid),false);
                } else {
                    popORFinish = false;
                    switchFragment(ProfileInfoFragment.newInstance(profileJid), false);
                }
            }
        }
        // A new title handle and holder are made on every creation, recreation included, and the
        // subtitle starts cleared.
        titleHandle = new ActionBarHandleTitleExtended<ProfileInfoActivity>();
        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeAsUp(true, false);
        actionBarHolder.attachHandle(titleHandle);
        titleHandle.setSubtitle(null);
    }

    @Override
    protected void onDestroy() {
        presenter.unbindView();
        // Detaches the handle from the holder before the activity is torn down.
        actionBarHolder.detachHandle();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists the back-handling mode so a recreated instance, which skips fragment selection,
        // still behaves the same.
        outState.putBoolean(POP_OR_FINISH_STATE, popORFinish);
    }

    public ActionBarHandleTitleExtended<ProfileInfoActivity> getTitleHandle() {
        return titleHandle;
    }

    @Override
    public void onBackPressed() {
        if(popORFinish) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are passed on, and only when the current fragment is a
        // SupChatsDescriptionFragment; all other results stop at super.
        if(resultCode == Activity.RESULT_OK && getCurrentFragment() instanceof SupChatsDescriptionFragment){
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }

    }
}
