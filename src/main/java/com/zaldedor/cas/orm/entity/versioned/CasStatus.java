/*
 * Maps cas_status, a versioned base entity with a name column; DbAccess inserts and updates it
 * through the sync DAO, which writes version rows.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cas_status")
public class CasStatus extends ServerEntity implements VBaseIfc {

	/**
	 * Stored as given; nothing here checks that a name is unique or non-empty.
	 */
	@DatabaseField(columnName = "name")
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
