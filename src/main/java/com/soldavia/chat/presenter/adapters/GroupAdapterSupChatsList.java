/*
 * Lists sup chat search results grouped by category, with a colored header on the first row of
 * each category run. The constructor and filter rebuild visibleData from data and pass it through
 * sortByCategories, which orders rows by category code and resets the mCellStates cache. getView
 * fills that cache lazily as rows are bound, comparing each row's category with the row above.
 * Tapping a row opens its profile only when the app is online and the XMPP connection is usable;
 * otherwise a toast is shown.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.SoldaviaApplication;
import com.soldavia.chat.R;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.model.client.items.SearchSupChatItem;
import com.soldavia.chat.model.remote.XMPPChatServer;
import com.soldavia.chat.ui.activities.ProfileInfoActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupAdapterSupChatsList extends BaseAdapter {

    /**
     * Category codes from convertCategoryToType, also the sort key: rows sort in ascending code
     * order, so default-category rows come first and demo rows last.
     */
    private final static int DefaultType = 0;
    private final static int GroupType = 1;
    private final static int EventType = 2;
    private final static int BroadcastType = 3;
    private final static int OpenType = 4;
    private final static int LimitedType = 5;
    private final static int DemoType = 6;

    /**
     * Format for the group and event labels: String.format(sup, Group) gives "supGroup".
     */
    private static final String sup = "sup%s";
    private static final String Group = "Group";
    private static final String Event = "Event";
    private static final String Broadcast = "Broadcast";
    private static final String Open = "Open";
    private static final String Limited = "Limited";
    private static final String Demo = "Demo";


    /**
     * State used to handle a regular cell. Not a section but a cell
     */
    private static final int STATE_REGULAR_CELL = 2;
    /**
     * State used when the section state of a cell has not been computed yet
     */
    private static final int STATE_UNKNOWN = 0;

    /**
     * Marks a cell whose category differs from the row above, so its header is shown.
     */
    private static final int STATE_SECTIONED_CELL = 1;

    Context mContext;

    /**
     * data is the full list given to the constructor; visibleData is the filtered, sorted copy
     * that getCount, getItem and getView read.
     */
    private ArrayList<SearchSupChatItem> data = new ArrayList<SearchSupChatItem>(0);
    private ArrayList<SearchSupChatItem> visibleData = new ArrayList<SearchSupChatItem>(0);
    private final ImageLoader cacheAvatars = ImageCacheManager.getImageLoader(0);

    /**
     * One STATE_ value per visible row, reallocated on every sort so the header decisions match
     * the current row order.
     */
    private int[] mCellStates;

    public GroupAdapterSupChatsList(Context mContext, List<SearchSupChatItem> data) {
        this.mContext = mContext;
        // The cast requires the caller to pass an ArrayList. The list is kept by reference, so
        // later changes to it appear at the next filter call.
        this.data = (ArrayList<SearchSupChatItem>) data;
        visibleData = new ArrayList<SearchSupChatItem>(this.data);
        sortByCategories(visibleData);
    }


    /**
     * The first matching flag wins, so an item that is both a group and an event gets GroupType;
     * null and items with no flag set map to DefaultType (0).
     */
    final int convertCategoryToType(SearchSupChatItem category) {
        return category == null
                ? DefaultType
                : category.isSupGroup()
                ? GroupType
                : category.isSupEvent()
                ? EventType
                : category.isSupList()
                ? BroadcastType
                : category.isOpen()
                ? OpenType
                : category.isLimited()
                ? LimitedType
                : category.isDemo()
                ? DemoType
                : DefaultType;
    }

    public int getItemViewType(int position) {
        SearchSupChatItem category = getItem(position);
        return convertCategoryToType(category);
    }

    @Override
    public int getCount() {
        return visibleData.size();
    }

    @Override
    public SearchSupChatItem getItem(int position) {
        return visibleData.get(position);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    class ViewHolder {
        public ImageView vhLogo;
        public TextView vhName;
        public TextView vhMembersCount;
        public RatingBar ratingSupStoreS;
        public TextView vhCategory;
        public TextView vhShotrDesc;
        public TextView vhtypeSupChatsSearch;
        public TextView vhRElationShipSupChatsSearch;
    }

    @Override
    public View getView(final int poss, View cell, final ViewGroup parent) {
        // Final copy of the position for the click listener. The listener is replaced on every
        // bind, so a recycled cell opens the profile of the row it now shows.
        final int position = poss;
        ViewHolder holder;

        if (cell == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            cell = inflater.inflate(R.layout.sup_list_item, parent, false);
            holder = new ViewHolder();

            holder.vhtypeSupChatsSearch = (TextView) cell.findViewById(R.id.typeSupChatsSearch);

            holder.vhLogo = (ImageView) cell.findViewById(R.id.avatarSupChatsSearch);
            holder.vhName = (TextView) cell.findViewById(R.id.nameSupChatsSearch);
            holder.vhCategory = (TextView) cell.findViewById(R.id.classificationTypeSupChatsSearch);
            holder.vhShotrDesc = (TextView) cell.findViewById(R.id.moodMessageSupChatsSearch);
            holder.vhMembersCount = (TextView) cell.findViewById(R.id.valueParticipantsSupChatsSearch);
            holder.vhRElationShipSupChatsSearch = (TextView) cell.findViewById(R.id.relationSupChatsSearch);
            holder.ratingSupStoreS = (RatingBar) cell.findViewById(R.id.valueRateSupChatsSearch);

            cell.setTag(holder);
        } else {
            holder = (ViewHolder) cell.getTag();
        }

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks must pass: not in offline mode, a usable XMPP connection and
                // network access; otherwise only the need_online toast appears.
                if (!SoldaviaApplication.isOfflineMode() && XMPPChatServer.isConnectionUsable()
                        && SoldaviaApplication.getInstance().isOnline()) {
                    String jid = getItem(position).getJid();
                    // A jid containing "supservice" is opened as is; any other jid gets "/suproom"
                    // appended before opening.
                    if (jid.contains("supservice")) {
                        ProfileInfoActivity.start(mContext, jid);
                    } else {
                        ProfileInfoActivity.start(mContext, jid + "/suproom");
                    }
                } else {
                    Toast.makeText(v.getContext(), R.string.need_online, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        holder.vhLogo.setTag(position);
        holder.vhName.setTag(position);

        final boolean sectionChanged;
        // The header decision is computed once per position and cached; any state other than the
        // two known ones is treated as unknown and recomputed.
        switch (mCellStates[position]) {
            case STATE_SECTIONED_CELL:
                sectionChanged = true;
                break;
            case STATE_REGULAR_CELL:
                sectionChanged = false;
                break;
            case STATE_UNKNOWN:
            default:
                // Example: categories [Group, Group, Event] give positions 0 and 2
                // STATE_SECTIONED_CELL and position 1 STATE_REGULAR_CELL, so headers appear above
                // rows 0 and 2 only. This relies on visibleData being sorted so each category
                // forms one run.
                if (position == 0) {
                    sectionChanged = true;
                } else {
                    int lastViewType = convertCategoryToType(getItem(position - 1));
                    int viewType = convertCategoryToType(getItem(position));
                    sectionChanged = lastViewType != viewType;
                }

                mCellStates[position] = sectionChanged ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
                break;
        }

        holder.vhName.setText(visibleData.get(position).getName());

        //shotetDesc
        holder.vhShotrDesc.setText(visibleData.get(position).getShortDescription());

        // The count is shown as, for example, "12 users" and hidden when empty, because a recycled
        // cell may still have it visible.
        if (!TextUtils.isEmpty(visibleData.get(position).getMembers())) {
            holder.vhMembersCount.setVisibility(View.VISIBLE);
            holder.vhMembersCount.setText(visibleData.get(position).getMembers() + " users");
        } else {
            holder.vhMembersCount.setVisibility(View.GONE);
        }
        // The relationship label appears only when it equals "owner"; every other value, empty or
        // not, hides it.
        if (!TextUtils.isEmpty(visibleData.get(position).getRelationship())) {
            if (visibleData.get(position).getRelationship().equals("owner")) {
                holder.vhRElationShipSupChatsSearch.setVisibility(View.VISIBLE);
                holder.vhRElationShipSupChatsSearch.setText(visibleData.get(position).getRelationship());
            } else {
                holder.vhRElationShipSupChatsSearch.setVisibility(View.GONE);
            }
        } else {
            holder.vhRElationShipSupChatsSearch.setVisibility(View.GONE);
        }


        holder.ratingSupStoreS.setRating(visibleData.get(position).getRateFloat());
        // Label and header color follow the same priority as convertCategoryToType. A group's
        // label is "supGroup" followed directly by getDisplayPrivacy(), with no separator added
        // here.
        if (visibleData.get(position).isSupGroup()) {

            holder.vhCategory.setText(String.format(sup, Group) + visibleData.get(position).getDisplayPrivacy());
            int blueColor = mContext.getResources().getColor(R.color.blue_chat_room);
            holder.vhCategory.setTextColor(blueColor);
            showGroupHeaderIfNeeded(R.string.supchatsgroup, blueColor, sectionChanged, holder.vhtypeSupChatsSearch);

        } else if (visibleData.get(position).isSupEvent()) {


            holder.vhCategory.setText(String.format(sup, Event) + visibleData.get(position).getDisplayPrivacy());
            int purpleColor = mContext.getResources().getColor(R.color.purple_chat_room);
            holder.vhCategory.setTextColor(purpleColor);
            showGroupHeaderIfNeeded(R.string.supchatsevent, purpleColor, sectionChanged, holder.vhtypeSupChatsSearch);
        } else if (visibleData.get(position).isSupList()) {
            // Broadcast labels have no "sup" prefix.
            holder.vhCategory.setText(Broadcast + visibleData.get(position).getDisplayPrivacy());
            int colorGreen = mContext.getResources().getColor(R.color.green_chat_room);
            holder.vhCategory.setTextColor(colorGreen);
            showGroupHeaderIfNeeded(R.string.supchatsbroadcast, colorGreen, sectionChanged, holder.vhtypeSupChatsSearch);
        } else if (visibleData.get(position).isOpen()) {
            // Open, limited and demo rows hide the member count even when it was made visible
            // above.
            holder.vhMembersCount.setVisibility(View.GONE);
            holder.vhCategory.setText(Open);
            int colorGreyMarines = mContext.getResources().getColor(R.color.dark_chat_room);
            holder.vhCategory.setTextColor(colorGreyMarines);
            showGroupHeaderIfNeeded(R.string.supchatsopen, colorGreyMarines, sectionChanged, holder.vhtypeSupChatsSearch);

        } else if (visibleData.get(position).isLimited()) {
            holder.vhMembersCount.setVisibility(View.GONE);
            holder.vhCategory.setText(Limited);
            int colorGreyMarines = mContext.getResources().getColor(R.color.gray_chat_room);
            holder.vhCategory.setTextColor(colorGreyMarines);
            showGroupHeaderIfNeeded(R.string.supchatslimited, colorGreyMarines, sectionChanged, holder.vhtypeSupChatsSearch);

        } else if (visibleData.get(position).isDemo()) {
            holder.vhMembersCount.setVisibility(View.GONE);
            holder.vhCategory.setText(Demo);
            int colorRed = mContext.getResources().getColor(R.color.red_chat_room);
            holder.vhCategory.setTextColor(colorRed);
            showGroupHeaderIfNeeded(R.string.supchatsdemo, colorRed, sectionChanged, holder.vhtypeSupChatsSearch);

        } else {
            // Rows with no category flag never show a header; the zero title and color go unused
            // because sectionChanged is false.
            showGroupHeaderIfNeeded(0, 0, false, holder.vhtypeSupChatsSearch);
        }


        // The shared image loader fetches the logo asynchronously into the recycled view.
        cacheAvatars.displayImage(visibleData.get(position).getSupLogo(), holder.vhLogo);

        return cell;
    }


    private void showGroupHeaderIfNeeded(int title, int color, boolean sectionChanged, TextView linearTextViewHeader) {
        // Visibility is set on both paths because the header view is reused across rows.
        if (sectionChanged) {
            linearTextViewHeader.setText(title);
            linearTextViewHeader.setBackgroundColor(color);
            linearTextViewHeader.setVisibility(View.VISIBLE);
        } else {
            linearTextViewHeader.setVisibility(View.GONE);
        }
    }

    public void filter(CharSequence charText) {
        visibleData.clear();
        // charText must be non-null; an empty query restores every item.
        if (charText.length() == 0) {
            visibleData.addAll(data);
        } else {
            // Case-insensitive substring match on the name in the default locale, so every item
            // needs a non-null name. Example: "cha" matches "Chat Room".
            String query = charText.toString().toLowerCase();
            for (SearchSupChatItem item : data) {
                if (item.getName().toLowerCase().contains(query)) {
                    visibleData.add(item);
                }
            }
        }
        sortByCategories(visibleData);
        notifyDataSetChanged();
    }


    /**
     * Sorts the items by category and resets the cached cell states.
     */
    private void sortByCategories(ArrayList<SearchSupChatItem> collection) {
        Collections.sort(collection, new Comparator<SearchSupChatItem>() {
            public int compare(SearchSupChatItem a, SearchSupChatItem b) {
                // Type values range from 0 to 6, so the subtraction cannot overflow.
                // Collections.sort is stable, so items keep their source order within a category.
                return convertCategoryToType(a) - convertCategoryToType(b);
            }
        });
        // The new array is sized from getCount(), which reads visibleData, so it fits only because
        // both callers pass visibleData. All entries start as STATE_UNKNOWN (0), so each row
        // recomputes its header.
        mCellStates = null;
        mCellStates = new int[getCount()];
    }

    @Deprecated
    private void sortByRate(ArrayList<SearchSupChatItem> collection) {
        Collections.sort(collection, new Comparator<SearchSupChatItem>() {
            public int compare(SearchSupChatItem a, SearchSupChatItem b) {
                int isQuateEqual = 0;

                if (!a.equals(b)) {
                    if (a.getRateFloat() > b.getRateFloat()) {
                        isQuateEqual = -1;
                    } else if (a.getRateFloat() == b.getRateFloat()) {
                    } else {
                        isQuateEqual = 1;
                    }
                }
                return isQuateEqual;
            }
        });
    }
}
