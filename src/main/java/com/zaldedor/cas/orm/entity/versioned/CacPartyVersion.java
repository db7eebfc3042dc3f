/*
 * Maps cac_partyversion: each row records one change of a CacParty and points to it through
 * parent_id.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_partyversion")
public class CacPartyVersion extends VersionedEntity<CacParty> {

	/**
	 * Holds just the base row's id after a read, because the field is not auto-refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacParty parent;

	/**
	 * ORMLite builds the objects for queried rows with this constructor.
	 */
	public CacPartyVersion() {
	}

	/**
	 * super sets the base through setBaseVersion before this class's fields are initialised;
	 * parent has no initializer, so the link is kept.
	 */
	public CacPartyVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacParty base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacParty getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacParty base) {
		parent = base;
	}
}
