/*
 * Maps one summary row of mpay_collection_overview. For an agent, biller, date and payment
 * provider type, it holds a bill count, a collected total and a commission total. The class only
 * stores these figures; nothing here sums payments or bills into them, so whoever sets them is
 * responsible for keeping them consistent.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.InternalEntity;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;

import java.util.Date;

/**
 * Overview entity with summarized inforation about Payments and Bills collected
 * in a specified timespan.
 * 
 * 
 */
@DatabaseTable(tableName = "mpay_collection_overview")
public class MpayCollectionOverview extends InternalEntity {

	@DatabaseField(columnName = "agent_id", foreign = true)
	protected CasUser agent;

	@DatabaseField(columnName = "biller_id", foreign = true)
	protected MpayBiller biller;

	/**
	 * billsTotal is an Integer count while both money totals are Doubles; all three read back as
	 * null when their column is unset.
	 */
	@DatabaseField(columnName = "bills_total")
	protected Integer billsTotal;

	/**
	 * A single Date per row; no separate start or end of a span is stored.
	 */
	@DatabaseField(columnName = "date")
	protected Date date;

	@DatabaseField(columnName = "collected_total")
	protected Double collectedTotal;

	/**
	 * Though the column name ends in _id, the value is a String rather than a foreign key, so it
	 * is stored and compared as text.
	 */
	@DatabaseField(columnName = "payment_provider_type_id")
	protected String paymentProviderType;

	@DatabaseField(columnName = "comission_total")
	protected Double comissionTotal;

	public Date getDate() {
		return date;
	}

	public void setDate(Date aDate) {
		this.date = aDate;
	}

	public CasUser getAgent() {
		return agent;
	}

	public void setAgent(CasUser aAgent) {
		this.agent = aAgent;
	}

	public MpayBiller getBiller() {
		return biller;
	}

	public void setBiller(MpayBiller aBiller) {
		this.biller = aBiller;
	}

	public String getPaymentProviderType() {
		return paymentProviderType;
	}

	public void setPaymentProviderType(String aPaymentProviderType) {
		this.paymentProviderType = aPaymentProviderType;
	}

	public Integer getBillsTotal() {
		return billsTotal;
	}

	public void setBillsTotal(Integer aBillsTotal) {
		this.billsTotal = aBillsTotal;
	}

	public Double getCollectedTotal() {
		return collectedTotal;
	}

	public void setCollectedTotal(Double aCollectedTotal) {
		this.collectedTotal = aCollectedTotal;
	}

	public Double getComissionTotal() {
		return comissionTotal;
	}

	public void setComissionTotal(Double aComissionTotal) {
		this.comissionTotal = aComissionTotal;
	}
}
