package com.synolin.utilities.android.ui.widget.sectioned;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**<p>Custom filter applicable for {@link SectionedAdapter}.</p>
 * <p>{@link #performFiltering(CharSequence)} flattens all sections of the adapter into a single list of rows.
 * It retrieves only those entries what comply with provided filter.
 * See: {@link #flattenSectionSequenceTo(List, int, Comparable, Collection, CharSequence)}.
 * <p>Each section keeping at least one entry is preceded by its section row.
 * <p>{@link #publishResults(CharSequence, android.widget.Filter.FilterResults)}
 * hands the rows over to the adapter.
 * */
public class SectionFilter<ItemType, GroupType extends Comparable<GroupType>> extends Filter {

	/**
	 * Its sections are read under its readLock, and it receives the published rows.
	 */
	final SectionedAdapter<ItemType, GroupType> adapter;

	/**Filtration relies on
	 * {@link SectionedAdapter#checkItemData(Object, CharSequence)} of the given adapter.
	 * */
	protected SectionFilter(SectionedAdapter<ItemType, GroupType> adp) {
		super();
		adapter = adp;
	}

	/**
	 * Appends the passing items of one section to dump, then inserts a header before them; a null
	 * section adds nothing.
	 */
	protected void flattenSectionSequenceTo(List<ListRow> dump, int accessType,
			GroupType sectionLabel, Collection<ItemType> section,
			CharSequence constraint) {
		if (section != null) {
			int exposedItems = 0;

			/**Initial position is exclusive of section header as header will be added after we know number of items.*/
			int exposedFrom = dump.size();
			for (Object item : section) {
				// The body runs once, because break always leaves after the first pass.
				for (;;) {
					// Positions count the header inserted later: with dump size 3, the first item
					// gets 4 and the header gets 3.
					if (adapter.checkItemData((ItemType)item, constraint)
							&& dump.add(adapter.makeListItem(accessType,
									(ItemType)item, exposedFrom + exposedItems + 1))) {
						exposedItems++;
					}
					break;
				}
			}

			// A section with no passing item gets no header; the insert shifts its items right by
			// one.
			if (exposedItems > 0) {
				/**Prepend section header.*/
				dump.add(exposedFrom, adapter.makeSectionItem(accessType, (GroupType) sectionLabel,
						exposedFrom, exposedItems));
			}
		}
	}

	/**Determines appropriate dump size from sections.
	 * It counts one header per regular section, the items of regular sections
	 * and the items of uttermost sections.
	 * @return List of suitable capacity or {@code null} if there is no data.*/
	protected List<ListRow> prepareSuitableList() {
		int dumpSize;

		/**Headers*/
		dumpSize = adapter.sectionMap.size();

		/**MainSections*/
		for(List<ItemType> l : adapter.sectionMap.values()) {
			dumpSize += l.size();
		}

		/**Uttermost sections*/
		for(List<ItemType> s : adapter.uttermostSections)
		if(s != null)
			dumpSize += s.size();

		// This is capacity only; ArrayList grows past it if the uttermost headers need room.
		return (dumpSize > 0) ? new ArrayList<ListRow>(dumpSize) : null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected FilterResults performFiltering(CharSequence filter) {
		FilterResults results = null;
		// Filtering runs off the UI thread; the read lock keeps writers out while sections are
		// walked.
		adapter.readLock.lock();

		try {
			List<ListRow> dump = prepareSuitableList();
			
			if(dump != null) {
				// Order is top, then regular sections in comparator order, then bottom.
				flattenSectionSequenceTo(dump, SectionedAdapter.SECTION_UTMOST_TOP, null, adapter.uttermostSections[SectionedAdapter.SECTION_UTMOST_TOP], filter);
				for(Map.Entry<GroupType, List<ItemType>> mainEntry : adapter.sectionMap.entrySet()) {
					flattenSectionSequenceTo(dump, SectionedAdapter.SECTION_REGULAR, mainEntry.getKey(), mainEntry.getValue(), filter);	
				}
				flattenSectionSequenceTo(dump, SectionedAdapter.SECTION_UTMOST_BOTTOM, null, adapter.uttermostSections[SectionedAdapter.SECTION_UTMOST_BOTTOM], filter);
				results = new FilterResults();
				results.count = dump.size();
				results.values = dump;
			}
		} finally {
			adapter.readLock.unlock();
		}	
	
		return results;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Null results, meaning no data, clear the adapter's rows.
		adapter.dispatchDataSetChanged(results != null ? (Collection<ListRow>)results.values : null);
	}
}
