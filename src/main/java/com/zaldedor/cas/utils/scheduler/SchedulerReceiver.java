package com.zaldedor.cas.utils.scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the scheduler's alarms and the device's boot (declared in the manifest).
 */
public class SchedulerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// the jobs get the application context: a receiver's own context cannot bind services
		Context appContext = context.getApplicationContext();
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			SchedulerManager.runJobsAfterRestart(appContext);
		} else if (SchedulerManager.ACTION_RUN_JOB.equals(intent.getAction()) && intent.getData() != null) {
			SchedulerManager.runJob(appContext, intent.getData().getSchemeSpecificPart());
		}
	}
}
