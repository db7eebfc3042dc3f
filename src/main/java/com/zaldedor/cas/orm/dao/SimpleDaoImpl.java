package com.zaldedor.cas.orm.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.sql.SQLException;
import java.util.List;

/**
 * The plain DAO of an entity, on the one connection of the database.
 */
public class SimpleDaoImpl<T> extends BaseDaoImpl<T, Integer> implements ClientDaoIfc<T> {

	public SimpleDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	@Override
	public T get(int id) throws SQLException {
		return queryForId(id);
	}

	/** @return the first row whose "serverid" column holds serverId, or null */
	public T queryForServerId(String serverId) throws TechnicalException {
		try {
			List<T> list = queryForEq("serverid", serverId);
			return list.isEmpty() ? null : list.get(0);
		} catch (SQLException e) {
			throw new TechnicalException(e);
		}
	}
}
