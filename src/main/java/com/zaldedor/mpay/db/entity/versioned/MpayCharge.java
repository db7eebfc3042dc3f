/*
 * Maps one row of mpay_charge, which links to an MpayBiller through biller_id. The row also holds
 * a range_min/range_max pair, the values behind getFixValue and getProcValue, validity dates, a
 * deleted_at date, an active flag and three mav_charge_* integers. Besides the ORMLite mapping,
 * insert writes the row directly through an SQLCipher database with a statement it compiles
 * itself. insert reads every column field plus the inherited id and serverId, so set them before
 * calling it. MpayChargeConverter turns an instance into an MpayChargeVersion.
 */
package com.zaldedor.mpay.db.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;
import com.zaldedor.cas.orm.entity.versioned.VBaseIfc;
import com.zaldedor.cas.synchronization.MapperUtils;
import com.zaldedor.cas.utils.date.DbDateFormat;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

@DatabaseTable(tableName = "mpay_charge")
public class MpayCharge  extends ServerEntity implements VBaseIfc {

	// Attributes
	@DatabaseField(columnName = "valid_from")
	protected Date validFrom;

	@DatabaseField(columnName = "valid_until")
	protected Date validUntil;

	/**
	 * Holds an MpayBiller object, while the column keeps only that biller's id. insert reads the
	 * id through getId().
	 */
	@DatabaseField(foreign = true, columnName = "biller_id")
	protected MpayBiller billerId;


	@DatabaseField(columnName = "range_min")
	protected Double rangeMin;

	@DatabaseField(columnName = "range_max")
	protected Double rangeMax;


	@DatabaseField(columnName = "range_f_value")
	protected Double rangeFValue;

	@DatabaseField(columnName = "range_p_value")
	protected Double rangePValue;

	@DatabaseField(columnName = "deleted_at")
	protected Date deletedAt;

	@DatabaseField(columnName = "is_active")
	protected Boolean isActive;

	@DatabaseField(columnName = "mav_charge_type")
	protected Integer mavChargeType;

	@DatabaseField(columnName = "mav_charge_fixed")
	protected Integer mavChargeFixed;

	@DatabaseField(columnName = "mav_charge_perc")
	protected Integer mavChargePerc;

	// Constructors
	public MpayCharge() {
		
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

	/**
	 * getFixValue and setFixValue work on rangeFValue (range_f_value), and getProcValue and
	 * setProcValue below work on rangePValue.
	 */
	public Double getFixValue() {
		return rangeFValue;
	}

	public void setFixValue(Double rangeFValue) {
		this.rangeFValue = rangeFValue;
	}

	public Double getProcValue() {
		return rangePValue;
	}

	public void setProcValue(Double rangePValue) {
		this.rangePValue = rangePValue;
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

	/**
	 * Compiled by insert against the database it is passed, and closed when that insert has run.
	 */
	private SQLiteStatement insertStat;

	/**
	 * Adds this charge as a row in db, binding the 14 placeholders in the order of the column
	 * list. Null dates and range numbers become SQL NULL. Null values for is_active and the three
	 * mav_charge_* columns fall back to 1 instead.
	 */
	public void insert(SQLiteDatabase db) {
		if (insertStat == null) {
			insertStat = db
					.compileStatement("INSERT INTO `mpay_charge` (`id`, 'serverid', `valid_from` ,`valid_until` ,`biller_id` ,`range_min` ,`range_max` ,`range_f_value` ,`range_p_value`, 'is_active',`deleted_at`, 'mav_charge_type', 'mav_charge_fixed', 'mav_charge_perc') VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

		}

		// id has no null check, so a null id throws NullPointerException from intValue(). Only its
		// int value is bound.
		insertStat.bindLong(1, this.id.intValue());
		insertStat.bindString(2, this.serverId);
		if (validFrom == null){
			insertStat.bindNull(3);
		}
		else {
			// Dates are bound as the text that DbDateFormat.formatDateToDb produces. validUntil
			// and deletedAt follow the same pattern.
			insertStat.bindString(3, DbDateFormat.formatDateToDb(this.validFrom));
		}

		if (this.validUntil == null) {
			insertStat.bindNull(4);
		}
		else {
			insertStat.bindString(4, DbDateFormat.formatDateToDb(this.validUntil));
		}

		if (this.billerId == null) {
			insertStat.bindNull(5);
		}
		else {
			// A biller whose getId() returns null makes intValue() throw here.
			insertStat.bindDouble(5, this.billerId.getId().intValue());
		}

		if (this.rangeMin == null) {
			insertStat.bindNull(6);
		}
		else {
			insertStat.bindDouble(6, this.rangeMin);
		}

		if (this.rangeMax == null) {
			insertStat.bindNull(7);
		}
		else {
			insertStat.bindDouble(7, this.rangeMax);
		}

		if (this.rangeFValue == null) {
			insertStat.bindNull(8);
		}
		else {
			insertStat.bindDouble(8, this.rangeFValue);
		}

		if (this.rangePValue == null){
			insertStat.bindNull(9);
		}
		else {
			insertStat.bindDouble(9, this.rangePValue);
		}

		// A null isActive counts as active, so is_active gets 1. Otherwise String.valueOf turns
		// the flag into "true" or "false", MapperUtils.parseBoolean reads that text, and its
		// result picks 1 or 0.
		if (this.isActive == null){
			insertStat.bindLong(10, 1);
		}
		else {
			insertStat.bindLong(10, MapperUtils.parseBoolean(String.valueOf(this.isActive)) ? 1 : 0);
		}

		if (this.deletedAt == null){
			insertStat.bindNull(11);
		}
		else {
			insertStat.bindString(11, DbDateFormat.formatDateToDb(this.deletedAt));
		}

		// For example, a null mavChargeType binds 1, and mavChargeType 3 binds 3. The fixed and
		// perc columns follow the same rule.
		if (this.mavChargeType == null){
			insertStat.bindLong(12, 1);
		}
		else {
			insertStat.bindLong(12, this.mavChargeType);
		}

		if (this.mavChargeFixed == null){
			insertStat.bindLong(13, 1);
		}
		else {
			insertStat.bindLong(13, this.mavChargeFixed);
		}
		if (this.mavChargePerc == null){
			insertStat.bindLong(14, 1);
		}
		else {
			insertStat.bindLong(14, this.mavChargePerc);
		}

		// Afterwards the statement is cleared, closed and set to null, so the next call compiles a
		// new one against its own db. If execute throws, these steps are skipped, and the next
		// call reuses the old statement.
		insertStat.execute();
		insertStat.clearBindings();
		insertStat.close();
		insertStat = null;
	}
}
