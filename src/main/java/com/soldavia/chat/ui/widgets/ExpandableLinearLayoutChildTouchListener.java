/*
 * Handles touches on the layout's children. A touch on an expanded layout selects that child and
 * collapses the layout, and a touch on a collapsed layout expands it and consumes the event.
 */
package com.soldavia.chat.ui.widgets;

import android.view.MotionEvent;
import android.view.View;

class ExpandableLinearLayoutChildTouchListener implements View.OnTouchListener {

    final ExpandableLinearLayout layout;

    ExpandableLinearLayoutChildTouchListener(ExpandableLinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Ignores any event within 200 ms (200,000,000 ns) of the last handled one, so the later
        // events of one gesture do not toggle the layout again.
        if ((System.nanoTime() - layout.touchesDelay) < 200000000) return false;
        boolean consumed = false;
        if (layout.isExpanded) {
            layout.setSelectedID(view.getId());
            layout.setExpanded(false);
        } else {
            layout.setExpanded(true);
            consumed = true;
        }
        layout.touchesDelay = System.nanoTime();
        return consumed;
    }

}
