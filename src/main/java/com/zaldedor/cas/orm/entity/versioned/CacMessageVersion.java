/*
 * Maps cac_messageversion, one row per change of a CacMessage, linked to the base row by
 * parent_id.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_messageversion")
public class CacMessageVersion extends VersionedEntity<CacMessage> {

	/**
	 * A queried version carries only the message's id here; its text stays unset until it is
	 * refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacMessage parent;

	/**
	 * ORMLite creates queried rows through this constructor.
	 */
	public CacMessageVersion() {
	}

	/**
	 * The base is linked by setBaseVersion inside super; parent has no initializer, so the link
	 * survives.
	 */
	public CacMessageVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacMessage base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacMessage getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacMessage base) {
		parent = base;
	}
}
