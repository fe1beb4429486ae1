package com.soldavia.chat.ui.widgets.extensions;

import android.view.View;

/**
 * Passes a view's size changes on to one listener. The view calls dispatchOnSizeChanged from its
 * onSizeChanged.
 */
public class OnSizeChangedExtension {

    public static interface Listener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private final View view;
    private Listener listener;

    public OnSizeChangedExtension(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    /**
     * Null removes the listener.
     */
    public void setOnSizeChangedListener(Listener listener) {
        this.listener = listener;
    }

    public void dispatchOnSizeChanged(int w, int h, int oldw, int oldh) {
        if (listener != null)
            listener.onSizeChanged(w, h, oldw, oldh);
    }
}
