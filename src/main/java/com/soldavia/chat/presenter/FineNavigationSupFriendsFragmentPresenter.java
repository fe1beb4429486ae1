/*
 * Drives a search screen for entries called SupFriends: it fills category, type, country and state
 * spinners from lookup maps and sends the entered text fields and selected spinner labels to
 * SupFriendsManageUtils. Lookup maps load in a chain started by loadCategories, whose success
 * starts loadTypes, whose success starts loadCountries. The first three maps are static, so they
 * outlive this presenter and let bindView refill the spinners without fetching again. Choosing a
 * country fetches its states. Search results go into a shared static list, and the fragment then
 * rebuilds its list from it.
 */
package com.soldavia.chat.presenter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.fragments.FineNavigationSupFriendsFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.SupFriendManageCallback;
import com.soldavia.chat.util.SupFriendsManageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FineNavigationSupFriendsFragmentPresenter<A extends BaseActivity
        & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationAddressBookFragmentPresenterBase<A, FineNavigationSupFriendsFragment<A>> {

    /**
     * Maps each ID key to its display label; an empty key stands for the "Any" choice, and each
     * spinner shows only the labels.
     */
    static HashMap<String, String> hashMapCountries;
    /**
     * States for the country selected now; per instance, and set to null when a state load fails.
     */
    HashMap<String, String> hashMapStates;
    static HashMap<String, String> hashMapCategories;
    static HashMap<String, String> hashMapTypes;
    /**
     * Last search result, one map per found entry; set to null when a search fails, and read after
     * the fragment's setArrayAdapter is called.
     */
    public static ArrayList<HashMap<String, String>> searchResultSupfrends;

    public FineNavigationSupFriendsFragmentPresenter(FineNavigationSupFriendsFragment<A> view) {
        super(view);
    }

    @Override
    protected Collection<Contact> onLoadItems(Void... params) {
        // No contacts are loaded through the base class's item loading; this screen fills its list
        // from searchResultSupfrends instead.
        return new ArrayList<>();
    }

    @Override
    protected void onItemsLoaded(List<Contact> items) {

    }

    /**
     * Refills the spinners only from maps already loaded in this process; a null map leaves its
     * spinner as it was until the load chain runs.
     */
    @Override
    public void bindView() {
        final FineNavigationSupFriendsFragment<A> hostFragment = getView();
        if (hashMapCategories != null) {
            List<String> listCategory = new ArrayList<String>();
            for (HashMap.Entry<String, String> entry : hashMapCategories.entrySet()) {
                // The entry with an empty key becomes the "Any" row at index 0, whatever order the
                // HashMap yields it in.
                if (entry.getKey().isEmpty()) {
                    listCategory.add(0, "Any Category");
                } else listCategory.add(entry.getValue());
            }
            // Sorting from index 1 keeps the row at index 0 in place and puts the real labels in
            // alphabetical order, e.g. "Any Category", "Art", "Music".
            Collections.sort(listCategory.subList(1, listCategory.size()));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, listCategory);
            getView().spSupFriendCategoryToSearch.setAdapter(arrayAdapter);
        }
        if (hashMapTypes != null) {
            List<String> listType = new ArrayList<String>();
            for (HashMap.Entry<String, String> entry : hashMapTypes.entrySet()) {
                if (entry.getKey().isEmpty()) {
                    listType.add(0, "Any Type");
                } else listType.add(entry.getValue());
            }
            Collections.sort(listType.subList(1, listType.size()));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, listType);
            getView().spSupFriendTypeToSearch.setAdapter(arrayAdapter);
        }
        if (hashMapCountries != null) {
            List<String> listCountry = new ArrayList<String>();
            for (HashMap.Entry<String, String> entry : hashMapCountries.entrySet()) {
                if (entry.getKey().isEmpty()) {
                    listCountry.add(0, "Any Country");
                } else listCountry.add(entry.getValue());
            }
            Collections.sort(listCountry.subList(1, listCountry.size()));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, listCountry);
            getView().spSupFriendCountryToSearch.setAdapter(arrayAdapter);
        }

        // The state spinner stays hidden until a real country is chosen and its states load.
        hostFragment.spSupFriendStateToSearch.setVisibility(View.GONE);

        // Selecting a country loads its states; "Any Country" hides the state spinner
        hostFragment.spSupFriendCountryToSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id) {
                // Position 0 is the "Any Country" row, so any higher position is a real country.
                if (position != 0) {
                    showProgressDialog();
                    // The spinner holds labels, so the country ID is found by reverse lookup in
                    // hashMapCountries; an unknown label sends an empty ID.
                    SupFriendsManageUtils.getInstance().loadStates(getIDFromSpinnerFromHashMap(hashMapCountries, hostFragment.spSupFriendCountryToSearch.getSelectedItem().toString()), new SupFriendManageCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            // The callback gives an untyped Object, so a value that is not a
                            // HashMap throws ClassCastException here.
                            hashMapStates = (HashMap<String, String>) data;
                            List<String> listState = new ArrayList<String>();
                            for (HashMap.Entry<String, String> entry : hashMapStates.entrySet()) {
                                if (entry.getKey().isEmpty()) {
                                    listState.add(0, "Any State");
                                } else listState.add(entry.getValue());
                            }
                            Collections.sort(listState.subList(1, listState.size()));
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, listState);
                            hostFragment.spSupFriendStateToSearch.setAdapter(arrayAdapter);
                            hostFragment.spSupFriendStateToSearch.setVisibility(View.VISIBLE);
                            hideProgressDialog();
                        }

                        @Override
                        public void onFail(Object o) {
                            // After a failure the state spinner offers only "Any State", which
                            // keeps position 0 and so leaves state out of the search; its
                            // visibility is not changed.
                            hashMapStates = null;
                            showToast("Error loading states.", Toast.LENGTH_SHORT);
                            List<String> listState = new ArrayList<String>();
                            listState.add("Any State");
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, listState);
                            hostFragment.spSupFriendStateToSearch.setAdapter(arrayAdapter);
                            hideProgressDialog();
                        }
                    });

                } else {
                    if(position == 0){
                        // Choosing "Any Country" hides the state spinner and resets it to "Any
                        // State", so a state left from an earlier country is not sent.
                        hostFragment.spSupFriendStateToSearch.setVisibility(View.GONE);
                        List<String> listState = new ArrayList<String>();
                        listState.add("Any State");
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, listState);
                        hostFragment.spSupFriendStateToSearch.setAdapter(arrayAdapter);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
    }

    @Override
    public void unbindView() {
        super.unbindView();
    }

    @Override
    public void onClick(View v) {
        FineNavigationSupFriendsFragment<A> hostFragment = getView();
        switch (v.getId()) {
            // Toggles the extra options panel and flips the arrow icon to match.
            case R.id.rlMoreOptions:
                if (hostFragment.llMoreOptions.getVisibility() == View.VISIBLE) {
                    hostFragment.llMoreOptions.setVisibility(View.GONE);
                    hostFragment.imArrow.setImageResource(R.drawable.arrow_down);
                } else {
                    hostFragment.llMoreOptions.setVisibility(View.VISIBLE);
                    hostFragment.imArrow.setImageResource(R.drawable.arrow_up);

                    // Lookup lists load the first time the panel opens. Categories start the load
                    // chain, so any null map means the chain has not yet fully succeeded.
                    if (hashMapCategories == null || hashMapTypes == null || hashMapCountries == null)
                        loadCategories();
                }
                break;
            case R.id.btnSearchSupfriend:
                searchYourSupFriends();
                break;
            case R.id.bt_supfriend_create:
                // Forwards this fragment's arguments to the create screen unchanged.
                SupFriendsManageUtils.getInstance().goToCreateSupFriendScreen(getView().getHostActivity(), getView().getArguments());
                break;

        }

    }

    /**
     * Collects the form and starts a search; text fields are sent as typed, and spinners send
     * their display label only when past position 0, otherwise an empty string.
     */
    private void searchYourSupFriends() {
        showProgressDialog();
        String keyword = getView().etSearchSupFriendName.getText().toString();
        String location = getView().etSearchSupFriendLocation.getText().toString();
        String category = "";
        boolean categorySelected ;
        if (getView().spSupFriendCategoryToSearch.getSelectedItemPosition() > 0) {
            category = getView().spSupFriendCategoryToSearch.getSelectedItem().toString();
            categorySelected= true;
        }else categorySelected = false;
        String description = getView().etSearchSupFriendDescriptionOrBragging.getText().toString();
        String type = "";
        boolean typeSelected;
        if (getView().spSupFriendTypeToSearch.getSelectedItemPosition() > 0){
            type = getView().spSupFriendTypeToSearch.getSelectedItem().toString();
            typeSelected = true;
        }else typeSelected = false;
        String country = "";
        boolean countrySelected;
        if (getView().spSupFriendCountryToSearch.getSelectedItemPosition() > 0){
            country = getView().spSupFriendCountryToSearch.getSelectedItem().toString();
            countrySelected = true;
        }else
        countrySelected = false;
        String state = "";
        // State has no selected flag, so a state choice alone does not allow a search.
        if (getView().spSupFriendStateToSearch.getSelectedItemPosition() > 0)
            state = getView().spSupFriendStateToSearch.getSelectedItem().toString();

        // Search only when at least one text field is filled or one spinner is selected
        if ((keyword == null || keyword.isEmpty()) && (location == null || location.isEmpty()) && (category == null || category.isEmpty()) && (description == null || description.isEmpty())
                &&  !categorySelected && !typeSelected && !countrySelected){
            // The progress dialog shown at the start is hidden again here, because no request is
            // made on this path.
            showToast("Please, fill some field.", Toast.LENGTH_SHORT); hideProgressDialog();
        }else  SupFriendsManageUtils.getInstance().searchSupFriends(true, new SupFriendManageCallback() {
            @Override
            public void onSuccess(Object data) {
                // The result is stored before setArrayAdapter runs, so the fragment reads the new
                // list; the options panel then collapses to show the results.
                searchResultSupfrends = (ArrayList<HashMap<String, String>>) data;
                getView().setArrayAdapter();
                getView().llMoreOptions.setVisibility(View.GONE);
                getView().imArrow.setImageResource(R.drawable.arrow_down);
                hideProgressDialog();
            }

            @Override
            public void onFail(Object o) {
                showToast("No record found", Toast.LENGTH_SHORT);
                // Clearing the result lets setArrayAdapter show no old results after a failed
                // search.
                searchResultSupfrends = null;
                getView().setArrayAdapter();
                hideProgressDialog();
            }
        }, keyword, location, category, description, type, country, state);


    }


    /**
     * Starts the lookup chain; the progress dialog shown here stays up through the categories
     * request and is first hidden after types load.
     */
    public void loadCategories() {
        showProgressDialog();
        SupFriendsManageUtils.getInstance().loadCategories(new SupFriendManageCallback() {
            @Override
            public void onSuccess(Object data) {
                hashMapCategories = (HashMap<String, String>) data;
                final List<String> arraySpinner = new ArrayList<String>();
                for (HashMap.Entry<String, String> entry : hashMapCategories.entrySet()) {
                    if (entry.getKey().isEmpty()) {
                        arraySpinner.add(0, "Any Category");
                    } else arraySpinner.add(entry.getValue());
                }
                Collections.sort(arraySpinner.subList(1, arraySpinner.size()));
                // The view or context may be gone by the time the callback runs; the map is still
                // kept and the chain still continues.
                if (getContext() != null && getView() != null) {
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, arraySpinner);
                    getView().spSupFriendCategoryToSearch.setAdapter(arrayAdapter);
                }
                // The types request starts only after categories succeed, so a categories failure
                // stops the whole chain.
                loadTypes();
            }

            @Override
            public void onFail(Object o) {
                // Ends the chain; onClick retries it the next time the panel opens, because a map
                // is still null.
                showToast("Error", Toast.LENGTH_SHORT);
                hideProgressDialog();
            }
        });

    }

    public void loadTypes() {
        SupFriendsManageUtils.getInstance().loadTypes(new SupFriendManageCallback() {
            @Override
            public void onSuccess(Object o) {
                hashMapTypes = (HashMap<String, String>) o;
                final List<String> arraySpinner = new ArrayList<String>();
                for (HashMap.Entry<String, String> entry : hashMapTypes.entrySet()) {
                    if (entry.getKey().isEmpty()) {
                        arraySpinner.add(0, "Any Type");
                    } else arraySpinner.add(entry.getValue());
                }
                Collections.sort(arraySpinner.subList(1, arraySpinner.size()));
                if (getContext() != null && getView() != null) {
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, arraySpinner);
                    getView().spSupFriendTypeToSearch.setAdapter(arrayAdapter);
                }
                // The dialog is hidden before the countries request starts, so no dialog shows
                // while countries load.
                hideProgressDialog();
                // Last link of the chain; countries load only after both categories and types
                // succeed.
                loadCountries();

            }

            @Override
            public void onFail(Object o) {
                showToast("Error", Toast.LENGTH_SHORT);
                hideProgressDialog();
            }
        });


    }

    public void loadCountries() {
        SupFriendsManageUtils.getInstance().loadCounries(new SupFriendManageCallback() {
            @Override
            public void onSuccess(Object data) {
                hashMapCountries = (HashMap<String, String>) data;
                final List<String> arraySpinner = new ArrayList<String>();
                for (HashMap.Entry<String, String> entry : hashMapCountries.entrySet()) {
                    if (entry.getKey().isEmpty()) {
                        arraySpinner.add(0, "Any Country");
                    } else arraySpinner.add(entry.getValue());
                }
                Collections.sort(arraySpinner.subList(1, arraySpinner.size()));
                if (getContext() != null && getView() != null) {
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_row, arraySpinner);
                    getView().spSupFriendCountryToSearch.setAdapter(arrayAdapter);
                }
                // Hides the dialog again after the countries load, which does no harm once it is
                // already hidden.
                hideProgressDialog();
            }

            @Override
            public void onFail(Object o) {
                showToast("Error", Toast.LENGTH_SHORT);
                hideProgressDialog();
            }
        });

    }


    /**
     * Reverse lookup from a display label to its key by a linear scan, returning the first match:
     * with {"7" → "France"}, "France" gives "7". A null map or a label not in the map gives an
     * empty string.
     */
    final String getIDFromSpinnerFromHashMap(HashMap<String, String> hashMap, String value) {
        if (hashMap != null) {
            for (HashMap.Entry<String, String> entry : hashMap.entrySet()) {
                if (entry.getValue().equals(value)) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

}
