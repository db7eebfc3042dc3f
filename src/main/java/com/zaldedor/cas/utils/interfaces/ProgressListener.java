package com.zaldedor.cas.utils.interfaces;

/**
 * Receives the progress of a long task.
 */
public interface ProgressListener {

	void onProgressChanged(int current, int total);
}
