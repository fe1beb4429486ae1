/*
 * Presenter for the contact-search form rather than a contact list: it loads no contacts and so
 * never builds an adapter. Pressing the search button or row builds a map of query parameters from
 * the filled-in fields and opens the search-results activity with it. An empty form shows a toast
 * instead. The country spinner lists CommonUtils' countries with a placeholder at position 0,
 * which is never sent as a filter.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.soldavia.chat.R;
import com.soldavia.chat.model.client.items.Contact;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.MultipurposeActivity;
import com.soldavia.chat.ui.fragments.FineNavigationAddressBookSearchFragment;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FineNavigationAddressBookSearchFragmentPresenter<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends FineNavigationAddressBookFragmentPresenterBase<A, FineNavigationAddressBookSearchFragment<A>> {
    /**
     * The constructor inserts the "Country" placeholder at index 0. generateParamsMap relies on
     * this and skips the country when position 0 is selected.
     */
    List<String> countries = CommonUtils.getCountries();
    /**
     * Shared by both bSearch and llSearch, so either view starts the same search.
     */
    View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            performOnContext(new ContextAccessor() {
                @Override
                public void takeContext(Context context) {
                    BaseActivity activity = (BaseActivity) context;
                    HashMap<String, String> paramsMap = generateParamsMap();
                    // Navigation happens only if at least one filter was entered.
                    if (paramsMap.isEmpty()) {
                        showToast(R.string.enter_any_filter, Toast.LENGTH_SHORT);
                    } else {
                        MultipurposeActivity.startSearchForFriends(activity, paramsMap);
                    }
                }
            });
        }
    };

    public FineNavigationAddressBookSearchFragmentPresenter(FineNavigationAddressBookSearchFragment<A> fragment) {
        super(fragment);
        countries.add(0, "Country");
    }

    @Override
    protected Collection<Contact> onLoadItems(Void... params) {
        // No contacts are loaded for the search screen.
        return new ArrayList<>();
    }

    /**
     * Left empty, so no adapter is created and the adapter field stays null. The base class's
     * notification and query handlers therefore do nothing on this screen.
     */
    @Override
    protected void onItemsLoaded(List<Contact> items) {
    }

    final HashMap<String, String> generateParamsMap() {
        // Only non-empty fields are added. For example, first name "Ann" with the online box
        // checked gives {first_name=Ann, last_seen=0}, while an untouched form gives an empty map.
        HashMap<String, String> paramsMap = new HashMap<>();
        FineNavigationAddressBookSearchFragment view = getView();
        String firstName = CommonUtils.getText(view.etFirstName);
        if (!TextUtils.isEmpty(firstName)) paramsMap.put("first_name", firstName);
        String lastName = CommonUtils.getText(view.etLastName);
        if (!TextUtils.isEmpty(lastName)) paramsMap.put("last_name", lastName);
        String phoneToVerify = CommonUtils.getText(view.etPhoneToVerify);
        if (!TextUtils.isEmpty(phoneToVerify)) paramsMap.put("phone", phoneToVerify);
        // The online checkbox becomes last_seen set to "0". When it is unchecked, no key is added.
        if (view.cbIsOnline.isChecked()) paramsMap.put("last_seen", "0");
        String soldaviaProfile = CommonUtils.getText(view.etSoldaviaProfile);
        if (!TextUtils.isEmpty(soldaviaProfile)) paramsMap.put("user_name", soldaviaProfile);
        String email = CommonUtils.getText(view.etEmailAddress);
        if (!TextUtils.isEmpty(email)) paramsMap.put("email", email);
        String city = CommonUtils.getText(view.etCity);
        if (!TextUtils.isEmpty(city)) paramsMap.put("city", city);
        String zipCode = CommonUtils.getText(view.etZipCode);
        if (!TextUtils.isEmpty(zipCode)) paramsMap.put("zip_code", zipCode);
        String interestsString = CommonUtils.getText(view.etInterests);
        if (!TextUtils.isEmpty(interestsString)) paramsMap.put("interests", interestsString);
        if (view.spCountry.getSelectedItemPosition() != 0)
            paramsMap.put("country", String.valueOf(view.spCountry.getSelectedItem()));
        if (view.associationDataToFind != null && !view.associationDataToFind.isEmpty()) {
            // The same association text is sent under three keys: attendance, membership and
            // employer.
            paramsMap.put("attendance", view.associationDataToFind);
            paramsMap.put("membership", view.associationDataToFind);
            paramsMap.put("employer", view.associationDataToFind);
        }
        return paramsMap;
    }

    @Override
    public void bindView() {
        super.bindView();
        FineNavigationAddressBookSearchFragment view = getView();
        // Spinner entries come from the countries list, which already has its placeholder at
        // position 0.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_text,
                countries);
        view.spCountry.setAdapter(adapter);
        view.bSearch.setOnClickListener(searchButtonClickListener);
        view.llSearch.setOnClickListener(searchButtonClickListener);
    }

    @Override
    public void unbindView() {
        super.unbindView();
    }

    @Override
    public void onClick(View v) {
    }
}
