/*
 * Creator for conversation rows: it passes context and layout id to the base ViewCreator and
 * returns a new ConversationsEntryHolder on each getNewHolderInstance call.
 */
package com.soldavia.chat.ui.holders;

import android.content.Context;

final class ConversationsEntryViewCreator extends ViewHolderBase.ViewCreator {

    ConversationsEntryViewCreator(Context context, int createdLayoutResId) {
        super(context, createdLayoutResId);
    }

    @Override
    protected ViewHolderBase getNewHolderInstance() {
        return new ConversationsEntryHolder();
    }

}
