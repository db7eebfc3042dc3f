package com.zaldedor.cas.orm.dao;

import com.zaldedor.cas.log.app.exception.TechnicalException;

/**
 * The DAO of a synchronised table (base entity B, version rows V): its creates and updates are
 * recorded for the sync.
 */
public interface SyncDaoIfc<B, V> extends SimpleDaoIfc<B> {

	/** @return the first row with this server id, or null when there is none */
	B queryForServerId(String serverId) throws TechnicalException;
}
