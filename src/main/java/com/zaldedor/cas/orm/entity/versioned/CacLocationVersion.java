/*
 * Maps cac_locationversion; every row is one change of a CacLocation, carrying the inherited
 * change fields and a link to the base row.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_locationversion")
public class CacLocationVersion extends VersionedEntity<CacLocation> {

	/**
	 * Stored in parent_id as the base row's id; reads fill only that id unless the object is
	 * refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacLocation parent;

	/**
	 * Used by ORMLite to instantiate rows it reads.
	 */
	public CacLocationVersion() {
	}

	/**
	 * super stores the change fields and then calls setBaseVersion; parent has no initializer, so
	 * it keeps the base it gets there.
	 */
	public CacLocationVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacLocation base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacLocation getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacLocation base) {
		parent = base;
	}
}
