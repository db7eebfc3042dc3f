package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.zaldedor.cas.orm.entity.SyncEntity;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

/**
 * A version row: one change of a base entity B, with the kind of change, its state towards the
 * server, when and by whom it was made. The subclass holds the link to the base row.
 */
public abstract class VersionedEntity<B> extends SyncEntity {

	@DatabaseField(columnName = "id", generatedId = true)
	protected Integer id;

	@DatabaseField(columnName = "sync_type")
	protected CasSyncType syncType;

	@DatabaseField(columnName = "sync_status")
	protected CasTransactionStatus syncStatus;

	@DatabaseField(columnName = "updated_at")
	protected Date updatedAt;

	@DatabaseField(columnName = "sync_user_id", foreign = true)
	protected CasUser syncUser;

	public VersionedEntity() {
	}

	public VersionedEntity(CasSyncType syncType, CasTransactionStatus syncStatus, Date updatedAt, CasUser syncUser, B baseEntity) {
		this.syncType = syncType;
		this.syncStatus = syncStatus;
		this.updatedAt = updatedAt;
		this.syncUser = syncUser;
		setBaseVersion(baseEntity);
	}

	public CasSyncType getSyncType() {
		return syncType;
	}

	public CasTransactionStatus getSyncStatus() {
		return syncStatus;
	}

	public abstract B getBaseVersion();

	public abstract void setBaseVersion(B base);
}
