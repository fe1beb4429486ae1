/*
 * Builds a date header row for one day section of the chat list. The day key is formatted once, in
 * the constructor, as month name, day and year in the default locale and time zone. getView writes
 * that text into the shared date holder layout and creates the layout only when no view is
 * recycled.
 */
package com.soldavia.chat.presenter.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.soldavia.chat.ui.holders.ChatDateSectionItemHolder;
import com.soldavia.chat.ui.holders.ChatMessageGroupItemHolder;
import com.synolin.utilities.android.ui.widget.sectioned.ListRow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class SectionItem implements ListRow<String> {
    private final String dateText;
    final ChatMessagesAdapter adapter;

    public SectionItem(ChatMessagesAdapter adapter, long sectionItem) {
        this.adapter = adapter;
        Date d = new Date();
        d.setTime(sectionItem);
        dateText = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(d);
    }

    @Override
    public String getData() {
        return dateText;
    }

    @Override
    public int getViewType() {
        return ChatMessagesAdapter.VIEW_TYPE_GROUP_SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = getData();

        if (convertView == null) {
            convertView = this.adapter.dateHolderViewCreator.create(parent);
        }
        ChatDateSectionItemHolder holder = ChatMessageGroupItemHolder.retrieve(convertView, position);

        holder.title.setText(item);

        return convertView;
    }
}
