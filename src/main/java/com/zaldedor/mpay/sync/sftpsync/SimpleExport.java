/*
 * Runs an export-only sync as a service action. With the license's sync service token set on the
 * HTTP client, it updates the server time stamp, collects local data and exports it over SFTP and
 * REST, then clears the token. Progress events are forwarded to the SFTPSync singleton's listener
 * and logged.
 */
package com.zaldedor.mpay.sync.sftpsync;

import android.content.Context;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.synchronization.SyncRequest;
import com.zaldedor.cas.synchronization.SyncServiceAction;
import com.zaldedor.cas.synchronization.SyncWorker;
import com.zaldedor.cas.synchronization.rest.RestManager;
import com.zaldedor.cas.synchronization.service.WorkerToServiceIfc;
import com.zaldedor.cas.utils.interfaces.SftpManager;
import com.zaldedor.cas.utils.webservices.RestHttpClient;

public class SimpleExport implements SyncServiceAction, SFTPSyncProgress {
	@Override
	public void onExecute(Context context, SyncRequest syncRequest,
			RestManager restManager, SftpManager sftpManger,
			WorkerToServiceIfc serviceMessanger,
			SyncWorker syncWorker)
			throws SmopaException {

		RestHttpClient httpClient = restManager.getRestHttpClient()
				.getHttpClient();
		try {
			httpClient.setCustomToken(getSyncServiceToken(context));

			syncWorker.updateServerTimeStamp();

			SFTPRestManager restManger = new SFTPRestManager(syncRequest,
					restManager.getRestHttpClient());
			SFTPExport export = new SFTPExport(context, this);
			export.doCollect(syncRequest);
			export.doExport(sftpManger, restManger);
		} finally {
			// Runs even when collection or export throws, so the token is removed from the client
			// on every path.
			httpClient.setCustomToken(null);
		}
	}

	private String getSyncServiceToken(Context context)
			throws TechnicalException {
		return LicenseUtils.getPropertyFromLicense(context,
				"SYNC_SERVICE_TOKEN");
	}

	@Override
	public void onSFTPSyncProgressChanged(int status, long currentOperation, long totalOperations) {
		// getInstance also rebuilds the singleton's workers if a previous processSync cleared
		// them.
		SFTPSync
				.getInstance(CASConf.getAppContext())
				.onSFTPSyncProgressChanged(status, currentOperation, totalOperations);
		SLog.i("Exporting Bills. Status: " + status + " " + currentOperation + "/" + totalOperations);
	}
}
