/*
 * Converts a CacCountry to and from the server's string pairs using four keys: "id" for the server
 * id, plus "code", "phone_int_prefix" and "phone_format_mobile". getPairs and getEntity use the
 * same key names, so a round trip keeps these four fields. MapperImpl supplies GET-only
 * permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacCountry;
import com.zaldedor.cas.synchronization.MapperUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacCountry: "id" is the server id, the others are named as the columns.
 */
public class CacCountryMapper extends MapperImpl<CacCountry> {

	public CacCountryMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacCountry obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		pairs.put("code", obj.getCode());
		// The prefix is numeric on the entity, so it goes through MapperUtils to become text here
		// and is parsed back in getEntity.
		pairs.put("phone_int_prefix", MapperUtils.formatInteger(obj.getPhoneIntPrefix()));
		pairs.put("phone_format_mobile", obj.getPhoneFormatMobile());
		return pairs;
	}

	@Override
	public CacCountry getEntity(Map<String, String> pairs) throws TechnicalException {
		CacCountry obj = new CacCountry();
		obj.setServerId(pairs.get("id"));
		obj.setCode(pairs.get("code"));
		// Reads the same key that getPairs writes. Renaming a key in only one method would lose
		// the prefix on a round trip.
		obj.setPhoneIntPrefix(MapperUtils.parseInteger(pairs.get("phone_int_prefix")));
		obj.setPhoneFormatMobile(pairs.get("phone_format_mobile"));
		return obj;
	}
}
