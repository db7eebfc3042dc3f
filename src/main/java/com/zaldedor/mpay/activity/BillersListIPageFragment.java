/*
 * Shows one page of the biller pager: the billers at indices start to end of the parent
 * BillersListFragment's filtered list. Tapping a row opens either the bills screen or the
 * collection history calendar. The range and the destination arrive as fragment arguments set by
 * newInstance() and are read in onViewCreated() before the list is filled. Rows are stored as
 * String arrays, and the click handlers depend on the position of each value.
 */
package com.zaldedor.mpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.adapter.BillersListAdapter;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;

import java.util.ArrayList;
import java.util.List;

public class BillersListIPageFragment extends Fragment
{
	private BillersListAdapter adapter;
	private ListView listView;
	private boolean goToBillsActivity;
	private int start;
	private int end;
	
	public static BillersListIPageFragment newInstance(int start, int end, boolean goToBillsActivity)
	{
		BillersListIPageFragment pageFragment = new BillersListIPageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("start", start);
		bundle.putInt("end", end);
		bundle.putBoolean("go_to_bills_activity", goToBillsActivity);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.billers_list_page, container, false);
		
		listView = (ListView)view.findViewById(R.id.ListView);
		
		listView.setEmptyView(view.findViewById(R.id.emptyView));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Expects each item to be one of the String[] rows built in getNewBillersList().
				onItemClicked((String[]) adapter.getItem(position));
			}
		});
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Without arguments, start and end stay 0, so the page lists nothing.
		if(getArguments() != null)
		{
			goToBillsActivity = getArguments().getBoolean("go_to_bills_activity", false);
			start = getArguments().getInt("start", 0);
			end = getArguments().getInt("end", 0);
		}
		else
		{
			SLog.e("getArguments() == null");
		}
		
		refresh();
	}
	
	public void refresh()
	{
		// Admin users get no list adapter at all on this page.
		if(!UserManager.getUser().getIsAdmin())
		{
			getNewBillersList();
		}
	}
	
	private void getNewBillersList()
	{
		ArrayList<String[]> list = new ArrayList<String[]>();
		
		// The cast holds because pages are created by the parent's pager adapter on its child
		// fragment manager.
		List<MpayBiller> billers = ((BillersListFragment)getParentFragment()).getBillersToShow();
		if(billers != null)
		{
			// end is exclusive and is also capped by the list size, so the last page may hold
			// fewer rows.
			for(int i = start; i < end && i < billers.size(); i++)
			{
				MpayBiller b = billers.get(i);
				// Row layout is id, name, logo, server id; the click handlers read indices 0, 1
				// and 3.
				list.add(new String[]{
						String.valueOf(b.getId()), 
						b.getName(), 
						b.getLogo(), 
						b.getServerId()});
			}
		}
		
		adapter = new BillersListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
	}
	
	private void onItemClicked(String[] item)
	{
		if(goToBillsActivity)
		{
			showBillsActivity(item);
		}
		else
		{
			showCollectionHistoryCalendarActivity(item);
		}
	}
	
	protected void showBillsActivity(String[] item) 
	{
		Intent i = new Intent(getActivity(), BillsActivity.class);

		try
		{
			// If the id is not a number, the extra is left out and the activity still starts.
			i.putExtra("biller_id", Integer.parseInt(item[0]));
		}catch(Exception ex){}

		i.putExtra("biller_name", item[1]);
		i.putExtra("biller_serverid", item[3]);

		startActivity(i);
	}
	
	protected void showCollectionHistoryCalendarActivity(String[] item) 
	{
		Intent i = new Intent(getActivity(), CollectionHistoryCalendarActivity.class);
		
		try
		{
			i.putExtra("biller_id", Integer.parseInt(item[0]));
		}catch(Exception ex){}
		
		startActivity(i);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	}
}
