/*
 * Maps a CacParty to and from the server's string pairs. Only the server id moves, under "id".
 * MapperImpl allows GET and refuses PUT and POST.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacParty;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacParty: "id" is the server id.
 */
public class CacPartyMapper extends MapperImpl<CacParty> {

	public CacPartyMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacParty obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CacParty getEntity(Map<String, String> pairs) throws TechnicalException {
		CacParty obj = new CacParty();
		// A map with no "id" entry gives a party whose server id is null.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
