package com.zaldedor.cas.synchronization;

import android.content.Context;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.BusinessException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.synchronization.rest.RestManager;
import com.zaldedor.cas.synchronization.service.WorkerToServiceIfc;
import com.zaldedor.cas.utils.interfaces.SftpManager;

/**
 * The application's steps around the normal sync (registered with
 * {@link SynchronizationManager#setCustomSyncWorker(Class)}): onPreSync before the tables are
 * synchronised, onPostSync after them, onBlacklistedSync instead of both for a blacklisted user.
 * A step returning false makes the sync fail. A step may stop the sync worker with
 * {@link #pauseSync()} until a screen answers with {@link #continueSync(int)}.
 */
public class CustomSyncWorker {

	private final Context appContext;
	private final Object pauseLock = new Object();
	private boolean continued;
	private int argument;

	public CustomSyncWorker(Context appContext) {
		this.appContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
	}

	public Context getApplicationContext() {
		return appContext;
	}

	/** Checks that the application directory has the free space the sync needs. */
	public boolean onPreSync(SyncRequest request, RestManager restM, SftpManager sftpManger,
			WorkerToServiceIfc serviceMessanger) throws BusinessException, TechnicalException {
		long required = getRequiredFreeSpace();
		long free = CASConf.getApplicationDir().getUsableSpace();
		if (free < required) {
			SLog.e("Not enough free space for the sync: " + free + " bytes free, " + required + " needed");
			return false;
		}
		return true;
	}

	public boolean onPostSync(SyncRequest request, RestManager restM, SftpManager sftpManger,
			WorkerToServiceIfc serviceMessanger) throws BusinessException, TechnicalException {
		return true;
	}

	/** A blacklisted user's sync: nothing is synchronised by default. */
	public boolean onBlacklistedSync(SyncRequest request, RestManager restM, SftpManager sftpManger,
			WorkerToServiceIfc serviceMessanger) throws BusinessException, TechnicalException {
		SLog.w("Blacklisted user, nothing is synchronised");
		return true;
	}

	/** @return the bytes of free space the sync needs in the application directory */
	public long getRequiredFreeSpace() {
		return 0;
	}

	/** Called by the sync worker before a sync: no answer is pending. */
	void resetPause() {
		synchronized (pauseLock) {
			continued = false;
			argument = 0;
		}
	}

	/** Blocks the sync worker until {@link #continueSync(int)} is called. */
	protected void pauseSync() {
		synchronized (pauseLock) {
			while (!continued) {
				try {
					pauseLock.wait();
				} catch (InterruptedException e) {
					SLog.w("Paused sync interrupted");
					argument = 1;
					Thread.currentThread().interrupt();
					break;
				}
			}
			continued = false;
		}
	}

	/** Lets the paused sync go on; {@link #getArgument()} gives it the argument (0: go on). */
	public void continueSync(int argument) {
		synchronized (pauseLock) {
			this.argument = argument;
			continued = true;
			pauseLock.notifyAll();
		}
	}

	/** @return the argument of the last {@link #continueSync(int)} */
	protected int getArgument() {
		synchronized (pauseLock) {
			return argument;
		}
	}
}
