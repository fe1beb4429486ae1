/*
 * Leaves row inflation and binding to subclasses. getView asks getViewCreator for a new row only
 * when no recycled view is given, then gets the row's holder through ViewHolderBase.retrieve with
 * the position and passes it, with the item, to convertView. The resource id 0 is passed because
 * the creator builds the rows.
 */
package com.soldavia.chat.presenter.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.soldavia.chat.ui.holders.ViewHolderBase;

import java.util.List;

public abstract class BaseArrayAdapter<T, H extends ViewHolderBase> extends ArrayAdapter<T> {
    public BaseArrayAdapter(Context context, List<T> resource) {
        super(context, 0, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = getViewCreator().create(parent);
        }

        H holder = (H)ViewHolderBase.retrieve(view, position);
        convertView(getItem(position), holder);

        return view;
    }

    protected abstract void convertView(T item, H viewHolder);

    protected abstract ViewHolderBase.ViewCreator getViewCreator();
}
