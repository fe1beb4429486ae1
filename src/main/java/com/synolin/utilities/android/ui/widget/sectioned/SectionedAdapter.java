package com.synolin.utilities.android.ui.widget.sectioned;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.synolin.utilities.common.ListInserter;
import com.synolin.utilities.common.Ref;
import com.synolin.utilities.common.SizeBuckets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**<p>Common implementation of a filterable adapter to organize sectioned structure with optional uttermost
 * top and bottom sections.
 * <p>Items of regular sections are grouped by the value yielded from
 * {@link #yieldGroupValueForRegularSection(Object)}; sections are sorted by the group comparator
 * and items within a section by the items comparator.
 * 
 * <p>{@link #notifyDataSetChanged()} is disabled to prevent any inappropriate updates.
 * <p>However it is up to a sub-class to invoke {@link #notifyDataSetChangedInternal()} which is analog to the first.
 * 
 * <p>Default behaviour yields filter performing filtering comprasion {@link #checkItemData(Object, CharSequence)}
 * of every item from the core dataset.
 * 
 * @param <ItemType> Type of items.
 * @param <GroupType> Type of groups of regular sections.
 * 
 * @see #checkItemData(Object, CharSequence)
 * */
public abstract class SectionedAdapter<ItemType, GroupType extends Comparable<GroupType>>
		extends BaseAdapter implements Filterable {

	/**Common accessor manipulating things within storage of appropriate level.*/
	private static final int ACCESSOR_TYPE_UTMOST = 0;
	/**
	 * Accessor type is the section constant divided by uttermostSections.length, which is 2.
	 */
	private static final int ACCESSOR_TYPE_REGULAR = 1;
	
	/**See {@link #getSectionType(Object)} for details.*/
	public final static int SECTION_UNKNOWN = -2;
	
	/**See {@link #getSectionType(Object)} for details.*/
	public final static int SECTION_UTMOST_TOP = 0;
	
	/**See {@link #getSectionType(Object)} for details.*/
	public final static int SECTION_UTMOST_BOTTOM = 1;

	/**See {@link #getSectionType(Object)} for details.*/
	public final static int SECTION_REGULAR = 2;

	/**
	 * Package-visible so SectionFilter can hold it while reading sections.
	 */
	final Lock readLock;
	private final Lock writeLock;

	/**Uttermost top and bottom sections.*/
	final List[] uttermostSections = new List[2];
	
	/**Rows currently shown by the list, replaced by each filtration result.*/
	private List<ListRow> data;
	
	/**Filter shared by all requests, created on first use.*/
	private Filter filter;
	
	/**Lazily created accessors, one per accessor type.*/
	private SectionAccessor[] accessors = new SectionAccessor[2];

	/**Sorting for items within main section.*/
	private final Comparator<ItemType> itemsComparator;
	
	/**Consolidated tree structuring data.*/
	final Map<GroupType, List<ItemType>> sectionMap;

	/**
	 * Fair lock: waiting threads acquire in arrival order. The field is initialized before the
	 * constructor body reads it.
	 */
	private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock(true);


	/**Disabled; {@link #notifyDataSetChangedInternal()} is to be used instead.*/
	public void notifyDataSetChanged() {
		// Always throws; refreshes must go through notifyDataSetChangedInternal.
		throw new Error("notifyDataSetChanged shouldn't be invoked directly!");
	}
	
	public void notifyDataSetChangedInternal() {
		// Calls BaseAdapter's version directly, bypassing the throwing override.
		super.notifyDataSetChanged();
	}

	public SectionedAdapter(Comparator<ItemType> itemsComparator,
			Comparator<GroupType> mainSectionComparator) {
		super();
		readLock = readWriteLock.readLock();
		writeLock = readWriteLock.writeLock();

		this.itemsComparator = itemsComparator;

		// Sections are sorted by the given comparator, and labels that compare equal share one
		// section.
		sectionMap = new TreeMap<GroupType, List<ItemType>>(mainSectionComparator);

		// Never null, so getCount works before the first filter result.
		data = new ArrayList<ListRow>(0);
	}

	/**Just a simple getter allowing access to view list.*/
	protected List<ListRow> getData() {
		return data;
	}

	/**Updates data whenever acquiring filtration results.
	 * Previous data has been just overwritten.
	 * @param data List of entries to publish.
	 * Given collection may be null, empty or contain one or multiple items!.*/
	protected void dispatchDataSetChanged(Collection<ListRow> data) {
		// The bucket of the old size is taken before clearing. The list is reallocated only when
		// the new size lands in another bucket; otherwise the cleared list is reused. Null or
		// empty input leaves it cleared.
		int bucket = SizeBuckets.bucketOf(this.data.size());
		this.data.clear();
		
		if (data != null && !data.isEmpty()) {
			if (bucket != SizeBuckets.bucketOf(data.size())) {
				this.data = new ArrayList<ListRow>(data.size());
			}
			
			// Rows are copied in; the caller's collection is not kept.
			this.data.addAll(data);
		}
	
		notifyDataSetChangedInternal();
	}
	
	/**Builds {@link SectionFilter} instance specific for this type.
	 * Current adapter will perform filtration using its own implementation of
	 * {@link #checkItemData(Object, CharSequence)}.*/
	protected SectionFilter<ItemType, GroupType> initFilter() {
		return new SectionFilter<ItemType, GroupType>(this);
	}
	
	/**{@inheritDoc}.
	 * Rewrite {@link #checkItemData(Object, CharSequence)} to create a specific data filter.
	 * Default implementation yields instance of new {@link SectionFilter}.
	 * */
	@Override
	public Filter getFilter() {
		// Returns the same filter on every call, created on first use.
		if (filter == null) {
			filter = initFilter();
		}
		return filter;
	}

	/**Yields appropriate accessor to work with correspondent section storages.
	 * @param accessorType Accessor to be retrieved: {@link #ACCESSOR_TYPE_UTMOST} or {@link #ACCESSOR_TYPE_REGULAR}.
	 * @return Accessor producing section of specified type of section.*/
	@SuppressWarnings("unchecked")
	private <T> SectionAccessor<ItemType, T> getAccessor(int accessorType) {
		// Accessors are created once per type and cached at index accessorType.
		SectionAccessor accessor = accessors[accessorType];
		if (accessor == null) {
			switch (accessorType) {
			case ACCESSOR_TYPE_REGULAR:
				accessor = new SectionAccessor<ItemType, GroupType>() {

					public List<ItemType> getSection(GroupType section) {
						return sectionMap.get(section);
					}

					public void setSection(GroupType section,
							List<ItemType> items) {

						if (items != null) {
							// A null list removes the label, so no empty section stays in the map.
							sectionMap.put(section, items);
						} else {
							sectionMap.remove(section);
						}
					}

				};
				break;

			case ACCESSOR_TYPE_UTMOST:
				accessor = new SectionAccessor<ItemType, Integer>() {
					public List<ItemType> getSection(Integer section) {
						// Index 0 is top and 1 is bottom, matching the SECTION_UTMOST constants.
						return uttermostSections[section];
					}

					public void setSection(Integer section,
							List<ItemType> items) {
						uttermostSections[section] = items;
					}

				};
				break;

			default:
				// Only ACCESSOR_TYPE_UTMOST (0) and ACCESSOR_TYPE_REGULAR (1) are valid.
				throw new Error("Bad accessor type was given!");
			}
			
			accessors[accessorType] = accessor;
		}

		return accessor;
	}

	/**
	 * Inserts the item into the section under sectionLabel, creating it if absent. Returns the
	 * label on success and null on failure. A new section is stored only after a successful
	 * insert, so a failure leaves no empty section behind. A null label always reads as failure.
	 */
	private static <GroupType, ItemType> GroupType addAny(
			GroupType sectionLabel, ItemType item,
			SectionAccessor<ItemType, GroupType> accessor,
			Comparator<ItemType> comparator) {
		List<ItemType> section = accessor.getSection(sectionLabel);
		boolean sectionNu = section == null;
		if (sectionNu) {
			section = new ArrayList<ItemType>();
		}

		/**If addition was successful then apply the section.*/
		if (ListInserter.insertSorted(section, item, comparator)) {

			/**If the section was absent then set it up.*/
			if (sectionNu)
				accessor.setSection(sectionLabel, section);

		} else {
			/**Addition has failed then we need to pass false to caller!*/
			sectionLabel = null;
		}

		return sectionLabel;
	}

	/**Adds an item to a section, returning whether modification was committed properly.
	 * @param target Comprised target which is going to be augmented with sub-structure.
	 * Value must be exactly one of valid constants, those are:
	 * <ul>
	 * <li>{@link #SECTION_UTMOST_TOP}.</li>
	 * <li>{@link #SECTION_UTMOST_BOTTOM}.</li>
	 * <li>{@link #SECTION_REGULAR}.</li>
	 * </ul>
	 * @param toAdd Item to be added to the comprised section.
	 * @param sectionLabel Wrapping in {@link Ref} receiving the label of the regular section
	 * the item was filed under (yielded by {@link #yieldGroupValueForRegularSection(Object)}), or {@code null}.
	 * @return {@code true} if nothing has failed.
	 * @throws Error held probably because of illegal arguments.
	 * */
	public boolean add(int target, ItemType toAdd, Ref<GroupType> sectionLabel) {
		boolean ok = false;
		// A null item returns false without taking the lock.
		if (toAdd != null) {
			/**Obtaining section key immediately*/
			GroupType sectionName = null;
			// The group value is computed before the write lock is taken, so subclass code runs
			// without it.
			if (target == SECTION_REGULAR) {
				sectionName = yieldGroupValueForRegularSection(toAdd);
			}

			writeLock.lock();
			try {
				// For example, SECTION_UTMOST_TOP 0 and SECTION_UTMOST_BOTTOM 1 give 0,
				// SECTION_REGULAR 2 gives 1, and SECTION_UNKNOWN -2 gives -1, which reaches the
				// Error.
				int accessorType = target / uttermostSections.length;
				switch (accessorType) {
				case ACCESSOR_TYPE_REGULAR:
					GroupType filedUnder = addAny(sectionName, toAdd, this
							.<GroupType> getAccessor(accessorType),
							itemsComparator);
					
					/**We need to retrieve key we filed with.*/
					if (sectionLabel != null)
						sectionLabel.value = filedUnder;			
					
					ok = filedUnder != null;

					break;

				case ACCESSOR_TYPE_UTMOST:
					@SuppressWarnings("unchecked")
					SectionAccessor<ItemType, Integer> accessor = this.<Integer> getAccessor(accessorType);
					// target is boxed and used directly as the index into uttermostSections.
					if (addAny(target, toAdd, accessor, itemsComparator) != null) {
						ok = true;
					}
					break;

				default:
					throw new Error(
							"This branch is better never to be triggered!");
				}
			} finally {
				writeLock.unlock();
			}
		}

		return ok;
	}
	
	/**An sugar for {@link #add(int, Object, Ref)} enabling typical workflow.
	 * Target section is {@link #SECTION_REGULAR}.*/
	public GroupType add(ItemType toAdd) {
		// The returned label is null when the item is null or insertion failed.
		Ref<GroupType> ref = new Ref<GroupType>(null);
		
		add(SECTION_REGULAR, toAdd, ref);
		
		return ref.value;
	}

	/**Adds all refenced collection of items to specified section(s).
	 * Adds items by invoking {@link #add(int, Object, Ref)} on every members of collection.
	 * @param sectionName Target section constant.
	 * @param toAdd Collection of items to add.
	 * @return Number of successfully added items. */
	public int addAll(int sectionName, Collection<ItemType> toAdd) {
		int addedUp = 0;

		if (toAdd != null && !toAdd.isEmpty()) {
			// Each add locks separately, so other threads may interleave between items.
			for (ItemType i : toAdd) {
				if (add(sectionName, i, null)) {
					addedUp++;
				}
			}
		}

		return addedUp;
	}

	/**
	 * A missing section counts as success; only a present section lacking the item fails. A
	 * section emptied by the removal is set to null.
	 */
	private static <GroupType, ItemType> boolean removeAny(
			GroupType target, ItemType item, SectionAccessor<ItemType, GroupType> accessor) {
		boolean success = true;

		List<ItemType> section = accessor.getSection(target);
		
		if(section != null) {
			if(section.remove(item)) {
				if (section.isEmpty())
					accessor.setSection(target, null);
			}
			else success = false;
		}
		
		return success;
		
	}

	/**Removes specified item from underlying structure.
	 * A section left empty is removed as well.
	 * @param section Target section constant.
	 * @param toRemove Item to be removed from the comprised section.
	 * @param sectionName Label of section to utilize or {@code null} to yield it from the item.
	 * @return {@code true} if nothing has failed.
	 * @throws Error held probably because of illegal arguments.
	 * */
	public boolean remove(int section, ItemType toRemove, GroupType sectionName) {
		boolean success = false;

		if (toRemove != null) {
			/**Obtaining section key immediately*/
			if (section == SECTION_REGULAR && sectionName == null) {
				sectionName = yieldGroupValueForRegularSection(toRemove);
			}

			writeLock.lock();
			try {
				int accessorType = section / uttermostSections.length;
				switch (accessorType) {
				case ACCESSOR_TYPE_REGULAR:
					success = removeAny(sectionName, toRemove, this
							.<GroupType> getAccessor(accessorType));
					break;

				case ACCESSOR_TYPE_UTMOST:
					@SuppressWarnings("unchecked")
					SectionAccessor<ItemType, Integer> accessor = this.<Integer> getAccessor(accessorType);
					success = removeAny(section, toRemove, accessor);
					break;

				default:
					throw new Error(
							"This branch is better never to be triggered!");
				}
			} finally {
				writeLock.unlock();
			}
		}

		return success;
	}

	/**Yields one of sections referenced by given value.
	 * 
	 * @param sectionKey Any of section keys referencing particular section.
	 * <ul>
	 * <li>{@link #SECTION_REGULAR}.</li>
	 * <li>{@link #SECTION_UTMOST_TOP}.</li>
	 * <li>{@link #SECTION_UTMOST_BOTTOM}.</li>
	 * </ul>
	 * @param sectionName Key under which particular regular section has been appended.
	 * */
	public List<ItemType> getSection(int sectionKey, GroupType sectionName) {
		readLock.lock();
		try {
			int accessorType = sectionKey / uttermostSections.length;
			switch (accessorType) {
			case ACCESSOR_TYPE_REGULAR:
				// Returns the stored list itself, not a copy, or null when the section is absent.
				return this.<GroupType> getAccessor(accessorType).getSection(
						sectionName);

			case ACCESSOR_TYPE_UTMOST:
				return this.<Integer> getAccessor(accessorType).getSection(
						sectionKey);

			default:
				throw new Error("This branch is better never to be triggered!");
			}
		} finally {
			readLock.unlock();
		} 
	}

	/**Yields section to which given item belongs or {@link #SECTION_UNKNOWN} if no such section exists.
	 * <p>Regular sections are examined first, then uttermost ones.*/
	public int getSectionType(ItemType item) {
		readLock.lock();
		try {
			int resource = SECTION_REGULAR;

			// Regular sections are checked first, so an item also held in an uttermost section
			// reports SECTION_REGULAR.
			for (Map.Entry<GroupType, List<ItemType>> major : sectionMap
					.entrySet()) {
				final List<ItemType> regularSection = major.getValue();

				/**Iterating through every main section.*/
				if (regularSection.contains(item)) {
					return resource;
				}
			}

			// i equals SECTION_UTMOST_TOP or SECTION_UTMOST_BOTTOM, so it is returned as is.
			for (int i = SECTION_UTMOST_TOP; i < uttermostSections.length; i++) {
				final List<ItemType> section = uttermostSections[i];
				
				if (section != null && section.contains(item))
					return i;
			}

			/**If section isn't yielded by now, then return this value.*/
			resource = SECTION_UNKNOWN;

			return resource;
		} finally {
			readLock.unlock();
		}
	}
	
	/**Examines the item whether it sits within some section (sort of contains() method)*/
	public boolean contains(ItemType item) {
		return getSectionType(item) != SECTION_UNKNOWN;
	}

	/**Clears up the entire dataset.*/
	public void clear() {
		// Rows in data are untouched and stay shown until the next filter result is published.
		writeLock.lock();
		try {
			sectionMap.clear();
			uttermostSections[SECTION_UTMOST_BOTTOM] = uttermostSections[SECTION_UTMOST_TOP] = null;
		} finally {
			writeLock.unlock();
		}
	}

	/**Checks whether the item complies with the filter constraint.
	 * @param item Object to test for whether it complies with current filter.
	 * @param constraint Constraint to apply on {@code item}. */
	protected abstract boolean checkItemData(ItemType item,
			CharSequence constraint);

	/**Implementation should examine current item and yield its group value for regular sections.
	 * @param item Item to extract grouping tag value from. */
	protected abstract GroupType yieldGroupValueForRegularSection(ItemType item);

	/**Provides row prepared for list item.
	 * See {@code getView} in {@link BaseAdapter}.*/
	protected abstract ListRow<ItemType> makeListItem(int tag,
			ItemType section, int position);

	/**Provides row prepared for section header.
	 * See {@code getView} in {@link BaseAdapter}.*/
	protected abstract ListRow<?> makeSectionItem(int tag, GroupType section,
			int position, int sectionSize);
	
	@Override
	public int getViewTypeCount() {
		// ListRow.getViewType must return 0 or 1, since BaseAdapter needs view types below this
		// count.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getCount() {
		// Counts published rows, not stored items; it is 0 until the first filter result.
		return data.size();
	}

	@Override
	public ListRow getItem(int position) {
		// An out-of-range position throws IndexOutOfBoundsException from the list.
		return data.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListRow view = getItem(position);
		return view.getView(position, convertView, parent);
	}
}
