/*
 * Checks that SecurePreferences stores values in an underlying SharedPreferences file in a form
 * that does not show them, and reads them back through any new wrapper of the same file. A stored
 * value is bound to its key and its file: the raw string copied under another key, or into another
 * file, reads as absent. Removing and clearing through the wrapper's editor drop values and leave
 * the wrapper usable.
 */
package com.soldavia.chat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.soldavia.chat.secure.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurePreferencesTest {

    /**
     * The same name returns the same application file, so a second call reaches the values written
     * through the first.
     */
    private static SharedPreferences store(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void valuesAreStoredEncryptedAndReadBackByAnotherWrapperOfTheStore() {
        SharedPreferences plain = store("preferences_usr");
        // Writes one value of each type in a single commit, including a set holding a colon and an
        // empty string.
        new SecurePreferences(plain).edit()
                .putString("currentUser::Password", "s3cret pass")
                .putInt("count", 7)
                .putBoolean("flag", true)
                .putStringSet("set", new HashSet<String>(Arrays.asList("a:1", "")))
                .commit();

        String stored = plain.getString("currentUser::Password", null);
        // The raw file holds something under the same key, but not the plaintext.
        assertTrue(stored != null && !stored.contains("s3cret"));
        // The int is not stored as a plain 7 in the raw file.
        assertFalse(plain.getAll().containsValue(7));

        SecurePreferences again = new SecurePreferences(store("preferences_usr"));
        assertEquals("s3cret pass", again.getString("currentUser::Password", null));
        assertEquals(7, again.getInt("count", 0));
        assertTrue(again.getBoolean("flag", false));
        assertEquals(new HashSet<String>(Arrays.asList("a:1", "")), again.getStringSet("set", null));
        // getAll returns exactly the four keys that were written.
        assertEquals(4, again.getAll().size());
    }

    @Test
    public void aValueMovedToAnotherNameOrAnotherStoreDoesNotRead() {
        SharedPreferences plain = store("one");
        new SecurePreferences(plain).edit().putString("a", "value").commit();
        String sealed = plain.getString("a", null);

        // The sealed string copied under key b is present in the raw file, yet the wrapper returns
        // the default null for it.
        plain.edit().putString("b", sealed).commit();
        assertNull(new SecurePreferences(plain).getString("b", null));

        SharedPreferences other = store("two");
        SecurePreferences secureOther = new SecurePreferences(other);
        // The same sealed string under the same key, but in another file, also reads as null.
        other.edit().putString("a", sealed).commit();
        assertNull(secureOther.getString("a", null));
    }

    @Test
    public void clearAndRemoveDropValuesButTheStoreStaysUsable() {
        SecurePreferences prefs = new SecurePreferences(store("cleared"));
        prefs.edit().putString("a", "1").putString("b", "2").commit();
        // Removing one key leaves the other readable.
        prefs.edit().remove("a").commit();
        assertNull(prefs.getString("a", null));
        assertEquals("2", prefs.getString("b", null));

        // clear and put share one commit, and the put survives. Afterwards a new wrapper reads
        // "c", and it is the only entry.
        prefs.edit().clear().putString("c", "3").commit();
        assertFalse(prefs.contains("b"));
        assertEquals("3", new SecurePreferences(store("cleared")).getString("c", null));
        assertEquals(1, prefs.getAll().size());
    }
}
