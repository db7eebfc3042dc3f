package com.zaldedor.cas.orm;

import com.j256.ormlite.support.ConnectionSource;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.dao.ClientDaoIfc;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.orm.dao.SimpleDaoImpl;
import com.zaldedor.cas.orm.dao.SyncDaoIfc;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.synchronization.service.DatabaseTriggerIfc;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Hands out the database of DatabaseAccessManager and DAOs on its one connection: simple DAOs
 * (no version rows) and the sync DAOs of the application's DaoFactoryIfc. The DAOs are kept until
 * the database is closed.
 */
public class DatabaseHelper {

	private static DatabaseHelper instance;
	private static DatabaseTriggerIfc databaseTrigger;

	private final DaoFactoryIfc daoFactory;
	private final Map<Class<?>, SimpleDaoImpl<?>> simpleDaos = new HashMap<Class<?>, SimpleDaoImpl<?>>();
	private final Map<Class<?>, SyncDaoIfc<?, ?>> syncDaos = new HashMap<Class<?>, SyncDaoIfc<?, ?>>();
	private ConnectionSource daoConnectionSource;

	private DatabaseHelper(DaoFactoryIfc daoFactory) {
		this.daoFactory = daoFactory;
	}

	/**
	 * @param version the version of the application's DAO set, logged
	 */
	public static void init(int version, DaoFactoryIfc daoFactory) {
		SLog.i("database helper version: " + version);
		instance = new DatabaseHelper(daoFactory);
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	/** The trigger the sync DAOs made from now on tell of their changes. */
	public static synchronized void setDatabaseTrigger(DatabaseTriggerIfc trigger) {
		databaseTrigger = trigger;
		if (instance != null) {
			instance.syncDaos.clear();
		}
	}

	public DaoFactoryIfc getDaoFactory() {
		return daoFactory;
	}

	public SQLiteDatabase getWritableDatabase() {
		return DatabaseAccessManager.getSqLiteDatabase();
	}

	public SQLiteDatabase getReadableDatabase() {
		return DatabaseAccessManager.getSqLiteDatabase();
	}

	/** Drops the DAOs when the database was reopened since they were made. */
	private ConnectionSource getConnectionSource() {
		ConnectionSource connectionSource = DatabaseAccessManager.getConnectionSource();
		if (connectionSource != daoConnectionSource) {
			simpleDaos.clear();
			syncDaos.clear();
			daoConnectionSource = connectionSource;
		}
		return connectionSource;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> SimpleDaoIfc<T> getSimpleDao(Class<T> clazz) throws SQLException {
		ConnectionSource connectionSource = getConnectionSource();
		SimpleDaoImpl<T> dao = (SimpleDaoImpl<T>) simpleDaos.get(clazz);
		if (dao == null) {
			dao = new SimpleDaoImpl<T>(connectionSource, clazz);
			simpleDaos.put(clazz, dao);
		}
		return dao;
	}

	public <T> ClientDaoIfc<T> getClientDao(Class<T> clazz) throws SQLException {
		return (ClientDaoIfc<T>) getSimpleDao(clazz);
	}

	/**
	 * @return the DAO that records the changes of a synchronised table
	 * @throws TechnicalException when the DaoFactoryIfc does not list the class, or it fails
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> SyncDaoIfc<T, ?> getSyncDao(Class<T> clazz) throws TechnicalException {
		ConnectionSource connectionSource = getConnectionSource();
		SyncDaoIfc<T, ?> dao = (SyncDaoIfc<T, ?>) syncDaos.get(clazz);
		if (dao == null) {
			try {
				dao = daoFactory.getDao(clazz, connectionSource, databaseTrigger);
			} catch (SQLException e) {
				throw new TechnicalException(e);
			}
			if (dao == null) {
				throw new TechnicalException("No sync DAO for " + clazz.getName());
			}
			syncDaos.put(clazz, dao);
		}
		return dao;
	}
}
