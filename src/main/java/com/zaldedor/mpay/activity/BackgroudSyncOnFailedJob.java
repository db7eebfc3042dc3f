/*
 * Retry job for background export of paid bills, registered by BackgroudSyncJob after a network
 * problem or a failed export. It fires at second 30 of every minute. It keeps repeating the same
 * configuration and network checks until one export succeeds, and then it unregisters itself. The
 * isProcessing flag is set before binding and cleared by the service reply, so only one request
 * runs at a time.
 */
package com.zaldedor.mpay.activity;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.Message;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.synchronization.service.SyncService;
import com.zaldedor.cas.utils.scheduler.SchedulerManager;
import com.zaldedor.cas.utils.scheduler.SchedulerSyncJob;
import com.zaldedor.mpay.sync.MpaySyncMessage;

public class BackgroudSyncOnFailedJob extends SchedulerSyncJob {
	/**
	 * BackgroudSyncJob uses this name to register and remove this job, so both classes must share
	 * it.
	 */
	public static String JOB_NAME = "MpayBackgroudSyncOnFailed";
	
	/**
	 * Used only for logging; attempts never stop once the limit is passed.
	 */
	private static final int MAX_ATTEMTS = 10;
	private int counter = 0;
	private boolean isProcessing = false;

	@Override
	public void onExecute(Context appContext, boolean isDeviceJustRestarted) {
		
		// After a device restart the job removes itself and unbinds instead of retrying.
		if(isDeviceJustRestarted) {
			SchedulerManager.unregisterJob(appContext, JOB_NAME);
			unregisterService();
			return;
		}
		
		// Stops a second bind while a request is outstanding. The flag is cleared by the reply.
		if(isProcessing) {
			SLog.i("Background synchronization is already in process");
			return;
		}
	
		// The counter rises on every run that gets past the processing check, including runs then
		// stopped by the setting or the network; from the 11th run on it only logs.
		counter++; 
		if(counter > MAX_ATTEMTS) {
			SLog.i("There was already "+counter+" attempts.");
			// do not return just report about it
		}
		
		String allowedType = SConf.getString("MPAY_SYNC_BACKGROUND");
		if(allowedType == null || allowedType.equalsIgnoreCase("disable")) {
			SLog.i("Background sync is disabled: "+allowedType);
			return;
		}
			
		ConnectivityManager conMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		
		// Unlike BackgroudSyncJob, a network failure here just returns, because the per-minute
		// schedule already brings the next attempt.
		if (netInfo == null || !netInfo.isConnectedOrConnecting() ) {
			SLog.i("Network is not connected. Cannot process Sync. Status: "+((netInfo==null)?"null":netInfo.getState()));
			return;
		}
		
		if(allowedType.equalsIgnoreCase("WIFI") && (netInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
			SLog.i("Network is connected but not to WIFI. Cannot process Sync.");
			return;
		}
		
		isProcessing = true;
		bindService(appContext);
	}
	
	/**
	 * Quartz-style fields with seconds first: second 30 of every minute.
	 */
	public String getCronExpression(Context appContext) {
		return "30 0/1 * * * ?";
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		// request export of paid bills
		sendMsgToService(MpaySyncMessage.EXPORT_PAID_BILLS, 0, 0, null);
	}


	@Override
	protected void onMsgFromService(Message msg) {
		if(msg.arg1 != MpaySyncMessage.EXPORT_PAID_BILLS) {
			SLog.i("Recived message is not caused by EXPORT_PAID_BILLS type: "+msg.arg1);
			return;
		}
	
		// Success is the only path that removes the job; a failure clears the flag so the next
		// minute's run can bind again.
		if (msg.what == SyncService.MSG_SYNC_SUCCESS) {
			SLog.i("Backgroud synchronization Successed");
			isProcessing = false;
			SchedulerManager.unregisterJob(CASConf.getAppContext(), JOB_NAME);
			SchedulerManager.updateScheduler(CASConf.getAppContext());
			unregisterService();
		} else {
			SLog.e("Backgroud synchronization FAILED");
			isProcessing = false;
			unregisterService();
		}
		
	}

}
