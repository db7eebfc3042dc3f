/*
 * Converts a CacPhonenumber to and from the server's string pairs, with the server id as the only
 * value, under "id". MapperImpl supplies GET-only permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacPhonenumber;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacPhonenumber: "id" is the server id.
 */
public class CacPhonenumberMapper extends MapperImpl<CacPhonenumber> {

	public CacPhonenumberMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacPhonenumber obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CacPhonenumber getEntity(Map<String, String> pairs) throws TechnicalException {
		CacPhonenumber obj = new CacPhonenumber();
		// When the map has no "id", the new phone number entity's server id is null.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
