/*
 * Turns a CacComment into the string pairs the server exchanges and back. Only the server id
 * travels, under the key "id". MapperImpl supplies GET-only permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacComment;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacComment: "id" is the server id.
 */
public class CacCommentMapper extends MapperImpl<CacComment> {

	public CacCommentMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacComment obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		return pairs;
	}

	@Override
	public CacComment getEntity(Map<String, String> pairs) throws TechnicalException {
		CacComment obj = new CacComment();
		// An absent "id" leaves the new comment's server id null; no other field is filled.
		obj.setServerId(pairs.get("id"));
		return obj;
	}
}
