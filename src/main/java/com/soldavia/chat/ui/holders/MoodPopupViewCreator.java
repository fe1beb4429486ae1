/*
 * Creator for mood popups: it passes context and layout id up and returns a new MoodPopupHolder on
 * each call.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;

final class MoodPopupViewCreator extends ViewHolderBase.ViewCreator {

    MoodPopupViewCreator(Context context, int createdLayoutResId) {
    super(context, createdLayoutResId); }

    @Override
    protected ViewHolderBase getNewHolderInstance() {
        return new MoodPopupHolder();
    }
}
