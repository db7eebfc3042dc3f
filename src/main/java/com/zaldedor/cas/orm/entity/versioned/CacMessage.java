/*
 * Maps cac_message, a versioned base entity with one text column; DbAccess records its inserts and
 * updates as version rows via the sync DAO.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cac_message")
public class CacMessage extends ServerEntity implements VBaseIfc {

	/**
	 * Kept as given; null and empty text are both accepted here.
	 */
	@DatabaseField(columnName = "text")
	protected String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
