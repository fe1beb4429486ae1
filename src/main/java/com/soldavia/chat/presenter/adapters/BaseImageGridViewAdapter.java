/*
 * Abstract base for grid adapters whose cells are built by a BaseImageGridviewItemHolder creator.
 * Each adapter makes its creator once, from the default gridview_item layout or a layout the
 * caller passes, and getViewCreator hands it back. A static block fills two shared name lists when
 * the class loads: 40 emoticon names and 16 sticker paths.
 */
package com.soldavia.chat.presenter.adapters;

import android.content.Context;

import com.soldavia.chat.R;
import com.soldavia.chat.ui.holders.BaseImageGridviewItemHolder;
import com.soldavia.chat.ui.holders.ViewHolderBase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImageGridViewAdapter<T> extends BaseArrayAdapter<T, BaseImageGridviewItemHolder> {

    private static final int EMOTICONS_COUNT = 40;

    private static final int STICKERS_COUNT = 16;
    public static final String EMOTICON_FORMAT = "emoticon_%s_%s";
    public static final String STICKER_FORMAT = "stickers/pack1_sticker%s.png";

    public static final List<String> emoticons = new ArrayList<String>(EMOTICONS_COUNT);

    public static final List<String> stickers;

    static {
        for (int i = 1; i <= EMOTICONS_COUNT; ++i) {
            // Numbers below 10 get a leading zero, so i = 7 gives "emoticon_07_y" and i = 40 gives
            // "emoticon_40_y".
            emoticons.add(String.format(EMOTICON_FORMAT, (i < 10 ? "0" + i : i), "y"));
        }

        stickers = new ArrayList<String>(STICKERS_COUNT);
        for (int i = 1; i <= STICKERS_COUNT; ++i) {
            // Sticker numbers are not padded: i = 7 gives "stickers/pack1_sticker7.png".
            stickers.add(String.format(STICKER_FORMAT, i));
        }
    }

    private final ViewHolderBase.ViewCreator baseViewCreator;

    public BaseImageGridViewAdapter(Context context, List<T> data) {
        super(context, data);
        baseViewCreator = BaseImageGridviewItemHolder.initCreator(getContext(), R.layout.gridview_item);
    }

    public BaseImageGridViewAdapter(Context context, int itemLayoutId, List<T> data) {
        super(context, data);
        baseViewCreator = BaseImageGridviewItemHolder.initCreator(getContext(), itemLayoutId);
    }

    @Override
    protected ViewHolderBase.ViewCreator getViewCreator() {
        return baseViewCreator;
    }
}
