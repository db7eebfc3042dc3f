/*
 * Builds transaction IDs from MA, the server date and time as ddMMyy.HHmm, .V., the device ID
 * without its first character, and one running digit. The digit comes from a static counter shared
 * by every call in the process. IDs made within the same minute therefore differ only in that
 * digit, and repeat after ten calls.
 */
package com.zaldedor.mpay.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.entity.internal.CasApiSetting;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.webservices.ApiSettings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TransactionIDGenerator {
	private static int runningNumber = -1;
	@SuppressLint("SimpleDateFormat")
	private static SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy.HHmm");
	private static DecimalFormat df = new DecimalFormat(); 
	 
	public static String getTransID(Context appContext) {
		
		// starting at -1, a global running number cycling through 0..9
        runningNumber++ ;
        runningNumber %= 10;

        // Kept when reading the stored DEVICE_ID throws anything, which puts 0000 into the ID.
        String devId = "10000";
        
        try {
			devId = CASConf.getDbHelper().getSimpleDao(CasApiSetting.class).queryForId(ApiSettings.DEVICE_ID).getValue();
		} catch (Throwable e) {
			SLog.e(e);
		}
		try 
		{					
			Date date = new ServerDate();	
			
			String id = "MA" + sdf.format(date) +".V." ; // MA + ddmmyy.HHmm + .V.
			
			id += devId.substring(1); // the device id without its first character
			
			// One integer digit keeps only the last digit; the counter is already 0 to 9, so the
			// result is always a single character.
			df.setMaximumIntegerDigits(1);
			
			String running_number = df.format(runningNumber); // single-digit running number

            id += running_number;
			
			SLog.i("Generated TransID: "+ id);
			return id;
			
		} catch (Throwable e) {
			SLog.e(e);
		}
		// Reached only when building the ID throws, so callers can receive null.
		return null;
	}
	
}
