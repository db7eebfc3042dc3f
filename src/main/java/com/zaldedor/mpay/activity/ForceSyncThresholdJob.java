/*
 * Runs at the FORCE_SYNC_THRESHOLD_LOCK cron time and, when threshold force sync applies, compares
 * the current server time with the last user sync plus FORCE_SYNC_THRESHOLD hours. Inside two
 * alarm windows before that due time it opens the threshold warning. Once the due time is reached,
 * it sets FORCE_SYNC_LOCK_PRESENT and opens the threshold lock.
 */
package com.zaldedor.mpay.activity;

import android.content.Context;

import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.date.SmopaDateFormat;
import com.zaldedor.cas.utils.scheduler.SchedulerJob;
import com.zaldedor.mpay.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ForceSyncThresholdJob implements SchedulerJob {

    @Override
    public void onExecute(Context appContext, boolean afterDeviceRestart) {
        SLog.i("ForceSyncThresholdJob: Started");
        // check if force sync threshold is enabled
        if (!ForceSyncActivity.isForceSyncThresholdEnabled(appContext)) {
            return;
        }
        SLog.i("ForceSyncThresholdJob: is enabled. Now check the next sync due time");
        isNextSyncDue(appContext);
    }

    @Override
    public String getCronExpression(Context appContext) {
        return SConf.getString("FORCE_SYNC_THRESHOLD_LOCK");
    }

    public void isNextSyncDue(Context appContext) {
        Integer thresholdValue = SConf.getInteger("FORCE_SYNC_THRESHOLD");
        if (thresholdValue == null || thresholdValue == 0) {
            return;
        }
        Date lastSyncDate = UserManager.getUser().getLastSynchronizationDate();
        String lastSyncString = new SmopaDateFormat("yyyy-MM-dd HH:mm:ss").format(lastSyncDate);
        // A last sync on 1990-01-01, or an empty formatted date, raises neither a warning nor a
        // lock.
        if (lastSyncString.equals("") || lastSyncString.startsWith("1990-01-01")) {
            return;
        }
        // The alarm offsets are hours read from string resources; Integer.valueOf throws
        // NumberFormatException if a resource is not a number.
        int alarmOne = Integer.valueOf(appContext.getString(R.string.sync_alarm_1));
        int alarmTwo = Integer.valueOf(appContext.getString(R.string.sync_alarm_2));
        Date nextSynDate = new ServerDate(
                lastSyncDate.getTime() + TimeUnit.HOURS.toMillis(thresholdValue));
        Date nextSyncDateAlarmOne = new ServerDate(
                lastSyncDate.getTime() + TimeUnit.HOURS.toMillis(thresholdValue - alarmOne));
        Date nextSyncDateAlarmTwo = new ServerDate(
                lastSyncDate.getTime() + TimeUnit.HOURS.toMillis(thresholdValue - alarmTwo));
        Date now = new ServerDate();
        // Example with threshold 24, alarmTwo 6, alarmOne 1 and a last sync at 00:00: the first
        // warning covers 18:00 to 23:00, the second covers 23:00 to 24:00, and the lock applies
        // from 24:00 on; before 18:00 nothing happens.
        if (now.after(nextSyncDateAlarmTwo) && nextSyncDateAlarmOne.after(now)) {
            SLog.i("ForceSyncThresholdJob: Next sync due in less than 6 hours");
            ForceSyncActivity.startWarning(appContext, ForceSyncActivity.TYPE_FORCESYNC_THRESHOLD_WARNING);
        } else if (now.after(nextSyncDateAlarmOne) && nextSynDate.after(now)) {
            SLog.i("ForceSyncThresholdJob: Next sync due in less than 1 hour");
            ForceSyncActivity.startWarning(appContext, ForceSyncActivity.TYPE_FORCESYNC_THRESHOLD_WARNING);
        } else if (!nextSynDate.after(now)){
            SLog.i("ForceSyncThresholdJob: Next sync is due, block the application by setting the lock present value");
            SConf.set("FORCE_SYNC_LOCK_PRESENT", Boolean.TRUE, SConf.TYPE_BOOLEAN);
            ForceSyncActivity.startWarning(appContext, ForceSyncActivity.TYPE_FORCESYNC_THRESHOLD_LOCK);
        }
    }
}
