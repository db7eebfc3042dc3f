/*
 * Presents, when filtering is on, only the items that the subclass's isRowVisibleAfterFilter
 * accepts. Visible positions are recorded as indexes into the full list as items arrive through
 * setNewList or addNewList, and size and get then read through those indexes. Items added by a
 * plain add are not checked or indexed.
 */
package com.zaldedor.mpay.util;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableArrayList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 8039867439149166052L;

	/**
	 * Positions in the full list of the accepted items, in the order they were added.
	 */
	private ArrayList<Integer> filteredIndexes = new ArrayList<Integer>();

	private boolean isFilterEnabled;

	public void setFilterEnabled(boolean isFilterEnabled) {
		this.isFilterEnabled = isFilterEnabled;
	}

	public abstract boolean isRowVisibleAfterFilter(T item);

	@Override
	public void clear() {
		filteredIndexes.clear();
		super.clear();
	}

	public int realSize() {
		return super.size();
	}

	@Override
	public int size() {
		return isFilterEnabled ? filteredIndexes.size() : super.size();
	}

	@Override
	public T get(int index) {
		// E.g. items A, B, C with only B and C accepted give indexes [1, 2], so get(0) returns B.
		return super.get(isFilterEnabled ? filteredIndexes.get(index) : index);
	}

	public void setNewList(List<T> newList) {
		clear();
		addNewList(newList);
	}

	private void addNewList(List<T> newList, int offset) {
		int count = newList.size();
		T item;
		for (int i = 0; i < count; i++) {
			item = newList.get(i);
			add(item);

			if (isRowVisibleAfterFilter(item)) {
				filteredIndexes.add(offset + i);
			}
		}
	}

	public void addNewList(List<T> newList) {
		// Uses super.size() rather than size(), since size() returns the filtered count while the
		// filter is on.
		addNewList(newList, super.size());
	}

}
