/*
 * Title-and-subtitle action-bar handle that inflates the chat title layout by default; its
 * rigHandleView only defers to the parent, so it binds the same title, subtitle and button views.
 */
package com.soldavia.chat.ui.holders;

import android.app.Activity;
import android.view.View;

import com.soldavia.chat.R;

public class ActionBarHandleTitleChatExtended<A extends Activity & ActionBarHolder.Host<? extends ActionBarHolder<A>>>
        extends ActionBarHandleTitleExtended<A> {

    protected ActionBarHandleTitleChatExtended(int resId) {
        super(resId);
    }

    public ActionBarHandleTitleChatExtended() {
        this(R.layout.widget_action_bar_chat_title);
    }

    @Override
    public void rigHandleView(View view) {
        super.rigHandleView(view);
    }

}
