/*
 * A ListView that reports its size changes to an optional listener. Each onSizeChanged call first
 * runs the ListView's own handling, then passes the new and old sizes to an
 * OnSizeChangedExtension, which holds the listener set through setOnSizeChangedListener.
 */
package com.soldavia.chat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.soldavia.chat.ui.widgets.extensions.OnSizeChangedExtension;

public class ListViewExt extends ListView {

    private final OnSizeChangedExtension sizeChangedExtension = new OnSizeChangedExtension(this);

    public ListViewExt(Context context) {
        super(context);
    }

    public ListViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(OnSizeChangedExtension.Listener listener) {
        sizeChangedExtension.setOnSizeChangedListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs after super, so the listener only sees sizes once the list has finished its own
        // handling.
        sizeChangedExtension.dispatchOnSizeChanged(w, h, oldw, oldh);
    }
}
