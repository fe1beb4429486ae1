/*
 * List adapter for choosing several rooms at once. Each row is built by ChooseSupRoomsEntryHolder,
 * which gets the shared selection collection, the image loader and this adapter as a converter
 * from avatar keys to image URIs. selectItem adds rooms to the selection, getSelectedItems hands
 * out a copy, and remove keeps the selection in step with the list.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.holders.ChooseSupRoomsEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ChooseSupRoomsAdapter
        extends BaseArrayAdapter<ChatRoom, ChooseSupRoomsEntryHolder> implements Converter<String, String>
{

    /**
     * Reads the assertion setting of ChooseSupRoomsFragment, not of this class, so the null check
     * in convertView runs only when assertions are enabled for that fragment.
     */
    private static final boolean assertionsDisabled = !ChooseSupRoomsFragment.class.desiredAssertionStatus();
	private final ImageLoader imageLoader = ImageCacheManager
            .getImageLoader(0);
    /**
     * Shared with the row holders through getViewCreator; remove and getSelectedItems allow it to
     * be null.
     */
    private final Collection<ChatRoom> selection;
    
	public ChooseSupRoomsAdapter(Context context, List<ChatRoom> objects,
			Collection<ChatRoom> selection) {
		super(context, objects);
        this.selection = selection;
	}

    @Override
    protected ViewHolderBase.ViewCreator getViewCreator()
    {
        return ChooseSupRoomsEntryHolder.initCreator(getContext(), selection);
    }

    @Override
    public String convertFrom(String thunbnailKey)
    {
        // A null or empty key gives null instead of a URI; any other key is resolved by the image
        // downloader with a fixed first argument.
        return !TextUtils.isEmpty(thunbnailKey) ? AmazonAwareImageDownloader.getImageUriFor(
                "chiemoavatars", thunbnailKey) : null;
    }

    @Override
    protected void convertView(ChatRoom item, ChooseSupRoomsEntryHolder objectHolder)
    {
        if (!assertionsDisabled && item == null)
            throw new AssertionError();
        objectHolder.fromChatRoom(item, imageLoader, this);
    }
    
    @Override
    public void remove(ChatRoom object)
    {
        // The room leaves the selection before it leaves the list, so a removed row cannot linger
        // in getSelectedItems.
        if (selection != null)
            selection.remove(object);
        super.remove(object);
    }

    public void selectItem(int position)
    {
        ChatRoom item = getItem(position);
        if (item == null)
            return;
        // With the HashSet the fragment passes, add returns false for a room already chosen, so
        // the list is redrawn only when the selection really grows.
        boolean status = selection.add(item);
        if (status)
            notifyDataSetChanged();
    }

    public Collection<ChatRoom> getSelectedItems()
    {
        // Returns a new list, so callers can iterate over it or change it without touching the
        // live selection. With no selection it returns an empty list.
        return selection != null ? new ArrayList<ChatRoom>(selection) : new ArrayList<ChatRoom>(
                0);
    }

}
