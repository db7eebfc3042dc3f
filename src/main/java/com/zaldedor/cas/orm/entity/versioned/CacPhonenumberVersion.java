/*
 * Maps cac_phonenumberversion: one row per change of a CacPhonenumber, holding the inherited
 * change fields plus the parent_id link.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cac_phonenumberversion")
public class CacPhonenumberVersion extends VersionedEntity<CacPhonenumber> {

	/**
	 * Persisted as the base row's id; on a read only that id is filled, so refresh the object
	 * before using other fields.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CacPhonenumber parent;

	/**
	 * ORMLite requires this constructor for the rows it reads.
	 */
	public CacPhonenumberVersion() {
	}

	/**
	 * setBaseVersion runs from super; because parent has no initializer, it keeps the base set
	 * there.
	 */
	public CacPhonenumberVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CacPhonenumber base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CacPhonenumber getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CacPhonenumber base) {
		parent = base;
	}
}
