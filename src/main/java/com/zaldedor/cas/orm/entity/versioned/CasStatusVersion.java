/*
 * Maps cas_statusversion; each row records one change of a CasStatus and points to it through
 * parent_id.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

@DatabaseTable(tableName = "cas_statusversion")
public class CasStatusVersion extends VersionedEntity<CasStatus> {

	/**
	 * A queried row holds only the status's id here; its name stays null until it is refreshed.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected CasStatus parent;

	/**
	 * ORMLite creates the rows it reads through this constructor.
	 */
	public CasStatusVersion() {
	}

	/**
	 * setBaseVersion runs within super; parent has no initializer, so the base set there is kept.
	 */
	public CasStatusVersion(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, CasStatus base) {
		super(syncType, syncStatus, updatedAt, syncUser, base);
	}

	@Override
	public CasStatus getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(CasStatus base) {
		parent = base;
	}
}
