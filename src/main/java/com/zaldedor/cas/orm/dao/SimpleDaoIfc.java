package com.zaldedor.cas.orm.dao;

import com.j256.ormlite.dao.Dao;

/**
 * An ORMLite DAO of an entity with an Integer id. Writes through it keep no version rows.
 */
public interface SimpleDaoIfc<T> extends Dao<T, Integer> {
}
