/*
 * Creator for section rows: it passes context and layout id to the base class and returns a new
 * GenericSectionItemHolder on each call.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;

/***
 * The view creator.
 *  自定义适配器：获取holder实例
 *
 */
final class GenericSectionItemViewCreator extends ViewHolderBase.ViewCreator {

    GenericSectionItemViewCreator(Context context, int createdLayoutResId) {
        super(context, createdLayoutResId);
    }

    @Override
    protected ViewHolderBase getNewHolderInstance() {
        return new GenericSectionItemHolder();
    }

}
