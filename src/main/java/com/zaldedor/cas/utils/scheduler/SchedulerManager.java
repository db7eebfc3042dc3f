package com.zaldedor.cas.utils.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.date.SmopaDate;

import org.quartz.CronExpression;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered jobs by name and runs each at the times of its cron expression through
 * AlarmManager. The names and the jobs' class names are kept in SharedPreferences, so a job
 * registered before a restart of the process or of the device is created again by its no-argument
 * constructor. registerJob and unregisterJob change the registry; updateScheduler sets the alarms.
 * SchedulerReceiver runs a due job and sets its next alarm, and after the device's boot runs every
 * job with the restart flag and sets all alarms again.
 */
public class SchedulerManager {

	static final String ACTION_RUN_JOB = "com.zaldedor.cas.utils.scheduler.RUN_JOB";
	private static final String URI_SCHEME = "casjob";
	private static final String PREFERENCES = "cas_scheduler_jobs";

	/** The job objects of this process, by name; the preferences say which names are registered. */
	private static final Map<String, SchedulerJob> jobs = new HashMap<String, SchedulerJob>();

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** Registers the job under the name, replacing a job registered under it before. */
	public static synchronized void registerJob(Context context, String jobName, SchedulerJob job) {
		jobs.put(jobName, job);
		preferences(context).edit().putString(jobName, job.getClass().getName()).commit();
		SLog.i("Scheduler: job registered: " + jobName);
	}

	/** Removes the job of the name and cancels its alarm. */
	public static synchronized void unregisterJob(Context context, String jobName) {
		jobs.remove(jobName);
		preferences(context).edit().remove(jobName).commit();
		getAlarmManager(context).cancel(getPendingIntent(context, jobName));
		SLog.i("Scheduler: job unregistered: " + jobName);
	}

	/** Sets the alarm of every registered job at the next time of its cron expression. */
	public static synchronized void updateScheduler(Context context) {
		for (String jobName : getJobNames(context)) {
			SchedulerJob job = getJob(context, jobName);
			if (job != null) {
				scheduleJob(context, jobName, job);
			}
		}
	}

	/**
	 * @return the first time after {@code after} that the Quartz cron expression gives, or null
	 * when the expression is null, empty or invalid, or gives no later time
	 */
	public static ServerDate getNextServerDateAfterCronExpression(String cronExpression, Date after) {
		if (cronExpression == null || cronExpression.trim().length() == 0) {
			return null;
		}
		try {
			Date next = new CronExpression(cronExpression.trim()).getNextValidTimeAfter(after);
			return next == null ? null : new ServerDate(next.getTime());
		} catch (ParseException e) {
			SLog.e("Scheduler: invalid cron expression: " + cronExpression, e);
			return null;
		}
	}

	/** Runs the job whose alarm came, then sets its next alarm if it is still registered. */
	static void runJob(Context context, String jobName) {
		SchedulerJob job = getJob(context, jobName);
		if (job == null) {
			SLog.w("Scheduler: alarm of a job that is not registered: " + jobName);
			return;
		}
		execute(context, jobName, job, false);
		job = getJob(context, jobName);
		if (job != null) {
			scheduleJob(context, jobName, job);
		}
	}

	/** After the device's boot: runs every registered job with the restart flag, then sets the alarms. */
	static void runJobsAfterRestart(Context context) {
		for (String jobName : getJobNames(context)) {
			SchedulerJob job = getJob(context, jobName);
			if (job != null) {
				execute(context, jobName, job, true);
			}
		}
		updateScheduler(context);
	}

	private static void execute(Context context, String jobName, SchedulerJob job, boolean isDeviceJustRestarted) {
		SLog.i("Scheduler: running job " + jobName + (isDeviceJustRestarted ? " after restart" : ""));
		try {
			job.onExecute(context, isDeviceJustRestarted);
		} catch (RuntimeException e) {
			// one job's failure must not stop the schedule of the others
			SLog.e("Scheduler: job " + jobName + " failed", e);
		}
	}

	private static synchronized List<String> getJobNames(Context context) {
		return new ArrayList<String>(preferences(context).getAll().keySet());
	}

	/** @return the registered job of the name, created from its class name when this process has none */
	private static synchronized SchedulerJob getJob(Context context, String jobName) {
		String className = preferences(context).getString(jobName, null);
		if (className == null) {
			return null;
		}
		SchedulerJob job = jobs.get(jobName);
		if (job == null || !job.getClass().getName().equals(className)) {
			try {
				job = (SchedulerJob) Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				SLog.e("Scheduler: job " + jobName + " cannot be created from " + className, e);
				return null;
			}
			jobs.put(jobName, job);
		}
		return job;
	}

	private static synchronized void scheduleJob(Context context, String jobName, SchedulerJob job) {
		String cronExpression = job.getCronExpression(context);
		ServerDate next = getNextServerDateAfterCronExpression(cronExpression, new ServerDate());
		PendingIntent operation = getPendingIntent(context, jobName);
		if (next == null) {
			getAlarmManager(context).cancel(operation);
			SLog.i("Scheduler: job " + jobName + " is not scheduled, cron expression: " + cronExpression);
			return;
		}
		// the cron times are on the server's clock, the alarm on the device's
		long triggerAtMillis = next.getTime() - SmopaDate.getServerTimeOffset();
		getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
		SLog.i("Scheduler: job " + jobName + " scheduled at " + next);
	}

	private static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent getPendingIntent(Context context, String jobName) {
		Intent intent = new Intent(context, SchedulerReceiver.class);
		intent.setAction(ACTION_RUN_JOB);
		// the data makes the PendingIntent of each job a different one
		intent.setData(Uri.fromParts(URI_SCHEME, jobName, null));
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
