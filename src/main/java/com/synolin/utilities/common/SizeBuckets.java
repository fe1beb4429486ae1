package com.synolin.utilities.common;

/**
 * Groups list sizes into buckets whose bounds double: 0, 1, 2-3, 4-7, 8-15 and so on. A list is
 * reallocated only when its size moves to another bucket.
 */
public abstract class SizeBuckets {

	protected SizeBuckets() {}

	/**
	 * @return 0 for a size of 0 or less, otherwise the number of bits needed for the size.
	 */
	public static int bucketOf(int size) {
		return size <= 0 ? 0 : 32 - Integer.numberOfLeadingZeros(size);
	}
}
