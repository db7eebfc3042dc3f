package com.zaldedor.cas.orm;

import com.j256.ormlite.support.ConnectionSource;
import com.zaldedor.cas.orm.dao.SyncDaoIfc;
import com.zaldedor.cas.orm.entity.SyncEntity;
import com.zaldedor.cas.synchronization.mapper.MapperIfc;
import com.zaldedor.cas.synchronization.mapping.AbstractServerToDeviceMapper;
import com.zaldedor.cas.synchronization.service.DatabaseTriggerIfc;

import java.sql.SQLException;

/**
 * The application's map of synchronised tables: sync table id to entity class, sync DAO and
 * mappers. Each method answers null for a class or id it does not list.
 */
public interface DaoFactoryIfc {

	<B, V extends SyncEntity> SyncDaoIfc<B, V> getDao(Class<B> baseClazz, ConnectionSource connectionSource,
			DatabaseTriggerIfc databaseTrigger) throws SQLException;

	@SuppressWarnings("rawtypes")
	Class getClass(Integer syncTableId);

	@SuppressWarnings("rawtypes")
	MapperIfc getMapper(Integer syncTableId, DatabaseHelper helper);

	AbstractServerToDeviceMapper getSTDMapper(Integer syncTableId, DatabaseHelper helper);
}
