/*
 * Turns a list of numeric folder names into a new list ordered from largest to smallest number,
 * skipping ., .. and open; an empty input comes back as the same list object.
 */
package com.zaldedor.mpay.util;

import com.zaldedor.cas.log.app.SLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortedList 
{

	/**
	 * Names compare as numbers, so 10 precedes 9; leading zeros are lost, e.g. 007 comes back as
	 * 7, and any other non-numeric name makes Long.parseLong throw.
	 */
	public List<String> getStringSortedList(List<String> foldersList) throws Throwable {
		List<Long> folders = new ArrayList<Long>();
		List<String> sortedFoldersList = new ArrayList<String>();
		if(!foldersList.isEmpty()) {
			SLog.i("folders list:" + foldersList);
			for (int listindex=0;listindex<foldersList.size();listindex++) {
				String foldername = foldersList.get(listindex);
				if(!foldername.equals(".") && !foldername.equals("..") && !foldername.equals("open"))
				folders.add(Long.parseLong(foldername));
			}
			Collections.sort(folders);
			Collections.reverse(folders);
			for (int listindex=0;listindex<folders.size();listindex++) {
				sortedFoldersList.add(listindex, Long.toString(folders.get(listindex)));
	        }
			return sortedFoldersList;
		}
		return foldersList;
	}
}
