package com.zaldedor.cas.utils.scheduler;

import android.content.Context;

/**
 * A job that SchedulerManager runs at the times of its cron expression.
 */
public interface SchedulerJob {

	/**
	 * Runs the job on the main thread.
	 *
	 * @param isDeviceJustRestarted true when the run comes from the device's boot, false when the
	 * job's cron time came
	 */
	void onExecute(Context appContext, boolean isDeviceJustRestarted);

	/**
	 * @return a Quartz cron expression with a seconds field (e.g. "30 0/1 * * * ?"); null or empty
	 * leaves the job unscheduled
	 */
	String getCronExpression(Context appContext);
}
