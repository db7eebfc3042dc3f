/*
 * Maps one row of mpay_chargeversion, which repeats the MpayCharge columns next to the fields
 * inherited from VersionedEntity. Each row links back to its MpayCharge through parent_id.
 * MpayChargeConverter creates instances with the five-argument constructor, which passes sync
 * type, sync status, update time, sync user and the base charge on to VersionedEntity.
 * getBaseVersion and setBaseVersion read and write the parent field.
 */
package com.zaldedor.mpay.db.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;
import com.zaldedor.cas.orm.entity.versioned.VersionedEntity;

import java.util.Date;

@DatabaseTable(tableName = "mpay_chargeversion")
public class MpayChargeVersion extends VersionedEntity<MpayCharge> {

	// Attributes
	@DatabaseField(columnName = "valid_from")
	protected Date validFrom;

	@DatabaseField(columnName = "valid_until")
	protected Date validUntil;

	/**
	 * As in MpayCharge, this is a foreign MpayBiller whose id alone is stored in biller_id.
	 */
	@DatabaseField(foreign = true, columnName = "biller_id")
	protected MpayBiller billerId;


	@DatabaseField(columnName = "range_min")
	protected Double rangeMin;

	@DatabaseField(columnName = "range_max")
	protected Double rangeMax;

	/**
	 * These two columns are typed String here, while MpayCharge maps the same column names as
	 * Double.
	 */
	@DatabaseField(columnName = "range_f_value")
	protected String rangeFValue;

	@DatabaseField(columnName = "range_p_value")
	protected String rangePValue;

	@DatabaseField(columnName = "deleted_at")
	protected Date deletedAt;

	@DatabaseField(columnName = "is_active")
	protected Boolean isActive;

	/**
	 * Points at the MpayCharge this row versions, and only that charge's id is stored in
	 * parent_id.
	 */
	@DatabaseField(foreign = true, columnName = "parent_id")
	protected MpayCharge parent;

	@DatabaseField(columnName = "mav_charge_type")
	protected Integer mavChargeType;

	@DatabaseField(columnName = "mav_charge_fixed")
	protected Integer mavChargeFixed;

	@DatabaseField(columnName = "mav_charge_perc")
	protected Integer mavChargePerc;

	// Constructors
	public MpayChargeVersion() {
		// ORMLite needs this no-argument constructor to create instances when reading rows.
		super();
		
	}

	public MpayChargeVersion(CasSyncType aSyncType, CasTransactionStatus aSyncStatus, Date aUpdatedAt, CasUser aSyncUser,
			MpayCharge aBaseEntity) {
		super(aSyncType, aSyncStatus, aUpdatedAt, aSyncUser, aBaseEntity);
	}

	public void copyVersionData() {
		
	}

	/**
	 * Returns parent, so the base charge is null until setBaseVersion is called or a row with
	 * parent_id is read.
	 */
	@Override
	public MpayCharge getBaseVersion() {
		return parent;
	}

	@Override
	public void setBaseVersion(MpayCharge aBaseEntity) {
		parent = aBaseEntity;
	}

	// Properties

	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}

	public Date getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(Date validUntil) {
		this.validUntil = validUntil;
	}

	public MpayBiller getBillerId() {
		return billerId;
	}

	public void setBillerId(MpayBiller billerId) {
		this.billerId = billerId;
	}

	public Double getRangeMin() {
		return rangeMin;
	}

	public void setRangeMin(Double rangeMin) {
		this.rangeMin = rangeMin;
	}

	public Double getRangeMax() {
		return rangeMax;
	}

	public void setRangeMax(Double rangeMax) {
		this.rangeMax = rangeMax;
	}

	public Date getDeletedAt() {
		return deletedAt;
	}

	public void setDeletedAt(Date aDeletedAt) {
		deletedAt = aDeletedAt;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public Integer getMavChargeType() {
		return mavChargeType;
	}

	public void setMavChargeType(Integer mavChargeType) {
		this.mavChargeType = mavChargeType;
	}

	public Integer getMavChargeFixed() {
		return mavChargeFixed;
	}

	public void setMavChargeFixed(Integer mavChargeFixed) {
		this.mavChargeFixed = mavChargeFixed;
	}

	public Integer getMavChargePerc() {
		return mavChargePerc;
	}

	public void setMavChargePerc(Integer mavChargePerc) {
		this.mavChargePerc = mavChargePerc;
	}
}
