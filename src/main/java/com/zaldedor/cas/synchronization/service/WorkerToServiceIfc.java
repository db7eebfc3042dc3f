package com.zaldedor.cas.synchronization.service;

/**
 * What a running sync tells the sync service, which passes it on to the client that asked for the
 * sync.
 */
public interface WorkerToServiceIfc {

	/** @param percent the progress of the running sync, 0..100 */
	void sendProgress(int percent);
}
