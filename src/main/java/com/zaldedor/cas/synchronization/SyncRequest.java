package com.zaldedor.cas.synchronization;

import com.zaldedor.cas.orm.entity.SyncEntity;
import com.zaldedor.cas.orm.entity.core.CasUser;

import java.util.Date;

/**
 * The parameters of one sync run: the user it runs for (null when nobody is logged in, as in the
 * first sync of a device), its transaction time (the server time at its start) and the entity the
 * next REST call of the run is about (its transaction id goes with the call).
 */
public class SyncRequest {

	private final CasUser user;
	private final Date transactionTime;
	private SyncEntity entity;

	public SyncRequest(CasUser user, Date transactionTime) {
		this.user = user;
		this.transactionTime = transactionTime;
	}

	public CasUser getUser() {
		return user;
	}

	public Date getTransactionTime() {
		return transactionTime;
	}

	public SyncEntity getEntity() {
		return entity;
	}

	public void setEntity(SyncEntity entity) {
		this.entity = entity;
	}
}
