package com.zaldedor.cas.orm.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One persistent setting (see SConf): its key, its value as text and the type of the value.
 */
@DatabaseTable(tableName = "cas_configuration")
public class CasConfiguration {

	@DatabaseField(columnName = "id", generatedId = true)
	protected Integer id;

	@DatabaseField(columnName = "name", unique = true)
	protected String name;

	@DatabaseField(columnName = "value")
	protected String value;

	@DatabaseField(columnName = "type")
	protected int type;

	public CasConfiguration() {
	}

	public CasConfiguration(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
