package com.zaldedor.cas.orm.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

/**
 * A message from the server to the device's users (sync table 31).
 */
@DatabaseTable(tableName = "cac_messagetouser")
public class CacInternalMessageToUser extends ServerEntity {

	@DatabaseField(columnName = "text")
	protected String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
