package com.zaldedor.mpay.util;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the rows of a cursor into a list of items.
 */
public abstract class ItemListFromCursorFactory<T> {

	/** Makes the item of the cursor's current row. */
	public abstract T createItemFromCursor(Cursor cursor);

	/** @return one item per row, in order; the cursor is closed */
	public List<T> getListFrom(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				list.add(createItemFromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
