/*
 * Maps cac_gpsversion, recording each change of a CacGps as one row linked to the base through
 * parent_id.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_gpsversion")
public class CacGpsVersion extends VersionedEntity<CacGps> {

	/**
	 * Only the base's id is loaded with a version row; the rest needs a refresh.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacGps parent;

	/**
	 * ORMLite requires this constructor to create rows on a query.
	 */
	public CacGpsVersion() {
	}

	/**
	 * setBaseVersion is called from super; since parent has no initializer, it keeps the link.
	 */
	public CacGpsVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacGps base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacGps getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacGps base) {
		parent = base;
	}
}
