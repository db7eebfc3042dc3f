/*
 * Maps one row of the mpay_account table for ORMLite: an agent reference, a balance, running daily
 * and weekly amounts with their matching limits, and two timestamps. Each value has a plain getter
 * and setter. No method here compares an amount with its limit or changes the balance, so an
 * amount above its limit is accepted as given.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.InternalEntity;

import java.util.Date;

/**
 * MPayAccount entities, containing information about the limits and spendings
 * for a user. Also storing the information of a user's account balance.
 * 
 * 
 */
@DatabaseTable(tableName = "mpay_account")
public class MpayAccount extends InternalEntity {

	/**
	 * Stored as a foreign key: ORMLite writes only the referenced user's id into agent_id, and a
	 * queried account holds a CasUser carrying just that id unless it is refreshed.
	 */
	@DatabaseField(columnName = "agent_id", foreign = true)
	protected CasUser agent;

	/**
	 * Wrapper types let each numeric column read back as null when unset, so callers must check
	 * before unboxing or doing arithmetic.
	 */
	@DatabaseField(columnName = "balance")
	protected Double balance;

	/**
	 * Each amnt field pairs with the limit field of the same span below, and no code here checks
	 * one against the other.
	 */
	@DatabaseField(columnName = "amnt_daily_total")
	protected Double amntDailyTotal;

	@DatabaseField(columnName = "amnt_daily_cash")
	protected Double amntDailyCash;

	@DatabaseField(columnName = "amnt_weekly_total")
	protected Double amntWeeklyTotal;

	@DatabaseField(columnName = "limit_daily_total")
	protected Double limitDailyTotal;

	@DatabaseField(columnName = "limit_daily_cash")
	protected Double limitDailyCash;

	@DatabaseField(columnName = "limit_weekly_total")
	protected Double limitWeeklyTotal;

	/**
	 * Dates here go through ORMLite's own date handling, while MpayBillOpen.insert formats its
	 * dates itself through DbDateFormat.
	 */
	@DatabaseField(columnName = "last_collected")
	protected Date lastCollected;

	@DatabaseField(columnName = "last_sync")
	protected Date lastSync;

	public CasUser getAgent() {
		return agent;
	}

	public void setAgent(CasUser agent) {
		this.agent = agent;
	}

	public Double getBalance() {
		return balance;
	}

	public void setBalance(Double balance) {
		this.balance = balance;
	}

 
	public Date getLastSync() {
		return lastSync;
	}

	public void setLastSync(Date lastSync) {
		this.lastSync = lastSync;
	}

	public Double getAmntDailyTotal() {
		return amntDailyTotal;
	}

	public void setAmntDailyTotal(Double amntDailyTotal) {
		this.amntDailyTotal = amntDailyTotal;
	}

	public Double getAmntDailyCash() {
		return amntDailyCash;
	}

	public void setAmntDailyCash(Double amntDailyCash) {
		this.amntDailyCash = amntDailyCash;
	}

	public Double getAmntWeeklyTotal() {
		return amntWeeklyTotal;
	}

	public void setAmntWeeklyTotal(Double amntWeeklyTotal) {
		this.amntWeeklyTotal = amntWeeklyTotal;
	}

	public Double getLimitDailyTotal() {
		return limitDailyTotal;
	}

	public void setLimitDailyTotal(Double limitDailyTotal) {
		this.limitDailyTotal = limitDailyTotal;
	}

	public Double getLimitDailyCash() {
		return limitDailyCash;
	}

	public void setLimitDailyCash(Double limitDailyCash) {
		this.limitDailyCash = limitDailyCash;
	}

	public Double getLimitWeeklyTotal() {
		return limitWeeklyTotal;
	}

	public void setLimitWeeklyTotal(Double limitWeeklyTotal) {
		this.limitWeeklyTotal = limitWeeklyTotal;
	}

	public Date getLastCollected() {
		return lastCollected;
	}

	public void setLastCollected(Date lastCollected) {
		this.lastCollected = lastCollected;
	}

 
}
