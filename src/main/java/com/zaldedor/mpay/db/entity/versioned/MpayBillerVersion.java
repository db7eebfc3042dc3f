/*
 * Maps one row of mpay_billerversion, which repeats biller columns such as code, name, currency
 * and the support flags next to the fields it inherits from VersionedEntity. MpayBillerConverter
 * creates instances through the five-argument constructor, which hands sync type, sync status,
 * update time, sync user and the base biller straight to VersionedEntity. The VersionedEntity
 * hooks getBaseVersion and setBaseVersion work on the parent field, so the parent_id column ties a
 * version row to its MpayBiller. The remaining accessors only read or write their own field.
 */
package com.zaldedor.mpay.db.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.orm.entity.versioned.VersionedEntity;

import java.util.Date;

@DatabaseTable(tableName = "mpay_billerversion")
public class MpayBillerVersion extends VersionedEntity<MpayBiller> {

	// Attributes
	@DatabaseField(columnName = "code")
	protected String code;

	@DatabaseField(columnName = "name")
	protected String name;

	@DatabaseField(columnName = "logo")
	protected String logo;

	@DatabaseField(columnName = "proc_nmb_server")
	protected Integer procNmbServer;

	@DatabaseField(columnName = "currency")
	protected String currency;

	@DatabaseField(columnName = "proc_nmb_device")
	protected Integer procNmbDevice;

	@DatabaseField(columnName = "biller_type")
	protected String billerType;

	/**
	 * Links the version to its biller through parent_id. This same field backs the base version,
	 * so setParent and setBaseVersion overwrite each other.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected MpayBiller parent;

	public String getCollectorBillerRef() {
		return collectorBillerRef;
	}

	public void setCollectorBillerRef(String collectorBillerRef) {
		this.collectorBillerRef = collectorBillerRef;
	}

	@DatabaseField(columnName = "collector_biller_ref")
	protected String collectorBillerRef;

	/**
	 * Only the CasStatus id is stored in status_id, and only that id is filled in on read.
	 */
	@DatabaseField(foreign = true, columnName = "status_id")
	protected CasStatus aStatus;

	/**
	 * The support_not_* columns are Integer here as in MpayBiller, so values pass between the two
	 * classes without conversion.
	 */
	@DatabaseField(columnName = "support_not_print")
	protected Integer supportNotPrint;

	@DatabaseField(columnName = "support_not_sms")
	protected Integer supportNotSms;

	@DatabaseField(columnName = "support_not_email")
	protected Integer supportNotEmail;

	@DatabaseField(columnName = "support_pay_by_cash")
	protected Boolean supportPayByCash;

	@DatabaseField(columnName = "support_pay_by_mfi")
	protected Boolean supportPayByMfi;

	@DatabaseField(columnName = "support_pay_by_mtn")
	protected Boolean supportPayByMtn;

	@DatabaseField(columnName = "support_pay_by_orange")
	protected Boolean supportPayByOrange;

	@DatabaseField(columnName = "support_pay_by_bank")
	protected Boolean supportPayByBank;

	@DatabaseField(columnName = "used_times")
	protected Integer usedTimes;


	// Constructors
	public MpayBillerVersion() {
		// ORMLite needs this no-argument constructor to build instances when it reads rows. This
		// class's column fields start out null.
		super();

	}

	/**
	 * The parameter order differs from convert in MpayBillerConverter, which reorders its
	 * arguments when calling: sync type, status, time, user, then the base biller.
	 */
	public MpayBillerVersion(CasSyncType aSyncType, CasTransactionStatus aSyncStatus, Date aUpdatedAt, CasUser aSyncUser, MpayBiller aBaseEntity) {
		super(aSyncType, aSyncStatus, aUpdatedAt, aSyncUser, aBaseEntity);
	}

	public void copyVersionData() {

	}

	/**
	 * Returns parent, so the base version is whatever parent_id points at. It stays null until
	 * setBaseVersion or setParent is called, or until a row is read.
	 */
	@Override
	public MpayBiller getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(MpayBiller aBaseEntity) {
		parent = aBaseEntity;
	}

	// Properties
	public String getCode() {
		return code;
	}

	public void setCode(String aCode) {
		code = aCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String aLogo) {
		logo = aLogo;
	}

	public Integer getProcNmbServer() {
		return procNmbServer;
	}

	public void setProcNmbServer(Integer aProcNmbServer) {
		procNmbServer = aProcNmbServer;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String aCurrency) {
		currency = aCurrency;
	}

	public Integer getProcNmbDevice() {
		return procNmbDevice;
	}

	public void setProcNmbDevice(Integer aProcNmbDevice) {
		procNmbDevice = aProcNmbDevice;
	}

	public String getBillerType() {
		return billerType;
	}

	public void setBillerType(String aBillerType) {
		billerType = aBillerType;
	}

	public MpayBiller getParent() {
		return parent;
	}

	public void setParent(MpayBiller aParent) {
		parent = aParent;
	}

	public CasStatus getAStatus() {
		return aStatus;
	}

	public void setAStatus(CasStatus aAStatus) {
		aStatus = aAStatus;
	}

	public Integer getSupportNotPrint() {
		return supportNotPrint;
	}

	public void setSupportNotPrint(Integer aSupportNotPrint) {
		supportNotPrint = aSupportNotPrint;
	}

	public Integer getSupportNotSms() {
		return supportNotSms;
	}

	public void setSupportNotSms(Integer aSupportNotSms) {
		supportNotSms = aSupportNotSms;
	}

	public Integer getSupportNotEmail() {
		return supportNotEmail;
	}

	public void setSupportNotEmail(Integer aSupportNotEmail) {
		supportNotEmail = aSupportNotEmail;
	}

	public Boolean getSupportPayByCash() {
		return supportPayByCash;
	}

	public void setSupportPayByCash(Boolean aSupportPayByCash) {
		supportPayByCash = aSupportPayByCash;
	}

	public Boolean getSupportPayByMfi() {
		return supportPayByMfi;
	}

	public void setSupportPayByMfi(Boolean aSupportPayByMfi) {
		supportPayByMfi = aSupportPayByMfi;
	}

	public Boolean getSupportPayByMtn() {
		return supportPayByMtn;
	}

	public void setSupportPayByMtn(Boolean aSupportPayByMtn) {
		supportPayByMtn = aSupportPayByMtn;
	}

	public Boolean getSupportPayByOrange() {
		return supportPayByOrange;
	}

	public void setSupportPayByOrange(Boolean aSupportPayByOrange) {
		supportPayByOrange = aSupportPayByOrange;
	}

	public Boolean getSupportPayByBank() {
		return supportPayByBank;
	}

	public void setSupportPayByBank(Boolean aSupportPayByBank) {
		supportPayByBank = aSupportPayByBank;
	}
}
