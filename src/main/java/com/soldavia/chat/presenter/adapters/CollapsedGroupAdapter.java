/*
 * Sectioned adapter that hides the rows of collapsed sections by shifting each visible position
 * past the items of the collapsed sections before it. A filter pass builds a fresh list of
 * collapsed sections ordered by section index. It wraps that list in a Pair with the normal
 * results, and publishResults unwraps it into collapsedSectionItemsCurrent, which getItem,
 * isEnabled and getCount read. Items created during that pass keep the same list, so toggling one
 * later edits the live list.
 */
package com.soldavia.chat.presenter.adapters;

import android.util.Pair;

import com.synolin.utilities.android.ui.widget.sectioned.ListRow;
import com.synolin.utilities.android.ui.widget.sectioned.SectionFilter;
import com.synolin.utilities.android.ui.widget.sectioned.SectionedAdapter;
import com.synolin.utilities.common.ListInserter;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public abstract class CollapsedGroupAdapter<ItemType, GroupType extends Comparable<GroupType>> extends SectionedAdapter<ItemType, GroupType> {
    interface IndexedSection {
        int getSectionIndex();

        int getSectionItemsCount();
    }

    /**
     * Fair lock, so filter passes take the shared collapsedSectionItems field in arrival order
     * while it is swapped in and out.
     */
    final ReentrantLock filterLock = new ReentrantLock(true);

    List<IndexedSection> collapsedSectionItems;
    List<IndexedSection> collapsedSectionItemsCurrent = new LinkedList<IndexedSection>();

    public abstract class CollapsedSectionItem<T> implements IndexedSection, ListRow<T> {
        private final List<IndexedSection> collapsedSectionItems;
        private boolean collapsed;
        private final int sectionIndex;
        private final int sectionItemsCount;

        public CollapsedSectionItem(int sectionIndex, int sectionItemsCount, boolean isCollapsed) {
            // Takes the adapter's list as it is at construction time, which is the fresh list only
            // while performFiltering is running.
            this(CollapsedGroupAdapter.this.collapsedSectionItems, sectionIndex, sectionItemsCount, isCollapsed);
        }

        private CollapsedSectionItem(List<IndexedSection> collapsedSectionItems, int sectionIndex, int sectionItemsCount, boolean isCollapsed) {
            this.collapsedSectionItems = collapsedSectionItems;
            this.sectionIndex = sectionIndex;
            this.sectionItemsCount = sectionItemsCount;
            // collapsed starts false, so only isCollapsed = true changes anything here: the item
            // inserts itself without calling the hook or refreshing.
            setCollapsedInternal(isCollapsed);
        }

        public boolean isCollapsed() {
            return collapsed;
        }

        public void setCollapsed(boolean b) {
            if (setCollapsedInternal(b)) {
                // The hook runs before the refresh, so changes it makes are seen by the redraw;
                // nothing happens when the state is unchanged.
                onCollapsedChanged(b);
                notifyDataSetChangedInternal();
            }
        }

        private boolean setCollapsedInternal(boolean b) {
            boolean changed = false;
            if (collapsed != b) {
                // The position is found before collapsed changes. Collapsing inserts the item
                // there, keeping the list ordered by section index, and expanding removes the
                // entry just before it.
                int pos = ListInserter.findInsertionIndex(collapsedSectionItems, this, COLLAPSED_SECTIONS_COMPARATOR);
                int prevSize = collapsedSectionItems.size();
                collapsed = b;
                if (b) {
                    collapsedSectionItems.add(pos, this);
                } else {
                    collapsedSectionItems.remove(pos - 1);
                }
                if (prevSize != collapsedSectionItems.size()) {
                    changed = true;
                }
            }
            return changed;
        }

        protected void onCollapsedChanged(boolean isCollapsed) {
        }

        @Override
        public int getSectionIndex() {
            return sectionIndex;
        }

        @Override
        public int getSectionItemsCount() {
            return sectionItemsCount;
        }
    }

    class IndexedSectionFinder implements IndexedSection {
        public int sectionIndex;

        @Override
        public int getSectionIndex() {
            return sectionIndex;
        }

        @Override
        public int getSectionItemsCount() {
            // A probe used only as a search key and not added to the list, so it has no real item
            // count.
            return -1;
        }
    }

    private final IndexedSectionFinder indexedSectionFinder = new IndexedSectionFinder();
    static final Comparator<IndexedSection> COLLAPSED_SECTIONS_COMPARATOR = new Comparator<IndexedSection>() {
        @Override
        public int compare(IndexedSection lhs, IndexedSection rhs) {
            // Nulls sort first; otherwise ascending section index.
            return (lhs == null && rhs == null)
                    ? 0
                    : (lhs == null)
                    ? -1
                    : (rhs == null)
                    ? 1
                    : lhs.getSectionIndex() - rhs.getSectionIndex();
        }
    };

    public CollapsedGroupAdapter(Comparator<ItemType> comparator, Comparator<GroupType> groupComparator) {
        super(comparator, groupComparator);
    }

    @Override
    public ListRow getItem(int position) {
        // Maps a visible position to the underlying one by adding the items hidden before it.
        return super.getItem(position + getHiddenItemsCount(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position + getHiddenItemsCount(position));
    }

    @Override
    public int getCount() {
        int c = super.getCount();
        // Passing c + 1 makes the probe index c, so every collapsed section with an index below c
        // is subtracted.
        return c - getHiddenItemsCount(c + 1);
    }

    private int getHiddenItemsCount(int position) {
        int prevSectionsCount = 0;
        indexedSectionFinder.sectionIndex = position - 1;
        // Sums the item counts of the collapsed sections ordered before position - 1. Example:
        // sections 2 (3 items) and 7 (4 items) are collapsed and position is 6, so the probe is 5.
        // If the insertion point is 1, only section 2 counts and the result is 3.
        int sectPos = ListInserter.findInsertionIndex(collapsedSectionItemsCurrent, indexedSectionFinder, COLLAPSED_SECTIONS_COMPARATOR);
        for (int i = 0; i < sectPos; ++i) {
            IndexedSection section = collapsedSectionItemsCurrent.get(i);
            prevSectionsCount += section.getSectionItemsCount();
        }
        return prevSectionsCount;
    }

    @Override
    protected SectionFilter initFilter() {
        return new SectionFilter(CollapsedGroupAdapter.this) {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                filterLock.lock();
                FilterResults filterResults;
                try {
                    collapsedSectionItems = new LinkedList<IndexedSection>();
                    filterResults = super.performFiltering(constraint);
                    if (filterResults == null) {
                        // A fresh FilterResults lets the Pair be stored even when the base filter
                        // returns none.
                        filterResults = new FilterResults();
                    }
                    filterResults.values = Pair.create(collapsedSectionItems, filterResults.values);
                    collapsedSectionItems = null;
                } finally {
                    filterLock.unlock();
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                Pair<List<IndexedSection>, Object> resList = (Pair<List<IndexedSection>, Object>) results.values;
                if (resList != null) {
                    // Installs the list built by performFiltering, then restores the base results
                    // so the super call sees the value it produced.
                    collapsedSectionItemsCurrent = (LinkedList<IndexedSection>) resList.first;
                    results.values = resList.second;
                }
                super.publishResults(constraint, results);
            }
        };
    }
}
