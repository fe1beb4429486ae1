/*
 * Creator for mood items: it forwards context and layout id to the base and returns a new
 * MoodHolder on each call.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;

final class MoodViewCreator extends ViewHolderBase.ViewCreator { MoodViewCreator(Context context, int createdLayoutResId) {
    super(context, createdLayoutResId); }

    @Override
    protected ViewHolderBase getNewHolderInstance() {
        return new MoodHolder();
    }
}
