/*
 * Builds a small SectionedAdapter that files strings under their first character, sorts sections
 * in reverse character order and sorts items by length. The first test inserts items and checks
 * section contents, section types and removal of an emptied section. The second runs the adapter's
 * SectionFilter by hand and reads back the flattened rows. Each header row carries the section key
 * or tag and the number of passing items, and every row records its position so the flattening's
 * indices can be checked.
 */
package com.synolin.utilities.android.ui.widget.sectioned;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Items filed by first letter: sorted insert into sections, and the filter's flattening into rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectionedAdapterTest {

    /** Items compare by length only, so equal-length items show the order of equal elements. */
    static final Comparator<String> BY_LENGTH = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            // Returns 0 for equal lengths, so bb and bx compare equal and their stored order shows
            // how ties are placed.
            return a.length() - b.length();
        }
    };

    /**
     * Holds the text and position given at construction, so the test can read rows back without
     * any views.
     */
    static class Row implements ListRow<String> {
        final String text;
        final int position;

        Row(String text, int position) {
            this.text = text;
            this.position = position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

        public int getViewType() {
            return 0;
        }

        public String getData() {
            return text;
        }
    }

    static class Adapter extends SectionedAdapter<String, Character> {
        Adapter() {
            // Reverse natural order of the section characters lists c, then b, then a in the
            // flattened rows.
            super(BY_LENGTH, Collections.<Character>reverseOrder());
        }

        /**
         * A null constraint passes every item, which is how the first filter call lists all rows.
         */
        protected boolean checkItemData(String item, CharSequence constraint) {
            return constraint == null || item.contains(constraint);
        }

        /**
         * Regular items are filed under their first character, so an empty string cannot be added
         * to a regular section here.
         */
        protected Character yieldGroupValueForRegularSection(String item) {
            return item.charAt(0);
        }

        protected ListRow<String> makeListItem(int tag, String item, int position) {
            return new Row(item, position);
        }

        protected ListRow<?> makeSectionItem(int tag, Character section, int position, int sectionSize) {
            // A header reads # plus the section key, or the tag when the key is null as for the
            // bottom section's #1:1, then a colon and the section size.
            return new Row("#" + (section == null ? String.valueOf(tag) : String.valueOf(section)) + ":" + sectionSize, position);
        }

        /**
         * Walks every flattened row and asserts that each was built with its own index as its
         * position.
         */
        List<String> rows() {
            List<String> result = new ArrayList<String>();
            for (int i = 0; i < getCount(); i++) {
                Row row = (Row) getItem(i);
                assertEquals(i, row.position);
                result.add(row.text);
            }
            return result;
        }
    }

    static void filter(Adapter adapter, CharSequence constraint) {
        SectionFilter<String, Character> filter = adapter.initFilter();
        // Both filter phases run directly on the test thread, so the results are published before
        // rows() reads them.
        filter.publishResults(constraint, filter.performFiltering(constraint));
    }

    @Test
    public void itemsAreInsertedSortedIntoTheirSections() {
        Adapter adapter = new Adapter();
        // add returns the section key the item was filed under, here the character b.
        assertEquals(Character.valueOf('b'), adapter.add("bbb"));
        adapter.add("b");
        adapter.add("bb");
        adapter.add("bx");
        adapter.add("a");
        // The three-argument add files an item into a special section by type with no section
        // value, and the test expects true.
        assertTrue(adapter.add(SectionedAdapter.SECTION_UTMOST_TOP, "top", null));

        // Equal items keep the order they came in: "bb" before "bx".
        assertEquals(Arrays.asList("b", "bb", "bx", "bbb"), adapter.getSection(SectionedAdapter.SECTION_REGULAR, 'b'));
        // getSectionType reports the section type that holds an item, and SECTION_UNKNOWN for an
        // item never added.
        assertEquals(SectionedAdapter.SECTION_UTMOST_TOP, adapter.getSectionType("top"));
        assertEquals(SectionedAdapter.SECTION_UNKNOWN, adapter.getSectionType("zz"));

        // Removing the only item of section a drops the whole section, so getSection then gives
        // null.
        assertTrue(adapter.remove(SectionedAdapter.SECTION_REGULAR, "a", null));
        assertNull(adapter.getSection(SectionedAdapter.SECTION_REGULAR, 'a'));
    }

    @Test
    public void filterFlattensPassingItemsUnderTheirSectionHeaders() {
        Adapter adapter = new Adapter();
        adapter.addAll(SectionedAdapter.SECTION_REGULAR, Arrays.asList("ax", "b", "bx", "c"));
        adapter.add(SectionedAdapter.SECTION_UTMOST_BOTTOM, "bottom", null);

        filter(adapter, null);
        // Sections in the adapter's order (here c, b, a); the bottom section last.
        assertEquals(Arrays.asList("#c:1", "c", "#b:2", "b", "bx", "#a:1", "ax", "#1:1", "bottom"), adapter.rows());

        // Only bx and ax contain x. Sections b and a shrink to one item each, and c and the bottom
        // section disappear.
        filter(adapter, "x");
        // Sections without a passing item get no header.
        assertEquals(Arrays.asList("#b:1", "bx", "#a:1", "ax"), adapter.rows());

        // No item contains none, so neither item rows nor header rows remain.
        filter(adapter, "none");
        assertEquals(0, adapter.getCount());
    }
}
