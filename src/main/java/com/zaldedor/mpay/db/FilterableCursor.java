/*
 * Wraps a bill list cursor. When the filter is on, it presents only the rows whose column 4 reads
 * "-1", as if they were the whole cursor. The constructor scans every row once and keeps the
 * underlying indices of those rows in openRows. moveToPosition maps a filtered position onto that
 * underlying row. Every other move and position query goes through getPosition, getCount and
 * moveToPosition, so both modes stay consistent. Switching the filter resets the cursor to before
 * its first row.
 */
package com.zaldedor.mpay.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over bill list rows (SqlQuery's bill list: column 4 is the paid bill's id, -1 when the
 * bill is open) that, with the filter enabled, shows only the open bills.
 */
public class FilterableCursor extends CursorWrapper {

	private static final int PAID_COLUMN = 4;

	/**
	 * Underlying row indices of the open rows, in ascending order; filled only in the constructor.
	 */
	private final List<Integer> openRows = new ArrayList<Integer>();
	private boolean filterEnabled;
	/**
	 * Filtered position, from -1 (before first) to openRows.size() (after last); meaningful only
	 * while the filter is on.
	 */
	private int position = -1;

	public FilterableCursor(Cursor cursor) {
		super(cursor);
		for (int row = 0; cursor.moveToPosition(row); row++) {
			// A string comparison; a null value in the column does not equal "-1", so that row
			// counts as paid.
			if ("-1".equals(cursor.getString(PAID_COLUMN))) {
				openRows.add(row);
			}
		}
		// Leaves the wrapped cursor before its first row, where a new cursor starts.
		cursor.moveToPosition(-1);
	}

	public void setFilterEnabled(boolean enabled) {
		filterEnabled = enabled;
		// Resets so that a position from the other mode is not carried over.
		moveToPosition(-1);
	}

	@Override
	public int getCount() {
		return filterEnabled ? openRows.size() : super.getCount();
	}

	@Override
	public int getPosition() {
		return filterEnabled ? position : super.getPosition();
	}

	@Override
	public boolean moveToPosition(int newPosition) {
		if (!filterEnabled) {
			return super.moveToPosition(newPosition);
		}
		// Clamps to the range -1..size. With 3 open rows, moveToPosition(7) gives 3 (after last)
		// and moveToPosition(-5) gives -1, so moveToNext or moveToPrevious from either end lands
		// back in range.
		position = Math.max(-1, Math.min(newPosition, openRows.size()));
		if (position < 0 || position >= openRows.size()) {
			// Moves the wrapped cursor off every row as well, so its getters don't read a stale
			// row while the filtered cursor reports before first or after last.
			super.moveToPosition(position < 0 ? -1 : super.getCount());
			return false;
		}
		return super.moveToPosition(openRows.get(position));
	}

	@Override
	public boolean move(int offset) {
		// Goes through getPosition, so in filter mode the offset counts open rows only.
		return moveToPosition(getPosition() + offset);
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		return moveToPosition(getPosition() + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(getPosition() - 1);
	}

	@Override
	public boolean isFirst() {
		return getCount() > 0 && getPosition() == 0;
	}

	@Override
	public boolean isLast() {
		return getCount() > 0 && getPosition() == getCount() - 1;
	}

	@Override
	public boolean isBeforeFirst() {
		// An empty cursor is both before first and after last, as Android's own cursors report.
		return getCount() == 0 || getPosition() == -1;
	}

	@Override
	public boolean isAfterLast() {
		return getCount() == 0 || getPosition() == getCount();
	}
}
