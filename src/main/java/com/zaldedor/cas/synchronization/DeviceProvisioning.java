package com.zaldedor.cas.synchronization;

import android.content.Context;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.synchronization.service.WorkerToServiceIfc;
import com.zaldedor.cas.utils.date.SmopaDate;
import com.zaldedor.cas.utils.webservices.ApiSettings;
import com.zaldedor.cas.utils.webservices.RestHttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provisioning of the device: its registration with the backend and its first sync.
 */
public class DeviceProvisioning {

	private static final String REGISTER_URL = "/core/device/register";

	/**
	 * Registers the device with the backend at the address with its registration credentials,
	 * stores the address and the API settings the backend answers (device id, token, SFTP host,
	 * port, user and password), then runs the first sync (users, roles, statuses and master data).
	 * It blocks until the sync has finished: call it off the UI thread.
	 *
	 * @throws SmopaException when the backend refuses the registration (the message is its answer)
	 * or the registration or the first sync fails
	 */
	public static void provision(Context context, String backendUrl, String login, String password) throws SmopaException {
		ApiSettings.set(ApiSettings.BACKEND_URL, "backend_url", backendUrl.trim());
		Map<String, String> credentials = new HashMap<String, String>();
		credentials.put("login", login);
		credentials.put("password", password);
		RestHttpClient client = new RestHttpClient();
		Map<String, String> answer;
		try {
			List<Map<String, String>> list = RestHttpClient.convertPairsFromJson(
					client.sendData(credentials, REGISTER_URL, RestHttpClient.METHOD_POST));
			answer = list.isEmpty() ? null : list.get(0);
		} finally {
			client.destroy();
		}
		if (answer == null || answer.get("device_id") == null || answer.get("token") == null) {
			throw new TechnicalException("The backend's registration answer has no device id or token: " + answer);
		}
		if (answer.get("time") != null) {
			SmopaDate.setServerTime(Long.parseLong(answer.get("time")));
		}
		ApiSettings.set(ApiSettings.TOKEN, "token", answer.get("token"));
		ApiSettings.set(ApiSettings.SFTP_HOST, "sftp_host", answer.get("sftp_host"));
		ApiSettings.set(ApiSettings.SFTP_PORT, "sftp_port", answer.get("sftp_port"));
		ApiSettings.set(ApiSettings.SFTP_USER, "sftp_user", answer.get("sftp_user"));
		ApiSettings.set(ApiSettings.SFTP_PASSWORD, "sftp_password", answer.get("sftp_password"));
		SLog.i("Device registered as " + answer.get("device_id"));

		if (!new SyncWorker(context, new FirstSyncProgress()).runSync(SynchronizationManager.SYNC_TYPE_NORMAL)) {
			throw new TechnicalException("The first sync failed");
		}
		// stored last: the device counts as provisioned (SmopaSqlQuery.isDeviceProvisioned) only now
		ApiSettings.set(ApiSettings.DEVICE_ID, "device_id", answer.get("device_id"));
	}

	private static class FirstSyncProgress implements WorkerToServiceIfc {
		@Override
		public void sendProgress(int percent) {
			SLog.d("First sync: " + percent + " %");
		}
	}
}
