/*
 * Turns a list of items into single-choice dialog rows, each with an icon, a label and a check
 * box. getView builds or reuses a row, tags its check box with the row position and checks the row
 * whose position equals selectedIndex. The row click listener updates selectedIndex and
 * lastChecked, the two fields it shares with getView. Callers read the choice back through
 * getSelectedIndex.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class ChatMessagingFragmentPresenter$SecurityDialogAdapter extends ArrayAdapter {
    /**
     * Check box currently shown as checked, kept so the next click can clear it; null until a
     * selected row is drawn or clicked.
     */
    CheckBox lastChecked;
    private Context mContext;
    private List data;
    final ChatMessagingFragmentPresenter presenter;
    /**
     * Position of the chosen item, where -1 means none. The constructor replaces it with the value
     * the caller passes in.
     */
    int selectedIndex = -1;

    public ChatMessagingFragmentPresenter$SecurityDialogAdapter(ChatMessagingFragmentPresenter presenter,
            Context context, int resource, List data, int selectedIndex) {
        super(context, resource, data);
        this.presenter = presenter;
        this.selectedIndex = selectedIndex;
        mContext = context;
        this.data = data;
        lastChecked = null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessagingFragmentPresenter$SecurityDialogAdapter$ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(2130903195, parent,
                    false);
            holder = new ChatMessagingFragmentPresenter$SecurityDialogAdapter$ViewHolder(this);
            holder.vhIMG = ((ImageView) convertView.findViewById(2131624676));
            holder.vhTEXT = ((TextView) convertView.findViewById(2131624677));
            holder.vhCB = ((CheckBox) convertView.findViewById(2131624678));
            holder.vhCB.setChecked(false);
            convertView.setOnClickListener(new ChatMessagingFragmentPresenter$SecurityDialogAdapter$1(this));
            convertView.setTag(holder);
        } else {
            holder = (ChatMessagingFragmentPresenter$SecurityDialogAdapter$ViewHolder) convertView.getTag();
        }
        // The tag is set on every call because a recycled row may now show a different position.
        // The click listener reads this tag to learn which item was picked.
        holder.vhCB.setTag(Integer.valueOf(position));
        // The row shown at the selected position becomes the checked one.
        if (position == selectedIndex) {
            lastChecked = holder.vhCB;
            lastChecked.setChecked(true);
        } else {
            // Clearing the check here stops a reused row from keeping the check mark from its old
            // position.
            holder.vhCB.setChecked(false);
        }
        if (position == 0) {
            holder.vhIMG.setImageResource(2130837839);
        } else if (position == 1) {
            holder.vhIMG.setImageResource(2130837838);
        } else if (position == 2) {
            holder.vhIMG.setImageResource(2130837837);
        } else if (position == 3) {
            holder.vhIMG.setImageResource(2130837776);
        }
        holder.vhTEXT.setText(data.get(position).toString());
        return convertView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
