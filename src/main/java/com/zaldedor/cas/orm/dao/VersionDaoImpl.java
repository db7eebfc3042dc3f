package com.zaldedor.cas.orm.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;
import com.zaldedor.cas.orm.entity.versioned.VersionConverterIfc;
import com.zaldedor.cas.orm.entity.versioned.VersionedEntity;
import com.zaldedor.cas.synchronization.service.DatabaseTriggerIfc;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.ServerDate;

import java.sql.SQLException;

/**
 * The DAO of a versioned base entity B: every create and update also writes a version row V
 * (made by the converter, with the kind of change, status OPEN, the time and the logged-in user)
 * and tells the database trigger (when there is one) that the table changed.
 */
public class VersionDaoImpl<B, V extends VersionedEntity<B>> extends SimpleDaoImpl<B> implements SyncDaoIfc<B, V> {

	private final VersionConverterIfc<B, V> converter;
	private final SimpleDaoImpl<V> versionDao;
	private final DatabaseTriggerIfc databaseTrigger;
	private final int syncTableId;

	public VersionDaoImpl(ConnectionSource connectionSource, VersionConverterIfc<B, V> converter, Class<B> baseClass,
			Class<V> versionClass, DatabaseTriggerIfc databaseTrigger, int syncTableId) throws SQLException {
		super(connectionSource, baseClass);
		this.converter = converter;
		this.versionDao = new SimpleDaoImpl<V>(connectionSource, versionClass);
		this.databaseTrigger = databaseTrigger;
		this.syncTableId = syncTableId;
	}

	@Override
	public int create(B base) throws SQLException {
		int rows = super.create(base);
		writeVersion(base, CasSyncType.INSERT);
		return rows;
	}

	@Override
	public int update(B base) throws SQLException {
		int rows = super.update(base);
		writeVersion(base, CasSyncType.UPDATE);
		return rows;
	}

	private void writeVersion(B base, CasSyncType syncType) throws SQLException {
		versionDao.create(converter.convert(base, new ServerDate(), UserManager.getUser(), syncType, CasTransactionStatus.OPEN));
		if (databaseTrigger != null) {
			databaseTrigger.onTableChanged(syncTableId);
		}
	}
}
