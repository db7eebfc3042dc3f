package com.zaldedor.cas.synchronization.rest;

/**
 * The REST side of one sync run: the client its calls go through. {@link #close()} releases its
 * connections at the end of the run.
 */
public class RestManager {

	private final RestHttpClientOld restHttpClient = new RestHttpClientOld();

	public RestHttpClientOld getRestHttpClient() {
		return restHttpClient;
	}

	public void close() {
		restHttpClient.close();
	}
}
