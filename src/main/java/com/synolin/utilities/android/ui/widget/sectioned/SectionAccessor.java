/*
 * Package-private contract for reading or replacing the item list stored under a section key of
 * any type.
 */
package com.synolin.utilities.android.ui.widget.sectioned;

import java.util.List;

interface SectionAccessor<ItemType, SectionType> {

	public abstract void setSection(SectionType section, List<ItemType> data);

	public abstract List<ItemType> getSection(SectionType section);

}
