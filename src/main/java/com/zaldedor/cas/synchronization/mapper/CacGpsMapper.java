/*
 * Converts a CacGps to and from the server's string pairs. The only key is "id", which holds the
 * server id. MapperImpl supplies GET-only permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacGps;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacGps: "id" is the server id.
 */
public class CacGpsMapper extends MapperImpl<CacGps> {

	public CacGpsMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacGps obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CacGps getEntity(Map<String, String> pairs) throws TechnicalException {
		CacGps obj = new CacGps();
		// Without an "id" entry, the new entity's server id stays null.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
