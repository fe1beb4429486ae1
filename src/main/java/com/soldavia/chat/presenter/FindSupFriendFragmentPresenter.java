/*
 * Drives the screen for finding a supFriend. It fills the category, type and country spinners from
 * maps fetched through SupFriendsManageUtils, loads a state spinner whenever a country is picked,
 * runs a search from the form fields and hands the chosen result back to the hosting
 * ForResultActivity. The lookup maps and the last search result are static, so they outlive one
 * presenter, and later bindView calls reuse them instead of fetching again. Each map goes from id
 * to display name, and an entry with an empty key becomes the leading "Any ..." item of its
 * spinner. A progress dialog is opened before each fetch and is closed in that fetch's callbacks,
 * or at the end of the category, type and country chain.
 */
package com.soldavia.chat.presenter;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.activities.ForResultActivity;
import com.soldavia.chat.ui.fragments.FindSupFriendFragment;
import com.soldavia.chat.util.SupFriendManageCallback;
import com.soldavia.chat.util.SupFriendsManageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FindSupFriendFragmentPresenter extends FragmentPresenter<ForResultActivity, FindSupFriendFragment>
        implements View.OnClickListener {

    /**
     * Last search result as a list of rows, each a map read here by the keys name, logo and id.
     * The search callbacks set it. It is cleared on cancel, on a failed search and once
     * getSelectedSupriend reads a row.
     */
    public static ArrayList<HashMap<String, String>> searchResultSupfriends = null;
    final FindSupFriendFragment hostFragment;
    /**
     * States of the currently picked country. Unlike the other maps it belongs to one instance. It
     * is replaced on every country change and set to null after a failed load.
     */
    HashMap<String, String> hashMapStates;//<stateId, stateName>
    /**
     * Static, so the fetched categories, types and countries are shared by every presenter
     * instance and fetched only while still null.
     */
    static HashMap<String, String> hashMapCategories;
    static HashMap<String, String> hashMapTypes;
    static HashMap<String, String> hashMapCountries;

    public FindSupFriendFragmentPresenter(FindSupFriendFragment view) {
        super(view);
        // Keeps the fragment in a final field so the anonymous listeners and callbacks below can
        // reach its widgets.
        this.hostFragment = this.getView();
    }

    /**
     * Maps a spinner label back to its id. It scans the entries in the map's iteration order and
     * returns the key of the first value equal to the label. For {"7"="Spain"} and "Spain" it
     * returns "7", while a null map or no match gives an empty string. When two ids share one
     * name, HashMap order decides which id is returned.
     */
    final String getIDFromSpinnerFromHashMap(HashMap<String, String> _hashTable, String valueOfCategory) {
        if (_hashTable != null) {
            for (Map.Entry<String, String> _hashEntry : _hashTable.entrySet()) {
                if (_hashEntry.getValue().equals(valueOfCategory))
                    return _hashEntry.getKey();
            }
        }
        return "";
    }

    @Override
    public void bindView() {
        super.bindView();
        //Category spinner setting
        if (hashMapCategories != null) {
            // Builds the label list: the empty-key entry goes to index 0 as "Any Category", and
            // every other value is appended in map order.
            List<String> tempSpinnerList = new ArrayList<>();
            for (Map.Entry<String, String> entry : hashMapCategories.entrySet()) {
                if (entry.getKey().isEmpty()) {
                    tempSpinnerList.add(0, "Any Category");
                } else {
                    tempSpinnerList.add(entry.getValue());
                }
            }
            // Sorts only from index 1 on so the leading "Any" item stays first. This relies on the
            // map holding an empty-key entry; without one, the first real value stays unsorted in
            // front. searchYourSupFriends treats position 0 as no filter.
            Collections.sort(tempSpinnerList.subList(1, tempSpinnerList.size()));
            ArrayAdapter<String> tempArrayAdapter = new ArrayAdapter<>(this.getContext(),
                    R.layout.spinner_item_supfriend_in_year_title_picker, tempSpinnerList);
            this.<FindSupFriendFragment>getView().spSupFriendCategoryToFind.setAdapter(tempArrayAdapter);
        } else {

            // Missing categories start a full reload. loadCategories chains to loadTypes and then
            // loadCountries, so that one call fills all three static maps.
            this.loadCategories();
        }
        // With categories cached but a later map missing, this resumes the chain where it stopped.
        // loadTypes goes on into loadCountries, so the else branch is only needed when types exist
        // and countries do not.
        if (hashMapCategories != null && hashMapTypes == null) {
            this.loadTypes();
        } else if (hashMapCategories != null && hashMapCountries == null) {
            this.loadCountries();
        }

        /*
        * type and countries  Spinner setting
        * */
        if (hashMapTypes != null) {
            // Same list build as for categories, with "Any Type" as the leading item.
            List<String> tempSpinnerList = new ArrayList<>();
            for (Map.Entry<String, String> entry : hashMapTypes.entrySet()) {
                if (entry.getKey().isEmpty()) {
                    tempSpinnerList.add(0, "Any Type");
                } else {
                    tempSpinnerList.add(entry.getValue());
                }
            }
            Collections.sort(tempSpinnerList.subList(1, tempSpinnerList.size()));
            ArrayAdapter<String> tempArrayAdapter = new ArrayAdapter<>(this.getContext(),
                    R.layout.spinner_item_supfriend_in_year_title_picker, tempSpinnerList);
            this.<FindSupFriendFragment>getView().spSupFriendTypeToFind.setAdapter(tempArrayAdapter);
        }

        if (hashMapCountries != null) {
            // Same list build again, with "Any Country" as the leading item.
            List<String> tempSpinnerList = new ArrayList<>();
            for (Map.Entry<String, String> entry : hashMapCountries.entrySet()) {
                if (entry.getKey().isEmpty()) {
                    tempSpinnerList.add(0, "Any Country");
                } else {
                    tempSpinnerList.add(entry.getValue());
                }
            }
            Collections.sort(tempSpinnerList.subList(1, tempSpinnerList.size()));
            ArrayAdapter<String> tempArrayAdapter = new ArrayAdapter<>(this.getContext(),
                    R.layout.spinner_item_supfriend_in_year_title_picker, tempSpinnerList);
            this.<FindSupFriendFragment>getView().spSupFriendCountryToFind.setAdapter(tempArrayAdapter);
        }

        // The state spinner starts hidden and appears only after a country other than "Any
        // Country" has loaded its states.
        hostFragment.spSupFriendStateToFind.setVisibility(View.GONE);
        /*
        * Country spinner changed listener
        * */
        hostFragment.spSupFriendCountryToFind.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the "Any Country" item. Android also reports the spinner's initial
                // selection here, so binding usually lands in the position 0 branch first and
                // resets the state spinner.
                if (position != 0) {
                    /*
                    * Getting hashMap of states
                    * */

                    FindSupFriendFragmentPresenter.this.showProgressDialog();
                    // The selected label is turned back into a country id through
                    // hashMapCountries, so that map must already be loaded. A label with no match
                    // sends an empty id.
                    SupFriendsManageUtils.getInstance().loadStates(getIDFromSpinnerFromHashMap(hashMapCountries,
                            hostFragment.spSupFriendCountryToFind.getSelectedItem().toString()), new SupFriendManageCallback() {

                        @Override
                        public void onSuccess(Object obj) {
                            // Stores the states, builds the spinner the same way bindView does for
                            // the other maps, and then makes it visible.
                            hashMapStates = (HashMap<String, String>) obj;
                            List<String> tempSpinnerList = new ArrayList<>();
                            for (Map.Entry<String, String> entry : hashMapStates.entrySet()) {
                                if (entry.getKey().isEmpty()) {
                                    tempSpinnerList.add(0, "Any State");
                                } else {
                                    tempSpinnerList.add(entry.getValue());
                                }
                            }
                            Collections.sort(tempSpinnerList.subList(1, tempSpinnerList.size()));
                            ArrayAdapter<String> tempArrayAdapter = new ArrayAdapter<String>(FindSupFriendFragmentPresenter.this.getContext(),
                                    R.layout.spinner_item_supfriend_in_year_title_picker, tempSpinnerList);
                            hostFragment.spSupFriendStateToFind.setAdapter(tempArrayAdapter);
                            hostFragment.spSupFriendStateToFind.setVisibility(View.VISIBLE);
                            FindSupFriendFragmentPresenter.this.hideProgressDialog();
                        }

                        @Override
                        public void onFail(Object obj) {
                            // On failure the state spinner gets a single "Any State" item, so a
                            // later search sends no state. Its visibility is left as it was.
                            hashMapStates = null;
                            FindSupFriendFragmentPresenter.this.showToast("Error loading states.", Toast.LENGTH_SHORT);
                            List<String> _tempSpinnerList = new ArrayList<String>();
                            _tempSpinnerList.add("Any State");
                            ArrayAdapter<String> _tempArrayAdapter = new ArrayAdapter<String>(FindSupFriendFragmentPresenter.this.getContext(),
                                    R.layout.spinner_item_supfriend_in_year_title_picker, _tempSpinnerList);
                            hostFragment.spSupFriendStateToFind.setAdapter(_tempArrayAdapter);
                            FindSupFriendFragmentPresenter.this.hideProgressDialog();
                        }
                    });
                } else if (position == 0) {
                    // Back at "Any Country": hides the state spinner and cuts it down to one "Any
                    // State" item at position 0. This way searchYourSupFriends reads an empty
                    // state instead of the last country's pick.
                    hostFragment.spSupFriendStateToFind.setVisibility(View.GONE);
                    List<String> _tempSpinnerList = new ArrayList<String>();
                    _tempSpinnerList.add("Any State");
                    ArrayAdapter<String> _tempArrayAdapter = new ArrayAdapter<String>(FindSupFriendFragmentPresenter.this.getContext(),
                            R.layout.spinner_item_supfriend_in_year_title_picker, _tempSpinnerList);
                    hostFragment.spSupFriendStateToFind.setAdapter(_tempArrayAdapter);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void unbindView() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAdvanceSearchOptions:
                // Toggles the advanced options panel and flips the arrow icon to match.
                if (hostFragment.llMoreOptions.getVisibility() == View.VISIBLE) {
                    hostFragment.llMoreOptions.setVisibility(View.GONE);
                    hostFragment.imArrow.setImageResource(R.drawable.arrow_right);
                } else {
                    hostFragment.llMoreOptions.setVisibility(View.VISIBLE);
                    hostFragment.imArrow.setImageResource(R.drawable.arrow_down);
                }
                break;
            case R.id.btnSearchBlockedFriends:
                 // Hands the selected row back to the activity only when the fragment reports a
                 // selection; -1 means nothing is picked.
                 if (this.getView().getSelectedSupIndex() != -1) {
                     this.getContext().setResultOKWithData(getSelectedSupriend());
                } else
                    this.showToast("Choose one supFriend or exit", Toast.LENGTH_SHORT);
                break;
            case R.id.btnSearchSupfriend:
                this.searchYourSupFriends();
                break;
            case R.id.btnSearchCancel:
                // Hides the soft keyboard before leaving and clears the shared search result so
                // the next opening starts empty. Then it cancels the activity result.
                InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(this.getContext().INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                searchResultSupfriends = null;
                this.getContext().setResultCancel();
                break;
            default:
                break;

        }
    }

    /*
    * Method for searching supFriends
    * */
    private void searchYourSupFriends() {
        // The dialog is opened before validation, so every branch below has to close it again.
        this.showProgressDialog();
        String name = this.<FindSupFriendFragment>getView().etFindSupFriendName.getText().toString();
        if (name == null || name.isEmpty()) {
            this.showToast("Please, fill name field.", Toast.LENGTH_SHORT);
            this.hideProgressDialog();
        } else {
            String location = this.<FindSupFriendFragment>getView().etFindSupFriendLocation.getText().toString();
            String category = "";
            boolean categoryIsSelected = false;
            // Each filter is read only when its spinner is past position 0, so the leading "Any"
            // item leaves the value empty. The display labels, not ids, are passed on to
            // searchSupFriends.
            if (this.<FindSupFriendFragment>getView().spSupFriendCategoryToFind.getSelectedItemPosition() > 0) {
                category = this.<FindSupFriendFragment>getView().spSupFriendCategoryToFind.getSelectedItem().toString();
                categoryIsSelected = true;
            }
            String type = "";
            boolean typeIsSelected = false;
            if (this.<FindSupFriendFragment>getView().spSupFriendTypeToFind.getSelectedItemPosition() > 0) {
                type = this.<FindSupFriendFragment>getView().spSupFriendTypeToFind.getSelectedItem().toString();
                typeIsSelected = true;
            }
            String country = "";
            boolean countryIsSelected = false;
            if (this.<FindSupFriendFragment>getView().spSupFriendCountryToFind.getSelectedItemPosition() > 0) {
                country = this.<FindSupFriendFragment>getView().spSupFriendCountryToFind.getSelectedItem().toString();
                countryIsSelected = true;
            }
            String state = "";
            if (this.<FindSupFriendFragment>getView().spSupFriendStateToFind.getSelectedItemPosition() > 0) {
                state = this.<FindSupFriendFragment>getView().spSupFriendStateToFind.getSelectedItem().toString();
            }
            String description = this.<FindSupFriendFragment>getView().etSearchSupFriendDescriptionOrBragging.getText().toString();
            if ((name != null && !name.isEmpty())
                    || (location != null && !location.isEmpty())
                    || (category != null && !category.isEmpty())
                    || (description != null && !description.isEmpty())
                    || (!categoryIsSelected) || (!typeIsSelected) || (!countryIsSelected)) {
                // On success the list is stored in the static field before the fragment rebuilds
                // its adapter. The options panel then collapses so the results are in view.
                SupFriendsManageUtils.getInstance().searchSupFriends(true, new SupFriendManageCallback() {

                    @Override
                    public void onSuccess(Object _object) {
                        searchResultSupfriends = (ArrayList<HashMap<String, String>>) _object;
                        hostFragment.setArrayAdapter();
                        hostFragment.llMoreOptions.setVisibility(View.GONE);
                        hostFragment.imArrow.setImageResource(R.drawable.arrow_right);
                        FindSupFriendFragmentPresenter.this.hideProgressDialog();
                    }

                    @Override
                    public void onFail(Object _object) {
                        FindSupFriendFragmentPresenter.this.showToast("No record found", Toast.LENGTH_SHORT);
                        // A failed search clears the previous results and rebuilds the fragment's
                        // list, so old rows do not stay on screen.
                        searchResultSupfriends = null;
                        hostFragment.setArrayAdapter();
                        FindSupFriendFragmentPresenter.this.hideProgressDialog();
                    }
                },
                        name, location, category, description, type, country, state);
            } else {
                this.showToast("Please, fill some field.", Toast.LENGTH_SHORT);
                this.hideProgressDialog();
            }
        }
    }

    /*
    * * Loading categories from Server and filling Spinner with them
    * */
    public void loadCategories() {
        // First step of the fetch chain. On success it fills the category spinner and calls
        // loadTypes, which calls loadCountries. The dialog is hidden only by the success of
        // loadCountries or by whichever step fails, and a failure ends the chain.
        this.showProgressDialog();
        SupFriendsManageUtils.getInstance().loadCategories(new SupFriendManageCallback() {

            @Override
            public void onSuccess(Object _object) {
                // Stores the categories statically before filling the spinner, so later bindView
                // calls reuse them without a fetch.
                hashMapCategories = (HashMap<String, String>) _object;
                List<String> tempSpinnerList = new ArrayList<>();
                for (Map.Entry<String, String> entry : hashMapCategories.entrySet()) {
                    if (entry.getKey().isEmpty()) {
                        tempSpinnerList.add(0, "Any Category");
                    } else {
                        tempSpinnerList.add(entry.getValue());
                    }
                }
                Collections.sort(tempSpinnerList.subList(1, tempSpinnerList.size()));
                ArrayAdapter<String> tempArrayAdapter = new ArrayAdapter<>(FindSupFriendFragmentPresenter.this.getContext(),
                        R.layout.spinner_item_supfriend_in_year_title_picker, tempSpinnerList);
                FindSupFriendFragmentPresenter.this.<FindSupFriendFragment>getView().spSupFriendCategoryToFind.setAdapter(tempArrayAdapter);
                FindSupFriendFragmentPresenter.this.loadTypes();
            }

            @Override
            public void onFail(Object _object) {
                FindSupFriendFragmentPresenter.this.showToast("Error", Toast.LENGTH_SHORT);
                FindSupFriendFragmentPresenter.this.hideProgressDialog();
            }
        });
    }

    /*
    * * Loading types from Server and filling Spinner with them
    * */
    public void loadTypes() {
        this.showProgressDialog();
        SupFriendsManageUtils.getInstance().loadTypes(new SupFriendManageCallback() {

            @Override
            public void onSuccess(Object _object) {
                hashMapTypes = (HashMap<String, String>) _object;
                List<String> tempSpinnerList = new ArrayList<>();
                for (Map.Entry<String, String> entry : hashMapTypes.entrySet()) {
                    if (entry.getKey().isEmpty()) {
                        tempSpinnerList.add(0, "Any Type");
                    } else {
                        tempSpinnerList.add(entry.getValue());
                    }
                }
                Collections.sort(tempSpinnerList.subList(1, tempSpinnerList.size()));
                ArrayAdapter<String> tempArrayAdapter = new ArrayAdapter<>(FindSupFriendFragmentPresenter.this.getContext(),
                        R.layout.spinner_item_supfriend_in_year_title_picker, tempSpinnerList);
                FindSupFriendFragmentPresenter.this.<FindSupFriendFragment>getView().spSupFriendTypeToFind.setAdapter(tempArrayAdapter);
                // Continues the chain: countries are fetched after every successful type load,
                // even when they are already cached.
                FindSupFriendFragmentPresenter.this.loadCountries();
            }

            @Override
            public void onFail(Object _object) {
                FindSupFriendFragmentPresenter.this.showToast("Error", Toast.LENGTH_SHORT);
                FindSupFriendFragmentPresenter.this.hideProgressDialog();
            }
        });
    }

    /*
    * * Loading countries from Server and filling Spinner with them
    * */
    public void loadCountries() {
        this.showProgressDialog();
        // Last step of the chain, so its success is what closes the progress dialog.
        SupFriendsManageUtils.getInstance().loadCounries(new SupFriendManageCallback() {

            @Override
            public void onSuccess(Object _object) {
                hashMapCountries = (HashMap<String, String>) _object;
                List<String> tempSpinnerList = new ArrayList<>();
                for (Map.Entry<String, String> entry : hashMapCountries.entrySet()) {
                    if (entry.getKey().isEmpty()) {
                        tempSpinnerList.add(0, "Any Country");
                    } else {
                        tempSpinnerList.add(entry.getValue());
                    }
                }
                Collections.sort(tempSpinnerList.subList(1, tempSpinnerList.size()));
                ArrayAdapter<String> tempArrayAdapter = new ArrayAdapter<>(FindSupFriendFragmentPresenter.this.getContext(),
                        R.layout.spinner_item_supfriend_in_year_title_picker, tempSpinnerList);
                FindSupFriendFragmentPresenter.this.<FindSupFriendFragment>getView().spSupFriendCountryToFind.setAdapter(tempArrayAdapter);
                FindSupFriendFragmentPresenter.this.hideProgressDialog();
            }

            @Override
            public void onFail(Object _object) {
                FindSupFriendFragmentPresenter.this.showToast("Error", Toast.LENGTH_SHORT);
                FindSupFriendFragmentPresenter.this.hideProgressDialog();
            }
        });
    }


    /*
    * get Selected info about supFriend
    * */
    private Bundle getSelectedSupriend() {
        int id;
        // -1 means no row is picked, and that case falls back to row 0. onClick only calls this
        // method when a real selection exists.
        if (hostFragment.getSelectedSupIndex() != -1)
            id = hostFragment.getSelectedSupIndex();
        else
            id = 0;
        Bundle rezultBundle = null;
        // Returns null when there are no results or the index is past the end. Reading a row
        // clears the shared result list, so a second call returns null until a new search runs.
        if (searchResultSupfriends != null && searchResultSupfriends.size() > id) {
            String name = searchResultSupfriends.get(id).get("name");
            String url = searchResultSupfriends.get(id).get("logo");
            String supId = searchResultSupfriends.get(id).get("id");
            searchResultSupfriends = null;
            rezultBundle = new Bundle();
            rezultBundle.putString("name", name);
            rezultBundle.putString("logo", url);
            rezultBundle.putString("id", supId);
        }
        return rezultBundle;
    }

}
