package com.zaldedor.cas.synchronization;

import android.content.Context;

import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.synchronization.rest.RestManager;
import com.zaldedor.cas.synchronization.service.WorkerToServiceIfc;
import com.zaldedor.cas.utils.interfaces.SftpManager;

/**
 * A sync type of its own, registered with
 * {@link SynchronizationManager#registerSyncServiceAction(int, SyncServiceAction)}; the sync
 * service runs it instead of the normal sync when a client asks for its id. A thrown exception
 * makes the run fail.
 */
public interface SyncServiceAction {

	void onExecute(Context context, SyncRequest syncRequest, RestManager restManager, SftpManager sftpManger,
			WorkerToServiceIfc serviceMessanger, SyncWorker syncWorker) throws SmopaException;
}
