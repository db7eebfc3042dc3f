/*
 * Maps one row of the mpay_biller table through ORMLite annotations. Each protected field is bound
 * to the column named in its DatabaseField, and each accessor only reads or writes that field,
 * with no checks or defaults. Two fields are foreign. parent points at another row of the same
 * table through parent_id, and aStatus points at a CasStatus through status_id. ORMLite stores
 * only their ids, and on a plain read it returns objects that have just the id set.
 * MpayBillerConverter builds an MpayBillerVersion from an instance, and MpayCharge rows refer to a
 * biller through biller_id.
 */
package com.zaldedor.mpay.db.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.orm.entity.versioned.VBaseIfc;

/**
 * A Class describing the Biller model
 *
 */

@DatabaseTable(tableName = "mpay_biller")
public class MpayBiller extends ServerEntity implements VBaseIfc{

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
	 * Lets a biller sit under another biller. Only the parent's id is kept in parent_id. The
	 * MpayBiller returned by a query has only its id filled, so refresh it before reading its
	 * other fields.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected MpayBiller parent;


	/**
	 * These accessors sit above the field they use. The order has no effect on the mapping, which
	 * ORMLite takes from the annotation.
	 */
	public String getCollectorBillerRef() {
		return collectorBillerRef;
	}

	public void setCollectorBillerRef(String collectorBillerRef) {
		this.collectorBillerRef = collectorBillerRef;
	}

	@DatabaseField(columnName = "collector_biller_ref")
	protected String collectorBillerRef;

	/**
	 * This one field has two accessor pairs, getAStatus/setAStatus and getaStatus/setaStatus.
	 */
	@DatabaseField(foreign = true, columnName = "status_id")
	protected CasStatus aStatus;

	/**
	 * The support_not_* columns are Integer, while the support_pay_by_* columns below are Boolean.
	 * Callers compare numbers for the first group and flags for the second.
	 */
	@DatabaseField(columnName = "support_not_print")
	protected Integer supportNotPrint;

	@DatabaseField(columnName = "support_not_sms")
	protected Integer supportNotSms;

	@DatabaseField(columnName = "support_not_email")
	protected Integer supportNotEmail;

	/**
	 * Each support_pay_by_* flag is a nullable Boolean, so null, true and false are three separate
	 * stored states. Auto-unboxing a null flag throws NullPointerException.
	 */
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

	@DatabaseField(columnName = "vat")
	protected Integer vat;

	@DatabaseField(columnName = "used_times")
	protected Integer usedTimes;

	// Constructors
	public MpayBiller() {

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

	public Integer getVat() {
		return vat;
	}

	public void setVat(Integer vat) {
		this.vat = vat;
	}

	public Integer getUsedTimes() {
		return usedTimes;
	}

	public void setUsedTimes(Integer usedTimes) {
		this.usedTimes = usedTimes;
	}

	/**
	 * This is the second accessor spelling for aStatus. It returns the same reference as
	 * getAStatus, and setaStatus and setAStatus each replace it for both spellings.
	 */
	public CasStatus getaStatus() {
		return aStatus;
	}

	public void setaStatus(CasStatus aStatus) {
		this.aStatus = aStatus;
	}


}
