/*
 * Maps a CasRole to and from the string pairs exchanged with the server. Only "id", the server id,
 * is carried. The GET-only permissions are inherited from MapperImpl.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CasRole;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CasRole: "id" is the server id.
 */
public class CasRoleMapper extends MapperImpl<CasRole> {

	public CasRoleMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CasRole obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CasRole getEntity(Map<String, String> pairs) throws TechnicalException {
		CasRole obj = new CasRole();
		// A missing "id" key leaves the role's server id null.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
