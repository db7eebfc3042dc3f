/*
 * Maps cas_status_translationversion: each row is one change of a CasStatusTranslation, with the
 * inherited change fields and a parent_id link to the base.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cas_status_translationversion")
public class CasStatusTranslationVersion extends VersionedEntity<CasStatusTranslation> {

	/**
	 * Saved as the base row's id; ORMLite sets only that id on a read, so call DbAccess.refresh to
	 * load the rest.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CasStatusTranslation parent;

	/**
	 * Required by ORMLite to instantiate the rows it queries.
	 */
	public CasStatusTranslationVersion() {
	}

	/**
	 * super stores the change fields and calls setBaseVersion before this class's fields are
	 * initialised; parent has no initializer, so the base stays linked.
	 */
	public CasStatusTranslationVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CasStatusTranslation base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CasStatusTranslation getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CasStatusTranslation base) {
		parent = base;
	}
}
