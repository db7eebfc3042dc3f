/*
 * Converts a CacAddress to and from the string map the server exchanges, carrying only the server
 * id under "id". The GET-only permissions come from MapperImpl.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacAddress;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacAddress: "id" is the server id.
 */
public class CacAddressMapper extends MapperImpl<CacAddress> {

	public CacAddressMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacAddress obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CacAddress getEntity(Map<String, String> pairs) throws TechnicalException {
		CacAddress obj = new CacAddress();
		// A map without an "id" key yields an address whose server id is null, because Map.get
		// returns null for a missing key.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
