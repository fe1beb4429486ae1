/*
 * Builds a search screen for finding other users. It looks up the search form fields, spinners and
 * result list, and hands all button and toggle clicks to a presenter. It shows results from a list
 * held in a static field of the presenter class. The presenter is bound once every view and
 * listener exists and is unbound before the view is torn down, so it can use the public view
 * fields in between. An inner adapter draws the result rows and keeps a single selected index,
 * which getSelectedSupIndex reads back. Tapping a row's picture or name opens a detail screen.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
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
import com.soldavia.chat.presenter.FindSupFriendFragmentPresenter;
import com.soldavia.chat.ui.activities.ForResultActivity;
import com.soldavia.chat.ui.holders.ActionBarHandleGeneric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindSupFriendFragment extends
        BaseFragment<ForResultActivity> {

    /**
     * Created together with the fragment itself, so it exists before any view; it receives every
     * click listener wired in onViewCreated.
     */
    FindSupFriendFragmentPresenter presenter = new FindSupFriendFragmentPresenter(
            this);

    public LinearLayout llMoreOptions;

    public ActionBarHandleGeneric<ForResultActivity> handleTitle;

    /**
     * Each call makes a fresh generic handle and attaches it to the host activity's action bar
     * holder before setting the title, so the title is applied to the handle that is now attached.
     */
    private void setTitleAB(String title) {
        this.handleTitle = new ActionBarHandleGeneric<ForResultActivity>();
        getHostActivity().getActionBarHolder().attachHandle(handleTitle);
        handleTitle.setTitle(title);
    }

    public EditText etFindSupFriendName;
    public EditText etFindSupFriendLocation;
    public Spinner spSupFriendCategoryToFind;
    public Spinner spSupFriendCountryToFind;
    public Spinner spSupFriendStateToFind;
    public Spinner spSupFriendTypeToFind;
    public EditText etSearchSupFriendDescriptionOrBragging;
    public ImageView imArrow;
    public boolean isSelectedSupfriend;
    public ListView supfriendsListview;
    public RelativeLayout rlMoreOptions;
    public AdapterSupFriendsList adapterSupFriendsList;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_find_sup_friend;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset on every view creation, since the fragment object can outlive its view.
        isSelectedSupfriend = false;

        setTitleAB("Find SupFriend");

        // Initialize the layout
        etFindSupFriendName = (EditText) findViewById(R.id.etFindSupFriendName);
        etFindSupFriendLocation = (EditText) findViewById(R.id.etFindSupFriendLocation);
        spSupFriendCategoryToFind = (Spinner) findViewById(R.id.spSupFriendCategoryToFind);
        supfriendsListview = (ListView) findViewById(R.id.supfriendsListview);
        // Single choice mode matches the adapter, which tracks at most one checked row.
        supfriendsListview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        imArrow = (ImageView) findViewById(R.id.imSupFriendPhotoThumbnail);
        rlMoreOptions = (RelativeLayout) findViewById(R.id.rlAdvanceSearchOptions);
        llMoreOptions = (LinearLayout) findViewById(R.id.llMoreOptions);
        rlMoreOptions.setOnClickListener(presenter);
        // The extra search options start collapsed with a down arrow; clicks on the header row are
        // handled by the presenter.
        llMoreOptions.setVisibility(View.GONE);
        imArrow.setImageResource(R.drawable.arrow_down);
        spSupFriendCountryToFind = (Spinner) findViewById(R.id.spSupFriendCountryToFind);
        spSupFriendStateToFind = (Spinner) findViewById(R.id.spFriendStateToFind);
        // Until another adapter is set, the state spinner can only show this single catch-all
        // entry.
        List<String> arrGetStatusToFind = new ArrayList<String>();
        arrGetStatusToFind.add("Any State");
        ArrayAdapter<String> typeAdapter1 = new ArrayAdapter<String>(getHostActivity(), R.layout.support_simple_spinner_dropdown_item, arrGetStatusToFind);
        spSupFriendStateToFind.setAdapter(typeAdapter1);
        spSupFriendTypeToFind = (Spinner) findViewById(R.id.spSupFriendTypeToFind);
        etSearchSupFriendDescriptionOrBragging = (EditText) findViewById(R.id.etSearchSupFriendDescriptionOrBragging);

        findViewById(R.id.btnSearchCancel).setOnClickListener(presenter);
        findViewById(R.id.btnSearchBlockedFriends).setOnClickListener(
                presenter);
        findViewById(R.id.btnSearchSupfriend).setOnClickListener(presenter);
        // Must run after supfriendsListview is looked up, since setArrayAdapter sets that list's
        // adapter.
        setArrayAdapter();

        // Bound last, once every view field is assigned and every listener is set.
        presenter.bindView();
    }

    /**
     * Returns -1 both when no results adapter exists yet and when no row is checked.
     */
    public int getSelectedSupIndex() {
        if (adapterSupFriendsList != null)
            return adapterSupFriendsList.getSelectedIndex();
        return -1;
    }

    @Override
    public void onDestroyView() {
        // Unbinding comes before super so the presenter is detached while the views are still in
        // place.
        presenter.unbindView();
        super.onDestroyView();
    }

    /**
     * The results list is static on the presenter class, so every instance shares it and it
     * persists across view recreation; a null list clears the adapter instead. getView() must
     * already be non-null, which holds when this is called from onViewCreated.
     */
    public void setArrayAdapter(){
        if (FindSupFriendFragmentPresenter.searchResultSupfriends != null) {
            adapterSupFriendsList = new AdapterSupFriendsList(this,
                    getView().getContext(), 0,
                    FindSupFriendFragmentPresenter.searchResultSupfriends);
            supfriendsListview.setAdapter(adapterSupFriendsList);
        }else{
            supfriendsListview.setAdapter(null);
        }
    }

    /**
     * Binds each result map to a row with avatar, name and checkbox, keeping the selection as one
     * index rather than in the row views, so recycled rows can redraw it correctly.
     */
    class AdapterSupFriendsList extends ArrayAdapter {
        ArrayList<HashMap<String, String>> data;

        private int selectedIndex = -1;

        private Context mContext;

        /**
         * One loader per adapter, used to fetch each row's avatar from its logo value.
         */
        private final ImageLoader cacheAvatars = ImageCacheManager
                .getImageLoader(0);

        final FindSupFriendFragment fragment;

        public AdapterSupFriendsList(FindSupFriendFragment fragment,
                                     Context context, int resource, List objects) {
            super(context, resource, objects);
            this.fragment = fragment;
            this.mContext = context;
            // The list must really be an ArrayList of string maps or this cast throws; the same
            // list backs both data and the base adapter. Rows read the keys id, name and logo.
            this.data = (ArrayList<HashMap<String, String>>) objects;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            ViewHolder holder = null;

            // Listeners are attached only when a row is inflated; they read the position from the
            // view tag at click time, which is why the tags are refreshed on every bind below.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(this.mContext);
                row = inflater.inflate(R.layout.friend_list_item, parent, false);

                holder = new ViewHolder();
                holder.vhLogo = (ImageView) row
                        .findViewById(R.id.ivFriendlFriendThumbnail);
                holder.vhName = (TextView) row.findViewById(R.id.tvFriendUserName);
                holder.vhCheckBox = (CheckBox) row.findViewById(R.id.cbSupfriend);

                holder.vhCheckBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Example: with row 2 checked, tapping row 5 unchecks row 2's box, clears
                        // the index to -1, then stores 5 and checks the tapped box.
                        int index = (Integer) v.getTag();
                        if (lastChecked != null && lastChecked.isChecked()) {
                            lastChecked.setChecked(false);
                            setSelectedIndex(-1);
                        }
                        setSelectedIndex(index);
                        lastChecked = (CheckBox) v;
                        lastChecked.setChecked(true);
                    }
                });

                holder.vhLogo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // The index comes from the tag set on the latest bind, so it names the row
                        // this view currently shows.
                        int index = (Integer) arg0.getTag();

                        SupFriendDetailedInfoFragment<ForResultActivity> supfriendDetailsFragment = new SupFriendDetailedInfoFragment<ForResultActivity>();

                        Bundle bundle = new Bundle();
                        // The row's id is passed to the detail fragment under the bundle key it is
                        // given here; the name click below builds the same screen.
                        String supfriendId = data.get(index).get("id");
                        bundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", supfriendId);
                        supfriendDetailsFragment.setArguments(bundle);
                        fragment.getHostActivity().switchFragment(supfriendDetailsFragment, true);

                    }
                });

                holder.vhName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        int index = (Integer) arg0.getTag();

                        SupFriendDetailedInfoFragment<ForResultActivity> supfriendDetailsFragment = new SupFriendDetailedInfoFragment<ForResultActivity>();

                        Bundle bundle = new Bundle();
                        String supfriendId = data.get(index).get("id");
                        bundle.putString("BUNDLE_KEY_SUP_FRIEND_ID", supfriendId);
                        supfriendDetailsFragment.setArguments(bundle);
                        fragment.getHostActivity().switchFragment(supfriendDetailsFragment, true);

                    }
                });

                row.setTag(holder);
            } else
                holder = (ViewHolder) row.getTag();

            // Set on every bind because a recycled row still carries the tags of the position it
            // last showed.
            holder.vhLogo.setTag(position);
            holder.vhName.setTag(position);
            holder.vhCheckBox.setTag(position);

            // The check state comes from selectedIndex, not from the reused checkbox, so a
            // recycled box shows this position's state.
            if (selectedIndex == position) {
                holder.vhCheckBox.setChecked(true);
            } else {
                holder.vhCheckBox.setChecked(false);
            }

            holder.vhName.setText(data.get(position).get("name"));
            cacheAvatars
                    .displayImage(data.get(position).get("logo"), holder.vhLogo);

            return row;
        }

        /**
         * The checkbox last checked by a tap; it stays null until the first tap.
         */
        CheckBox lastChecked;

        class ViewHolder {
            public ImageView vhLogo;
            public TextView vhName;
            public CheckBox vhCheckBox;
        }

        /**
         * Only stores the index and leaves the checkboxes to the caller; -1 means nothing is
         * selected.
         */
        public void setSelectedIndex(int paramInt) {
            this.selectedIndex = paramInt;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }
    }
}
