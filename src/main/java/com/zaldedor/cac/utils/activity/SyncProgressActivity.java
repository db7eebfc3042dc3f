package com.zaldedor.cac.utils.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldedor.cac.R;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.synchronization.SynchronizationManager;
import com.zaldedor.cas.synchronization.service.SyncService;

/**
 * The sync screen (started for a result with the extra {@value #EXTRA_SYNC_TYPE}, see
 * SmopaBaseActivity.startSync): it binds the sync service, asks it for the sync type, shows the
 * progress and ends with result {@value #RESULT_SYNC_SUCCESS} when the sync succeeded
 * (RESULT_CANCELED otherwise, after telling the user that it failed). The application's subclass
 * adds its own progress.
 */
public abstract class SyncProgressActivity extends Activity implements ServiceConnection {

	public static final String EXTRA_SYNC_TYPE = "syncType";
	public static final int RESULT_SYNC_SUCCESS = 10;

	protected TextView mStatus;
	protected int syncType;

	private ProgressBar progressBar;
	private CharSequence statusText;
	private Handler mainHandler;
	private Messenger service;
	private boolean bound;
	private boolean requested;

	private final Messenger replies = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 != syncType) {
				return;
			}
			if (msg.what == SyncService.MSG_SYNC_PROGRESS) {
				setProgressBar(msg.arg2);
			} else {
				onSyncFinished(msg.what == SyncService.MSG_SYNC_SUCCESS);
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cac_sync_progress);
		mStatus = (TextView) findViewById(R.id.cacSyncStatus);
		progressBar = (ProgressBar) findViewById(R.id.cacSyncProgress);
		statusText = mStatus.getText();
		mainHandler = new Handler(Looper.getMainLooper());
		syncType = getIntent().getIntExtra(EXTRA_SYNC_TYPE, SynchronizationManager.SYNC_TYPE_NORMAL);
		bound = bindService(new Intent(this, SyncService.class), this, BIND_AUTO_CREATE);
		if (!bound) {
			SLog.e("Sync service cannot be bound");
			onSyncFinished(false);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = new Messenger(binder);
		if (requested) {
			return;
		}
		Message msg = Message.obtain(null, syncType);
		msg.replyTo = replies;
		Bundle data = new Bundle();
		data.putBoolean(SyncService.DATA_PROGRESS, true);
		msg.setData(data);
		try {
			service.send(msg);
			requested = true;
		} catch (RemoteException e) {
			SLog.e("Sync request cannot be sent", e);
			onSyncFinished(false);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}

	@Override
	protected void onDestroy() {
		if (bound) {
			unbindService(this);
			bound = false;
		}
		super.onDestroy();
	}

	/** @param percent the progress shown, 0..100 */
	protected void setProgressBar(int percent) {
		progressBar.setProgress(percent);
	}

	protected Handler getMainHandler() {
		return mainHandler;
	}

	/** @return the status text this screen shows while the sync runs */
	protected CharSequence getParentStatusText() {
		return statusText;
	}

	private void onSyncFinished(boolean success) {
		if (!success) {
			Toast.makeText(this, R.string.cac_sync_failed, Toast.LENGTH_LONG).show();
		}
		setResult(success ? RESULT_SYNC_SUCCESS : RESULT_CANCELED);
		finish();
	}
}
