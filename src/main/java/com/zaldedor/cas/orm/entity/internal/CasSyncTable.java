package com.zaldedor.cas.orm.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A synchronised table: its sync table id, name, the server path it is exchanged on, its type and
 * the bit mask of the requests allowed on it (ALLOW_GET, ALLOW_PUT, ALLOW_POST).
 */
@DatabaseTable(tableName = "cas_sync_table")
public class CasSyncTable {

	/** Master data: the server owns the rows, the device receives them. */
	public static final int TYPE_MASTER = 1;

	public static final int ALLOW_GET = 1;
	public static final int ALLOW_PUT = 4;
	public static final int ALLOW_POST = 8;

	@DatabaseField(columnName = "id", id = true)
	protected Integer id;

	@DatabaseField(columnName = "table_name")
	protected String tableName;

	@DatabaseField(columnName = "server_path")
	protected String serverPath;

	@DatabaseField(columnName = "type")
	protected int type;

	@DatabaseField(columnName = "allowed")
	protected int allowed;

	public CasSyncTable() {
	}

	public CasSyncTable(int id, String tableName, String serverPath, int type, int allowed) {
		this.id = id;
		this.tableName = tableName;
		this.serverPath = serverPath;
		this.type = type;
		this.allowed = allowed;
	}

	public Integer getId() {
		return id;
	}

	public String getTableName() {
		return tableName;
	}

	public String getServerPath() {
		return serverPath;
	}

	public int getType() {
		return type;
	}

	public boolean allowGET() {
		return (allowed & ALLOW_GET) != 0;
	}

	public boolean allowPUT() {
		return (allowed & ALLOW_PUT) != 0;
	}

	public boolean allowPOST() {
		return (allowed & ALLOW_POST) != 0;
	}
}
