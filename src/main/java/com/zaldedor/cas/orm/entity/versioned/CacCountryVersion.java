/*
 * Maps cac_countryversion, one row for each recorded change of a CacCountry, tied to it through
 * parent_id.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_countryversion")
public class CacCountryVersion extends VersionedEntity<CacCountry> {

	/**
	 * Only the parent's id is set when a row is read; the country's code and prefix stay empty
	 * until it is refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacCountry parent;

	/**
	 * ORMLite builds queried rows through this constructor.
	 */
	public CacCountryVersion() {
	}

	/**
	 * The base is set through setBaseVersion inside super; parent has no initializer, so the value
	 * is not reset afterwards.
	 */
	public CacCountryVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacCountry base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacCountry getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacCountry base) {
		parent = base;
	}
}
