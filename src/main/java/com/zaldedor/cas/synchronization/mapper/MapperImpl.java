package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.orm.DatabaseHelper;

/**
 * Base of the mappers: the database helper to resolve references with. A table is received from
 * the server (GET) and not sent unless the mapper says so.
 */
@SuppressWarnings("deprecation")
public abstract class MapperImpl<T> implements MapperIfc<T> {

	protected DatabaseHelper helper;

	public MapperImpl(DatabaseHelper dbH) {
		this.helper = dbH;
	}

	@Override
	public Boolean allowGET() {
		return true;
	}

	@Override
	public Boolean allowPUT() {
		return false;
	}

	@Override
	public Boolean allowPOST() {
		return false;
	}
}
