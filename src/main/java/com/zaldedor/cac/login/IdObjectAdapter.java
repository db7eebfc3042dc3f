/*
 * Backs a spinner with a list of entities, using the platform's one-line layouts for the closed
 * spinner and its drop-down rows, while subclasses decide each row's text through getDisplayedText
 * and the adapter keeps the objects themselves as items.
 */
package com.zaldedor.cac.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner adapter of entities, each shown as getDisplayedText gives it.
 */
public abstract class IdObjectAdapter<T> extends ArrayAdapter<T> {

	public IdObjectAdapter(Context context, List<T> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	public abstract String getDisplayedText(T item);

	/** @return the position selected at first */
	public int getDefaultPosition() {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The platform layout inflates to a TextView, so the cast holds, and the text that super
		// set from toString is replaced.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getDisplayedText(getItem(position)));
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getDropDownView(position, convertView, parent);
		view.setText(getDisplayedText(getItem(position)));
		return view;
	}
}
