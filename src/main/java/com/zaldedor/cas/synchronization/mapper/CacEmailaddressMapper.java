/*
 * Converts a CacEmailaddress to the server's string pairs and back, keyed only by "id", which
 * holds the server id. The GET-only permissions come from MapperImpl.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacEmailaddress;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacEmailaddress: "id" is the server id.
 */
public class CacEmailaddressMapper extends MapperImpl<CacEmailaddress> {

	public CacEmailaddressMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacEmailaddress obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CacEmailaddress getEntity(Map<String, String> pairs) throws TechnicalException {
		CacEmailaddress obj = new CacEmailaddress();
		// A missing "id" key gives an email address entity whose server id is null.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
