package com.zaldedor.cas.synchronization.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.synchronization.SyncWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The framework's sync service. A client binds it and sends a Message whose what is the sync type
 * (21: the normal sync, or the id of a registered sync action such as 1001) with replyTo set. The
 * service runs the requests one after the other on its worker thread and answers each with what
 * {@value #MSG_SYNC_SUCCESS} on success or {@value #MSG_SYNC_FAILED} on failure, arg1 the type
 * asked for. A client whose message data holds the boolean {@value #DATA_PROGRESS} also gets
 * what {@value #MSG_SYNC_PROGRESS} messages (arg1 the type, arg2 the percent) while it runs.
 */
public class SyncService extends Service {

	public static final int MSG_SYNC_SUCCESS = 10;
	public static final int MSG_SYNC_FAILED = 20;
	public static final int MSG_SYNC_PROGRESS = 30;
	public static final String DATA_PROGRESS = "progress";

	private ExecutorService worker;
	private Messenger messenger;

	@Override
	public void onCreate() {
		super.onCreate();
		worker = Executors.newSingleThreadExecutor();
		messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// the message is recycled when this returns: keep what the run needs
				final int type = msg.what;
				final Messenger client = msg.replyTo;
				Bundle data = msg.peekData();
				final boolean progress = data != null && data.getBoolean(DATA_PROGRESS, false);
				worker.execute(new Runnable() {
					@Override
					public void run() {
						runSync(type, client, progress);
					}
				});
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		worker.shutdown();
		super.onDestroy();
	}

	private void runSync(final int type, final Messenger client, final boolean progress) {
		SLog.i("Sync of type " + type + " started");
		boolean success;
		try {
			success = new SyncWorker(getApplicationContext(), new WorkerToServiceIfc() {
				@Override
				public void sendProgress(int percent) {
					if (progress) {
						reply(client, MSG_SYNC_PROGRESS, type, percent);
					}
				}
			}).runSync(type);
		} catch (Throwable t) {
			SLog.e("Sync of type " + type + " failed", t);
			success = false;
		}
		SLog.i("Sync of type " + type + (success ? " succeeded" : " failed"));
		reply(client, success ? MSG_SYNC_SUCCESS : MSG_SYNC_FAILED, type, 0);
	}

	private static void reply(Messenger client, int what, int type, int arg2) {
		if (client == null) {
			return;
		}
		try {
			client.send(Message.obtain(null, what, type, arg2));
		} catch (RemoteException e) {
			SLog.w("Sync client is gone: " + e);
		}
	}
}
