/*
 * Runs the force-sync jobs and the background export through the scheduler the way the application
 * does. Each job is registered and its alarms set, then its alarm is looked up by job name and
 * fired on the shadow AlarmManager. The results are read from three places: the
 * FORCE_SYNC_LOCK_PRESENT setting, the activities started on the application, and the
 * application's bound service connections. setUp registers SMPSyncProcessActivity with
 * AppTestSupport before any job runs.
 */
package com.zaldedor.mpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.synchronization.SyncTestApp;
import com.zaldedor.cas.synchronization.SynchronizationManager;
import com.zaldedor.cas.utils.date.DateFormats;
import com.zaldedor.cas.utils.scheduler.SchedulerJob;
import com.zaldedor.cas.utils.scheduler.SchedulerManager;
import com.zaldedor.mpay.AppTestSupport;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.dialogs.ForceSyncLockDialog;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.sync.sftpsync.SimpleExport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

/**
 * The force-sync jobs and the background export, run as the application schedules them: registered
 * with SchedulerManager, their alarms fired through AlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ForceSyncJobsTest {

	/**
	 * Milliseconds in one hour, used to age the agent's last synchronization date.
	 */
	private static final long HOUR = 3600 * 1000L;

	private AppTestSupport data;
	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		data = AppTestSupport.offlineDevice();
		app = RuntimeEnvironment.getApplication();
		// Shadow of the alarm service: its scheduled alarms can be listed and fired by hand.
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		AppTestSupport.setStartAndSyncActivities(null, SMPSyncProcessActivity.class);
	}

	/**
	 * Stores one paid bill. The daily and threshold jobs need such a record before they warn or
	 * lock, as the test without paid bills shows.
	 */
	private void paidBillToExport() throws Exception {
		MpayBillPaid paid = new MpayBillPaid();
		paid.setBillNumber("B-1");
		paid.setBiller(data.biller);
		paid.setDatePaid(new Date());
		CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class).create(paid);
	}

	/** What the application's start does: registers the job and sets the alarms. */
	private void schedule(String jobName, SchedulerJob job) {
		SchedulerManager.registerJob(app, jobName, job);
		// Called after registerJob, so the new job is among those whose alarms are set.
		SchedulerManager.updateScheduler(app);
	}

	private ScheduledAlarm alarmOf(String jobName) {
		for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// Each alarm's PendingIntent carries the job name as the scheme-specific part of its
			// data URI; a null return means no alarm is set under that name.
			if (jobName.equals(shadowOf(alarm.operation).getSavedIntent().getData().getSchemeSpecificPart())) {
				return alarm;
			}
		}
		return null;
	}

	private void fire(String jobName) {
		alarms.fireAlarm(alarmOf(jobName));
		// Idling lets the work the job posts to the main thread, such as starting a screen, run
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The force-sync screen the job started, of the given type. */
	private Intent startedWarning(int type) {
		// getNextStartedActivity removes the intent from the queue, so consecutive calls see
		// consecutive starts.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForceSyncActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra(ForceSyncActivity.EXTRA_WARNING_TYPE, -1));
		return intent;
	}

	@Test
	public void dailyLockHoldsUntilThePaidBillsAreSentThenOffersANormalSync() throws Exception {
		SConf.set("FORCE_SYNC_DAILY", Boolean.TRUE, SConf.TYPE_BOOLEAN);
		SConf.set("FORCE_SYNC_DAILY_LOCK", "0 0 18 * * ?", SConf.TYPE_STRING);
		paidBillToExport();
		schedule("ForceSyncLock", new ForceSyncLockJob());

		// The lock job finds the paid bill, stores the lock flag and starts the lock screen.
		fire("ForceSyncLock");

		assertEquals(Boolean.TRUE, SConf.getBoolean("FORCE_SYNC_LOCK_PRESENT"));
		Intent intent = startedWarning(ForceSyncActivity.TYPE_FORCESYNC_LOCK);
		// the start screen finds the stored lock too
		Robolectric.buildActivity(SMPStartActivity.class).setup();
		startedWarning(ForceSyncActivity.TYPE_FORCESYNC_LOCK);
		ForceSyncActivity screen = Robolectric.buildActivity(ForceSyncActivity.class, intent).setup().get();
		Dialog lock = ShadowDialog.getLatestDialog();
		assertTrue(lock instanceof ForceSyncLockDialog);

		// Neither back press may close the lock: the dialog stays shown and the screen does not
		// finish.
		lock.onBackPressed();
		screen.onBackPressed();
		assertTrue(lock.isShowing());
		assertFalse(screen.isFinishing());

		lock.findViewById(R.id.sendButton).performClick();
		// Send starts the sync screen for a result with syncType 1001.
		ShadowActivity.IntentForResult export = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(SMPSyncProcessActivity.class.getName(), export.intent.getComponent().getClassName());
		assertEquals(1001, export.intent.getIntExtra("syncType", 0));
		// Handing back result code 10 is what makes the screen clear the flag and close the lock,
		// as the asserts below show.
		shadowOf(screen).receiveResult(export.intent, 10, null);

		assertEquals(Boolean.FALSE, SConf.getBoolean("FORCE_SYNC_LOCK_PRESENT"));
		assertFalse(lock.isShowing());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.forcesync_perfrom_normal_sync), shadowOf(ask).getMessage());
		// The neutral button accepts the offer and starts a second sync, of type 21.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(21, shadowOf(screen).getNextStartedActivityForResult().intent.getIntExtra("syncType", 0));
	}

	@Test
	public void dailyWarningAndLockDoNothingWithoutPaidBillsToExport() {
		SConf.set("FORCE_SYNC_DAILY", Boolean.TRUE, SConf.TYPE_BOOLEAN);
		SConf.set("FORCE_SYNC_DAILY_WARNING", "0 0 17 * * ?", SConf.TYPE_STRING);
		SConf.set("FORCE_SYNC_DAILY_LOCK", "0 0 18 * * ?", SConf.TYPE_STRING);
		schedule("ForceSyncWarning", new ForceSyncWarningJob());
		schedule("ForceSyncLock", new ForceSyncLockJob());

		fire("ForceSyncWarning");
		fire("ForceSyncLock");

		// With no paid bill, neither job starts a screen or stores the lock.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(SConf.getBoolean("FORCE_SYNC_LOCK_PRESENT"));
	}

	@Test
	public void thresholdJobLocksOnceTheThresholdHasPassedAndWarnsBefore() throws Exception {
		SConf.set("FORCE_SYNC_THRESHOLD", 24, SConf.TYPE_INTEGER);
		SConf.set("FORCE_SYNC_THRESHOLD_LOCK", "0 0 * * * ?", SConf.TYPE_STRING);
		paidBillToExport();
		schedule("ForceThresholdCheck", new ForceSyncThresholdJob());

		// 30 hours since the last sync passes the 24-hour threshold, so the check locks.
		data.agent.setLastSynchronizationDate(new Date(System.currentTimeMillis() - 30 * HOUR));
		fire("ForceThresholdCheck");
		assertEquals(Boolean.TRUE, SConf.getBoolean("FORCE_SYNC_LOCK_PRESENT"));
		startedWarning(ForceSyncActivity.TYPE_FORCESYNC_THRESHOLD_LOCK);
		// the start screen finds the stored lock too
		Robolectric.buildActivity(SMPStartActivity.class).setup();
		// On a fresh start the start screen reports the stored lock with the plain lock type, not
		// the threshold type.
		startedWarning(ForceSyncActivity.TYPE_FORCESYNC_LOCK);

		// Cleared by hand so that the next run is judged on the sync date alone.
		SConf.set("FORCE_SYNC_LOCK_PRESENT", Boolean.FALSE, SConf.TYPE_BOOLEAN);
		Date lastSync = new Date(System.currentTimeMillis() - 20 * HOUR);
		// 20 hours is under the threshold, so this run gives a warning and stores no lock.
		data.agent.setLastSynchronizationDate(lastSync);
		fire("ForceThresholdCheck");
		assertEquals(Boolean.FALSE, SConf.getBoolean("FORCE_SYNC_LOCK_PRESENT"));
		Intent intent = startedWarning(ForceSyncActivity.TYPE_FORCESYNC_THRESHOLD_WARNING);
		ForceSyncActivity screen = Robolectric.buildActivity(ForceSyncActivity.class, intent).setup().get();
		String text = ((TextView) screen.findViewById(R.id.text)).getText().toString();
		// The warning names the deadline: last sync plus 24 hours, i.e. 4 hours from now,
		// formatted with DateFormats as the screen does.
		assertTrue(text, text.contains(DateFormats.getTimestamp(screen, new Date(lastSync.getTime() + 24 * HOUR))));
	}

	@Test
	public void backgroundExportSendsThePaidBillsAndRetriesAfterAFailure() throws Exception {
		// Background sync starts disabled; the frequency setting is what the job's alarm is
		// scheduled from.
		SConf.set("MPAY_SYNC_BACKGROUND", "disable", SConf.TYPE_STRING);
		SConf.set("MPAY_SYNC_BACKGROUND_FREQUENCY", "0 0/15 * * * ?", SConf.TYPE_STRING);
		paidBillToExport();
		// as the application registers it; no backend address is stored, so the export fails
		AppTestSupport.installLicence("DEVICE_COLLECTION_MODE", "OFFLINE", "SYNC_SERVICE_TOKEN", "token");
		SynchronizationManager.registerSyncServiceAction(1001, new SimpleExport());
		SyncTestApp.bindSyncService();
		BackgroudSyncJob job = new BackgroudSyncJob();
		schedule("MpayBackgroudSync", job);

		fire("MpayBackgroudSync");
		// While disabled, the job binds nothing and sets no retry alarm.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertNull(alarmOf(BackgroudSyncOnFailedJob.JOB_NAME));

		// any connected network (Robolectric's default is a connected mobile network)
		SConf.set("MPAY_SYNC_BACKGROUND", "ALL", SConf.TYPE_STRING);
		fire("MpayBackgroudSync");
		// Once enabled, the job binds itself as the service connection.
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(job));
		// The export then fails, and the loop idles until the failure job's alarm has been set.
		SyncTestApp.idleUntil(() -> alarmOf(BackgroudSyncOnFailedJob.JOB_NAME) != null);
	}
}
