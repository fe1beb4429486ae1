/*
 * Hosts many different screens inside one activity. Each static start method builds an intent with
 * an integer mode extra plus that screen's own extras. processNewIntent reads the mode and
 * switches in the matching fragment; for search and start-chat screens it first adds a title
 * resource, a presenter class name and a filter type to the arguments. onCreate dispatches only on
 * first creation, and onNewIntent dispatches again when an existing instance receives a new
 * intent. The action bar holder shows the profile avatar, online state and a flag-guarded loading
 * indicator. searchSupChatByCategory stores search results for fragments to read through
 * getSearchSupChatItems.
 */
package com.soldavia.chat.ui.activities;

import com.soldavia.chat.constants.ApplicationConstants;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ProfileDataSource;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.SearchFileItem;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.model.smack.packets.SearchForSupChatsIQ;
import com.soldavia.chat.model.util.Callback;
import com.soldavia.chat.presenter.MultipurposeActivtiyPresenter;
import com.soldavia.chat.presenter.SearchForFragmentPresenter;
import com.soldavia.chat.presenter.SearchForMainContactFragmentPresenter;
import com.soldavia.chat.presenter.SearchForPeopleToInviteSupChatsFragmentPresenter;
import com.soldavia.chat.presenter.SearchForSupServiceFragmentPresenter;
import com.soldavia.chat.presenter.StartChatFragmentPresenter;
import com.soldavia.chat.ui.fragments.AboutFragment;
import com.soldavia.chat.ui.fragments.ChooseRoomFragment;
import com.soldavia.chat.ui.fragments.ChooseSupRoomsFragment;
import com.soldavia.chat.ui.fragments.CoarseNavigationSearchSupStoreFragment;
import com.soldavia.chat.ui.fragments.HelpFAQFragment;
import com.soldavia.chat.ui.fragments.PrivacyPolicyFragment;
import com.soldavia.chat.ui.fragments.SearchForFragment;
import com.soldavia.chat.ui.fragments.SearchForMainContactFragment;
import com.soldavia.chat.ui.fragments.SearchForMainContactRequestFragment;
import com.soldavia.chat.ui.fragments.SearchForPeopleToInviteSupChatsFragment;
import com.soldavia.chat.ui.fragments.SearchForSupServiceFragment;
import com.soldavia.chat.ui.fragments.StartChatFragment;
import com.soldavia.chat.ui.fragments.SupChatMembersShowFragment;
import com.soldavia.chat.ui.fragments.SupChatsSearchFragment;
import com.soldavia.chat.ui.fragments.TermsOfUseFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;
import com.synolin.utilities.android.notify.NotificationCenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the host interface so fragments and other code can reach this activity's action bar
 * holder through getActionBarHolder.
 */
public class MultipurposeActivity extends BaseActivity implements ActionBarHolder.Host<ActionBarHolder<MultipurposeActivity>> {

    /**
     * Key of the integer extra that selects the screen; every start method writes it and
     * processNewIntent reads it.
     */
    private static final String EXTRA_MODE = CommonUtils.makeIntentExtraName(MultipurposeActivity.class, "mode");
    /**
     * Each mode value must have a matching case in processNewIntent, or dispatch throws.
     */
    private static final int MODE_SEARCH_FOR_FRIENDS = 1;
    private static final int MODE_START_CHAT_FRIENDS = 3;
    private static final int MODE_START_CHAT_SUPPORT = 4;
    private static final int MODE_SUP_CHATS_SEARCH = 5;
    private static final int MODE_SEARCH_FOR_MAIN_CONTACT = 6;
    private static final int MODE_HELP_AND_FAQ = 7;
    private static final int MODE_ABOUT = 8;
    private static final int MODE_TERMS = 9;
    private static final int MODE_PRIVACY = 10;
    private static final int MODE_SEARCH_OPTIONS_FOR_MAIN_CONTACT = 11;
    private static final int MODE_SUP_CHATS_SHOW_MEMBERS = 12;
    private static final int MODE_SUP_CHATS_OWNER_INVITE_PEOPLE_RESULT = 13;
    private static final int MODE_SUP_CHATS_OWNER_INVITE_PEOPLE = 14;
    private static final int MODE_SEARCH_FOR_SUPSERVICES = 15;
    private static final int MODE_SUP_CHATS_SEARCH_coarse = 16;
    private static final int MODE_CHOOSE_ROOM = 17;
    private static final int MODE_CHOOSE_SUP_ROOMS = 18;

    /**
     * Tracks whether the action bar loading indicator is visible, so repeated show or hide calls
     * reach the holder only once.
     */
    private boolean isShowingLoading ;
    private ActionBarHolder<MultipurposeActivity> actionBarHolder;
    /**
     * Created together with the activity; bindView is called in onCreate and unbindView in
     * onDestroy, so its lifecycle callbacks run only between those two points.
     */
    MultipurposeActivtiyPresenter presenter = new MultipurposeActivtiyPresenter(MultipurposeActivity.this);
    /**
     * Starts as an empty list, so the getter returns a list even before any search completes; it
     * is replaced only when a search returns a non-null result.
     */
    List<SearchSupChatItem> searchSupChatItems = new ArrayList<SearchSupChatItem>(0);

    /**
     * Common base for all start methods: targets this activity and stores the mode under
     * EXTRA_MODE; callers add their own extras afterwards.
     */
    private static Intent makeStartIntent(final Context context, final int mode) {
        final Intent intent = new Intent(context, MultipurposeActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }
    /**
     * The request code and supChat bundle travel only as plain extras, because the activity is
     * launched with startActivity; the result mode passes the whole extras bundle as arguments to
     * SearchForMainContactRequestFragment.
     */
    public static <A extends BaseActivity> void startSearchForInviteFriendsToSuproom(A activity ,int requestCode ,Bundle supChat ) {
        Intent intent = makeStartIntent(activity, MODE_SUP_CHATS_OWNER_INVITE_PEOPLE_RESULT);
        intent.putExtra("requestCode" ,requestCode);
        intent.putExtra("supChat" ,supChat);
        activity.startActivity(intent);
    }
    /**
     * The search type is stored under the fragment's own key, and SupChatsSearchFragment later
     * receives it as an argument.
     */
    public static void startSupChatsSearch(final Context context ,final  String searchType) {
        final Intent intent = makeStartIntent(context, MODE_SUP_CHATS_SEARCH);
         intent.putExtra(SupChatsSearchFragment.EXTRA_SEARCH_TYPE_ROOM ,searchType);
        context.startActivity(intent);
    }
    /**
     * Same as startSupChatsSearch, but it opens the coarse navigation fragment, which uses its own
     * key for the search type.
     */
    public static void startSupChatsSearchCoarse(final Context context ,final  String searchType) {
        final Intent intent = makeStartIntent(context, MODE_SUP_CHATS_SEARCH_coarse);
         intent.putExtra(CoarseNavigationSearchSupStoreFragment.EXTRA_SEARCH_TYPE_ROOM ,searchType);
        context.startActivity(intent);
    }

    /**
     * The item travels as an extra under the key "SearchFileItem", so its type must be one that
     * putExtra accepts; ChooseRoomFragment reads it from its arguments.
     */
    public static void startChoosingRoom(final Context context , SearchFileItem item) {
        final Intent intent = makeStartIntent(context, MODE_CHOOSE_ROOM);
         intent.putExtra("SearchFileItem" , item);
        context.startActivity(intent);
    }
    /**
     * Same extra key as startChoosingRoom, but dispatch opens ChooseSupRoomsFragment.
     */
    public static void startChoosingSupRooms(final Context context , SearchFileItem item) {
        final Intent intent = makeStartIntent(context, MODE_CHOOSE_SUP_ROOMS);
         intent.putExtra("SearchFileItem" , item);
        context.startActivity(intent);
    }
    /**
     * The supchat bundle is stored under EXTRA_COMPONENT_NAME, next to the search map and the
     * show-friends flag; the invite handler then adds a title, presenter and filter to these
     * extras.
     */
    public static void startResultsForInviteFriendsToSuproom(final Context context, HashMap<String, String> searchMap,  int mRequestCode, boolean shouldShowFriends,Bundle supchat) {
        Intent intent = makeStartIntent(context, MODE_SUP_CHATS_OWNER_INVITE_PEOPLE);
        intent.putExtra(SearchForPeopleToInviteSupChatsFragment.EXTRA_SEARCH_MAP ,searchMap);
        intent.putExtra(SearchForPeopleToInviteSupChatsFragment.EXTRA_SHOW_FRIENDS, shouldShowFriends);
        intent.putExtra(SearchForPeopleToInviteSupChatsFragment.EXTRA_COMPONENT_NAME, supchat);
        context.startActivity(intent);
    }
    public static void startAbout(final Context context) {
        final Intent intent = makeStartIntent(context, MODE_ABOUT);
        context.startActivity(intent);
    }

    public static void startSearchOptionsForMainContact(final Context context) {
        final Intent intent = makeStartIntent(context, MODE_SEARCH_OPTIONS_FOR_MAIN_CONTACT);
        context.startActivity(intent);
    }

    /**
     * The room JID, name and avatar reach SupChatMembersShowFragment as arguments under the
     * fragment's own keys.
     */
    public static void startShowSupChatMembers(final Context context,String groupJId, String groupName,String groupAvatar) {
        final Intent intent = makeStartIntent(context, MODE_SUP_CHATS_SHOW_MEMBERS);
        intent.putExtra(SupChatMembersShowFragment.EXTRA_ROOM_JID ,groupJId);
        intent.putExtra(SupChatMembersShowFragment.EXTRA_ROOM_NAME ,groupName);
        intent.putExtra(SupChatMembersShowFragment.EXTRA_ROOM_AVA ,groupAvatar);
        context.startActivity(intent);
    }

    public static void startPrivacy(final Context context) {
        final Intent intent = makeStartIntent(context, MODE_PRIVACY);
        context.startActivity(intent);
    }

    public static void startTerms(final Context context) {
        final Intent intent = makeStartIntent(context, MODE_TERMS);
        context.startActivity(intent);
    }

    /**
     * The search map is stored as a serializable extra; onStartSearchForFriends adds the friends
     * title, presenter and "people" filter to it.
     */
    public static void startSearchForFriends(final Context context, final HashMap<String, String> searchMap) {
        final Intent intent = makeStartIntent(context, MODE_SEARCH_FOR_FRIENDS);
        intent.putExtra(SearchForFragment.EXTRA_SEARCH_MAP, searchMap);
        context.startActivity(intent);
    }

    /**
     * The friends flag is stored under EXTRA_SHOW_FRIENDS next to the search map for
     * SearchForMainContactFragment.
     */
    public static void startSearchForMainContact(final Context context, final HashMap<String, String> searchMap, final boolean friends) {
        final Intent intent = makeStartIntent(context, MODE_SEARCH_FOR_MAIN_CONTACT);
        intent.putExtra(SearchForMainContactFragment.EXTRA_SEARCH_MAP, searchMap);
        intent.putExtra(SearchForMainContactFragment.EXTRA_SHOW_FRIENDS, friends);
        context.startActivity(intent);
    }

	/**
	 * Opens the support-service search; the handler sets the filter type to "support" rather than
	 * "people".
	 */
	public static void startSearchForSupServices(final Context context, final HashMap<String, String> searchMap) {
		final Intent intent = makeStartIntent(context, MODE_SEARCH_FOR_SUPSERVICES);
		intent.putExtra(SearchForSupServiceFragment.EXTRA_SEARCH_MAP, searchMap);
		context.startActivity(intent);
	}

    // Multiple selection is enabled when a chat room JID is given
    public static void expandGroupWithFriends(final Context context, String supportChatRoomJid) {
        // Shares its mode with startChatWithFriends. For example, a null or empty JID gives
        // multiple selection false, so the title becomes start_chat_with_friends_title; a
        // non-empty JID gives true and start_new_chat_title.
        final Intent intent = makeStartIntent(context, MODE_START_CHAT_FRIENDS);
        intent.putExtra(StartChatFragment.EXTRA_MULTIPLE_SELECTION, !TextUtils.isEmpty(supportChatRoomJid));
        intent.putExtra(StartChatFragment.EXTRA_CHAT_ROOM_JID, supportChatRoomJid);
        context.startActivity(intent);
    }


    /**
     * Without a chat room JID extra; the multipleSelection flag alone chooses the title in
     * onStartChatWithFriends.
     */
    public static void startChatWithFriends(final Context context, final boolean multipleSelection) {
        final Intent intent = makeStartIntent(context, MODE_START_CHAT_FRIENDS);
        intent.putExtra(StartChatFragment.EXTRA_MULTIPLE_SELECTION, multipleSelection);
        context.startActivity(intent);
    }

    public static void startChatWithSupport(final Context context) {
        final Intent intent = makeStartIntent(context, MODE_START_CHAT_SUPPORT);
        context.startActivity(intent);
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.container;// just reference on resource
    }

    /**
     * Lets processNewIntent call getInt without a null check. With no extras at all the empty
     * bundle yields mode 0, which matches no case and throws.
     */
    private static Bundle produceDefaultBundle(Bundle sourceBundle) {
        return (sourceBundle == null) ? new Bundle(0) : sourceBundle;
    }

    /**
     * Turns an intent into a screen: reads the mode and calls one handler, which builds and
     * switches in a fragment.
     */
    private void processNewIntent(final Intent intent) {
        final Bundle bundle = produceDefaultBundle((intent != null) ? intent.getExtras() : null);

        // Most cases give the handler a copy, so keys the handler adds stay out of bundle; the
        // invite-people, invite-result, sup-service and main-contact cases pass bundle itself.
        switch (bundle.getInt(EXTRA_MODE)) {
            case MODE_SEARCH_OPTIONS_FOR_MAIN_CONTACT:
                onSearchOptionsForMainContat(new Bundle(bundle));
                break;
            case MODE_SEARCH_FOR_FRIENDS:

                onStartSearchForFriends(new Bundle(bundle));
                break;
            case MODE_SUP_CHATS_SEARCH:
                onSupChatsSearchOpen(new Bundle(bundle));
                break;
            case MODE_SUP_CHATS_SEARCH_coarse:
                onSupChatsSearchOpenCoarse(new Bundle(bundle));
                break;
            case MODE_CHOOSE_ROOM:
                onChoosingRoom(new Bundle(bundle));
                break;
            case MODE_CHOOSE_SUP_ROOMS:
                onChoosingSupRooms(new Bundle(bundle));
                break;
            case MODE_START_CHAT_FRIENDS:
                onStartChatWithFriends(new Bundle(bundle));
                break;
            case MODE_SUP_CHATS_OWNER_INVITE_PEOPLE:
                onStartSearchForPeopleToInviteToSupChat(bundle);
                break;
            case MODE_SUP_CHATS_OWNER_INVITE_PEOPLE_RESULT:
                onSearchForInviteFriendsToSuproom(bundle);
                break;
            case MODE_SEARCH_FOR_SUPSERVICES:
                onStartSearchForSupServices(bundle);
                break;
            case MODE_SUP_CHATS_SHOW_MEMBERS:
                onShowSupChatMembers(new Bundle(bundle));
                break;
            case MODE_SEARCH_FOR_MAIN_CONTACT:
                onStartSearchForMainContact(bundle);
                break;
            case MODE_START_CHAT_SUPPORT:
                onStartChatWithSupport(new Bundle(bundle));
                break;
            case MODE_HELP_AND_FAQ:
                onHelpFAQopen(new Bundle(bundle));
                break;
            case MODE_ABOUT:
                onAboutOpen(new Bundle(bundle));
                break;
            case MODE_TERMS:
                onTermsOpen(new Bundle(bundle));
                break;
            case MODE_PRIVACY:
                onPrivacyOpen(new Bundle(bundle));
                break;

            // Reached for a missing mode (getInt returns 0) or any value without a case, so every
            // start path must set a listed mode.
            default:
                throw new IllegalArgumentException("You MUST specify activity mode!");
        }
    }

    /**
     * Lets an existing instance switch screens when it receives a new intent instead of being
     * created again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processNewIntent(intent);
        // Called after dispatch, so getIntent returns the new intent from then on.
        setIntent(intent);
    }

    /**
     * Both sup-chat search handlers pass the bundle as fragment arguments, so the search type
     * extra reaches the fragment unchanged.
     */
    private void onSupChatsSearchOpen(final Bundle bundle) {
        final SupChatsSearchFragment fragment = new SupChatsSearchFragment();
        fragment.setArguments(bundle);
        switchFragment(fragment, false);
    }
    private void onSupChatsSearchOpenCoarse(final Bundle bundle) {
        final CoarseNavigationSearchSupStoreFragment fragment = new CoarseNavigationSearchSupStoreFragment();
        fragment.setArguments(bundle);
        switchFragment(fragment, false);
    }
    /**
     * The chosen item reaches the fragment inside the arguments bundle under the key
     * "SearchFileItem".
     */
    private void onChoosingRoom(final Bundle bundle) {
        final ChooseRoomFragment fragment = new ChooseRoomFragment();
        fragment.setArguments(bundle);
        switchFragment(fragment, false);
    }
    private void onChoosingSupRooms(final Bundle bundle) {
        final ChooseSupRoomsFragment fragment = new ChooseSupRoomsFragment();
        fragment.setArguments(bundle);
        switchFragment(fragment, false);
    }

    /**
     * The help, about, terms and privacy screens take no arguments; their bundle is accepted but
     * not used.
     */
    private void onHelpFAQopen(final Bundle bundle) {
        switchFragment(new HelpFAQFragment(), false);
    }

    private void onAboutOpen(final Bundle bundle) {
        switchFragment(new AboutFragment(), false);
    }

    private void onTermsOpen(final Bundle bundle) {
        switchFragment(new TermsOfUseFragment(), false);
    }

    private void onPrivacyOpen(final Bundle bundle) {
        switchFragment(new PrivacyPolicyFragment(), false);
    }

    /**
     * Uses the same fragment class as onSearchForInviteFriendsToSuproom but without arguments; the
     * invite variant gets the request code and supChat bundle.
     */
    private void onSearchOptionsForMainContat(final Bundle bundle) {
        switchFragment(new SearchForMainContactRequestFragment(), false);
    }
    private void onSearchForInviteFriendsToSuproom(final Bundle bundle) {
        SearchForMainContactRequestFragment searchForMainContactRequestFragment = new SearchForMainContactRequestFragment();
        searchForMainContactRequestFragment.setArguments(bundle);
        switchFragment(searchForMainContactRequestFragment, false);
    }
    private void onShowSupChatMembers(final Bundle bundle) {
        SupChatMembersShowFragment supChatMembersShowFragment = new SupChatMembersShowFragment();
        supChatMembersShowFragment.setArguments(bundle);
        switchFragment(supChatMembersShowFragment, false);
    }

    /**
     * Adds the title resource, presenter class name and "people" filter to the search map extras,
     * then builds the fragment from its class name with this bundle as arguments.
     */
    private void onStartSearchForFriends(final Bundle bundle) {
        bundle.putInt(SearchForFragment.EXTRA_TITLE, R.string.search_friends_title);
        bundle.putString(SearchForFragment.EXTRA_PRESENTER_CLASS, SearchForFragmentPresenter.class.getName());
        bundle.putString(SearchForFragmentPresenter.EXTRA_FILTER_TYPE, "people");
        switchFragment(SearchForFragment.instantiate(this, SearchForFragment.class.getName(), bundle), false);
    }

    /**
     * Same pattern as the friends search, but with the main-contact fragment, presenter and title;
     * the show-friends flag and search map stay in the bundle.
     */
    private void onStartSearchForMainContact(final Bundle bundle) {
        bundle.putInt(SearchForMainContactFragment.EXTRA_TITLE, R.string.search_main_contact_title);
        bundle.putString(SearchForMainContactFragment.EXTRA_PRESENTER_CLASS, SearchForMainContactFragmentPresenter.class.getName());
        bundle.putString(SearchForMainContactFragmentPresenter.EXTRA_FILTER_TYPE, "people");
        switchFragment(SearchForMainContactFragment.instantiate(this, SearchForMainContactFragment.class.getName(), bundle), false);    }
    /**
     * Reuses the main-contact title string but names the invite presenter; the supchat bundle from
     * the start method stays among the arguments.
     */
    private void onStartSearchForPeopleToInviteToSupChat(final Bundle bundle) {
        bundle.putInt(SearchForPeopleToInviteSupChatsFragment.EXTRA_TITLE, R.string.search_main_contact_title);
        bundle.putString(SearchForPeopleToInviteSupChatsFragment.EXTRA_PRESENTER_CLASS, SearchForPeopleToInviteSupChatsFragmentPresenter.class.getName());
        bundle.putString(SearchForPeopleToInviteSupChatsFragmentPresenter.EXTRA_FILTER_TYPE, "people");
        switchFragment(SearchForPeopleToInviteSupChatsFragment.instantiate(this, SearchForPeopleToInviteSupChatsFragment.class.getName(), bundle), false);
    }
       /**
        * Uses the "support" filter and the supports title, so the same search flow lists support
        * services instead of people.
        */
       private void onStartSearchForSupServices(final Bundle bundle) {
        bundle.putInt(SearchForSupServiceFragment.EXTRA_TITLE, R.string.search_supports_title);
        bundle.putString(SearchForSupServiceFragment.EXTRA_PRESENTER_CLASS, SearchForSupServiceFragmentPresenter.class.getName());
        bundle.putString(SearchForSupServiceFragmentPresenter.EXTRA_FILTER_TYPE, "support");
        switchFragment(SearchForSupServiceFragment.instantiate(this, SearchForSupServiceFragment.class.getName(), bundle), false);
    }

    private void onStartChatWithFriends(final Bundle bundle) {
        // The title depends on the multiple-selection extra; getBoolean returns false when it is
        // absent, so plain starts get start_chat_with_friends_title.
        bundle.putInt(StartChatFragment.EXTRA_TITLE, bundle.getBoolean(StartChatFragment.EXTRA_MULTIPLE_SELECTION) ? R.string.start_new_chat_title : R.string.start_chat_with_friends_title);
        bundle.putString(StartChatFragment.EXTRA_PRESENTER_CLASS, StartChatFragmentPresenter.class.getName());
        bundle.putString(StartChatFragmentPresenter.EXTRA_FILTER_TYPE, "people");
        switchFragment(StartChatFragment.instantiate(this, StartChatFragment.class.getName(), bundle), false);
    }

    /**
     * Shares StartChatFragment and its presenter with the friends flow; only the title and the
     * "support" filter differ.
     */
    private void onStartChatWithSupport(final Bundle bundle) {
        bundle.putInt(StartChatFragment.EXTRA_TITLE, R.string.start_chat_support_title);
        bundle.putString(StartChatFragment.EXTRA_PRESENTER_CLASS, StartChatFragmentPresenter.class.getName());
        bundle.putString(StartChatFragmentPresenter.EXTRA_FILTER_TYPE, "support");
        switchFragment(StartChatFragment.instantiate(this, StartChatFragment.class.getName(), bundle), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so the fragment container and action bar views exist when the
        // holder is created and filled.
        setContentView(R.layout.activity_multipurpose);
        actionBarHolder = ActionBarHolder.newInstance(this);
        actionBarHolder.setHomeAsUp(true);
        updateAvatar(actionBarHolder);
        presenter.bindView();

        // After recreation the fragment manager restores the previous fragment, so dispatching
        // again would add a second one; only a fresh start reads the intent.
        if (savedInstanceState == null) {
            processNewIntent(getIntent());
        }
    }

    /**
     * With a non-empty cached avatar URI, the image is loaded into the action bar logo; otherwise
     * the placeholder is shown. The status icon follows the application's online flag at call
     * time. A null holder makes the call do nothing.
     */
    public void updateAvatar(ActionBarHolder<MultipurposeActivity> actionBarHolder) {
        if (actionBarHolder != null) {
            //load avatar
            if (!TextUtils.isEmpty(ProfileDataSource.getInstance().getCachedProfile().getAvatarUri()))
                cacheAvatars.displayImage(AmazonAwareImageDownloader.getImageUriFor(
                        "exampleavatars",
                        ProfileDataSource.getInstance().getCachedProfile().getAvatarUri()
                ), actionBarHolder.getLogo());
            else
                actionBarHolder.getLogo().setImageResource(R.drawable.avatar_placeholder);
            if (SoldaviaApplication.getInstance().isOnline()) {
                actionBarHolder.setOnlineStatus(R.drawable.ic_online_status);
            } else {
                actionBarHolder.setOnlineStatus(R.drawable.ic_status_off);
            }
            //End load avatar
        }
    }

    @Override
    protected void onDestroy() {
        // The holder is detached and cleared, and the presenter unbound, before super.onDestroy,
        // so neither outlives the activity.
        actionBarHolder.detachHandle();
        //noinspection AssignmentToNull
        actionBarHolder = null;
        presenter.unbindView();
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
        // Hides any loading indicator while paused; the flag makes this a no-op when nothing is
        // showing.
        hideloading();
    }

    /**
     * Sets the flag before showing, so a second call while loading has no effect.
     */
    private void showloading() {
        if (!isShowingLoading) {
            isShowingLoading = true;
            getActionBarHolder().showLoading();
        }
    }

    /**
     * Clears the flag only after hiding, and skips the holder when nothing is showing, so onPause
     * and the search callback can both call it.
     */
    public void hideloading() {
        if (isShowingLoading) {
            getActionBarHolder().hideLoading();
            isShowingLoading = false;
        }
    }

    /**
     * Returns the field itself; each successful search replaces the list, so a caller holding an
     * earlier reference keeps the old results.
     */
    public List<SearchSupChatItem> getSearchSupChatItems() {
        return searchSupChatItems;
    }

    /**
     * A keyword containing "sup" is sent as the category, for example "supfood" gives
     * category=supfood. Any other keyword sets category "none" and apptype to the keyword, and
     * addresses the request to the second server, for example "games" gives category=none,
     * apptype=games. A null keyword throws at contains.
     */
    public void searchSupChatByCategory(String searchKeyWord) {
        HashMap<String, String> param = new HashMap<String, String>();
        SearchForSupChatsIQ searchForSupChatsIQ = new SearchForSupChatsIQ(param);
        if (searchKeyWord.contains("sup")) {
            param.put("category",searchKeyWord);
        } else {
            param.put("category","none");
            param.put("apptype",searchKeyWord);
            searchForSupChatsIQ.setTo("supshituff.search@" + ApplicationConstants.secondServerAddress());
        }
        // The loading indicator is shown before the request; the callback's anyway method hides
        // it.
        showloading();
        XMPPChatServer.getSupChatsByTitle(searchForSupChatsIQ,new Callback<Collection<SearchSupChatItem>, Exception>() {
            @Override
            public void onComplete(Collection<SearchSupChatItem> result) {
                // On a non-null result the stored list is replaced, then a notification is posted
                // so observers can read the new list through getSearchSupChatItems.
                if (result!=null) {
                    String size = "Size of result is " + result.size();
                    searchSupChatItems = (List<SearchSupChatItem>) result;
                    NotificationCenter.postNotification(2621441);
                } else {
                    // A null result is routed to the error path instead of replacing the stored
                    // list.
                    onError(null);
                }
            }

            @Override
            public void onError(Exception ex) {

            }

            @Override
            public void anyway() {
                hideloading();
                super.anyway();
            }
        }
        );

    }
    /**
     * Returns the holder created in onCreate; it is null before onCreate and after onDestroy.
     */
    @Override
    public ActionBarHolder<MultipurposeActivity> getActionBarHolder() {
        return actionBarHolder;
    }
}
