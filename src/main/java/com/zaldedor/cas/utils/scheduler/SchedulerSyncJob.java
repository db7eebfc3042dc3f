package com.zaldedor.cas.utils.scheduler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zaldedor.cas.log.app.SLog;

/**
 * A scheduled job that talks to the framework's sync service: bindService binds it, and once
 * onServiceConnected has come, sendMsgToService asks it for a sync type (what) and the service's
 * replies come to onMsgFromService on the main thread (what 10 on success, arg1 the type asked).
 */
public abstract class SchedulerSyncJob implements SchedulerJob, ServiceConnection {

	/** The framework's sync service, named by class so that the scheduler does not depend on it. */
	public static final String SYNC_SERVICE_CLASS = "com.zaldedor.cas.synchronization.service.SyncService";

	private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onMsgFromService(msg);
		}
	});

	private Context boundContext;
	private Messenger serviceMessenger;

	/** A reply of the sync service to a message of this job. */
	protected abstract void onMsgFromService(Message msg);

	protected void bindService(Context context) {
		Context appContext = context.getApplicationContext();
		Intent intent = new Intent();
		intent.setClassName(appContext, SYNC_SERVICE_CLASS);
		if (appContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
			boundContext = appContext;
		} else {
			SLog.e("Sync service cannot be bound: " + SYNC_SERVICE_CLASS);
		}
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		serviceMessenger = new Messenger(service);
		SLog.i("Sync service connected: " + className);
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		serviceMessenger = null;
		SLog.w("Sync service disconnected: " + className);
	}

	/** Sends a message to the bound sync service; its replies come to onMsgFromService. */
	protected void sendMsgToService(int what, int arg1, int arg2, Bundle data) {
		if (serviceMessenger == null) {
			SLog.e("Sync service is not connected, message " + what + " is not sent");
			return;
		}
		Message msg = Message.obtain(null, what, arg1, arg2);
		msg.replyTo = replyMessenger;
		if (data != null) {
			msg.setData(data);
		}
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			SLog.e("Message " + what + " cannot be sent to the sync service", e);
		}
	}

	/** Unbinds the sync service if this job has bound it. */
	protected void unregisterService() {
		if (boundContext != null) {
			boundContext.unbindService(this);
			boundContext = null;
		}
		serviceMessenger = null;
	}
}
