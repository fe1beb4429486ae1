/*
 * A screen where the user searches for and picks one supfriend from a list. onViewCreated finds
 * the search form widgets, routes their clicks to the presenter and sets up the action bar title
 * and menu. It then builds the list adapter and binds the presenter last; onDestroyView unbinds
 * it. The list rows come from the presenter's static searchResultSupfrends, which setArrayAdapter
 * reads each time it runs. The nested adapter draws each row and records a single checked
 * position, and getSelectedSupIndex reports that position.
 */
package com.soldavia.chat.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.soldavia.chat.presenter.SelectYourSupFriendFragmentPresenter;
import com.soldavia.chat.ui.activities.BaseActivity;
import com.soldavia.chat.ui.activities.ChatActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;
import com.soldavia.chat.ui.holders.ActionBarHandleTitleChatExtended;
import com.soldavia.chat.ui.holders.ActionBarHolder;
import com.soldavia.chat.ui.holders.ActionBarHolder.OnActionButtonPressedListener;
import com.soldavia.chat.util.SupFriendsManageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class allows user to search and select supfriend.
 */
public class SelectYourSupFriendFragment<A extends BaseActivity & ActionBarHolder.Host<ActionBarHolder<A>>> extends
		BaseFragment<A> {

	/**
	 * A header row is added to this list in onViewCreated, but getView receives adapter-relative
	 * positions, so the header does not shift the position tags set there.
	 */
	public ListView											supfriendsListview;

	public String[]											data;

	/**
	 * Clicks on rlMoreOptions go to the presenter; onViewCreated starts llMoreOptions as GONE and
	 * imArrow with img_578.
	 */
	public RelativeLayout									rlMoreOptions;
	public LinearLayout										llMoreOptions;
	public ImageView										imArrow;

	public Spinner											spSupFriendTypeToSearch;
	public Spinner											spSupFriendStateToSearch;
	public Spinner											spSupFriendCountryToSearch;
	public Spinner											spSupFriendCategoryToSearch;

	public EditText											etSearchSupFriendName;
	public EditText											etSearchSupFriendLocation;
	public EditText											etSearchSupFriendDescriptionOrBragging;

	public ActionBarHandleGeneric<A>	handleTitle;

	/**
	 * Reset to false each time the view is created.
	 */
	public boolean											isSelectedSupfriend;

	/**
	 * True when the arguments contain "BUNDLE_KEY_SUP_FRIEND_PROVIDER"; in that case btnSendToAll
	 * is hidden and gets no click listener.
	 */
	public boolean											isForCooseProvider;

	public AdapterSupFriendsList							adapterSupFriendsList;

	/**
	 * Created with the fragment rather than with its view, so one presenter outlives view
	 * recreation; bindView and unbindView tie it to each view's lifetime.
	 */
	SelectYourSupFriendFragmentPresenter					presenter	= new SelectYourSupFriendFragmentPresenter<>(this);



	@Override
	public int getLayoutResId() {
		return R.layout.fragment_select_your_supfriend;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isSelectedSupfriend = false;
		setTitleAB(getString(R.string.finding_supfriend));
		this.etSearchSupFriendName = (EditText) this.findViewById(R.id.etSearchSupFriendName);
		this.etSearchSupFriendLocation = (EditText) this.findViewById(R.id.etSearchSupFriendLocation);
		this.spSupFriendCategoryToSearch = (Spinner) this.findViewById(R.id.spSupFriendCategoryToSearch);
		this.supfriendsListview = (ListView) this.findViewById(R.id.supfriendslist);

		// add header to listview
		this.supfriendsListview.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.list_row_select_supfriend_header,
				null));
		// The row that counts as selected is tracked by the adapter's selectedIndex through the
		// checkbox handler, which is what getSelectedSupIndex reads.
		this.supfriendsListview.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		this.imArrow = (ImageView) this.findViewById(R.id.imArrow);
		this.rlMoreOptions = (RelativeLayout) this.findViewById(R.id.rlMoreOptions);
		this.llMoreOptions = (LinearLayout) this.findViewById(R.id.llMoreOptions);


		this.rlMoreOptions.setOnClickListener(presenter);

		this.llMoreOptions.setVisibility(View.GONE);
		this.imArrow.setImageResource(R.drawable.img_578);

		this.spSupFriendCountryToSearch = (Spinner) this.findViewById(R.id.spSupFriendCountryToSearch);
		this.spSupFriendStateToSearch = (Spinner) this.findViewById(R.id.spSupFriendStateToSearch);
		// The state spinner starts with "Any State" as its only entry.
		List<String> list = new ArrayList<String>();
		list.add("Any State");
		// Creating adapter for spinner
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				getHostActivity(), R.layout.common_spinner_item, list);
		spSupFriendStateToSearch.setAdapter(dataAdapter);

		this.spSupFriendTypeToSearch = (Spinner) this.findViewById(R.id.spSupFriendTypeToSearch);
		this.etSearchSupFriendDescriptionOrBragging = (EditText) this.findViewById(R.id.etSearchSupFriendDescriptionOrBragging);

		this.findViewById(R.id.btnSearch).setOnClickListener(presenter);
		// getArguments() must be non-null here, so this fragment has to be created with an
		// arguments bundle.
		if (getArguments().containsKey("BUNDLE_KEY_SUP_FRIEND_PROVIDER")) {
			this.findViewById(R.id.btnSendToAll).setVisibility(View.GONE);
			isForCooseProvider = true;
		} else {
			this.findViewById(R.id.btnSendToAll).setOnClickListener(presenter);
			isForCooseProvider = false;
		}


		this.findViewById(R.id.rl_connect_facebook).setOnClickListener(presenter);
		this.findViewById(R.id.btnLinkFacebookLater).setOnClickListener(presenter);

		// Must run after supfriendsListview is assigned, because setArrayAdapter sets the adapter
		// on it.
		this.setArrayAdapter();

		// Bound last, so the presenter only starts once every widget field and the adapter are in
		// place.
		presenter.bindView();
	}

	/**
	 * Returns -1 when there is no adapter (no search results) or no row has been checked;
	 * otherwise it returns the adapter position of the checked row.
	 */
	public int getSelectedSupIndex(){
		if(this.adapterSupFriendsList!=null)
			return this.adapterSupFriendsList.getSelectedIndex();
		return -1;
}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroyView() {
		// The presenter is unbound before the view is torn down, so it drops its link to the view
		// first.
		presenter.unbindView();
		super.onDestroyView();
	}

	/**
	 * A ChatActivity host gets the extended chat title handle with its subtitle hidden; any other
	 * host gets the generic handle. In both cases one left action button is added, and it opens
	 * the popup menu.
	 */
	private void setTitleAB(String title) {
		boolean isOneToOne = getActivity() instanceof ChatActivity;
		if (isOneToOne) {
			this.handleTitle = new ActionBarHandleTitleChatExtended<A>();
		} else {
			this.handleTitle = new ActionBarHandleGeneric<A>();
		}
		getHostActivity().getActionBarHolder().attachHandle(this.handleTitle);
		this.handleTitle.setTitle(title);
		if (this.handleTitle instanceof ActionBarHandleTitleChatExtended) {
			((ActionBarHandleTitleChatExtended<A>) this.handleTitle).setSubtitleVisibility(View.GONE);
		}

		this.handleTitle.addActionButtons(R.layout.action_bar_buttons_one, R.id.action_bar_button_left);
		this.handleTitle.setActionButtonPressedListener(new OnActionButtonPressedListener() {
			@Override
			public void actionButtonClick(Activity hostActvity, View button, int action_BUttonId) {
				super.actionButtonClick(hostActvity, button, action_BUttonId);
				switch (action_BUttonId) {
					case R.id.action_bar_button_left:
						showPopUpMenu(button);
						break;
					default:
						break;
				}
			}
		});
	}


	/**
	 * The popup is anchored to the pressed action button. Only the create item does anything: it
	 * passes this fragment's own arguments on, so the create screen gets the same bundle,
	 * including any provider key. Every item returns true, so each click counts as handled.
	 */
	final void showPopUpMenu(View v) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), v);
		popupMenu.getMenuInflater().inflate(R.menu.menu_search_select_supfiend, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.menu_search_selected_supfriend_create_supfriend:
						SupFriendsManageUtils.getInstance().goToCreateSupFriendScreen(getHostActivity(), getArguments());
						break;
					default:
						break;
				}
				return true;
			}
		});

		popupMenu.show();

	}


	/**
	 * When the presenter's static result list is null, the list is cleared. Otherwise a new
	 * adapter is built over that list. Resource 0 is passed because getView inflates its own row
	 * layout.
	 */
	public void setArrayAdapter() {
		if (SelectYourSupFriendFragmentPresenter.searchResultSupfrends != null) {
			adapterSupFriendsList = new AdapterSupFriendsList(this, this.getView().getContext(), 0,
					SelectYourSupFriendFragmentPresenter.searchResultSupfrends);
			supfriendsListview.setAdapter(adapterSupFriendsList);
		} else {
			supfriendsListview.setAdapter(null);
		}
	}


	/**
	 * Each item is a map read by the keys "id", "name" and "logo". The selection is kept as a
	 * single position.
	 */
	class AdapterSupFriendsList extends ArrayAdapter {
		final SelectYourSupFriendFragment			fragment;

		private Context								mContext;

		/**
		 * The constructor casts its list to this type, so callers must pass an ArrayList of
		 * HashMap or the cast throws.
		 */
		ArrayList<HashMap<String, String>>	data;

		private final ImageLoader	cacheAvatars	= ImageCacheManager.getImageLoader(0);

		/**
		 * -1 means no row is selected.
		 */
		private int									selectedIndex	= -1;

		/**
		 * The checkbox clicked last, used to uncheck the previous choice. Because rows are
		 * recycled, this box may later show another position; getView corrects every box's checked
		 * state from selectedIndex.
		 */
		CheckBox lastChecked;


		class ViewHolder {
			final AdapterSupFriendsList	adapter;

			public ImageView		vhLogo;
			public TextView		vhName;
			public CheckBox		vhCheckBox;

			ViewHolder(AdapterSupFriendsList adapter) {
				this.adapter = adapter;
			}
		}

		public AdapterSupFriendsList(SelectYourSupFriendFragment fragment, Context mContext, int resource,
										  List objects) {
			super(mContext, resource, objects);
			this.fragment = fragment;
			this.mContext = mContext;
			this.data = (ArrayList<HashMap<String, String>>) objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;


			ViewHolder vHolder;
			// A new row is inflated and given its listeners only when there is no recycled view. A
			// recycled view reuses the holder and listeners stored in its tag.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) LayoutInflater.from(mContext);
				v = vi.inflate(R.layout.list_row_select_supfriend, parent, false);

				vHolder = new ViewHolder(this);
				vHolder.vhLogo = (ImageView) v.findViewById(R.id.vhLogo);
				vHolder.vhName = (TextView) v.findViewById(R.id.vhName);
				vHolder.vhCheckBox = (CheckBox) v.findViewById(R.id.vhCheckBox);

				// Reads the position from the tag, so it stays correct after recycling. Example:
				// row 1 is checked and row 3 is tapped; row 1's box is unchecked, the index
				// becomes 3 and row 3's box is checked. Tapping the checked row 3 again: the
				// CheckBox toggles itself off before this handler runs, so the uncheck branch is
				// skipped, the index stays 3 and the box is set back to checked. A row therefore
				// cannot be deselected by tapping it.
				vHolder.vhCheckBox.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int clickPosition = ((Integer) v.getTag()).intValue();
						if (lastChecked != null && lastChecked.isChecked() == true) {
							lastChecked.setChecked(false);
							setSelectedIndex(-1);
						}
						setSelectedIndex(clickPosition);
						lastChecked = (CheckBox) v;
						lastChecked.setChecked(true);
					}
				});


				// Tapping the logo or the name opens the detail fragment for that row's "id",
				// pushed with switchFragment(..., true).
				vHolder.vhLogo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = ((Integer) v.getTag()).intValue();
						SupFriendDetailedInfoFragment fSupFriendDetailedInfoFragment = new SupFriendDetailedInfoFragment();
						Bundle supFriendBundle = new Bundle();
						supFriendBundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", data.get(position).get("id"));
						fSupFriendDetailedInfoFragment.setArguments(supFriendBundle);
						fragment.getHostActivity().switchFragment(fSupFriendDetailedInfoFragment, true);
					}
				});

				// display supfriend profile page
				vHolder.vhName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int position = ((Integer) v.getTag()).intValue();
						SupFriendDetailedInfoFragment fSupFriendDetailedInfoFragment = new SupFriendDetailedInfoFragment();
						Bundle supFriendBundle = new Bundle();
						supFriendBundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", data.get(position).get("id"));
						fSupFriendDetailedInfoFragment.setArguments(supFriendBundle);
						fragment.getHostActivity().switchFragment(fSupFriendDetailedInfoFragment, true);
					}
				});


				v.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) v.getTag();
			}

			// Tags are refreshed on every bind, because a recycled row may now stand for a
			// different position.
			vHolder.vhLogo.setTag(Integer.valueOf(position));
			vHolder.vhName.setTag(Integer.valueOf(position));
			vHolder.vhCheckBox.setTag(Integer.valueOf(position));


			// Recycled checkboxes keep their old state, so each bind sets the state again from
			// selectedIndex.
			if(selectedIndex == position){
				vHolder.vhCheckBox.setChecked(true);
			}else{
				vHolder.vhCheckBox.setChecked(false);
			}


			vHolder.vhName.setText(data.get(position).get("name"));
			// The logo value is passed to the image loader as the address of the row's avatar.
			this.cacheAvatars.displayImage(data.get(position).get("logo"), vHolder.vhLogo);

			return v;
		}


		public void setSelectedIndex(int ind){
			selectedIndex = ind;
		}

		public int getSelectedIndex(){
			return selectedIndex;
		}
	}


}
