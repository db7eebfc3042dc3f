package com.zaldedor.cas.synchronization.rest;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.synchronization.SyncRequest;
import com.zaldedor.cas.utils.TransactionUtils;
import com.zaldedor.cas.utils.webservices.RestHttpClient;

import java.util.List;
import java.util.Map;

/**
 * The REST client of a sync run: a {@link RestHttpClient} whose calls carry the run's transaction
 * time and, as transaction id, that of the request's entity (a new one when no entity is set).
 */
public class RestHttpClientOld {

	private final RestHttpClient httpClient = new RestHttpClient();

	/** the client the calls go through, e.g. to set a token for them */
	public RestHttpClient getHttpClient() {
		return httpClient;
	}

	/** GET of the service's path with the query (may be null). */
	public List<Map<String, String>> getData(String url, SyncRequest request, String query) throws TechnicalException {
		prepare(request);
		return httpClient.getData(url, query);
	}

	/**
	 * Sends the data as a form to the service's path.
	 *
	 * @param method RestHttpClient.METHOD_PUT (1) or METHOD_POST (2)
	 * @return the body of the answer
	 */
	public String sendData(Map<String, String> data, String url, int method, SyncRequest request) throws TechnicalException {
		prepare(request);
		return httpClient.sendData(data, url, method);
	}

	private void prepare(SyncRequest request) {
		httpClient.setCustomTransactionTime(request.getTransactionTime());
		String transactionId = request.getEntity() == null ? null : request.getEntity().getTransactionId();
		httpClient.setCustomTransactionID(transactionId != null ? transactionId : TransactionUtils.getUUID());
	}

	void close() {
		httpClient.destroy();
	}
}
