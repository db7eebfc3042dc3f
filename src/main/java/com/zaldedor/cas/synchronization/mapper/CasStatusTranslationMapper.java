/*
 * Converts a CasStatusTranslation to and from the server's string pairs. Only the server id is
 * carried, under "id", so any other field is lost on a round trip. MapperImpl supplies GET-only
 * permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CasStatusTranslation;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CasStatusTranslation: "id" is the server id.
 */
public class CasStatusTranslationMapper extends MapperImpl<CasStatusTranslation> {

	public CasStatusTranslationMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CasStatusTranslation obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CasStatusTranslation getEntity(Map<String, String> pairs) throws TechnicalException {
		CasStatusTranslation obj = new CasStatusTranslation();
		// A map without "id" produces a translation whose server id is null.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
