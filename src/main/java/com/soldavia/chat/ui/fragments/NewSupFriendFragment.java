/*
 * Builds a form for creating a new entry from four string maps passed in the fragment arguments,
 * shown through spinners, plus plain text fields and a placeholder-only state spinner. For each
 * map, the value stored under the empty key goes first and the other values are sorted after it.
 * Sizes are sorted by their leading number instead of alphabetically. The action bar title is set
 * through a handle whose type depends on the host activity. Clicks go to the presenter, which is
 * bound at the end of onViewCreated and unbound in onDestroyView; resume and activity results are
 * forwarded to it.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.NewSupFriendFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleChatExtended;
import com.soldavia.chat.ui.holders.ActionBarHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NewSupFriendFragment<A extends BaseActivity & ActionBarHolder.Host<ActionBarHolder<A>>> extends BaseFragment<A> {
    /**
     * Created with the fragment itself and used as the click listener for the more-options row,
     * the avatar, the create button and the select-contact button.
     */
    NewSupFriendFragmentPresenter presenter = new NewSupFriendFragmentPresenter(this);

    public Spinner spSupFriendTypeToCreate, spSupFriendCountryToCreate, spSupFriendStateToCreate, spSupFriendCategoryToCreate, spSupFriendSizeToCreate;
    public EditText etSupFriendNameToCreate, etSupFriendDescriptionToCreate, etSupFriendBraggingRightsToCreate, etSupFriendWebSiteToCreate,
            etSupFriendZipCodeToCreate, etSupFriendCityToCreate, etSupFriendStreetOneToCreate, etSupFriendStreetTwoToCreate, etSupFriendMainPhoneNumberToCreate;
    public ActionBarHandleGeneric<A> handleTitle;
    public ImageView ivSupFriendAvatar, imArrow;
    public RelativeLayout rlMoreOption, rlMoreInfo;
    public ImageView imContact;
    public TextView tvNameLastName, tvProfName;

    /**
     * The argument maps are kept after the spinners are built, because each spinner adapter holds
     * only the map values, not their keys.
     */
    public HashMap<String, String> hashMapTypes;
    public HashMap<String, String> hashMapCounries;
    public HashMap<String, String> hashMapCategories;
    public HashMap<String, String> hashMapSizes;


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_new_spricon_friend;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleAB(getString(R.string.create_new_sup_friend));

        // Requires arguments to be set; if the "Types" entry is absent the map is null and the
        // loop below throws.
        hashMapTypes = (HashMap<String, String>) getArguments().getSerializable("Types");
        List<String> spinnerList = new ArrayList<>();
        for (Map.Entry<String, String> stringStringEntry : hashMapTypes.entrySet()) {
            // A map has at most one empty key, so at most one value is placed at index 0; every
            // other value is appended in the map's arbitrary iteration order.
            if(stringStringEntry.getKey().isEmpty())spinnerList.add(0,stringStringEntry.getValue());
            else spinnerList.add(stringStringEntry.getValue());
        }
        // Sorting the subList reorders the backing list in place from index 1 on, leaving the
        // first entry fixed. An empty map makes subList(1, 0) throw. If no key is empty, index 0
        // holds whichever value came first and is left out of the sort.
        Collections.sort(spinnerList.subList(1, spinnerList.size()));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getHostActivity(), R.layout.support_simple_spinner_dropdown_item, spinnerList);
        spSupFriendTypeToCreate = (Spinner) findViewById(R.id.spSupFriendTypeToCreate);
        spSupFriendTypeToCreate.setAdapter(spinnerAdapter);

        // Uses the argument key "Counries" exactly as spelled; the same pattern as the type
        // spinner follows.
        hashMapCounries = (HashMap<String, String>) getArguments().getSerializable("Counries");
        List<String> spinnerListCountry = new ArrayList<>();
        for (Map.Entry<String, String> stringStringEntry : hashMapCounries.entrySet()) {
            if(stringStringEntry.getKey().isEmpty())spinnerListCountry.add(0,stringStringEntry.getValue());
            else spinnerListCountry.add(stringStringEntry.getValue());
        }
        Collections.sort(spinnerListCountry.subList(1, spinnerListCountry.size()));
        ArrayAdapter<String> spinnerAdapterCountry = new ArrayAdapter<>(getHostActivity(), R.layout.support_simple_spinner_dropdown_item, spinnerListCountry);
        spSupFriendCountryToCreate = (Spinner) findViewById(R.id.spSupFriendCountryToCreate);
        spSupFriendCountryToCreate.setAdapter(spinnerAdapterCountry);

        List<String> spinnerListState = new ArrayList<>();
        // The state spinner starts with this single entry and no map; nothing in this method adds
        // further states.
        spinnerListState.add("Please Select State (Country First)");
        ArrayAdapter<String> spinnerAdapterState = new ArrayAdapter<>(getHostActivity(), R.layout.support_simple_spinner_dropdown_item, spinnerListState);
        spSupFriendStateToCreate = (Spinner) findViewById(R.id.spSupFriendStateToCreate);
        spSupFriendStateToCreate.setAdapter(spinnerAdapterState);

        hashMapCategories = (HashMap<String, String>) getArguments().getSerializable("Categories");

        List<String> spinnerListCategory = new ArrayList<>();
        for (Map.Entry<String, String> stringStringEntry : hashMapCategories.entrySet()) {
            if(stringStringEntry.getKey().isEmpty())spinnerListCategory.add(0,stringStringEntry.getValue());
            else spinnerListCategory.add(stringStringEntry.getValue());
        }

        Collections.sort(spinnerListCategory.subList(1, spinnerListCategory.size()));
        ArrayAdapter<String> spinnerAdapterCategory = new ArrayAdapter<>(getHostActivity(), R.layout.support_simple_spinner_dropdown_item, spinnerListCategory);
        spSupFriendCategoryToCreate = (Spinner) findViewById(R.id.spSupFriendCategoryToCreate);
        spSupFriendCategoryToCreate.setAdapter(spinnerAdapterCategory);

        hashMapSizes = (HashMap<String, String>) getArguments().getSerializable("Sizes");
        List<String> spinnerListSize = new ArrayList<>();
        for (Map.Entry<String, String> stringStringEntry : hashMapSizes.entrySet()) {
            if(stringStringEntry.getKey().isEmpty())spinnerListSize.add(0,stringStringEntry.getValue());
            else spinnerListSize.add(stringStringEntry.getValue());
        }

        // Sorted numerically so that, for example, "2-9" comes before "10-50"; plain string order
        // would put "10-50" first.
        Collections.sort(spinnerListSize.subList(1, spinnerListSize.size()), new LenthComparator());
        ArrayAdapter<String> spinnerAdapterSize = new ArrayAdapter<>(getHostActivity(), R.layout.support_simple_spinner_dropdown_item, spinnerListSize);
        spSupFriendSizeToCreate = (Spinner) findViewById(R.id.spSupFriendSizeToCreate);
        spSupFriendSizeToCreate.setAdapter(spinnerAdapterSize);


        etSupFriendNameToCreate = (EditText) findViewById(R.id.etSupFriendNameToCreate);
        etSupFriendDescriptionToCreate  = (EditText) findViewById(R.id.etSupFriendDescriptionToCreate);
        etSupFriendBraggingRightsToCreate  = (EditText) findViewById(R.id.etSupFriendBraggingRightsToCreate);
        etSupFriendWebSiteToCreate   = (EditText) findViewById(R.id.etSupFriendWebSiteToCreate);
        spSupFriendStateToCreate   = (Spinner) findViewById(R.id.spSupFriendStateToCreate);
        etSupFriendZipCodeToCreate   = (EditText) findViewById(R.id.etSupFriendZipCodeToCreate);
        etSupFriendCityToCreate   = (EditText) findViewById(R.id.etSupFriendCityToCreate);
        etSupFriendStreetOneToCreate  = (EditText) findViewById(R.id.etSupFriendStreetOneToCreate);
        etSupFriendStreetTwoToCreate  = (EditText) findViewById(R.id.etSupFriendStreetTwoToCreate);
        etSupFriendMainPhoneNumberToCreate   = (EditText) findViewById(R.id.etSupFriendMainPhoneNumberToCreate);
        ivSupFriendAvatar = (ImageView)findViewById(R.id.ivSupFriendAvatar);

        rlMoreOption=(RelativeLayout)findViewById(R.id.rlMoreOption);
        rlMoreInfo=(RelativeLayout)findViewById(R.id.rlMoreInfo);
        imArrow=(ImageView)findViewById(R.id.imArrow);

        // The presenter gets these listeners before bindView runs, so every view it may touch is
        // already looked up.
        rlMoreOption.setOnClickListener(presenter);
        ivSupFriendAvatar.setOnClickListener(presenter);
        findViewById(R.id.btnSupFriendCreate).setOnClickListener(presenter);

        imContact=(ImageView)findViewById(R.id.imContact);
        tvNameLastName=(TextView)findViewById(R.id.tvNameLastName);
        tvProfName=(TextView)findViewById(R.id.tvProfName);
        findViewById(R.id.ibtnSelectContact).setOnClickListener(presenter);

        // Called last, once all fields above are assigned.
        presenter.bindView();
    }

    @Override
    public void onDestroyView() {
        // The presenter is unbound before super tears down the view hierarchy.
        presenter.unbindView();
        super.onDestroyView();
    }

    @SuppressWarnings("unchecked")
    private void setTitleAB(String titleAb){
        if(getActivity() instanceof ChatActivity){
            handleTitle = new ActionBarHandleTitleChatExtended<>();
        }else handleTitle = new ActionBarHandleGeneric<>();
        (getHostActivity()).getActionBarHolder().attachHandle(this.handleTitle);
        this.handleTitle.setTitle(titleAb);
        if(this.handleTitle instanceof ActionBarHandleTitleChatExtended)((ActionBarHandleTitleChatExtended) this.handleTitle).setSubtitleVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // The presenter's onResume runs before the fragment's own super.onResume.
        presenter.onResume();
        super.onResume();
    }

    /**
     * Ordena los tamaños por su número inicial, ignorando "+" y lo que sigue a "-"
     */
    class LenthComparator implements Comparator<String> {
        /**
         * Strips every "+", cuts at the first "-", and compares the remaining prefixes as
         * integers. For example, "1-10" becomes "1" and "500+" becomes "500", so 1 < 500 returns
         * -1. A prefix that is empty or not a plain integer, such as one from "-5" or " 10", makes
         * Integer.valueOf throw NumberFormatException.
         */
        @Override
        public int compare(String lhs, String rhs) {
            int k = lhs.indexOf("+");
            if(k!=-1)lhs=lhs.replaceAll("\\+","");
            int r = rhs.indexOf("+");
            if(r!=-1)rhs=rhs.replaceAll("\\+","");
            int p = lhs.indexOf("-");
            if(p!=-1)lhs=lhs.substring(0, p);
            int s = rhs.indexOf("-");
            if(s!=-1)rhs=rhs.substring(0, s);
            if(Integer.valueOf(lhs)>Integer.valueOf(rhs))return 1;
            else if(Integer.valueOf(lhs)<Integer.valueOf(rhs))return -1;
            else return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the presenter only after the base fragment has handled them.
        presenter.onActivityResult(requestCode,resultCode,data);
    }
}
