/*
 * Maps cas_role_userversion; every row records one change of a CasRoleUser and links it by
 * parent_id.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cas_role_userversion")
public class CasRoleUserVersion extends VersionedEntity<CasRoleUser> {

	/**
	 * Stores only the base's id; a queried row has nothing else of the base until it is refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CasRoleUser parent;

	/**
	 * ORMLite needs this constructor to build the rows it reads.
	 */
	public CasRoleUserVersion() {
	}

	/**
	 * super links the base through setBaseVersion; parent has no initializer, so that value is not
	 * overwritten afterwards.
	 */
	public CasRoleUserVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CasRoleUser base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CasRoleUser getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CasRoleUser base) {
		parent = base;
	}
}
