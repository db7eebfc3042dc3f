package com.zaldedor.cas.orm.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A setting of the server API that provisioning stores, one row per id (id 2 is the device id).
 */
@DatabaseTable(tableName = "cas_apisetting")
public class CasApiSetting {

	@DatabaseField(columnName = "id", id = true)
	protected Integer id;

	@DatabaseField(columnName = "name")
	protected String name;

	@DatabaseField(columnName = "value")
	protected String value;

	public CasApiSetting() {
	}

	public CasApiSetting(Integer id, String name, String value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
