/*
 * Shows searchable rooms as rows with a logo, name, description, member count, owner badge, rating
 * and a colored category label. The caller's list is kept as the full set. A copy, visibleData, is
 * what the adapter counts, returns and draws, and it is sorted by rating, highest first, in the
 * constructor and again after every filter. Tapping a row opens the room's profile when the app is
 * connected and online, and shows a toast otherwise.
 */
package com.soldavia.chat.presenter.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterSupChatsList extends BaseAdapter {
	Context mContext;												
	private ArrayList<SearchSupChatItem> data = new ArrayList<>(0);
	private ArrayList<SearchSupChatItem> visibleData = new ArrayList<>(0);
	/**
	 * Used with a type name: String.format(sup, Group) yields "supGroup", and the item's display
	 * privacy is appended to it.
	 */
	private static final String sup = "sup%s";
	private static final String Group = "Group";
	private static final String Event = "Event";
	private static final String Broadcast = "Broadcast";
	private static final String Open = "Open";
	private static final String Limited = "Limited";
	private static final String Demo = "Demo";

	private final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);

	public AdapterSupChatsList(Context mContext, List<SearchSupChatItem> list) {

		this.mContext = mContext;											

		// The cast requires the caller to pass an ArrayList, or a ClassCastException is thrown.
		// The reference itself is kept, so filter reads whatever the list holds at that time.
		this.data = (ArrayList<SearchSupChatItem>) list;

		this.visibleData = new ArrayList<>(data);
		sortByRate(this.visibleData);
	}

	@Override
	public int getCount() {
		return visibleData.size();									
	}

	@Override
	public SearchSupChatItem getItem(int position) {

		return  visibleData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;
		if(row == null)
		{

			LayoutInflater inflater = LayoutInflater.from(mContext);							

			row = inflater.inflate(2130903185, parent, false);
			holder = new ViewHolder();

			holder.vhLogo = (ImageView)row.findViewById(R.id.icon_sup_store);
			holder.vhRElationShipSupChatsSearch = (TextView) row.findViewById(R.id.sup_relationship);
			holder.vhName = (TextView)row.findViewById(R.id.sup_name);
			holder.vhCategory = (TextView)row.findViewById(R.id.sup_category);
			holder.vhShotrDesc = (TextView)row.findViewById(R.id.sup_descrtiption);
			holder.vhMembersCount = (TextView)row.findViewById(R.id.sup_members_count);
			holder.ratingSupStoreS = (RatingBar)row.findViewById(R.id.ratingSupStoreS);
			row.setTag(holder);
		}else {
			holder = (ViewHolder) row.getTag();
		}

		// click-listener to open profile of user
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three must hold: not in offline mode, a usable server connection, and the
				// application reporting itself online. Any failure shows the same toast.
				if (!SoldaviaApplication.isOfflineMode() && XMPPChatServer.isConnectionUsable()) {
					if(SoldaviaApplication.getInstance().isOnline()) {
						String jid = getItem(position).getJid();
						// Ids containing "supservice" are opened as they are; any other id gets
						// "/suproom" appended, so "x" opens "x/suproom".
						if (jid.contains("supservice"))
							ProfileInfoActivity.start(mContext, jid);
						else
							ProfileInfoActivity.start(mContext, jid + "/suproom");
					}else
						Toast.makeText(v.getContext(), 2131100254, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(v.getContext(), 2131100254, Toast.LENGTH_SHORT).show();
			}
		});


		holder.vhLogo.setTag(Integer.valueOf(position));
		holder.vhName.setTag(Integer.valueOf(position));

		holder.vhName.setText(this.visibleData.get(position).getName());

		holder.vhShotrDesc.setText(this.visibleData.get(position).getShortDescription());
		// The count is shown as "<members> users", such as "12 users", and hidden when empty. The
		// Open, Limited and Demo branches below hide it again.
		if(!TextUtils.isEmpty(visibleData.get(position).getMembers())){
			holder.vhMembersCount.setVisibility(View.VISIBLE);
			holder.vhMembersCount.setText(String.valueOf(this.visibleData.get(position).getMembers()) + " users");
		}else holder.vhMembersCount.setVisibility(View.GONE);

		// The relationship label appears only when the relationship is exactly "owner", and then
		// it shows that word.
		if(!TextUtils.isEmpty(visibleData.get(position).getRelationship()) && visibleData.get(position).getRelationship().equals("owner")){
			holder.vhRElationShipSupChatsSearch.setVisibility(View.VISIBLE);
			holder.vhRElationShipSupChatsSearch.setText(this.visibleData.get(position).getRelationship());
		}else {
			holder.vhRElationShipSupChatsSearch.setVisibility(View.GONE);
		}

		holder.ratingSupStoreS.setRating(visibleData.get(position).getRateFloat());

		// The first matching type in this order sets the label text and color.
		if(visibleData.get(position).isSupGroup()){
			holder.vhCategory.setText(String.format(sup,Group) + visibleData.get(position).getDisplayPrivacy());
			holder.vhCategory.setTextColor(mContext.getResources().getColor(2131558543));
		}else if(visibleData.get(position).isSupEvent()){
			holder.vhCategory.setText(String.format(sup,Event) + visibleData.get(position).getDisplayPrivacy());
			holder.vhCategory.setTextColor(mContext.getResources().getColor(2131558541));
		}else if(visibleData.get(position).isSupList()){
			holder.vhCategory.setText(Broadcast +visibleData.get(position).getDisplayPrivacy());
			holder.vhCategory.setTextColor(mContext.getResources().getColor(2131558540));
		} else if(visibleData.get(position).isOpen()){
			holder.vhMembersCount.setVisibility(View.GONE);
			holder.vhCategory.setText(Open);
			holder.vhCategory.setTextColor(mContext.getResources().getColor(2131558545));
		} else if(visibleData.get(position).isLimited()){
			holder.vhMembersCount.setVisibility(View.GONE);
			holder.vhCategory.setText(Limited);
			holder.vhCategory.setTextColor(mContext.getResources().getColor(2131558544));
		} else if(visibleData.get(position).isDemo()){
			holder.vhMembersCount.setVisibility(View.GONE);
			holder.vhCategory.setText(Demo);
			holder.vhCategory.setTextColor(mContext.getResources().getColor(2131558542));
		}

		cacheAvatars.displayImage(visibleData.get(position).getSupLogo(), holder.vhLogo);

		return row;
	}

	// Filters the visible items by name
	public void filter(CharSequence charText) {
		visibleData.clear();
		// An empty query restores every item. Otherwise names are matched as case-insensitive
		// substrings, so "ess" keeps "Chess Club".
		if (charText.length() == 0) {
			visibleData.addAll(data);
		} else {
			String cs = charText.toString().toLowerCase();
			for (SearchSupChatItem wp : data) {
				if (wp.getName().toLowerCase().contains(cs)) {
					visibleData.add(wp);
				}
			}
		}
		sortByRate(visibleData);
		notifyDataSetChanged();
	}

	private void sortByRate(ArrayList<SearchSupChatItem> mRateSet) {

		Collections.sort(mRateSet, new Comparator<SearchSupChatItem>() {
			@Override
			public int compare(SearchSupChatItem lhs, SearchSupChatItem rhs) {
				// Ranks by getRateFloat, highest first. Equal ratings compare as 0, and
				// Collections.sort is stable, so ties keep their earlier list order.
				if (lhs.equals(rhs))
					return 0;
				if (lhs.getRateFloat() > rhs.getRateFloat()) {
					return -1;
				}else if(lhs.getRateFloat() == rhs.getRateFloat()){
					return 0;
				}else return 1;
			}
		});

	}

	class ViewHolder {
		public ImageView vhLogo ;																	 
		public TextView vhName;																		 
		public TextView vhShotrDesc;
		public TextView vhMembersCount;															
		public TextView vhRElationShipSupChatsSearch;
		public TextView vhCategory;
		public RatingBar ratingSupStoreS;	
	}
}
