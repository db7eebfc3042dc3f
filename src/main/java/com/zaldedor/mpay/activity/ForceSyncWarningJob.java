package com.zaldedor.mpay.activity;

import android.content.Context;

import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.utils.scheduler.SchedulerJob;

/**
 * Send a warning before the lock
 *
 */
public class ForceSyncWarningJob implements SchedulerJob{

    /* (non-Javadoc)
     * @see com.zaldedor.cas.utils.scheduler.SchedulerJob#onExecute(android.content.Context, boolean)
     */
    @Override
    public void onExecute(Context appContext, boolean afterDeviceRestart) {
        // Warning have no sense after device restart
        if(afterDeviceRestart){
            // The warning is dropped after boot. ForceSyncLockJob still runs then and applies the
            // lock.
            SLog.i("ForceSyncWarning shouldn't be called after boot");
            return;
        }
        // check if force sync is enabled
        if (!ForceSyncActivity.isForceSyncEnabled(appContext)) {
            return;
        }
        // Type 1 only informs the user and sets no lock flag. The lock itself comes from
        // ForceSyncLockJob.
        ForceSyncActivity.startWarning(appContext, ForceSyncActivity.TYPE_FORCESYNC_WARNING);
    }

    /* (non-Javadoc)
     * @see com.zaldedor.cas.utils.scheduler.SchedulerJob#getCronExpression(android.content.Context)
     */
    @Override
    public String getCronExpression(Context appContext) {
        // This cron should fire before FORCE_SYNC_DAILY_LOCK, whose next time the warning screen
        // shows.
        return SConf.getString("FORCE_SYNC_DAILY_WARNING");
    }
}
