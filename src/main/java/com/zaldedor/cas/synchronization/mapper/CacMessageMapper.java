/*
 * Converts a CacMessage to and from the server's string pairs using two keys: "id" for the server
 * id and "text" for the message body. MapperImpl supplies GET-only permissions.
 */
package com.zaldedor.cas.synchronization.mapper;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.versioned.CacMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps CacMessage: "id" is the server id, "text" its text.
 */
public class CacMessageMapper extends MapperImpl<CacMessage> {

	public CacMessageMapper(DatabaseHelper dbH) {
		super(dbH);
	}

	@Override
	public Map<String, String> getPairs(CacMessage obj, Integer dataSetId) throws TechnicalException {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("id", obj.getServerId());
		pairs.put("text", obj.getText());
		return pairs;
	}

	@Override
	public CacMessage getEntity(Map<String, String> pairs) throws TechnicalException {
		CacMessage obj = new CacMessage();
		obj.setServerId(pairs.get("id"));
		// If "text" is absent from the map, the message text is set to null, not to an empty
		// string.
		obj.setText(pairs.get("text"));
		return obj;
	}
}
