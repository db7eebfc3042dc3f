package com.zaldedor.cas.orm.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

/**
 * A system message from the server to the device's users (sync table 32).
 */
@DatabaseTable(tableName = "cac_systemmessage")
public class CacInternalSystemMessageToUser extends ServerEntity {

	@DatabaseField(columnName = "text")
	protected String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
