/*
 * Maps cac_commentversion: each row records one change of a CacComment and links to it through the
 * parent_id column.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_commentversion")
public class CacCommentVersion extends VersionedEntity<CacComment> {

	/**
	 * Holds only the parent's id after a query, because the field is not auto-refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacComment parent;

	/**
	 * Used by ORMLite when it creates instances for rows it reads.
	 */
	public CacCommentVersion() {
	}

	/**
	 * setBaseVersion runs inside super, before this constructor's body; parent keeps the value
	 * because it has no initializer.
	 */
	public CacCommentVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacComment base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacComment getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacComment base) {
		parent = base;
	}
}
