/*
 * Shows a string array as a clickable list inside the dialog and exposes the ListView and its
 * item-click hook to callers.
 */
package com.soldavia.chat.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.soldavia.chat.R;

public class SelectableDialog extends AlertDialogBase {

    /**
     * Field initializers run after super(context), so getContext() already returns the dialog's
     * context here.
     */
    private final ListView listView = new ListView(getContext(), null, android.R.attr.listViewStyle);

    public SelectableDialog(final Context context, final String[] list) {
        super(context);
        listView.setId(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.sup_item_setting_title, list));
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is attached only at creation, so the adapter and any click listener set earlier
        // carry over.
        setCustomView(listView);
    }

    public void setOnListItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
}
