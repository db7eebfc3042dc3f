package com.zaldedor.cas.orm.db.databaseaccess;

import com.zaldedor.cas.log.app.SLog;

/**
 * A lock of the database for long work (imports, backups, page loads), held by an owner object:
 * lock waits while another owner holds it; the owner may lock again and frees it with as many
 * releaseLock calls.
 */
public class DbLocker {

	private static Object owner;
	private static int holds;

	public static synchronized void lock(Object lockOwner) {
		while (owner != null && owner != lockOwner) {
			try {
				DbLocker.class.wait();
			} catch (InterruptedException e) {
				SLog.w("Waiting for the database lock was interrupted", e);
				Thread.currentThread().interrupt();
				return;
			}
		}
		owner = lockOwner;
		holds++;
	}

	public static synchronized void releaseLock(Object lockOwner) {
		if (owner == lockOwner && --holds == 0) {
			owner = null;
			DbLocker.class.notifyAll();
		}
	}
}
