/*
 * Maps one row of mpay_account_movement: an amount booked against an MpayAccount, optionally tied
 * to an MpayPaymentCollected, with a time and a sent flag, all through plain accessors.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.internal.InternalEntity;

import java.util.Date;

@DatabaseTable(tableName = "mpay_account_movement")
public class MpayAccountMovement extends InternalEntity {

	
	@DatabaseField(columnName = "amount")
	protected Double amount;

	/**
	 * Both account and refCollection are foreign columns holding only the referenced row's id, so
	 * after a query the linked objects carry just that id unless refreshed.
	 */
	@DatabaseField(columnName = "account_id", foreign = true)
	protected MpayAccount account;

	@DatabaseField(columnName = "ref_collection", foreign = true)
	protected MpayPaymentCollected refCollection;

	@DatabaseField(columnName = "mv_time")
	protected Date mvTime;

	/**
	 * As a Boolean the flag has three states, true, false and null, and getIsSent returns null for
	 * an unset row.
	 */
	@DatabaseField(columnName = "is_sent")
	protected Boolean isSent;

	public Double getAmount() {
		return amount;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public MpayAccount getAccount() {
		return account;
	}

	public void setAccount(MpayAccount account) {
		this.account = account;
	}

	public MpayPaymentCollected getRefCollection() {
		return refCollection;
	}

	public void setRefCollection(MpayPaymentCollected refCollection) {
		this.refCollection = refCollection;
	}

	public Date getMvTime() {
		return mvTime;
	}

	public void setMvTime(Date mvTime) {
		this.mvTime = mvTime;
	}

	public Boolean getIsSent() {
		return isSent;
	}

	public void setIsSent(Boolean isSent) {
		this.isSent = isSent;
	}
}
