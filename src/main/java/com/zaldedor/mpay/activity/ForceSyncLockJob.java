/*
 * Runs at the FORCE_SYNC_DAILY_LOCK cron time; when daily force sync applies, it sets the
 * persistent FORCE_SYNC_LOCK_PRESENT flag and opens the lock screen.
 */
package com.zaldedor.mpay.activity;

import android.content.Context;

import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.utils.scheduler.SchedulerJob;

public class ForceSyncLockJob implements SchedulerJob {
    /* (non-Javadoc)
     * @see com.zaldedor.cas.utils.scheduler.SchedulerJob#onExecute(android.content.Context, boolean)
     */
    @Override
    public void onExecute(Context appContext, boolean afterDeviceRestart) {

        // check if force sync is enabled
        if (!ForceSyncActivity.isForceSyncEnabled(appContext)) {
            return;
        }

        // Lock device

        SConf.set("FORCE_SYNC_LOCK_PRESENT", Boolean.TRUE, SConf.TYPE_BOOLEAN);

        // The flag is set before the screen starts; isFroceSyncLockPressent later reads it and
        // clears it once force sync no longer applies.
        ForceSyncActivity.startWarning(appContext, ForceSyncActivity.TYPE_FORCESYNC_LOCK);
    }

    /* (non-Javadoc)
     * @see com.zaldedor.cas.utils.scheduler.SchedulerJob#getCronExpression(android.content.Context)
     */
    @Override
    public String getCronExpression(Context appContext) {
        return SConf.getString("FORCE_SYNC_DAILY_LOCK");
    }

}
