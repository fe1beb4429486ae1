/*
 * Checks under Robolectric, with a plain Application rather than the app's own, that the
 * manifest's package is the expected one, that fixed numeric resource ids written in the app's
 * code map to the named entries, and that the app's name string loads.
 */
package com.soldavia.chat;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Robolectric loads the app's manifest and linked resources, and the numbers the code names resolve to their names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void numbersInTheCodeResolveToTheirResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("com.soldavia.chat", RuntimeEnvironment.getApplication().getPackageName());
        // getResourceEntryName throws Resources.NotFoundException for an id the build does not
        // link, so an unknown id fails the test before any comparison.
        assertEquals("text_message_attachment", res.getResourceEntryName(2131100170));
        assertEquals("btnGraphicalPasswordLevel", res.getResourceEntryName(2131624160));
        assertEquals("yellow_k", res.getResourceEntryName(2131558586));
        assertEquals("LockPatternViewSize", res.getResourceEntryName(0x7f090012));
        assertEquals("Soldavia Chat", res.getString(R.string.app_name));
    }
}
