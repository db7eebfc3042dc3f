/*
 * Lists billers from string arrays. Each row shows element 1 as text, with an icon on its left
 * chosen from element 2.
 */
package com.zaldedor.mpay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldedor.mpay.R;
import com.zaldedor.mpay.util.SmopaUtils;

import java.util.List;

public class BillersListAdapter extends ArrayAdapter<String[]> {

	public BillersListAdapter(Activity context, List<String[]> objects) {
		super(context, R.layout.billers_list_item, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is. Only a missing one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.billers_list_item, null);
		}

		String[] item = getItem(position);
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		// The cast holds because the constructor takes only an Activity, which the ArrayAdapter
		// keeps as its context.
		textView.setCompoundDrawablesWithIntrinsicBounds(
				SmopaUtils.getBillerImage((Activity) getContext(), item[2]), null, null, null);
		textView.setText(item[1]);

		return convertView;
	}

}
