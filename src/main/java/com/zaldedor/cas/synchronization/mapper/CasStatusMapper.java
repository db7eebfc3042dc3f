/*
 * Maps a CasStatus to and from the server's string pairs using two keys: "id" for the server id
 * and "name" for its name. Both methods use the same keys. MapperImpl supplies GET-only
 * permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CasStatus: "id" is the server id, "name" its name.
 */
public class CasStatusMapper extends MapperImpl<CasStatus> {

	public CasStatusMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CasStatus obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		pairs.put("name", obj.getName());
		return pairs;
	}

	@Override
	public CasStatus getEntity(Map<String, String> pairs) throws TechnicalException {
		CasStatus obj = new CasStatus();
		obj.setServerId(pairs.get("id"));
		// An absent "name" sets the status name to null, just as an absent "id" nulls the server
		// id.
		obj.setName(pairs.get("name"));
		return obj;
	}
}
