/*
 * Maps cac_addressversion, one row per recorded change of a CacAddress; the inherited fields hold
 * kind, state, time and user, and parent points at the base row.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_addressversion")
public class CacAddressVersion extends VersionedEntity<CacAddress> {

	/**
	 * Stored as the parent's id in parent_id; on a read ORMLite sets only that id, so
	 * DbAccess.refresh is needed for the other columns.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacAddress parent;

	/**
	 * ORMLite needs this no-argument constructor to build the rows it reads.
	 */
	public CacAddressVersion() {
	}

	/**
	 * super calls setBaseVersion before this class's fields are initialised; parent has no
	 * initializer, so the value set there survives.
	 */
	public CacAddressVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacAddress base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacAddress getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacAddress base) {
		parent = base;
	}
}
