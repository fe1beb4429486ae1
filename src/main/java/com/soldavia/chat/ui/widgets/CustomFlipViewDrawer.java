/*
 * Rounding strategy for CustomFlipView: a layout hook plus a side-draw wrapper.
 */
package com.soldavia.chat.ui.widgets;

import android.graphics.Canvas;

interface CustomFlipViewDrawer {

    void onLayout(int l, int t, int r, int b);

    void dispatchDrawSide(Canvas canvas);

}
