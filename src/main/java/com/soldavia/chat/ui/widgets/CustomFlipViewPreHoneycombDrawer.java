/*
 * Rounds the flip view's sides by clipping. Each changed layout rebuilds a clockwise
 * rounded-rectangle path inside the view's padding, and each side draw runs under that clip
 * between a save and a restore.
 */
package com.soldavia.chat.ui.widgets;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

class CustomFlipViewPreHoneycombDrawer implements CustomFlipViewDrawer {

    final CustomFlipView flipView;
    private final RectF rect;
    private final Path clipPath;

    CustomFlipViewPreHoneycombDrawer(CustomFlipView flipView) {
        this.flipView = flipView;
        rect = new RectF();
        clipPath = new Path();
    }

    @Override
    public void onLayout(int l, int t, int r, int b) {
        rect.left = flipView.getPaddingLeft();
        rect.top = flipView.getPaddingTop();
        // Coordinates are local to the view: with r=300, l=100 and a right padding of 10, the
        // right edge is 190.
        rect.right = r - l - flipView.getPaddingRight();
        rect.bottom = b - t - flipView.getPaddingBottom();

        clipPath.reset();
        clipPath.addRoundRect(rect, flipView.filletRadius, flipView.filletRadius, Path.Direction.CW);
    }

    @Override
    public void dispatchDrawSide(Canvas canvas) {
        int saveID;
        saveID = canvas.save();
        canvas.clipPath(clipPath);
        flipView.dispatchDrawSideSuper(canvas);
        // Restoring to the saved count drops the clip, so later drawing on the same canvas is not
        // cut.
        canvas.restoreToCount(saveID);
    }

}
