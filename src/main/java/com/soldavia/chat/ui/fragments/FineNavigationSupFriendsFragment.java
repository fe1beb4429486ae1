package com.soldavia.chat.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.soldavia.chat.R;
import com.soldavia.chat.presenter.FineNavigationAddressBookFragmentPresenterBase;
import com.soldavia.chat.presenter.FineNavigationSupFriendsFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.ActionBarHolder$Host;

import java.util.ArrayList;
import java.util.List;

public class FineNavigationSupFriendsFragment<A extends BaseActivity & ActionBarHolder$Host<? extends ActionBarHolder<A>>> extends FineNavigationAddressBookFragmentBase<A> {

	FineNavigationSupFriendsFragmentPresenter presenter;

	public String[] data;
	public ListView supfriendsListview;
	public EditText etSearchSupFriendName, etSearchSupFriendLocation,
			etSearchSupFriendDescriptionOrBragging;
	public Spinner spSupFriendCategoryToSearch, spSupFriendTypeToSearch,
			spSupFriendCountryToSearch, spSupFriendStateToSearch;

	public FineNavigationSupFriendsFragment$AdapterSupFriendsList adapterSupFriendsList;

	public LinearLayout llMoreOptions;
	public RelativeLayout rlMoreOptions;
	public ImageView imArrow;

	public FineNavigationSupFriendsFragment() {
		super();
		// The cast holds because createPresenter below always returns a
		// FineNavigationSupFriendsFragmentPresenter.
		this.presenter = (FineNavigationSupFriendsFragmentPresenter) this
				.createPresenter();
	}

	@Override
	protected FineNavigationAddressBookFragmentPresenterBase<A, ?> createPresenter() {
		return new FineNavigationSupFriendsFragmentPresenter<A>(this);
	}

	@Override
	protected void showPopupMenu(View view) {
	}

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_subfriends;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		etSearchSupFriendName = (EditText) findViewById(R.id.etSearchSupFriendName);
		etSearchSupFriendLocation = (EditText) findViewById(R.id.etSearchSupFriendLocation);
		spSupFriendCategoryToSearch = (Spinner) findViewById(R.id.spSupFriendCategoryToSearch);
		supfriendsListview = (ListView) findViewById(R.id.supfriendsListview);
		// The header is added before setArrayAdapter sets an adapter. On older platforms,
		// addHeaderView after setAdapter throws.
		supfriendsListview.addHeaderView(getActivity().getLayoutInflater()
				.inflate(R.layout.subfriendslistview_header, null));
		supfriendsListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		imArrow = (ImageView) findViewById(R.id.imArrow);
		rlMoreOptions = (RelativeLayout) findViewById(R.id.rlMoreOptions);
		llMoreOptions = (LinearLayout) findViewById(R.id.llMoreOptions);
		
		// The presenter handles clicks on the more-options row and, below, the search and reset
		// buttons.
		rlMoreOptions.setOnClickListener(presenter);
		
		// More options start collapsed, with the arrow drawn pointing down to match.
		llMoreOptions.setVisibility(View.GONE);
		imArrow.setImageResource(R.drawable.suby_down_arrow);

		spSupFriendCountryToSearch = (Spinner) findViewById(R.id.spSupFriendCountryToSearch);

		spSupFriendStateToSearch = (Spinner) findViewById(R.id.spSupFriendStateToSearch);
		
		// The state spinner starts with a single "Any State" entry.
		List<String> list = new ArrayList<String>();
		list.add("Any State");
	
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getHostActivity(),
				R.layout.myspinner, list);
		
		spSupFriendStateToSearch.setAdapter(dataAdapter);

		spSupFriendTypeToSearch = (Spinner) findViewById(R.id.spSupFriendTypeToSearch);
		etSearchSupFriendDescriptionOrBragging = (EditText) findViewById(R.id.etSearchSupFriendDescriptionOrBragging);

		findViewById(R.id.btnSearchSupfriend).setOnClickListener(presenter);
		findViewById(R.id.btnResetSupfriend).setOnClickListener(presenter);

		// Views and adapter are ready before super.onViewCreated and presenter.bindView run, so
		// both can reach these fields.
		setArrayAdapter();
		super.onViewCreated(view, savedInstanceState);
		presenter.bindView();

	}

	/**
	 * Rebuilds the adapter from the presenter's static search results. With no results, the list
	 * is left without an adapter. Needs getView() to be non-null, so call it only after the view
	 * exists.
	 */
	public void setArrayAdapter() {
		if (FineNavigationSupFriendsFragmentPresenter.searchResultSupfrends != null) {
			adapterSupFriendsList = new FineNavigationSupFriendsFragment$AdapterSupFriendsList(
					FineNavigationSupFriendsFragment.this, getView()
							.getContext(),
					0,
					FineNavigationSupFriendsFragmentPresenter.searchResultSupfrends);
																						
			supfriendsListview.setAdapter(adapterSupFriendsList);
		} else {
			supfriendsListview.setAdapter(null);
		}
	}

}
