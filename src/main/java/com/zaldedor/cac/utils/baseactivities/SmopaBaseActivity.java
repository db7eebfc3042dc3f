package com.zaldedor.cac.utils.baseactivities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.zaldedor.cac.configuration.CACConf;
import com.zaldedor.cac.utils.activity.SyncProgressActivity;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.SmopaDate;

/**
 * Base of the application's screens. onCreate sends a screen that needs a logged-in user to the
 * start activity when nobody is logged in, then runs initGui and loadData (a failure is shown and
 * closes the screen); onResume runs refresh. A user who was away from the application (no screen
 * of it in front) for longer than {@link #AUTO_LOGOUT_MILLIS} is logged out when a screen comes
 * back, unless the screen turns that off (isAutoLoginOutEnabled) or the lock screen is held off
 * (setShowLockScreen). Screens with the time-changed manager enabled keep the server time right
 * when the device clock was set while the application was away.
 */
public abstract class SmopaBaseActivity extends Activity {

	/** Time away after which the user is logged out: 5 minutes. */
	public static final long AUTO_LOGOUT_MILLIS = 5 * 60 * 1000L;

	/** When the last screen went away (SystemClock.elapsedRealtime), 0 when a screen is in front. */
	private static long timestamp = 0L;
	private static boolean showLockScreen = true;
	/** Device clock minus the time since boot, as last seen; 0 before the first look. */
	private static long clockBase = 0L;

	protected abstract void initGui();

	protected abstract void loadData() throws Exception;

	public abstract void refresh();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isScreenCanBeAlone() && UserManager.getUser() == null) {
			SLog.i(getClass().getSimpleName() + " needs a logged-in user");
			showStartActivity();
			return;
		}
		initGui();
		try {
			loadData();
		} catch (Exception e) {
			SLog.e(e);
			SmopaSimpleAlert.showToastActionFailed(this);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isFinishing()) {
			return;
		}
		if (isTimeChangedManagerEnabled()) {
			checkTimeChanged();
		}
		long away = timestamp == 0L ? 0L : SystemClock.elapsedRealtime() - timestamp;
		timestamp = 0L;
		if (away > AUTO_LOGOUT_MILLIS && showLockScreen && isAutoLoginOutEnabled() && UserManager.getUser() != null) {
			SLog.i("auto logout after " + away / 1000 + " s away");
			UserManager.setUser(null);
			showStartActivity();
			return;
		}
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		setTimestamp(SystemClock.elapsedRealtime());
	}

	/** Sends the user to the start activity and closes this screen. */
	private void showStartActivity() {
		Class<? extends Activity> startActivity = CACConf.getStartActivity();
		if (startActivity != null) {
			Intent intent = new Intent(this, startActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * The device clock was set while the application was away: the server time is moved back by the
	 * same jump, so that it goes on from where it was.
	 */
	private void checkTimeChanged() {
		long base = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		if (clockBase != 0L && Math.abs(base - clockBase) > 1000L) {
			SLog.w("device time changed by " + (base - clockBase) + " ms");
			SmopaDate.setServerTime(SmopaDate.serverCurrentTimeMillis() - (base - clockBase));
		}
		clockBase = base;
	}

	protected DatabaseHelper getHelper() {
		return CASConf.getDbHelper();
	}

	/** @param timestamp when the application went away (SystemClock.elapsedRealtime); 0 forgets it */
	protected void setTimestamp(long timestamp) {
		SmopaBaseActivity.timestamp = timestamp;
	}

	/** @return false keeps the user logged in however long the application was away */
	protected boolean isAutoLoginOutEnabled() {
		return true;
	}

	/** @return true for a screen that may be shown without a logged-in user */
	protected boolean isScreenCanBeAlone() {
		return false;
	}

	protected boolean isTimeChangedManagerEnabled() {
		return true;
	}

	/** false holds the auto logout off (e.g. while a background task runs), true allows it again */
	public static void setShowLockScreen(boolean show) {
		showLockScreen = show;
	}

	/** Opens the configured sync activity; its result comes back with requestCode (10 = success). */
	protected void startSync(int syncType, int requestCode) {
		Intent intent = new Intent(this, CACConf.getSyncProgressActivity());
		intent.putExtra(SyncProgressActivity.EXTRA_SYNC_TYPE, syncType);
		startActivityForResult(intent, requestCode);
	}

	/** Logs the user out and closes every screen of the application. */
	protected void closeApplication() {
		UserManager.setUser(null);
		finishAffinity();
	}
}
