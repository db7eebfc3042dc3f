/*
 * Maps a CacLocation to and from the server's string pairs, carrying just the server id under
 * "id". Because of MapperImpl, the table is received with GET and never sent.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacLocation;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacLocation: "id" is the server id.
 */
public class CacLocationMapper extends MapperImpl<CacLocation> {

	public CacLocationMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacLocation obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CacLocation getEntity(Map<String, String> pairs) throws TechnicalException {
		CacLocation obj = new CacLocation();
		// A map that lacks "id" produces a location whose server id is null.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
