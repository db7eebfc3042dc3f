package com.zaldedor.cas.synchronization;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application's parts of the sync: its custom sync worker (one instance, made from the class
 * with its (Context) constructor, shared by the sync service and the screens that answer its
 * questions) and its sync actions by id.
 */
public class SynchronizationManager {

	/** the sync type of the normal sync */
	public static final int SYNC_TYPE_NORMAL = 21;

	private static Class<? extends CustomSyncWorker> customSyncWorkerClass = CustomSyncWorker.class;
	private static CustomSyncWorker customSyncWorker;
	private static final Map<Integer, SyncServiceAction> actions = new ConcurrentHashMap<Integer, SyncServiceAction>();

	public static synchronized void setCustomSyncWorker(Class<? extends CustomSyncWorker> workerClass) {
		customSyncWorkerClass = workerClass;
		customSyncWorker = null;
	}

	public static synchronized CustomSyncWorker getCustomSyncWorker(Context context) {
		if (customSyncWorker == null) {
			try {
				customSyncWorker = customSyncWorkerClass.getConstructor(Context.class)
						.newInstance(context.getApplicationContext());
			} catch (Exception e) {
				throw new IllegalStateException("Custom sync worker cannot be made: " + customSyncWorkerClass, e);
			}
		}
		return customSyncWorker;
	}

	/** @param actionId the sync type a client asks for to run the action */
	public static void registerSyncServiceAction(int actionId, SyncServiceAction action) {
		actions.put(actionId, action);
	}

	/** @return the action registered for the sync type, or null */
	public static SyncServiceAction getSyncServiceAction(int actionId) {
		return actions.get(actionId);
	}
}
