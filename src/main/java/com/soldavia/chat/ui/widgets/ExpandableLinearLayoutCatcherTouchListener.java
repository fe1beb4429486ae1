/*
 * Touch listener tied to an ExpandableLinearLayout that returns false for every event, so it never
 * consumes a touch.
 */
package com.soldavia.chat.ui.widgets;

import android.view.MotionEvent;
import android.view.View;

class ExpandableLinearLayoutCatcherTouchListener implements View.OnTouchListener {

    final ExpandableLinearLayout layout;

    ExpandableLinearLayoutCatcherTouchListener(ExpandableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

}
