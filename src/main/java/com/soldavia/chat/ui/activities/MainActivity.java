/*
 * Tab-based home screen. A TabView selects pages, the presenter listens for tab changes, and
 * fragments are swapped by tag through a cache. Start intents carry the tab to land on and
 * optionally a chat room. processNewIntent applies both on first creation and on each new intent,
 * and defaults to the dashboard. The action bar online badge and loading indicator are set in
 * onResume from the XMPP connection state. Between onResume and onPause an observer keeps them
 * current.
 */
package com.soldavia.chat.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.model.client.items.Profile;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.remote.XMPPChatServerObserver;
import com.soldavia.chat.model.util.XMPPChatServerObserverReluctant;
import com.soldavia.chat.presenter.MainActivityPresenter;
import com.soldavia.chat.ui.PageNavigator;
import com.soldavia.chat.ui.fragments.CoarseNavigationAddressBookFragment;
import com.soldavia.chat.ui.fragments.FindSupFriendFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.ActionBarHolder.Host;
import com.soldavia.chat.ui.widgets.TabView;
import com.soldavia.chat.util.CommonUtils;

import org.jivesoftware.smack.Connection;

import java.util.Map;
import java.util.WeakHashMap;

public class MainActivity extends BaseActivity implements PageNavigator, Host<ActionBarHolder<MainActivity>> {

    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Both extra keys are built from LoginActivity.class, so callers must use these constants
     * rather than deriving keys from MainActivity.
     */
    private static final String TABID_TO_LAND_ON_EXTRA = CommonUtils.makeIntentExtraName(
            LoginActivity.class, "tabid_to_land_on");

    public static final String CHAT_ROOM_TO_START_EXTRA = CommonUtils.makeIntentExtraName(
            LoginActivity.class, "chat_room_to_run");

    /**
     * The indices 0 to 4 map one-to-one to tab view ids in convertTabToResId.
     */
    public static final int TAB_TO_LAND_DASHBOARD = 0;
    public static final int TAB_TO_LAND_CONVERSATIONS = 1;
    public static final int TAB_TO_LAND_ADDRESS_BOOK = 2;
    public static final int TAB_TO_LAND_MORE = 3;
    public static final int TAB_TO_LAND_InvitesRequestes = 4;

    @Override
    protected int getFragmentContainerId() {
        return R.id.activity_fragment_container;
    }

    /**
     * Any index outside 0 to 4 ends in an Error. For example, a tab extra of 5 would stop
     * processNewIntent.
     */
    private static int convertTabToResId(int index) {
        switch (index) {
            case TAB_TO_LAND_DASHBOARD:
                return R.id.tab_dashboard;
            case TAB_TO_LAND_CONVERSATIONS:
                return R.id.tab_conversations;
            case TAB_TO_LAND_ADDRESS_BOOK:
                return R.id.tab_address_book;
            case TAB_TO_LAND_MORE:
                return R.id.tab_more;
            case TAB_TO_LAND_InvitesRequestes:
                return R.id.tab_invites_requestes;
        }
        throw new Error("Better it never happened.");
    }

    public static Intent makeStartIntent(final Intent predefExtras, final int tabToLandOn,boolean openAddFri) {
        predefExtras.putExtra(TABID_TO_LAND_ON_EXTRA, tabToLandOn);

        return predefExtras;
    }

    /**
     * Each makeStartIntent overload writes into the caller's own intent and returns that same
     * object, so the caller decides its target class.
     */
    public static Intent makeStartIntent(final Intent predefExtras, final int tabToLandOn) {
        predefExtras.putExtra(TABID_TO_LAND_ON_EXTRA, tabToLandOn);

        return predefExtras;
    }

    /**
     * Lands on the dashboard; the room id is later handed to presenter.startChatRoom.
     */
    public static Intent makeStartIntent(final Intent predefExtras, String chatRoomToStart){
        predefExtras.putExtra(TABID_TO_LAND_ON_EXTRA, TAB_TO_LAND_DASHBOARD);
        predefExtras.putExtra(CHAT_ROOM_TO_START_EXTRA, chatRoomToStart);

        return predefExtras;
    }

    public static Intent makeStartIntent(final Intent predefExtras, String chatRoomToStart,boolean openAddFri){
        // Lands on the invites and requests tab; openAddFri is passed to setSettingsActivity when
        // the intent is built, not when the activity starts.
        predefExtras.putExtra(TABID_TO_LAND_ON_EXTRA, TAB_TO_LAND_InvitesRequestes);
        predefExtras.putExtra(CHAT_ROOM_TO_START_EXTRA, chatRoomToStart);
        setSettingsActivity(openAddFri);

        return predefExtras;
    }

    static void start(final Context context, final Intent predefExtras) {
        // Copies predefExtras so the caller's intent keeps its original target, then retargets the
        // copy at MainActivity.
        final Intent result = new Intent(predefExtras);
        result.setClass(context, MainActivity.class);
        context.startActivity(result);
    }

    /**
     * @see #start(android.content.Context, android.content.Intent)
     */
    public static void start(Context context, int tabToLandOn) {
        context.startActivity(makeStartIntent(new Intent(context, MainActivity.class), tabToLandOn));
    }

    public static void start(Context context) {
        start(context, TAB_TO_LAND_DASHBOARD);
    }

    /**
     * Guarantees a tab extra. A null input becomes a new bundle with the dashboard. A bundle
     * lacking the key, for example one holding only a chat room, gets tab 0 added. An existing tab
     * value is kept.
     */
    private static Bundle produceDefaultBundle(Bundle input) {
        final boolean needsDefaultBundle = input == null;
        if (needsDefaultBundle) {
            input = new Bundle();
        }
        if (needsDefaultBundle || !input.containsKey(TABID_TO_LAND_ON_EXTRA)) {
            input.putInt(TABID_TO_LAND_ON_EXTRA, TAB_TO_LAND_DASHBOARD);
        }
        return input;
    }

    private ActionBarHolder<MainActivity> actionBarHolder;

    private TabView tabView;

    @Override
    public void switchFragment(String fragmentTag, boolean animate) {
        // Cache lookup by tag; instantiateFragment runs only on a miss, and the result is stored
        // for reuse on later switches.
        Fragment fragment = fragmentSwitchCache.get(fragmentTag);
        if (fragment == null) {
            fragment = instantiateFragment(fragmentTag);
            fragmentSwitchCache.put(fragmentTag, fragment);
        }
        super.switchFragment(fragment, animate);
    }

    @Override
    public ActionBarHolder<MainActivity> getActionBarHolder() {
        return actionBarHolder;
    }

    private void processNewIntent(final Intent fc) {
        // With a null intent or no extras, the presenter receives a null chat room and the
        // dashboard tab is selected.
        final Bundle extras = produceDefaultBundle((fc != null) ? (fc.getExtras()) : (null));
        presenter.startChatRoom(extras.getString(CHAT_ROOM_TO_START_EXTRA));
        tabView.setSelectedTab(convertTabToResId(extras.getInt(TABID_TO_LAND_ON_EXTRA)));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The avatar is refreshed on every start from the cached profile, then the profile
        // completion reminder is offered.
        Profile myProfile = ProfileDataSource.getInstance().getCachedProfile();
        presenter.updateAvatar(myProfile);
        presenter.showProfileCompletionReminder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();

        // connection state 1 means connected
        if (XMPPChatServer.getInstance().getConnectionState()==1){
            getActionBarHolder().setOnlineStatus(R.drawable.online);
        } else {
            getActionBarHolder().setOnlineStatus(R.drawable.offline);
        }

        // Loading is shown only while sync is unfinished and the connection is up; when offline it
        // is hidden even if sync is incomplete.
        if (SoldaviaApplication.isMySynchFinishedFull()){
            getActionBarHolder().hideLoading();
        } else {
            if (XMPPChatServer.getInstance().getConnectionState()==1){
                getActionBarHolder().showLoading();
            } else {
                getActionBarHolder().hideLoading();
            }
        }

         // Registered here and removed in onPause, so observer callbacks never reach the action
         // bar after onDestroy has nulled it.
         XMPPChatServer.addObserver(mainActivityObserver);
    }

    @Override
    protected void onPause() {
        XMPPChatServer.removeObserver(mainActivityObserver);
        presenter.onPause();
        super.onPause();
    }

    /**
     * Also serves as the TabView's tab selected listener, set in onCreate and cleared in
     * onDestroy.
     */
    private final MainActivityPresenter presenter = new MainActivityPresenter(this);

    /**
     * Switches the online icon on each connection event. On open and restore the exception
     * decides: null selects online, anything else offline. A close always selects offline.
     */
    private final XMPPChatServerObserver mainActivityObserver = new XMPPChatServerObserverReluctant(){

        @Override
        public void connectionOpened(Connection connection, Exception exception) {
            if (exception==null) {
                getActionBarHolder().setOnlineStatus(R.drawable.online);
            } else {
                getActionBarHolder().setOnlineStatus(R.drawable.offline);
            }
        }

        @Override
        public void connectionClosed(Exception exception) {
            getActionBarHolder().setOnlineStatus(R.drawable.offline);
        }

        @Override
        public void connectionRestored(Exception exception) {
            if (exception==null) {
                getActionBarHolder().setOnlineStatus(R.drawable.online);
            } else {
                getActionBarHolder().setOnlineStatus(R.drawable.offline);
            }
        }
    };

    /**
     * Fragment cache.
     */
    private final Map<String, Fragment> fragmentSwitchCache = new WeakHashMap<>(8);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main32);

        // The holder is created before the presenter binds, and it must exist before onResume,
        // which uses it without a null check.
        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeVisible(true);

        tabView = (TabView) findViewById(R.id.tabs);
        tabView.setTabSelectedListener(presenter);

        presenter.bindView();
        // The intent is applied only on first creation; a recreated activity does not process its
        // start intent again.
        if (savedInstanceState == null) {
            processNewIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in reverse of setup: presenter, tab listener, action bar handle, then the
        // cached fragments, all before super.onDestroy.
        presenter.unbindView();
        tabView.setTabSelectedListener(null);
        tabView = null;
        actionBarHolder.detachHandle();
        actionBarHolder = null;
        fragmentSwitchCache.clear();
        super.onDestroy();
    }

    @Override
    public int getPagesCount() {
        // The page count equals the number of child views in the TabView.
        return tabView.getChildCount();
    }

    @Override
    public int getCurrentPage() {
        // Pages are identified by tab view ids such as R.id.tab_dashboard, not by the 0 to 4
        // indices; setCurrentPage takes the same ids.
        return tabView.getSelectedTabId();
    }

    @Override
    public void onBackPressed() {
        // A friend search fragment is popped whatever tab is selected. Otherwise a non-dashboard
        // tab returns to the dashboard, and only the dashboard lets back leave the activity.
        if (getCurrentFragment() instanceof FindSupFriendFragment){
            getSupportFragmentManager().popBackStack();
        }else
        if (getCurrentPage() == R.id.tab_dashboard) {
            super.onBackPressed();
        } else {
            setCurrentPage(R.id.tab_dashboard, null);
        }
    }

    @Override
    public void setCurrentPage(int index, Object data) {
        tabView.setSelectedTab(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when the address book fragment is current; other fragments do
        // not receive them through this path.
        if (getCurrentFragment() instanceof CoarseNavigationAddressBookFragment) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
