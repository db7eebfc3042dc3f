/*
 * Lists billers and opens either their bills or their collection-history calendar, depending on
 * the go_to_bills_activity extra, which defaults to true. The list is loaded on refresh only for
 * non-admin users. A single biller is opened at once, without showing the list.
 */
package com.zaldedor.mpay.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.adapter.BillersListAdapter;
import com.zaldedor.mpay.db.SqlQuery;

import java.util.List;

public class BillersActivity extends SMPBaseActivity {
	private ListView listView;
	private BillersListAdapter adapter;
	private boolean goToBillsActivity;

	@Override
	protected void initGui() {
		setContentView(R.layout.billers_activity);

		listView = (ListView) findViewById(R.id.ListView);
		listView.setEmptyView(findViewById(R.id.emptyView));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked((String[]) adapter.getItem(position));
			}
		});
	}

	@Override
	protected void loadData() throws Exception {
		goToBillsActivity = getIntent().getBooleanExtra("go_to_bills_activity", true);
	}

	@Override
	public void refresh() {
		// Admin users get no list, so the empty view stays visible.
		if(!UserManager.getUser().getIsAdmin()) {
			getNewBillersList();
		}
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	private void getNewBillersList() {
		List<String[]> list = SqlQuery.getBillers(this, !goToBillsActivity);
		// With exactly one biller, it is opened at once and this screen finishes, so the adapter
		// is never created.
		if(list.size() == 1) {
			onItemClicked(list.get(0));
			finish();
		} else {
			adapter = new BillersListAdapter(this, list);
			listView.setAdapter(adapter);
		}
	}

	private void onItemClicked(String[] item) {
		if (goToBillsActivity) {
			showBillsActivity(item);
		} else {
			showCollectionHistoryCalendarActivity(item);
		}
	}

	/**
	 * Each row array holds the biller id at index 0, the name at 1 and the server id at 3. An id
	 * that does not parse leaves biller_id out of the intent.
	 */
	protected void showBillsActivity(String[] item) {
		Intent i = new Intent(this, BillsActivity.class);
		try {
			i.putExtra("biller_id", Integer.parseInt(item[0]));
		} catch (Exception e) {
		}
		i.putExtra("biller_name", item[1]);
		i.putExtra("biller_serverid", item[3]);
		startActivity(i);
	}

	protected void showCollectionHistoryCalendarActivity(String[] item) {
		Intent i = new Intent(this, CollectionHistoryCalendarActivity.class);
		try {
			i.putExtra("biller_id", Integer.parseInt(item[0]));
		} catch (Exception e) {
		}
		startActivity(i);
	}

}
