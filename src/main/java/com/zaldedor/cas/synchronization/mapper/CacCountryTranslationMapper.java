/*
 * Maps a CacCountryTranslation to and from the server's string pairs. Only the server id is
 * carried, under "id", so a round trip keeps nothing else. MapperImpl supplies GET-only
 * permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacCountryTranslation;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacCountryTranslation: "id" is the server id.
 */
public class CacCountryTranslationMapper extends MapperImpl<CacCountryTranslation> {

	public CacCountryTranslationMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacCountryTranslation obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CacCountryTranslation getEntity(Map<String, String> pairs) throws TechnicalException {
		CacCountryTranslation obj = new CacCountryTranslation();
		// If the map has no "id" key, the translation is built with a null server id.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
