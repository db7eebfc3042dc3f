/*
 * Shows a searchable, category-filtered list of billers split across swipeable pages of six.
 * Subclasses supply the full biller list and choose where a tap on a biller leads. refresh()
 * filters that list into the shared billers field and then builds a new pager adapter, whose page
 * fragments read their slice back through getBillersToShow(). The search button, the keyboard
 * action, clearing the search text and picking a category all lead to refresh(). The category
 * dialog is built in checkDefaultSearchCategory(), which runs from onViewCreated, so it exists
 * before the category button can be used.
 */
package com.zaldedor.mpay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

abstract public class BillersListFragment extends Fragment 
{
	private ViewPager myViewPager;
	private MyFragmentPagerAdapter myFragmentPagerAdapter;
	/**
	 * Page size: with 13 billers the adapter makes 13/6 = 2 full pages plus one for the remainder,
	 * giving 3 pages.
	 */
	private int billersNumPerPage = 6;
	private UnderlinePageIndicator indicator;
	
	private EditText searchBox;
	private View searchButton;
	
	private View categoryButton;
	private AlertDialog searchCategoryDialog;
	/**
	 * Null means no category filter, which matches the "ALL" entry at index 0 of
	 * searchCategoryArr.
	 */
	private String searchCategory = null;
	private String[] searchCategoryArr  = null;
	
	/**
	 * Result of the last filterBillers() call; page fragments read it through getBillersToShow(),
	 * so it must be set before a new adapter creates its pages.
	 */
	private List<MpayBiller> billers = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.billers_list, container,false);
		
		myViewPager = (ViewPager)view.findViewById(R.id.view_pager);
		indicator = (UnderlinePageIndicator)view.findViewById(R.id.indicator);
		
		searchBox = (EditText)view.findViewById(R.id.SearchBox);
		searchButton = view.findViewById(R.id.searchButton);
		
		categoryButton = view.findViewById(R.id.categoryButton);
		
		searchButton.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				refresh();
			}
		});
		
		categoryButton.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				onSearchCategoryButtonClicked();
			}
		});
		
		searchBox.addTextChangedListener(new TextWatcher() 
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				//When the search text is cleared, refresh immediately without waiting for the button
				String text = searchBox.getText().toString();
				if(TextUtils.isEmpty(text))
				{
					refresh();
				}
				
				// Runs on every edit, so the search button is enabled only while there is text to
				// search for.
				refreshSearchButton();
			}
		});
		
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				if (actionId == EditorInfo.IME_ACTION_DONE 
						|| actionId == EditorInfo.IME_ACTION_SEARCH  
						|| actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
				{
					InputMethodManager imm = (InputMethodManager)getActivity().getWindow().getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					refresh();
				}
				// Returning false leaves the editor's default handling of the action in place.
				return false;
			}
		});
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Builds the category dialog and resets the filter to ALL, which already calls refresh();
		// the refresh() after it builds the pages a second time.
		checkDefaultSearchCategory();
		refresh();
	}
	
	private void refreshSearchButton()
	{
		String text = searchBox.getText().toString();
		if(TextUtils.isEmpty(text))
		{
			searchButton.setEnabled(false);
		}
		else
		{
			searchButton.setEnabled(true);
		}
	}
	
	/**
	 * Collects the distinct biller types behind a leading "ALL" and builds the single-choice
	 * dialog from them. Types are compared case-insensitively, so "Water" and "water" give one
	 * entry under the first spelling seen. Billers with no type are left out.
	 */
	private void checkDefaultSearchCategory()
	{
		List<MpayBiller> billers = getBillersAllToShow();
		List<String> categories = new ArrayList<String>();
		categories.add("ALL");
		if(billers != null)
		{
			HashSet<String> catHash = new HashSet<String>();
			for(MpayBiller b : billers)
			{
				if(b.getBillerType() == null)
					continue;
				
				if(catHash.contains(b.getBillerType().toLowerCase()))
					continue;
				
				categories.add(b.getBillerType());
				catHash.add(b.getBillerType().toLowerCase());
			}
		}
		searchCategoryArr = new String[categories.size()];
		for(int i = 0; i < categories.size(); i++)
		{
			searchCategoryArr[i] = categories.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.bills_dialog_title);
        builder.setSingleChoiceItems(searchCategoryArr, 0, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int itemPos) 
            {
                onSearchCategoryChanged(itemPos);
                // Dismissing inside the click handler closes the dialog as soon as a category is
                // picked.
                searchCategoryDialog.dismiss();
            }
        });
        searchCategoryDialog = builder.create();
        
        onSearchCategoryChanged(0);
	}
	
	private void onSearchCategoryChanged(int categoryIdx)
	{
		// Index 0 is "ALL", so choosing it clears the filter instead of filtering by that text.
		searchCategory = categoryIdx==0 ? null : searchCategoryArr[categoryIdx];
		refresh();
	}
	
	private void onSearchCategoryButtonClicked()
	{
		searchCategoryDialog.show();
	}
	
	/**
	 * Starts from the subclass's full list on each call, then narrows by category and then by
	 * search text, replacing billers with a new list at each step. With no category and no text,
	 * billers is the full list itself.
	 */
	private void filterBillers()
	{
		List<MpayBiller> newList = null;
		
		String seachTxt = searchBox.getText().toString().toLowerCase();
		billers = getBillersAllToShow();
		if(searchCategory != null)
		{
			newList = new ArrayList<MpayBiller>();
			for(MpayBiller b : billers)
			{
				if(searchCategory.equalsIgnoreCase(b.getBillerType()))
				{
					newList.add(b);
				}
			}
			billers = newList;
		}
		
		if(!TextUtils.isEmpty(seachTxt))
		{
			newList = new ArrayList<MpayBiller>();
			for(MpayBiller b : billers)
			{
				// Matching is a case-insensitive substring test on the name first, then on the
				// code, so a biller that matches both is added only once.
				String code = b.getCode()==null ? null : b.getCode().toLowerCase();
				String name = b.getName()==null ? null : b.getName().toLowerCase();
				if(name != null && name.contains(seachTxt))
				{
					newList.add(b);
				}
				else if(code != null && code.contains(seachTxt))
				{
					newList.add(b);
				}
			}
			billers = newList;
		}
	}
	
	public void refresh()
	{
		// Guards calls made before onCreateView has found the views.
		if(myViewPager == null)
			return;
		
		filterBillers(); //filter by category and search text
		
		// A new adapter is built on every refresh, sized from the newly filtered list.
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(),
				getBillersToShow(), billersNumPerPage, isGoToBillsActivity());
		myViewPager.setAdapter(myFragmentPagerAdapter);
		
		// The indicator is bound again because the pager's adapter has been replaced.
		indicator.setViewPager(myViewPager);
		indicator.setFades(false);
	}
	
	abstract public boolean isGoToBillsActivity();
	
	/**
	 * Intentionally saves nothing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
	}
	
	/**
	 * Each page covers a consecutive index range of the filtered list. A page fragment gets only
	 * its start, end and destination flag and reads the billers from the parent itself.
	 */
	private static class MyFragmentPagerAdapter extends FragmentPagerAdapter 
	{
		private int numberOfPages = 0;
		private boolean goToBillsActivity;
		private int billersNumPerPage;
		
	    public MyFragmentPagerAdapter(FragmentManager fm, 
	    		List<MpayBiller> billers, 
	    		int billersNumPerPage,
	    		boolean goToBillsActivity) 
	    {
	        super(fm);
	        
	        this.billersNumPerPage = billersNumPerPage;
	        this.goToBillsActivity = goToBillsActivity;
	        
	        // Rounds up: 12 billers give 2 pages, 13 give 3, and an empty list gives 0.
	        numberOfPages = billers.size()/billersNumPerPage;
	        if(billers.size() % billersNumPerPage != 0)
	        {
	        	numberOfPages++;
	        }
	    }
	    public Fragment getItem(int index) 
	    {
	        // For example, page 2 with a page size of 6 covers indices 12 up to 18, end exclusive.
	        // The page itself caps end at the list size.
	        return BillersListIPageFragment.newInstance(index*billersNumPerPage,
	        		(index+1)*billersNumPerPage, goToBillsActivity);
	    }
	    public int getCount() 
	    {
	        return numberOfPages;
	    }
	}
	/**
	 * Called at the start of every filter pass and when the categories are built.
	 */
	abstract public List<MpayBiller> getBillersAllToShow();
	
	public List<MpayBiller> getBillersToShow() 
	{
		return billers;
	}
}
