/*
 * Robolectric tests of SchedulerManager, with jobs registered by name and alarms inspected through
 * ShadowAlarmManager. RecordingJob keeps its runs and cron in static fields that setUp resets, so
 * a test can change the next schedule between alarms. NoCronJob returns no cron, and ExportJob is
 * a sync job that binds to the sync service and stores its reply. The tests fire alarms or
 * broadcast boot completion, idle the main looper so the work runs, and then check the runs, the
 * rescheduled trigger times and the exchange with the service.
 */
package com.zaldedor.cas.utils.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zaldedor.cas.synchronization.service.SyncService;
import com.zaldedor.mpay.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchedulerManagerTest {

	/** Records its runs; its cron is set by the test. */
	public static class RecordingJob implements SchedulerJob {
		/**
		 * Static, so every instance, including NoCronJob, records into one list; each entry is the
		 * isDeviceJustRestarted flag of one run.
		 */
		static final List<Boolean> runs = new ArrayList<Boolean>();
		/**
		 * Read each time the job is scheduled, so changing it before an alarm fires decides the
		 * next trigger time.
		 */
		static String cron;

		@Override
		public void onExecute(Context appContext, boolean isDeviceJustRestarted) {
			runs.add(isDeviceJustRestarted);
		}

		@Override
		public String getCronExpression(Context appContext) {
			return cron;
		}
	}

	public static class NoCronJob extends RecordingJob {
		@Override
		public String getCronExpression(Context appContext) {
			return null;
		}
	}

	/** Asks the sync service for action 1001 and records the reply. */
	public static class ExportJob extends SchedulerSyncJob {
		static Message reply;

		@Override
		public void onExecute(Context appContext, boolean isDeviceJustRestarted) {
			bindService(appContext);
		}

		@Override
		public String getCronExpression(Context appContext) {
			// A seconds-first cron with ?: it fires at second 30 of every minute.
			return "30 0/1 * * * ?";
		}

		@Override
		public void onServiceConnected(ComponentName className, android.os.IBinder service) {
			super.onServiceConnected(className, service);
			// Sends request 1001 once connected; the reply arrives in onMsgFromService.
			sendMsgToService(1001, 0, 0, null);
		}

		@Override
		protected void onMsgFromService(Message msg) {
			// Copied with Message.obtain, because the looper recycles the original message after
			// it is handled.
			reply = Message.obtain(msg);
			// This unbind is what the test later finds in getUnboundServiceConnections.
			unregisterService();
		}
	}

	private Application context;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.waitForStart();
		context = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		RecordingJob.runs.clear();
		// Daily at noon, which nextTimeOfDay(12, 0) mirrors.
		RecordingJob.cron = "0 0 12 * * ?";
	}

	/**
	 * Returns the next wall-clock time at hour:minute in the default time zone: today, or tomorrow
	 * if that moment has passed; asked at 13:00 for 12:00, it gives noon tomorrow.
	 */
	private static long nextTimeOfDay(int hour, int minute) {
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, hour);
		next.set(Calendar.MINUTE, minute);
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		if (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next.getTimeInMillis();
	}

	@Test
	public void alarmRunsTheJobAndSetsItsNextTimeUntilUnregistered() {
		SchedulerManager.registerJob(context, "Noon", new RecordingJob());
		SchedulerManager.updateScheduler(context);

		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(nextTimeOfDay(12, 0), scheduled.get(0).getTriggerAtMs());

		// Changing the cron before the alarm fires shows that the next time is read from the cron
		// after each run.
		RecordingJob.cron = "0 30 6 * * ?";
		alarms.fireAlarm(scheduled.get(0));
		shadowOf(Looper.getMainLooper()).idle();

		// One run, flagged as not right after a restart.
		assertEquals(List.of(false), RecordingJob.runs);
		scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(nextTimeOfDay(6, 30), scheduled.get(0).getTriggerAtMs());

		// Unregistering also cancels the pending alarm.
		SchedulerManager.unregisterJob(context, "Noon");
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void bootRunsEveryJobWithTheRestartFlagAndSchedulesThoseWithACron() {
		SchedulerManager.registerJob(context, "Noon", new RecordingJob());
		SchedulerManager.registerJob(context, "Never", new NoCronJob());

		// Boot runs every registered job with the restart flag set, including the one without a
		// cron, but only the job with a cron gets an alarm.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(true, true), RecordingJob.runs);
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(nextTimeOfDay(12, 0), scheduled.get(0).getTriggerAtMs());
	}

	@Test
	public void syncJobSendsItsRequestToTheSyncServiceAndGetsTheReply() {
		// the sync service's contract: it answers what 10 (success) with arg1 = the requested type
		final List<Message> received = new ArrayList<Message>();
		// Stands in for the sync service: it records each request and replies through replyTo with
		// MSG_SYNC_SUCCESS, putting the request's what into arg1.
		Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				received.add(Message.obtain(msg));
				try {
					msg.replyTo.send(Message.obtain(null, SyncService.MSG_SYNC_SUCCESS, msg.what, 0));
				} catch (RemoteException e) {
					throw new AssertionError(e);
				}
			}
		});
		ComponentName serviceName = new ComponentName(context, SchedulerSyncJob.SYNC_SERVICE_CLASS);
		// Binding to SYNC_SERVICE_CLASS now hands the job this messenger's binder.
		shadowOf(context).setComponentNameAndServiceForBindService(serviceName, service.getBinder());

		ExportJob job = new ExportJob();
		SchedulerManager.registerJob(context, "Export", job);
		SchedulerManager.updateScheduler(context);
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, received.size());
		assertEquals(1001, received.get(0).what);
		assertEquals(SyncService.MSG_SYNC_SUCCESS, ExportJob.reply.what);
		assertEquals(1001, ExportJob.reply.arg1);
		// The job is itself the ServiceConnection, so its unbind appears here.
		assertTrue(shadowOf(context).getUnboundServiceConnections().contains(job));
	}
}
