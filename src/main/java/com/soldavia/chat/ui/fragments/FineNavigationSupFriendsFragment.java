/*
 * Search screen whose fields, spinners and buttons are wired to a
 * FineNavigationSupFriendsFragmentPresenter, which handles their clicks. Results come from the
 * presenter's static searchResultSupfrends list, so they outlive any one fragment instance, and
 * setArrayAdapter shows them through AdapterSupFriendsList. Each row maps an entry's "name" and
 * "logo" to the views, and tapping either view opens InfoSupFriendActivity with the entry's "id".
 * In onViewCreated, views are looked up and listeners attached before the adapter is set, then the
 * base class runs, and only then is the presenter bound.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.presenter.FineNavigationAddressBookFragmentPresenterBase;
import com.soldavia.chat.presenter.FineNavigationSupFriendsFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.InfoSupFriendActivity;
import com.soldavia.chat.ui.holders.ActionBarHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FineNavigationSupFriendsFragment<A extends BaseActivity & ActionBarHolder.Host<? extends ActionBarHolder<A>>> extends FineNavigationAddressBookFragmentBase<A> {

	FineNavigationSupFriendsFragmentPresenter presenter;

	public String[] data;
	public ListView supfriendsListview;
	public EditText etSearchSupFriendName, etSearchSupFriendLocation,
			etSearchSupFriendDescriptionOrBragging;
	public Spinner spSupFriendCategoryToSearch, spSupFriendTypeToSearch,
			spSupFriendCountryToSearch, spSupFriendStateToSearch;

	public AdapterSupFriendsList adapterSupFriendsList;

	public LinearLayout llMoreOptions;
	public RelativeLayout rlMoreOptions;
	public ImageView imArrow;

	public FineNavigationSupFriendsFragment() {
		super();
		// createPresenter is overridden below to return this concrete presenter type, so the cast
		// holds.
		this.presenter = (FineNavigationSupFriendsFragmentPresenter) this
				.createPresenter();
	}

	@Override
	protected FineNavigationAddressBookFragmentPresenterBase<A, ?> createPresenter() {
		return new FineNavigationSupFriendsFragmentPresenter<A>(this);
	}

	/**
	 * This screen has no overflow popup, so the hook does nothing.
	 */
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
		// The header is added before setArrayAdapter sets any adapter. Row positions passed to the
		// adapter exclude this header.
		supfriendsListview.addHeaderView(getActivity().getLayoutInflater()
				.inflate(R.layout.subfriendslistview_header, null));
		supfriendsListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		imArrow = (ImageView) findViewById(R.id.imArrow);
		rlMoreOptions = (RelativeLayout) findViewById(R.id.rlMoreOptions);
		llMoreOptions = (LinearLayout) findViewById(R.id.llMoreOptions);
		
		// The presenter handles clicks on the more-options row and, below, the search and create
		// buttons.
		rlMoreOptions.setOnClickListener(presenter);
		
		// The extra search options start collapsed, with the down arrow matching that state.
		llMoreOptions.setVisibility(View.GONE);
		imArrow.setImageResource(R.drawable.suby_down_arrow);

		spSupFriendCountryToSearch = (Spinner) findViewById(R.id.spSupFriendCountryToSearch);

		spSupFriendStateToSearch = (Spinner) findViewById(R.id.spSupFriendStateToSearch);
		
		List<String> list = new ArrayList<String>();
		// The state spinner starts with a single "Any State" entry.
		list.add("Any State");
	
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getHostActivity(),
				R.layout.myspinner, list);
		
		spSupFriendStateToSearch.setAdapter(dataAdapter);

		spSupFriendTypeToSearch = (Spinner) findViewById(R.id.spSupFriendTypeToSearch);
		etSearchSupFriendDescriptionOrBragging = (EditText) findViewById(R.id.etSearchSupFriendDescriptionOrBragging);

		findViewById(R.id.btnSearchSupfriend).setOnClickListener(presenter);
		findViewById(R.id.bt_supfriend_create).setOnClickListener(presenter);

		// The adapter is set from any earlier search result before the base class and presenter
		// bind. A null result clears the list.
		setArrayAdapter();
		super.onViewCreated(view, savedInstanceState);
		presenter.bindView();

	}

	public void setArrayAdapter() {
		if (FineNavigationSupFriendsFragmentPresenter.searchResultSupfrends != null) {
			adapterSupFriendsList = new AdapterSupFriendsList(
					FineNavigationSupFriendsFragment.this, getView()
							.getContext(),
					0,
					FineNavigationSupFriendsFragmentPresenter.searchResultSupfrends);
																						
			supfriendsListview.setAdapter(adapterSupFriendsList);
		} else {
			supfriendsListview.setAdapter(null);
		}
	}

	/**
	 * Raw adapter over a list of string maps read by the keys "id", "name" and "logo". The
	 * constructor casts the list to ArrayList, so any other List type throws ClassCastException.
	 */
	static class AdapterSupFriendsList extends ArrayAdapter {
		final FineNavigationSupFriendsFragment fragment;
		private int selectedIndex;

		private Context mContext;
		private final ImageLoader cacheAvatars;
		private CheckBox lastChecked;
		ArrayList<HashMap<String, String>> data;

		public AdapterSupFriendsList(
				final FineNavigationSupFriendsFragment fragment,
				final Context context, final int resource, final List objects) {
			super(context, resource, objects);
			this.fragment = fragment;
			// A value of -1 means no row is selected.
			this.selectedIndex = -1;
			this.cacheAvatars = ImageCacheManager
					.getImageLoader(0);
			this.mContext = context;
			this.data = (ArrayList<HashMap<String, String>>) objects;

		}

		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View v = convertView;
			final ViewHolder viewHolderItem;
			// Views and click listeners are built only for a new row. A recycled row keeps its
			// listeners, and only the position tags below change.
			if (v == null) {

				final LayoutInflater inflater = LayoutInflater.from(this.mContext);
				v = inflater.inflate(R.layout.supfriendsitem, parent, false);
				viewHolderItem = new ViewHolder(this);
				viewHolderItem.vhLogo = (ImageView) v
						.findViewById(R.id.imageSubFriend);
				viewHolderItem.vhName = (TextView) v
						.findViewById(R.id.textSubfriendName);
				viewHolderItem.vhLogo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// The tag is the adapter position set at bind time. It indexes the same
						// list the adapter displays, so the id matches the tapped row.
						final int position = (Integer) v.getTag();
						final Intent intent = new Intent(
								AdapterSupFriendsList.this.fragment.getHostActivity(),
								InfoSupFriendActivity.class);
						intent.putExtra("BUNDLE_KEY_SUP_FRIEND_ID",
								AdapterSupFriendsList.this.data.get(position)
								.get("id"));
						AdapterSupFriendsList.this.fragment.getHostActivity()
						.startActivity(intent);
					}
				});
				viewHolderItem.vhName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						final int position = (Integer) v.getTag();
						final Intent intent = new Intent(
								AdapterSupFriendsList.this.fragment.getHostActivity(),
								InfoSupFriendActivity.class);
						intent.putExtra("BUNDLE_KEY_SUP_FRIEND_ID",
								AdapterSupFriendsList.this.data.get(position)
								.get("id"));
						AdapterSupFriendsList.this.fragment.getHostActivity()
						.startActivity(intent);
					}
				});
				v.setTag(viewHolderItem);
			} else {
				viewHolderItem = (ViewHolder) v.getTag();
			}
			// Both clickable views get the current position on every bind, because a recycled row
			// may now show a different entry.
			viewHolderItem.vhLogo.setTag(position);
			viewHolderItem.vhName.setTag(position);

			viewHolderItem.vhName.setText(this.data.get(position).get("name"));

			// The avatar is loaded from the entry's "logo" value into the logo view by the shared
			// image loader.
			this.cacheAvatars.displayImage(this.data.get(position).get("logo"),
					viewHolderItem.vhLogo);
			return v;
		}

		public void setSelectedIndex(final int ind) {
			this.selectedIndex = ind;
		}

		public int getSelectedIndex() {
			return this.selectedIndex;
		}

		static class ViewHolder {
			final AdapterSupFriendsList adapter;

			ViewHolder(
					final AdapterSupFriendsList adapter) {
				super();
				this.adapter = adapter;
			}

			public ImageView vhLogo;
			public TextView vhName;
		}

	}

}
