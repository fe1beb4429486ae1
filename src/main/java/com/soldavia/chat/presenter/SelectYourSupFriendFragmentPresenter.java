/*
 * Drives a screen for searching sup friends and saving the chosen one. bindView fills the
 * category, type and country spinners from maps held in static fields, so every instance of this
 * presenter shares them and they are fetched once. A missing map starts a remote chain:
 * loadCategories, then loadTypes, then loadCountries, each started from the previous one's
 * success. Picking a country loads that country's states into a fourth spinner. The search button
 * sends the filled fields to SupFriendsManageUtils and keeps the results in a static list, which
 * the save and edit buttons read by the fragment's selected index, and saving writes the choice to
 * preferences, a mood group or a provider VCard, chosen by flags in the fragment's arguments.
 */
package com.soldavia.chat.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ChatRoomDataSource;
import com.soldavia.chat.components.MoodGroupsDataSource;
import com.soldavia.chat.model.Callback;
import com.soldavia.chat.model.client.items.Mood;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.SelectYourSupFriendFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.SupFriendManageCallback;
import com.soldavia.chat.util.SupFriendsManageUtils;
import com.database.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * A must be a BaseActivity that also hosts an action bar holder; implementing OnClickListener lets
 * onClick handle the fragment's buttons, dispatched by view ID.
 */
public final class SelectYourSupFriendFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<ActionBarHolder<A>>> extends FragmentPresenter<A, SelectYourSupFriendFragment<A>> implements View.OnClickListener {
    /**
     * Result of the last successful search, one map per sup friend read by the keys id, name and
     * logo. Static, so it outlives this presenter; it is set to null on a failed search and right
     * after saveSelectedSupriend copies out an entry.
     */
    public static ArrayList<HashMap<String,String>> searchResultSupfrends;
    final SelectYourSupFriendFragment<A> hostFragment = getView();
    /**
     * ID-to-display-name maps for the spinners, where the entry with an empty key stands for
     * "any". Static, so a later bindView reuses them instead of fetching again.
     */
    static HashMap<String,String> hashMapCategories;
    static HashMap<String,String> hashMapTypes;
    static HashMap<String,String> hashMapCountries;
    /**
     * States of the currently chosen country; per instance, replaced on every country pick and set
     * to null when the load fails.
     */
    HashMap<String,String> hashMapStates;

    public SelectYourSupFriendFragmentPresenter(SelectYourSupFriendFragment<A> view) {
        super(view);
    }

    /**
     * Reverse lookup from a spinner's display text to its map key by a linear scan over the
     * entries. Returns the first matching key in the map's iteration order, which a HashMap leaves
     * unspecified, so duplicate names may give either key; returns an empty string when the map is
     * null or nothing matches. For example, a map holding "7" to "Spain" and the name "Spain"
     * gives "7".
     */
    final String getIDFromSpinnerFromHashMap(HashMap<String,String> hashMap,String name){
        String key = "";
        if (hashMap != null){
            Iterator it = hashMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                if (pair.getValue().equals(name)){
                    key = (String) pair.getKey();
                    break;
                }
            }
        }
        return key;
    }

    /**
     * Builds each spinner from its cached map, or fetches what is missing. The checks are ordered
     * so at most one request chain runs: with categories cached but types and countries null, only
     * loadTypes is called here, its success goes on to loadCountries, and the countries branch is
     * skipped because hashMapTypes is still null.
     */
    @Override
    public void bindView() {
        super.bindView();
        if (hashMapCategories != null){
            List<String> categories = new ArrayList<String>();
            Iterator it = hashMapCategories.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                // HashMap keys are unique, so at most one empty key exists and at most one
                // placeholder is added; it goes to index 0 whatever the iteration order, and the
                // sort after the loop starts at index 1 so the placeholder stays at the top.
                if(((String) pair.getKey()).isEmpty())
                    categories.add(0,"Any Category");
                else
                    categories.add((String) pair.getValue());
            }
            // Sort categories alphabetically
            Collections.sort(categories.subList(1, categories.size()));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                    R.layout.spinner_item, categories);
            getView().spSupFriendCategoryToSearch.setAdapter(dataAdapter);
        }else{
            // A missing category map starts the whole chain. Types and countries are fetched
            // through the chain that loadCategories starts.
            loadCategories();
        }

        if (hashMapTypes != null){
            List<String> types = new ArrayList<String>();
            Iterator it = hashMapTypes.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                if(((String) pair.getKey()).isEmpty())
                    types.add(0,"Any Type");
                else
                    types.add((String) pair.getValue());
            }
            // Sort types alphabetically
            Collections.sort(types.subList(1, types.size()));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                    R.layout.spinner_item, types);
            getView().spSupFriendTypeToSearch.setAdapter(dataAdapter);
        }else if (hashMapCategories != null){
            loadTypes();
        }
        if (hashMapCountries != null){
            List<String> countries = new ArrayList<String>();
            Iterator it = hashMapCountries.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                if(((String) pair.getKey()).isEmpty())
                    countries.add(0,"Any Country");
                else
                    countries.add((String) pair.getValue());
            }
            // Sort countries alphabetically
            Collections.sort(countries.subList(1, countries.size()));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                    R.layout.spinner_item, countries);
            getView().spSupFriendCountryToSearch.setAdapter(dataAdapter);
        }else if (hashMapCategories != null && hashMapTypes != null){
            loadCountries();
        }
        // The state spinner starts hidden and is shown only after a country's states load.
        hostFragment.spSupFriendStateToSearch.setVisibility(View.GONE);
        // Position 0 is the "Any Country" placeholder; any other position fetches that country's
        // states, using the ID looked up from the selected display name in hashMapCountries.
        hostFragment.spSupFriendCountryToSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                if (i != 0){
                    showProgressDialog();
                    // Load states
                    SupFriendsManageUtils.getInstance().loadStates(getIDFromSpinnerFromHashMap(hashMapCountries,hostFragment.spSupFriendCountryToSearch.getSelectedItem().toString()),new SupFriendManageCallback(){

                        @Override
                        public void onSuccess(Object response) {
                            // The state list is built like the other spinners, with "Any State"
                            // kept at index 0, and the spinner is made visible only on success.
                            hashMapStates = (HashMap<String, String>) response;
                            List<String> mPrimaryAddressSpinnerlist = new ArrayList<String>();
                            Iterator it = hashMapStates.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry pair = (Map.Entry)it.next();
                                if(((String) pair.getKey()).isEmpty())
                                    mPrimaryAddressSpinnerlist.add(0,"Any State");
                                else
                                    mPrimaryAddressSpinnerlist.add((String) pair.getValue());
                            }
                            // Sort states alphabetically
                            Collections.sort(mPrimaryAddressSpinnerlist.subList(1, mPrimaryAddressSpinnerlist.size()));
                            ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(getContext(),
                                    R.layout.spinner_item, mPrimaryAddressSpinnerlist);
                            hostFragment.spSupFriendStateToSearch.setAdapter(addressAdapter);
                            hostFragment.spSupFriendStateToSearch.setVisibility(View.VISIBLE);
                            hideProgressDialog();
                        }

                        @Override
                        public void onFail(Object errorCode) {
                            // On failure the spinner gets a lone "Any State" entry, but its
                            // visibility is left as it was.
                            hashMapStates = null;
                            showToast(("Error loading states."),Toast.LENGTH_SHORT);
                            List<String> mPrimaryAddressSpinnerlist = new ArrayList<String>();
                            mPrimaryAddressSpinnerlist.add("Any State");
                            ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(getContext(),
                                    R.layout.spinner_item, mPrimaryAddressSpinnerlist);
                            hostFragment.spSupFriendStateToSearch.setAdapter(addressAdapter);
                            hideProgressDialog();
                        }
                    });
                }else if (i == 0){
                    // Back to "Any Country": the state spinner is hidden and reset to the
                    // placeholder, so a state picked for the previous country is not sent by
                    // searchYourSupFriends.
                    hostFragment.spSupFriendStateToSearch.setVisibility(View.GONE);
                    List<String> mPrimaryAddressSpinnerlist = new ArrayList<String>();
                    mPrimaryAddressSpinnerlist.add("Any State");
                    ArrayAdapter<String> addressAdapter = new ArrayAdapter<String>(getContext(),
                            R.layout.spinner_item, mPrimaryAddressSpinnerlist);
                    hostFragment.spSupFriendStateToSearch.setAdapter(addressAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public void unbindView() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.rlMoreOptions:
                // Toggles the extra search options panel; the arrow drawable follows the panel,
                // drop_d when collapsed and drop_u when open.
                if (hostFragment.llMoreOptions.getVisibility() == View.VISIBLE) {
                    hostFragment.llMoreOptions.setVisibility(View.GONE);
                    hostFragment.imArrow.setImageResource(R.drawable.drop_d);
                } else {
                    hostFragment.llMoreOptions.setVisibility(View.VISIBLE);
                    hostFragment.imArrow.setImageResource(R.drawable.drop_u);
                }

                break;

            case R.id.btnSearch:
                searchYourSupFriends();
                break;

            case R.id.btn_add_sup_f:
                // Opens the create screen with this fragment's own arguments passed on.
                SupFriendsManageUtils.getInstance().goToCreateSupFriendScreen(getView().getHostActivity(), getView().getArguments());
                break;
            case R.id.btn_save_work:
            // -1 means no row is selected in the result list.
            if (getView().getSelectedSupIndex() != -1) {
                saveSelectedSupriend();
                // When isForCooseProvider is set the screen stays here; the provider branch of
                // saveSelectedSupriend calls onBackPressed itself after its asynchronous VCard
                // save.
                if (!getView().isForCooseProvider) {
                    getContext().onBackPressed();
                }
            }else {
                showToast(getContext().getResources().getString(R.string.nothing_is_selected), Toast.LENGTH_SHORT);
            }
            break;
            case R.id.btn_edit_work:
                // Hides the soft keyboard before leaving for the create screen.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if(imm.isActive()){
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0 );
                }

                if (hostFragment.getSelectedSupIndex() != -1){
                    // Unlike btn_add_sup_f, the bundle carries only the selected result's id,
                    // under BUNDLE_KEY_SUP_FRIEND_ID, rather than this fragment's arguments.
                    Bundle bun = new Bundle();
                    bun.putString("BUNDLE_KEY_SUP_FRIEND_ID",searchResultSupfrends.get(getView().getSelectedSupIndex()).get("id"));
                    SupFriendsManageUtils.getInstance().goToCreateSupFriendScreen(getView().getHostActivity(), bun);
                }else {
                    showToast("Please, first select one...",Toast.LENGTH_SHORT);
                }
                break;
        }

    }

    private void searchYourSupFriends() {

        // Every path below ends in hideProgressDialog, either inside a search callback or in the
        // empty-form branch.
        showProgressDialog();

        String name = getView().etSearchSupFriendName.getText().toString();
        String location = getView().etSearchSupFriendLocation.getText().toString();
        String filterCategory = "";
        boolean categorySelected = false;
        // Position 0 is the "Any" placeholder, so only a later position sets a filter; the filter
        // sent is the display name, not the ID from the map.
        if (getView().spSupFriendCategoryToSearch.getSelectedItemPosition() > 0){
            filterCategory = getView().spSupFriendCategoryToSearch.getSelectedItem().toString();
            categorySelected = true;
        }
        String descOrBragging;
        descOrBragging = getView().etSearchSupFriendDescriptionOrBragging.getText().toString();

        String filterType = "";
        boolean typeSelected = false;
        if (getView().spSupFriendTypeToSearch.getSelectedItemPosition() > 0){
            filterType = getView().spSupFriendTypeToSearch.getSelectedItem().toString();
            typeSelected = true;
        }
        String filterCountry = "";
        boolean countrySelected = false;
        if (getView().spSupFriendCountryToSearch.getSelectedItemPosition() > 0){
            filterCountry = getView().spSupFriendCountryToSearch.getSelectedItem().toString();
            countrySelected = true;
        }
        String filterState = "";
        // The state filter is not part of the check below; the state spinner gets real entries
        // only after a country is picked, and a picked country already counts.
        if (getView().spSupFriendStateToSearch.getSelectedItemPosition() > 0){
            filterState = getView().spSupFriendStateToSearch.getSelectedItem().toString();
        }

        // At least one text field or spinner must be set, otherwise no request is sent. For
        // example, with only a type picked, typeSelected is true and the search goes out with
        // empty strings for the other filters.
        if ((name != null && !name.isEmpty())|| (location != null && !location.isEmpty()) || (filterCategory != null && !filterCategory.isEmpty()) || (descOrBragging != null && !descOrBragging.isEmpty()) || categorySelected || typeSelected || countrySelected){
            SupFriendsManageUtils.getInstance().searchSupFriends(true, new SupFriendManageCallback() {
                @Override
                public void onSuccess(Object response) {
                    // Results go into the static field that onClick and saveSelectedSupriend index
                    // by the fragment's selected position; then the list is refreshed and the
                    // options panel collapsed.
                    searchResultSupfrends = (ArrayList<HashMap<String, String>>) response;
                    hostFragment.setArrayAdapter();
                    hostFragment.llMoreOptions.setVisibility(View.GONE);
                    hostFragment.imArrow.setImageResource(R.drawable.drop_d);
                    hideProgressDialog();
                }

                @Override
                public void onFail(Object errorCode) {
                    showToast("No record found",Toast.LENGTH_SHORT);
                    // Clearing the results before setArrayAdapter drops rows left from any earlier
                    // search.
                    searchResultSupfrends = null;
                    hostFragment.setArrayAdapter();
                    hideProgressDialog();
                }
            }, name, location, filterCategory, descOrBragging,filterType,filterCountry,filterState);
        } else {
            showToast("Please, fill some field.", Toast.LENGTH_SHORT);
            hideProgressDialog();
        }
    }

    /**
     * First step of the fetch chain: on success it fills the category spinner and calls loadTypes,
     * which in turn calls loadCountries. The progress dialog is hidden only at the end of the
     * chain or at the first failure, which stops the chain there.
     */
    public void loadCategories(){
        showProgressDialog();
        SupFriendsManageUtils.getInstance().loadCategories(new SupFriendManageCallback() {
            @Override
            public void onSuccess(Object response) {
                hashMapCategories = (HashMap<String,String>)response;
                List<String> categories = new ArrayList<String>();

                Iterator it = hashMapCategories.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    if(((String) pair.getKey()).isEmpty())
                        categories.add(0,"Any Category");
                    else
                        categories.add((String) pair.getValue());
                }
                // Sort categories alphabetically
                Collections.sort(categories.subList(1, categories.size()));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                        R.layout.spinner_item, categories);
                getView().spSupFriendCategoryToSearch.setAdapter(dataAdapter);
                // Starts the next fetch while the dialog stays up.
                loadTypes();
            }

            @Override
            public void onFail(Object errorCode) {
                showToast("Error",Toast.LENGTH_SHORT);
                hideProgressDialog();
            }
        });
    }

    /**
     * Second step; also called on its own from bindView when categories are cached but types are
     * not.
     */
    public void loadTypes(){
        showProgressDialog();
        SupFriendsManageUtils.getInstance().loadTypes(new SupFriendManageCallback() {
            @Override
            public void onSuccess(Object response) {
                hashMapTypes = (HashMap<String,String>)response;
                List<String> types = new ArrayList<String>();

                Iterator it = hashMapTypes.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    if(((String) pair.getKey()).isEmpty())
                        types.add(0,"Any Type");
                    else
                        types.add((String) pair.getValue());
                }
                // Sort types alphabetically
                Collections.sort(types.subList(1, types.size()));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                        R.layout.spinner_item, types);
                getView().spSupFriendTypeToSearch.setAdapter(dataAdapter);
                loadCountries();
            }

            @Override
            public void onFail(Object errorCode) {
                showToast("Error",Toast.LENGTH_SHORT);
                hideProgressDialog();
            }
        });
    }

    /**
     * Last step; its success is the only place in the chain that hides the progress dialog.
     */
    public void loadCountries(){
        showProgressDialog();
        SupFriendsManageUtils.getInstance().loadCounries(new SupFriendManageCallback() {
            @Override
            public void onSuccess(Object response) {
                hashMapCountries = (HashMap<String,String>)response;
                List<String> countries = new ArrayList<String>();

                Iterator it = hashMapCountries.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    if(((String) pair.getKey()).isEmpty())
                        countries.add(0,"Any Country");
                    else
                        countries.add((String) pair.getValue());
                }
                // Sort countries alphabetically
                Collections.sort(countries.subList(1, countries.size()));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),
                        R.layout.spinner_item, countries);
                getView().spSupFriendCountryToSearch.setAdapter(dataAdapter);
                hideProgressDialog();
            }

            @Override
            public void onFail(Object errorCode) {
                showToast("Error",Toast.LENGTH_SHORT);
                hideProgressDialog();
            }
        });
    }

    /*
   Save selected sup friend with user personal information
    */
    private void saveSelectedSupriend(){
        // Falls back to index 0 when nothing is selected; onClick calls this only with a
        // selection.
        int selectedIndex = 0;
        if (hostFragment.getSelectedSupIndex() != -1){
            selectedIndex = hostFragment.getSelectedSupIndex();
        }
        // Returns without saving when there are no results to read.
        if(searchResultSupfrends == null || searchResultSupfrends.size() < selectedIndex)
            return;
        String name = searchResultSupfrends.get(selectedIndex).get("name");
        String logoUrl = searchResultSupfrends.get(selectedIndex).get("logo");
        String id = searchResultSupfrends.get(selectedIndex).get("id");
        // The static results are cleared once the chosen entry is copied out, so a later instance
        // starts with no list.
        searchResultSupfrends = null;
        // The argument flags are tested in a fixed order, employer, attendance, member of, then
        // provider, and the first one that holds wins. The preference writes are skipped when a
        // chat room JID is given, so then the choice goes only to the mood and that room.
        if (hostFragment.getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_EMPLOYER") && hostFragment.getArguments().getBoolean("BUNDLE_KEY_SUP_FRIEND_EMPLOYER", false)){
            if (!hostFragment.getArguments().containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")) {
                SoldaviaApplication.getCommonPreferences().edit()
                        .putString("currentUser::SUPFRIEND_NAME_WORKING_AT", name)
                        .putString("currentUser::KEY_SUPFRIEND_LOGO_URL_WORKING_AT", logoUrl)
                        .putString("currentUser::KEY_SUPFRIEND_ID_WORKING_AT", id)
                        .apply();
            }
            // Employer maps to mood group 1; attendance uses 3 and member of uses 2.
            addAppropriateMoodAssociations(logoUrl, name, id, 1);
        }else if (hostFragment.getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_ATTENDANCE") && hostFragment.getArguments().getBoolean("BUNDLE_KEY_SUP_FRIEND_ATTENDANCE", false)){
            if (!hostFragment.getArguments().containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")) {
                SoldaviaApplication.getCommonPreferences().edit()
                        .putString("currentUser::SUPFRIEND_NAME_ATTENDING_TO", name)
                        .putString("currentUser::SUPFRIEND_LOGO_URL_ATTENDING_TO", logoUrl)
                        .putString("currentUser::SUPFRIEND_ID_ATTENDING_TO", id)
                        .apply();
            }
            addAppropriateMoodAssociations(logoUrl, name, id, 3);
        }else if (hostFragment.getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_MEMBER_OF") && hostFragment.getArguments().getBoolean("BUNDLE_KEY_SUP_FRIEND_MEMBER_OF", false)){
            if (!hostFragment.getArguments().containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")) {
                SoldaviaApplication.getCommonPreferences().edit()
                        .putString("currentUser::SUPFRIEND_NAME_MEMBER_OF", name)
                        .putString("currentUser::SUPFRIEND_LOGO_URL_MEMBER_OF", logoUrl)
                        .putString("currentUser::SUPFRIEND_ID_MEMBER_OF", id)
                        .apply();
            }
            addAppropriateMoodAssociations(logoUrl, name, id, 2);
        }else if (hostFragment.getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_PROVIDER")){
            VCard mUserVCard = new VCard();
            mUserVCard.setTo(hostFragment.getArguments().getString("BUNDLE_KEY_SUP_FRIEND_PROVIDER"));
            // Packs the three values into one field joined by "-spliter-": name Acme, logo a.png
            // and id 42 give "Acme-spliter-a.png-spliter-42".
            mUserVCard.setField("provided_by", name+"-spliter-"+logoUrl+"-spliter-"+id);
            showProgressDialog();
            XMPPChatServer.saveVCard(mUserVCard, new Callback<Void, XMPPException>() {
                @Override
                public void onComplete(Void result) {

                }

                @Override
                public void onError(XMPPException error) {
                    showToast("Error saving provider.", Toast.LENGTH_SHORT);
                }

                // anyway runs after both success and error, so the dialog is hidden and the screen
                // goes back in either case.
                @Override
                public void anyway() {
                    hideProgressDialog();
                    getContext().onBackPressed();
                }
            });
        }
    }

    /*
    Add appropriate friends association to mood
     */
    private void addAppropriateMoodAssociations(String logo,String name,String id,int moodGroup){
        // The group number sets the Mood's group and prefixes its first constructor argument:
        // group 2 with logo a.png gives "2:a.png". Any other number creates no mood.
        switch (moodGroup){
            case 1:
                Mood tmpMood1 = new Mood("1:"+logo, name);
                tmpMood1.setGroupId(1);
                updateMoods(tmpMood1);
                break;
            case 2:
                Mood tmpMood2 = new Mood("2:"+logo, name);
                tmpMood2.setGroupId(2);
                updateMoods(tmpMood2);
                break;
            case 3:
                Mood tmpMood3 = new Mood("3:"+logo, name);
                tmpMood3.setGroupId(3);
                updateMoods(tmpMood3);
                break;
            default:
                break;
        }
    }

    /*
    update mood with jid
     */
    private void updateMoods(final Mood moodToAdd) {
        // Sends a one-element list to MoodGroupsDataSource; the mood returned in the result, not
        // the one passed in, is the one saved and applied.
        MoodGroupsDataSource.getInstance().updateMoods(Arrays.asList(moodToAdd), new com.soldavia.chat.model.util.Callback<Collection<Mood>, Exception>() {
            @Override
            public void onComplete(Collection<Mood> result) {
                // Only the first returned mood is used, matching the single mood sent.
                final Mood mm = result.iterator().next();
                // Store the mood
                Dao.getDao(Mood.class).save(mm);
                // With a chat room JID in the arguments, the saved mood is also set on that room;
                // without one, the work ends after the Dao save.
                if (hostFragment.getArguments().containsKey("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET")){
                    final String chatRoomJid = hostFragment.getArguments().getString("BUNDLE_KEY_CHAT_ROOM_JID_MOODS_SET");
                    ChatRoomDataSource.getInstance().setMood(chatRoomJid,mm);

                }

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }


}
