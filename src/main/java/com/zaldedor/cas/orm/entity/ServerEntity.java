package com.zaldedor.cas.orm.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Base of the entities the server also holds: the local row id and the server's id. Rows from
 * the server keep their id (the server-to-device mappers write it), rows made on the device get a
 * generated one.
 */
public class ServerEntity implements EntityIdIfc {

	@DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
	protected Integer id;

	@DatabaseField(columnName = "serverid", index = true)
	protected String serverId;

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
