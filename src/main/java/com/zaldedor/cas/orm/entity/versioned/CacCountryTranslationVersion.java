/*
 * Maps cac_country_translationversion; each row is one change of a CacCountryTranslation, with the
 * inherited kind, state, time and user plus a link to the base row.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_country_translationversion")
public class CacCountryTranslationVersion extends VersionedEntity<CacCountryTranslation> {

	/**
	 * Kept as the base row's id in parent_id; ORMLite fills just that id on a read, so refresh the
	 * object before reading its other fields.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacCountryTranslation parent;

	/**
	 * Required by ORMLite to create the objects for rows it queries.
	 */
	public CacCountryTranslationVersion() {
	}

	/**
	 * super sets the change fields and calls setBaseVersion before this class's fields are
	 * initialised; parent has no initializer, so it keeps the link.
	 */
	public CacCountryTranslationVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacCountryTranslation base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacCountryTranslation getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacCountryTranslation base) {
		parent = base;
	}
}
