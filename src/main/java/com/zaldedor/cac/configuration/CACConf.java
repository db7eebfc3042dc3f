package com.zaldedor.cac.configuration;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.utils.interfaces.ProgressListener;
import com.zaldedor.cas.utils.scheduler.SchedulerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Android application of the client framework. onCreate runs initApplication on the UI thread,
 * then initApplicationBackground on a thread of its own, then sets the registered jobs' alarms
 * (SchedulerManager); screens that need the application ready
 * wait for it with {@link #runWhenReady(Runnable)}.
 */
public abstract class CACConf extends CASConf {

	private static Class<? extends Activity> startActivity;
	private static Class<? extends Activity> syncProgressActivity;

	private static boolean ready;
	private static final List<Runnable> readyCallbacks = new ArrayList<Runnable>();
	private static int progressCurrent, progressTotal;

	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (readyCallbacks) {
			ready = false;
			readyCallbacks.clear();
		}
		initApplication(this);
		final Context appContext = this;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					initApplicationBackground(appContext, new ProgressListener() {
						@Override
						public void onProgressChanged(int current, int total) {
							progressCurrent = current;
							progressTotal = total;
						}
					});
					// the jobs' schedules read the settings, which are there from now on
					SchedulerManager.updateScheduler(appContext);
				} catch (Throwable t) {
					SLog.e("background initialisation failed", t);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						setReady();
					}
				});
			}
		}, "initApplicationBackground").start();
	}

	/** Sets options only: it runs on the UI thread. */
	protected abstract void initApplication(Context appContext);

	/** Slow work of the start (files, assets); reports its progress to the listener. */
	public abstract void initApplicationBackground(Context appContext, ProgressListener listener);

	private static void setReady() {
		List<Runnable> callbacks;
		synchronized (readyCallbacks) {
			ready = true;
			callbacks = new ArrayList<Runnable>(readyCallbacks);
			readyCallbacks.clear();
		}
		for (Runnable callback : callbacks) {
			callback.run();
		}
	}

	/** Runs the callback on the UI thread once initApplicationBackground has finished. */
	public static void runWhenReady(Runnable callback) {
		synchronized (readyCallbacks) {
			if (!ready) {
				readyCallbacks.add(callback);
				return;
			}
		}
		callback.run();
	}

	public static boolean isReady() {
		synchronized (readyCallbacks) {
			return ready;
		}
	}

	/** @return the background initialisation's progress in percent */
	public static int getInitProgress() {
		return progressTotal == 0 ? 0 : progressCurrent * 100 / progressTotal;
	}

	protected static void setStartActivity(Class<? extends Activity> activity) {
		startActivity = activity;
	}

	public static Class<? extends Activity> getStartActivity() {
		return startActivity;
	}

	protected static void setSyncProgressActivity(Class<? extends Activity> activity) {
		syncProgressActivity = activity;
	}

	public static Class<? extends Activity> getSyncProgressActivity() {
		return syncProgressActivity;
	}
}
