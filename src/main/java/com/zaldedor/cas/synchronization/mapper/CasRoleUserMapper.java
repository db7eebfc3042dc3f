/*
 * Converts a CasRoleUser to the server's string pairs and back. The server id under "id" is the
 * single field mapped, and MapperImpl supplies GET-only permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CasRoleUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CasRoleUser: "id" is the server id.
 */
public class CasRoleUserMapper extends MapperImpl<CasRoleUser> {

	public CasRoleUserMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CasRoleUser obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CasRoleUser getEntity(Map<String, String> pairs) throws TechnicalException {
		CasRoleUser obj = new CasRoleUser();
		// An absent "id" key yields a role-user entity with a null server id.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
