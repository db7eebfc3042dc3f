package com.zaldedor.cas.orm.dao;

import java.sql.SQLException;

/**
 * The DAO that screens read entities with.
 */
public interface ClientDaoIfc<T> extends SimpleDaoIfc<T> {

	/** @return the row with this id, or null when there is none */
	T get(int id) throws SQLException;
}
