/*
 * Wraps an ArrayAdapter and adds one loading row after its items while more data is expected. The
 * first time that row is requested, its view is inflated and onAutoGrowStart fires so the subclass
 * can fetch more. The subclass then calls notifyAutoGrowFinish. That call clears the cached
 * loading view, records whether to keep growing, and refreshes the list.
 */
package com.zaldedor.mpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.zaldedor.mpay.R;

public abstract class AutogrowingAdapter<T> extends BaseAdapter {

	private ArrayAdapter<T> arrayAdapter;

	private View pendingView;

	private boolean autoGrowMore = true;

	public AutogrowingAdapter(ArrayAdapter<T> arrayAdapter) {
		this.arrayAdapter = arrayAdapter;
	}

	
	public Context getContext() {
		return arrayAdapter.getContext();
	}
	
	@Override
	public int getCount() {
		// The extra row appears only when growth is on and the list is not empty. For example, 5
		// items give 6, and 0 items give 0.
		return autoGrowMore && arrayAdapter.getCount() > 0 ? arrayAdapter.getCount() + 1 : arrayAdapter.getCount();
	}

	@Override
	public T getItem(int position) {
		return arrayAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == arrayAdapter.getCount()) {
			// The loading row is never recycled into item rows.
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		} else {
			return arrayAdapter.getItemViewType(position);
		}
	}

	@Override
	public int getViewTypeCount() {
		return arrayAdapter.getViewTypeCount() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Caching pendingView makes onAutoGrowStart fire once per load, even when the list asks
		// for the loading row many times.
		if (position == arrayAdapter.getCount() && autoGrowMore) {
			if (pendingView == null) {
				pendingView = getPendingView(parent);
				pendingView.setOnClickListener(null);
				onAutoGrowStart();
			}
			return pendingView;
		} else {
			return arrayAdapter.getView(position, convertView, parent);
		}
	}

	private View getPendingView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.autogrow_loading_item, null);
	}

	public abstract void onAutoGrowStart();

	/**
	 * Passing false removes the loading row. Clearing pendingView lets the next request for that
	 * row start a new load.
	 */
	public void notifyAutoGrowFinish(boolean autoGrowMore) {
		this.autoGrowMore = autoGrowMore;
		pendingView = null;
		notifyDataSetChanged();
	}
}
