/*
 * Renders bill rows with bill number, customer id and meter number. The meter text is enabled only
 * for paid bills, and row backgrounds alternate between two colors.
 */
package com.zaldedor.mpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.FilterableCursor;
import com.zaldedor.mpay.entity.BillsListItem;

import java.util.List;

public class BillsListAdapter extends ArrayAdapter<BillsListItem> {

	@SuppressWarnings("unused")
	private FilterableCursor cursor;

	public BillsListAdapter(Context context, List<BillsListItem> items) {
		// Resource 0 is passed because getView inflates bills_list_item itself.
		super(context, 0, items);
	}

	public void setShowOpenOnly(boolean showOpenOnly) {

		// Acts only when a cursor exists. With a null cursor, neither the filter change nor the
		// refresh happens.
		if (cursor != null) {
			cursor.setFilterEnabled(showOpenOnly);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext())
					.inflate(R.layout.bills_list_item, null);
		}

		TextView billView = (TextView) convertView.findViewById(R.id.billView);
		TextView customerView = (TextView) convertView
				.findViewById(R.id.customerView);
		TextView meterView = (TextView) convertView
				.findViewById(R.id.meterView);

		BillsListItem item = getItem(position);

		billView.setText(item.billNumber);
		customerView.setText(item.billCustomerId);
		meterView.setText(item.mtrNumber);
		// Unpaid bills show the meter number in the disabled style.
		meterView.setEnabled(item.isPaid);

		// Even positions (0, 2, ...) get gray and odd ones get rowOddBackground. The color is set
		// on every call because a recycled row keeps its previous color.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.color.gray);
		} else {
			convertView.setBackgroundResource(R.color.rowOddBackground);
		}

		return convertView;
	}

}
