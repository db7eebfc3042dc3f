/*
 * Maps cac_emailaddressversion: one row per change of a CacEmailaddress, holding the inherited
 * change fields and the parent_id link to the base row.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_emailaddressversion")
public class CacEmailaddressVersion extends VersionedEntity<CacEmailaddress> {

	/**
	 * Persisted as the base row's id; after a query only that id is filled in.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacEmailaddress parent;

	/**
	 * Lets ORMLite instantiate rows it reads from the table.
	 */
	public CacEmailaddressVersion() {
	}

	/**
	 * The link to the base is set by super via setBaseVersion, which runs before this class's
	 * fields are initialised; parent has no initializer, so the link is kept.
	 */
	public CacEmailaddressVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacEmailaddress base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacEmailaddress getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacEmailaddress base) {
		parent = base;
	}
}
