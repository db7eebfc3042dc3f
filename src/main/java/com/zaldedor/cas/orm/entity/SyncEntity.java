package com.zaldedor.cas.orm.entity;

import com.j256.ormlite.field.DatabaseField;

/**
 * Data exchanged with the server within one transaction: the version rows, and the entity of a
 * sync request.
 */
public class SyncEntity {

	@DatabaseField(columnName = "transaction_id")
	protected String transactionId;

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
