/*
 * Shows images from the app's assets in a grid. Each list item is an asset path, which the adapter
 * opens, decodes and sets on the cell's image view when the base adapter binds that cell.
 */
package com.soldavia.chat.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soldavia.chat.presenter.adapters.BaseImageGridViewAdapter;
import com.soldavia.chat.ui.holders.BaseImageGridviewItemHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class AssetImageGridAdapter extends BaseImageGridViewAdapter<String>{
    final ChatMessagingFragmentPresenter presenter;

    AssetImageGridAdapter(ChatMessagingFragmentPresenter presenter, Context context, List<String> items){
        super(context, items);
        this.presenter = presenter;
    }

    @Override
    protected void convertView(String item, BaseImageGridviewItemHolder holder) {
        // Try-with-resources closes the stream after decoding. An asset that cannot be opened
        // leaves the view as it was, and data that cannot be decoded gives a null bitmap, which
        // clears it.
        try (InputStream in = getContext().getAssets().open(item)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            holder.baseImageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            // do nothing
        }
    }
}
