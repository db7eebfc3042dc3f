/*
 * Scheduled job that exports paid bills in the background when configuration and network allow it.
 * On each run it checks the MPAY_SYNC_BACKGROUND setting, whether any paid bills are waiting, and
 * the active network. If all checks pass, it binds to the sync service and asks for
 * EXPORT_PAID_BILLS once connected. A missing network or a failed export registers
 * BackgroudSyncOnFailedJob, which keeps retrying until an export succeeds.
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
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.sync.MpaySyncMessage;

public class BackgroudSyncJob extends SchedulerSyncJob {

	/**
	 * A disabled setting or an empty export queue returns quietly without scheduling a retry; only
	 * network problems and failed exports register the retry job.
	 */
	@Override
	public void onExecute(Context appContext, boolean isDeviceJustRestarted) {
		// get allowed network type
		String allowedType = SConf.getString("MPAY_SYNC_BACKGROUND");
		
		if(allowedType == null || allowedType.equalsIgnoreCase("disable")) {
			SLog.i("Background sync is disabled: "+allowedType);
			return;
		}
		
		// check if there is enough bills to process
		if(!SqlQuery.isPaidBillsHasToBeExported(appContext)) {
			SLog.i("Backgroud sync:: there is nothing to export");
			return;
		} 
					
		ConnectivityManager conMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		
		// A network that is still connecting passes this check.
		if (netInfo == null || !netInfo.isConnectedOrConnecting() ) {
			SLog.i("Network is not connected. Cannot process Sync. Status: "+((netInfo==null)?"nulla":netInfo.getState()));
			onFaild(appContext);
			return;
		}
		
		// Only the value "WIFI" requires a Wi-Fi connection; any other value that is not "disable"
		// accepts any connected network type.
		if(allowedType.equalsIgnoreCase("WIFI") && (netInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
			SLog.i("Network is connected but not to WIFI. Cannot process Sync.");
			onFaild(CASConf.getAppContext());
			return;
		}
		
		// every thing is OK. we are going to proceed export
		SchedulerManager.unregisterJob(appContext, BackgroudSyncOnFailedJob.JOB_NAME);
		bindService(appContext);
	}
	
	public String getCronExpression(Context appContext) {
		return SConf.getString("MPAY_SYNC_BACKGROUND_FREQUENCY");
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		// request export of paid bills
		sendMsgToService(MpaySyncMessage.EXPORT_PAID_BILLS, 0, 0, null);
	}


	/**
	 * Replies for other actions are ignored and keep the service bound; on failure the retry job
	 * is registered before unbinding.
	 */
	@Override
	protected void onMsgFromService(Message msg) {
		if(msg.arg1 != MpaySyncMessage.EXPORT_PAID_BILLS) {
			SLog.i("Recived message is not caused by EXPORT_PAID_BILLS type: "+msg.arg1);
			return;
		}
	
		if (msg.what == SyncService.MSG_SYNC_SUCCESS) {
			SLog.i("Backgroud synchronization Successed");
			unregisterService();
		} else {
			SLog.e("Backgroud synchronization FAILED");
			onFaild(CASConf.getAppContext());
			unregisterService();
		}
		
	}
	
	/**
	 * Registering alone is not enough; updateScheduler is called so the new job's schedule takes
	 * effect.
	 */
	private void onFaild( Context context ) {
		SchedulerManager.registerJob(context, BackgroudSyncOnFailedJob.JOB_NAME, new BackgroudSyncOnFailedJob());
		SchedulerManager.updateScheduler(context);
	}

}
