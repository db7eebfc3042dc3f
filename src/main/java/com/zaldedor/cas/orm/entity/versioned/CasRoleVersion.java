/*
 * Maps cas_roleversion, one row for each recorded change of a CasRole, tied to it by parent_id.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cas_roleversion")
public class CasRoleVersion extends VersionedEntity<CasRole> {

	/**
	 * Holds the role's id only when the row is read back from the database.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CasRole parent;

	/**
	 * Used by ORMLite when it creates queried rows.
	 */
	public CasRoleVersion() {
	}

	/**
	 * The base is set through setBaseVersion inside super; parent keeps it because it has no
	 * initializer.
	 */
	public CasRoleVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CasRole base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CasRole getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CasRole base) {
		parent = base;
	}
}
