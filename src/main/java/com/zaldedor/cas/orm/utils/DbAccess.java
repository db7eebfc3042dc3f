package com.zaldedor.cas.orm.utils;

import com.j256.ormlite.dao.Dao;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.VBaseIfc;

import java.sql.SQLException;
import java.util.List;

/**
 * Entity access by class. insert and update of a versioned entity (VBaseIfc) go through its sync
 * DAO and so write a version row; the Simple variants and all other entities use the simple DAO.
 */
public class DbAccess {

	private static <T> Dao<T, Integer> getDao(Class<T> clazz, boolean versioned) throws SQLException, TechnicalException {
		DatabaseHelper helper = CASConf.getDbHelper();
		if (versioned && VBaseIfc.class.isAssignableFrom(clazz)) {
			return helper.getSyncDao(clazz);
		}
		return helper.getSimpleDao(clazz);
	}

	@SuppressWarnings("unchecked")
	private static <T> Dao<T, Integer> getDaoFor(T entity, boolean versioned) throws SQLException, TechnicalException {
		return getDao((Class<T>) entity.getClass(), versioned);
	}

	public static <T> void insert(T entity) throws TechnicalException {
		try {
			getDaoFor(entity, true).create(entity);
		} catch (SQLException e) {
			throw new TechnicalException(e);
		}
	}

	public static <T> void insertSimple(T entity) throws TechnicalException {
		try {
			getDaoFor(entity, false).create(entity);
		} catch (SQLException e) {
			throw new TechnicalException(e);
		}
	}

	public static <T> void update(T entity) throws TechnicalException {
		try {
			getDaoFor(entity, true).update(entity);
		} catch (SQLException e) {
			throw new TechnicalException(e);
		}
	}

	public static <T> void updateSimple(T entity) throws TechnicalException {
		try {
			getDaoFor(entity, false).update(entity);
		} catch (SQLException e) {
			throw new TechnicalException(e);
		}
	}

	public static <T> void refresh(T entity) throws TechnicalException {
		try {
			getDaoFor(entity, false).refresh(entity);
		} catch (SQLException e) {
			throw new TechnicalException(e);
		}
	}

	/** @return the first row whose column holds the value, or null */
	public static <T> T queryForFirst(Class<T> clazz, String columnName, Object value) throws TechnicalException {
		try {
			Dao<T, Integer> dao = getDao(clazz, false);
			return dao.queryForFirst(dao.queryBuilder().where().eq(columnName, value).prepare());
		} catch (SQLException e) {
			throw new TechnicalException(e);
		}
	}

	/** @param where an SQL condition on the entity's table, e.g. "is_sent <> 1 AND account_id = 3" */
	public static <T> List<T> queryWhere(Class<T> clazz, String where) throws TechnicalException {
		try {
			Dao<T, Integer> dao = getDao(clazz, false);
			return dao.query(dao.queryBuilder().where().raw(where).prepare());
		} catch (SQLException e) {
			throw new TechnicalException(e);
		}
	}
}
