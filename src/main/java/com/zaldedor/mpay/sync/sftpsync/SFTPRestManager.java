/*
 * Wraps the sync REST calls of the binary transfer around one RestHttpClientOld and one shared
 * SyncRequest: biller authorization check, transfer start, transfer end and file validation. Each
 * reply is parsed into a list of string maps. Only the first map is used, except for the biller
 * check, which walks all of them. startBinaryTransfer and endBinaryTransfer attach a fresh
 * SyncEntity with a new transaction id to the shared request and detach it once the send returns.
 * Missing or incomplete replies raise TechnicalException.
 */
package com.zaldedor.mpay.sync.sftpsync;

import android.net.Uri;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.entity.SyncEntity;
import com.zaldedor.cas.synchronization.SyncRequest;
import com.zaldedor.cas.synchronization.rest.RestHttpClientOld;
import com.zaldedor.cas.utils.TransactionUtils;
import com.zaldedor.cas.utils.webservices.RestHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MPay rest calls
 */
class SFTPRestManager {
	private static final String SMP_WS_106_URL = "/sync/binaryDone/";
	private static final String SMP_WS_105_URL = "/sync/binaryStart";
	private static final String SMP_WS_104_URL = "/mpay/checkBillerProc";
	private static final String SMP_WS_107_URL = "/sync/binary/validate";

	private RestHttpClientOld restHttpClient;
	private SyncRequest syncRequest;

	SFTPRestManager(SyncRequest syncRequest, RestHttpClientOld restHttpClient) {
		this.restHttpClient = restHttpClient;
		this.syncRequest = syncRequest;
	} 

	SyncRequest getSyncRequest() {
		return syncRequest;
	}

	/**
	 * Get ID of all billers that are autorized(status_id=2000)
	 * 
	 * @return list of biller IDs
	 * @throws SmopaException
	 */
	List<Long> getStatusOKList() throws SmopaException {
		ArrayList<Long> billers = new ArrayList<Long>();
		// Every returned item must carry status_id or the whole call fails. Only items whose
		// status_id equals 2000, ignoring case, add a biller id; a missing or non-numeric
		// biller_id in such an item makes Long.parseLong throw NumberFormatException.
		List<Map<String, String>> ret = restHttpClient.getData(SMP_WS_104_URL, syncRequest, null);
		for (Map<String, String> map : ret) {

			String status_id = map.get("status_id");
			if (status_id == null) {
				throw new TechnicalException("There is no 'status_id' filed in respone: " + SMP_WS_104_URL);
			}

			if (status_id.equalsIgnoreCase("2000")) {
				Long billerID = Long.parseLong(map.get("biller_id"));
				billers.add(billerID);
				SLog.d("Authorized biller: " + billerID + " : " + map.get("biller_id"));
			}
		}
		return billers;
	}

	/**
	 * Start binary transfer
	 * 
	 * @return Map that contain:<br>
	 *         <li>Transaction ID, time, timezone
	 * @throws SmopaException
	 */
	Map<String, String> startBinaryTransfer() throws SmopaException {
		syncRequest.setEntity(new SyncEntity());
		syncRequest.getEntity().setTransactionId(TransactionUtils.getUUID());
		// The body is an empty map, and the request's entity carries the new transaction id.
		String result = restHttpClient.sendData(new HashMap<>(), SMP_WS_105_URL, RestHttpClient.METHOD_POST, syncRequest);
		syncRequest.setEntity(null);

		SLog.d("Results for " + SMP_WS_105_URL + ": " + result);

		List<Map<String, String>> ret = RestHttpClient.convertPairsFromJson(result);
		if (ret.size() == 0) {
			throw new TechnicalException("There is no data returned from: " + SMP_WS_105_URL);
		} else {
			Map<String, String> map = ret.get(0);

			// The first map is returned only if it has trid, time and timezone; the exception
			// names the first key that is missing.
			if (!map.containsKey("trid")) {
				throw new TechnicalException("Not found 'trid' field in " + SMP_WS_105_URL);
			} else if (!map.containsKey("time")) {
				throw new TechnicalException("Not found 'time' field in " + SMP_WS_105_URL);
			} else if (!map.containsKey("timezone")) {
				throw new TechnicalException("Not found 'timezone' field in " + SMP_WS_105_URL);
			}
			return map;
		}
	}

	/**
	 * End binary transfer
	 * 
	 * @param trid
	 * @return map that contains at least trid and time
	 * @throws SmopaException
	 */
	Map<String, String> endBinaryTransfer(String trid) throws SmopaException {
		syncRequest.setEntity(new SyncEntity());
		syncRequest.getEntity().setTransactionId(TransactionUtils.getUUID());
		// trid goes straight into the path, so trid "abc" calls /sync/binaryDone/abc; the reply
		// must contain trid and time.
		String result = restHttpClient.sendData(new HashMap<>(), SMP_WS_106_URL + trid, RestHttpClient.METHOD_PUT, syncRequest);
		syncRequest.setEntity(null);

		SLog.d("Results for " + SMP_WS_106_URL + trid + ": " + result);

		List<Map<String, String>> ret = RestHttpClient.convertPairsFromJson(result);
		if (ret.size() == 0) {
			throw new TechnicalException("There is no data returned from: " + SMP_WS_106_URL);
		} else {
			Map<String, String> map = ret.get(0);

			if (!map.containsKey("trid")) {
				throw new TechnicalException("Not found 'trid' field in " + SMP_WS_106_URL);
			} else if (!map.containsKey("time")) {
				throw new TechnicalException("Not found 'time' field in " + SMP_WS_106_URL);
			}
			return map;
		}
	}

	/**
	 * Send binary transfer and validation request
	 * 
	 * @param filename
	 *            file name
	 * @param checksum
	 * @param signature
	 * @return message field from JSON answer
	 * @throws SmopaException
	 */
	String syncBinaryVaildate(String filename, String checksum, String signature) throws SmopaException {
		List<Map<String, String>> ret = null;
		try {
			// Each value is encoded with Uri.encode, so a filename "a b.zip" is sent as a%20b.zip.
			String args = "filename=" + Uri.encode(filename) + "&checksum=" + Uri.encode(checksum) + "&signature=" + Uri.encode(signature);
			ret = restHttpClient.getData(SMP_WS_107_URL, syncRequest, args);
		} catch (com.zaldedor.cas.log.app.exception.TechnicalException e) {
			// If the failed request's exception message parses as JSON, it is read as the reply,
			// so an error body with a message field is returned like a normal answer. A null
			// message, or one that does not parse, rethrows the original exception.
			if (e.getMessage() == null) {
				throw e;
			} else {
				try {
					ret = RestHttpClient.convertPairsFromJson(e.getMessage());
				} catch (com.zaldedor.cas.log.app.exception.TechnicalException e1) {
					// exception is in different format... throw original
					// exception
					throw e;
				}
			}
		}

		// Only the message field of the first item is returned.
		if (ret.size() == 0) {
			throw new TechnicalException("No data recived by " + SMP_WS_107_URL);
		} else if (!ret.get(0).containsKey("message")) {
			throw new TechnicalException("No 'message' field recived by " + SMP_WS_107_URL);
		}
		return ret.get(0).get("message");
	}

	void close() {
	}

}
