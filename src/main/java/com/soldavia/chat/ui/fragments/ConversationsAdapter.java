/*
 * List adapter that shows ChatRoom rows through ConversationsEntryHolder. Each row gets the shared
 * image loader and this adapter, which turns avatar thumbnail keys into image URIs.
 */
package com.soldavia.chat.ui.fragments;

import android.content.Context;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldavia.chat.components.ImageCacheManager;
import com.soldavia.chat.components.cache.AmazonAwareImageDownloader;
import com.soldavia.chat.model.client.items.ChatRoom;
import com.soldavia.chat.presenter.adapters.BaseArrayAdapter;
import com.soldavia.chat.ui.holders.ConversationsEntryHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;
import com.soldavia.chat.util.Converter;

import java.util.List;

class ConversationsAdapter extends
        BaseArrayAdapter<ChatRoom, ConversationsEntryHolder> implements Converter<String, String>
{

    /**
     * Takes the assertion setting of ChooseRoomFragment, so the null-item check in convertView
     * runs only when assertions are enabled for that class.
     */
    private static final boolean assertionsDisabled = !ChooseRoomFragment.class.desiredAssertionStatus();
	/**
	 * One loader is fetched from ImageCacheManager per adapter instance and passed to every row
	 * holder.
	 */
	private final ImageLoader imageLoader = ImageCacheManager
            .getImageLoader(0);
    public ConversationsAdapter(Context context, List<ChatRoom> objects)
    {
        super(context, objects);
    }

    @Override
    protected ViewHolderBase.ViewCreator getViewCreator()
    {
        return ConversationsEntryHolder.initCreator(getContext());
    }

    @Override
    public String convertFrom(String thunbnailKey)
    {
        // A null or empty key gives null, so the holder gets no URI; any other key is resolved by
        // the image downloader with a fixed first argument.
        return !TextUtils.isEmpty(thunbnailKey) ? AmazonAwareImageDownloader.getImageUriFor(
                "chiemoavatars", thunbnailKey) : null;
    }

    @Override
    protected void convertView(ChatRoom item, ConversationsEntryHolder objectHolder)
    {
        if (!assertionsDisabled && item == null)
            throw new AssertionError();
        objectHolder.fromChatRoom(item, imageLoader, this);
    }

}
