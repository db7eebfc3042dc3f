package com.zaldedor.cas.synchronization.service;

/**
 * Told by the sync DAOs when a synchronised table changed on the device.
 */
public interface DatabaseTriggerIfc {

	void onTableChanged(int syncTableId);
}
