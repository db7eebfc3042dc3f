/*
 * Converts one charge record from the server's string map into column values for the local
 * mpay_charge table. Dates, amounts and flags are parsed with MapperUtils, and the charge is
 * linked to its biller by local id. Of the allow methods, only GET returns true for this table.
 */
package com.zaldedor.mpay.sync.mapping;

import com.zaldedor.cas.synchronization.MapperUtils;
import com.zaldedor.cas.synchronization.mapping.AbstractServerToDeviceMapper;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class MpayChargeSTDMapper extends AbstractServerToDeviceMapper {

	public MpayChargeSTDMapper(SQLiteDatabase aDb) {
		super(aDb);
	}

	@Override
	public void mapServerToDevice(Map<String, Object> sqliteObject,
                                  Map<String, String> jsonObject) {

		sqliteObject.put("serverid", jsonObject.get("id"));
		sqliteObject.put("id", jsonObject.get("id"));
		sqliteObject.put("valid_from", MapperUtils.parseDate(jsonObject.get("valid_from")));
		sqliteObject.put("valid_until", MapperUtils.parseDate(jsonObject.get("valid_until")));
		// The biller reference is converted with the mpay_biller table, the same table
		// MpayBillerSTDMapper fills, instead of being copied as received.
		sqliteObject.put("biller_id",
				getIdForServerId("mpay_biller", jsonObject.get("biller_id")));
		sqliteObject.put("range_min", MapperUtils.parseDouble(jsonObject.get("range_min")));
		sqliteObject.put("range_max", MapperUtils.parseDouble(jsonObject.get("range_max")));
		sqliteObject.put("range_f_value", MapperUtils.parseDouble(jsonObject.get("range_f_value")));
		sqliteObject.put("range_p_value", MapperUtils.parseDouble(jsonObject.get("range_p_value")));
		sqliteObject.put("is_active", MapperUtils.parseBoolean(jsonObject
				.get("is_active")));
		sqliteObject.put("deleted_at", MapperUtils.parseDate(jsonObject
				.get("deleted_at")));
		sqliteObject.put("mav_charge_type", MapperUtils.parseInteger(jsonObject
				.get("mav_charge_type")));
		// The fixed charge is parsed as an integer, while the percentage on the next line is
		// parsed as a double.
		sqliteObject.put("mav_charge_fixed", MapperUtils.parseInteger(jsonObject
				.get("mav_charge_fixed")));
		sqliteObject.put("mav_charge_perc", MapperUtils.parseDouble(jsonObject
				.get("mav_charge_perc")));

	}

	@Override
	public String getTableName() {
		return "mpay_charge";
	}

	@Override
	public Boolean allowGET() {
		return true;
	}

	/**
	 * PUT and POST both return false here, unlike in the biller mapper.
	 */
	@Override
	public Boolean allowPUT() {
		return false;
	}

	@Override
	public Boolean allowPOST() {
		return false;
	}
}
