package com.zaldedor.cas.synchronization.mapping;

import android.database.Cursor;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Maps one record of the server (JSON fields as text) to the columns of a row of getTableName(),
 * and tells which requests the table allows.
 */
public abstract class AbstractServerToDeviceMapper {

	protected final SQLiteDatabase db;

	public AbstractServerToDeviceMapper(SQLiteDatabase db) {
		this.db = db;
	}

	public abstract void mapServerToDevice(Map<String, Object> sqliteObject, Map<String, String> jsonObject);

	public abstract String getTableName();

	public abstract Boolean allowGET();

	public abstract Boolean allowPUT();

	public abstract Boolean allowPOST();

	/** @return the local id of the row of the table with this server id, or null when there is none */
	protected Integer getIdForServerId(String tableName, String serverId) {
		if (serverId == null) {
			return null;
		}
		Cursor cursor = db.rawQuery("SELECT id FROM `" + tableName + "` WHERE serverid = ?", new String[] { serverId });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : null;
		} finally {
			cursor.close();
		}
	}
}
