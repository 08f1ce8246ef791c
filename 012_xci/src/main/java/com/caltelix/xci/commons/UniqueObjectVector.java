package com.caltelix.xci.commons;

import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

/**
 * has the unique feature of a set, the sequence feature of a list and the thread-safe feature of a vector
 */
public class UniqueObjectVector<T extends Object> extends Vector<T> {

	private static final long serialVersionUID = -871876612840061718L;	

	@Override
	public synchronized boolean add (T object) {
		if (!contains(object)) {
			return super.add(object);
		} else {
			return false;
		}
	}

	@Override
	public synchronized boolean addAll (Collection<? extends T> collection) {
		boolean modified = false;
		// A null collection is ignored and reports no change instead of throwing.
		if (collection != null) {
			for (T object : collection) {
				if (add(object)) {
					modified |= true;
				}
			}
		}
		return modified;
	}

	/**
	 * Duplicates inside the argument itself are also dropped; only their first occurrence is kept.
	 */
	public synchronized boolean addAll (@SuppressWarnings("unchecked") T... objects) {
		return addAll(Arrays.asList(objects));
	}
}
