/*
 * Measures an AspectImageButton with several MeasureSpec combinations. Each case checks that the
 * side fixed by the parent is kept and the free side is derived from the ratio set on the button.
 */
package com.synolin.utilities.android.ui.widget.extension;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import com.soldavia.chat.ui.widgets.AspectImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An AspectImageButton takes the side its parent gives and derives the other from its ratio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AspectRatioHelperTest {

    static int spec(int size, int mode) {
        return View.MeasureSpec.makeMeasureSpec(size, mode);
    }

    @Test
    public void theFreeSideFollowsTheRatio() {
        AspectImageButton button = new AspectImageButton(RuntimeEnvironment.getApplication());
        // For 2:1 the getter gives first 1 and second 2f; the measures below show that second is
        // width over height.
        button.setAspectRatio("2:1");
        assertEquals(Integer.valueOf(1), button.getAspectRatio().first);
        assertEquals(2f, button.getAspectRatio().second, 0f);

        // Exact width 200 with an unspecified height gives height 200 / 2 = 100.
        button.measure(spec(200, View.MeasureSpec.EXACTLY), spec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(200, button.getMeasuredWidth());
        assertEquals(100, button.getMeasuredHeight());

        // A bounded height smaller than the ratio asks for wins, and the width shrinks to match.
        button.measure(spec(200, View.MeasureSpec.AT_MOST), spec(60, View.MeasureSpec.AT_MOST));
        // Width 200 would need height 100, which exceeds the bound of 60. So height 60 is taken
        // and width becomes 60 * 2 = 120.
        assertEquals(120, button.getMeasuredWidth());
        assertEquals(60, button.getMeasuredHeight());

        // After the float setter, first is 0 instead of 1.
        button.setAspectRatio(1f, 3f);
        assertEquals(Integer.valueOf(0), button.getAspectRatio().first);
        // With the 1:3 ratio, an exact height of 90 gives width 90 * 1 / 3 = 30.
        button.measure(spec(0, View.MeasureSpec.UNSPECIFIED), spec(90, View.MeasureSpec.EXACTLY));
        assertEquals(30, button.getMeasuredWidth());
    }
}
