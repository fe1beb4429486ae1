/*
 * Holder for a section row with one public title TextView taken from item_generic_section;
 * initCreator pairs it with GenericSectionItemViewCreator, so callers receive holders of this
 * type.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soldavia.chat.R;

/**
 * This class is his own single holder.
 * 自定义适配器：生成视图
 *
 */
public class GenericSectionItemHolder extends ViewHolderBase {

    public TextView title;

    @Override
    protected void initHolder(View v) {
        title = (TextView) v.findViewById(R.id.item_generic_title);
    }

    public static ViewCreator initCreator(Context c) {
        return new GenericSectionItemViewCreator(c, R.layout.item_generic_section);
    }

}
