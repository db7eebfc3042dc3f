package com.zaldedor.cas.orm.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.zaldedor.cas.orm.entity.SyncEntity;
import com.zaldedor.cas.synchronization.service.DatabaseTriggerIfc;

import java.sql.SQLException;

/**
 * The DAO of a synchronised table without version rows: creates and updates tell the database
 * trigger (when there is one) that the table changed.
 */
public class CoreDaoImpl<T> extends SimpleDaoImpl<T> implements SyncDaoIfc<T, SyncEntity> {

	private final DatabaseTriggerIfc databaseTrigger;
	private final int syncTableId;

	public CoreDaoImpl(ConnectionSource connectionSource, Class<T> dataClass, DatabaseTriggerIfc databaseTrigger, int syncTableId)
			throws SQLException {
		super(connectionSource, dataClass);
		this.databaseTrigger = databaseTrigger;
		this.syncTableId = syncTableId;
	}

	@Override
	public int create(T data) throws SQLException {
		int rows = super.create(data);
		tellTrigger();
		return rows;
	}

	@Override
	public int update(T data) throws SQLException {
		int rows = super.update(data);
		tellTrigger();
		return rows;
	}

	private void tellTrigger() {
		if (databaseTrigger != null) {
			databaseTrigger.onTableChanged(syncTableId);
		}
	}
}
