/*
 * Maps rows of the mpay_sync table through ORMLite, extending InternalEntity. Payment-collected
 * and receipt rows point here through their sync_id columns. A row stores a CasStatus link, start
 * and end times for the sync and for the transactions it covers, a timezone string, an identifier,
 * a checksum and a signature. The accessors only pass values through, so nothing in this class
 * orders the times or computes or checks the checksum and signature.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.internal.InternalEntity;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;

import java.util.Date;

@DatabaseTable(tableName = "mpay_sync")
public class MpaySync extends InternalEntity {

	/**
	 * This foreign link to CasStatus stores only its id in status_id. A queried object holds just
	 * that id until it is refreshed.
	 */
	@DatabaseField(foreign = true, columnName="status_id")
	protected CasStatus aStatus;

	/**
	 * The four Date columns are independent. No rule here requires a start to precede its end, and
	 * a null end is accepted.
	 */
	@DatabaseField(columnName="sync_start")
	protected Date syncStart;

	@DatabaseField(columnName="sync_end")
	protected Date syncEnd;

	@DatabaseField(columnName="transaction_start_datetime")
	protected Date transactionStartDatetime;

	@DatabaseField(columnName="transaction_end_datetime")
	protected Date transactionEndDatetime;

	/**
	 * timezone is stored as a String beside the Dates. This class never applies it to them.
	 */
	@DatabaseField(columnName="timezone")
	protected String timezone;

	@DatabaseField(columnName="tr_id")
	protected String trId;

    /**
     * checksum and signature are plain Strings saved as given. Any computation or verification of
     * them happens outside this class.
     */
    @DatabaseField(columnName="checksum")
	protected String checksum;

    @DatabaseField(columnName="signature")
	protected String signature;

    @DatabaseField(columnName="created_at")
	protected Date createdAt;

    @DatabaseField(columnName="created_by")
	protected Integer createdBy;

    /**
     * The getters return the stored references directly, so a returned Date can be changed in
     * place by the caller.
     */
    public CasStatus getAStatus() {
        return this.aStatus;
    }
    public void setAStatus(CasStatus aStatus) {
        this.aStatus = aStatus;
    }

    public Date getSyncStart() {
        return this.syncStart;
    }
    public void setSyncStart(Date aSyncStart) {
        this.syncStart = aSyncStart;
    }

    public Date getSyncEnd() {
        return this.syncEnd;
    }
    public void setSyncEnd(Date aSyncEnd) {
        this.syncEnd = aSyncEnd;
    }

    public Date getTransactionStartDatetime() {
        return this.transactionStartDatetime;
    }
    public void setTransactionStartDatetime(Date aTransactionStartDatetime) {
        this.transactionStartDatetime = aTransactionStartDatetime;
    }

    public Date getTransactionEndDatetime() {
        return this.transactionEndDatetime;
    }
    public void setTransactionEndDatetime(Date aTransactionEndDatetime) {
        this.transactionEndDatetime = aTransactionEndDatetime;
    }

    public String getTimezone() {
        return this.timezone;
    }
    public void setTimezone(String aTimezone) {
        this.timezone = aTimezone;
    }


    public String getTrId() {
        return this.trId;
    }
    public void setTrId(String aTrId) {
        this.trId = aTrId;
    }

    public String getChecksum() {
        return this.checksum;
    }
    public void setChecksum(String aChecksum) {
        this.checksum = aChecksum;
    }

    public String getSignature() {
        return this.signature;
    }
    public void setSignature(String aSignature) {
        this.signature = aSignature;
    }

    public Date getCreatedAt() {
        return this.createdAt;
    }
    public void setCreatedAt(Date aCreatedAt) {
        this.createdAt = aCreatedAt;
    }

    public Integer getCreatedBy() {
        return this.createdBy;
    }
    public void setCreatedBy(Integer aCreatedBy) {
        this.createdBy = aCreatedBy;
    }
}
