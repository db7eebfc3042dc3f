/*
 * Copies one biller record from the server, given as a map of string fields, into column values
 * for the local mpay_biller table. Text fields are copied as they are, numbers and flags are
 * converted through MapperUtils, and references to other rows are turned into local ids with
 * getIdForServerId. The table name and the allow methods tell the inherited sync logic where the
 * row goes and which requests this table may use.
 */
package com.zaldedor.mpay.sync.mapping;

import com.zaldedor.cas.synchronization.MapperUtils;
import com.zaldedor.cas.synchronization.mapping.AbstractServerToDeviceMapper;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class MpayBillerSTDMapper extends AbstractServerToDeviceMapper {

	public MpayBillerSTDMapper(SQLiteDatabase aDb) {
		super(aDb);
	}

	@Override
	public void mapServerToDevice(Map<String, Object> sqliteObject,
                                  Map<String, String> jsonObject) {

		// The server id fills serverid here and also the id column below, so both columns hold the
		// same value in rows built by this mapper.
		sqliteObject.put("serverid", jsonObject.get("id"));
		sqliteObject.put("code", jsonObject.get("code"));
		sqliteObject.put("name", jsonObject.get("name"));
		sqliteObject.put("logo", jsonObject.get("logo"));
		sqliteObject.put("currency", jsonObject.get("currency"));
		sqliteObject.put("proc_nmb_server",
				MapperUtils.parseInteger(jsonObject.get("proc_nmb")));
		sqliteObject.put("id", jsonObject.get("id"));
		sqliteObject.put("biller_type", jsonObject.get("biller_type"));
		// parent_id refers back into mpay_biller itself, so it is converted using this mapper's
		// own table rather than copied.
		sqliteObject.put("parent_id",
				getIdForServerId("mpay_biller", jsonObject.get("parent_id")));
		sqliteObject.put("status_id",
				getIdForServerId("cas_status", jsonObject.get("status_id")));
		// The support_not_* fields go through parseInteger, while the support_pay_by_* fields
		// below go through parseBoolean.
		sqliteObject.put(
				"support_not_print",
				MapperUtils.parseInteger(jsonObject
						.get("support_not_print")));
		sqliteObject.put("support_not_sms", MapperUtils
				.parseInteger(jsonObject.get("support_not_sms")));
		sqliteObject.put(
				"support_not_email",
				MapperUtils.parseInteger(jsonObject
						.get("support_not_email")));
		sqliteObject.put("support_pay_by_cash", MapperUtils
				.parseBoolean(jsonObject.get("support_pay_by_cash")));
		sqliteObject.put("support_pay_by_mfi", MapperUtils
				.parseBoolean(jsonObject.get("support_pay_by_mfi")));
		sqliteObject.put("support_pay_by_mtn", MapperUtils
				.parseBoolean(jsonObject.get("support_pay_by_mtn")));
		sqliteObject
				.put("support_pay_by_orange",
						MapperUtils.parseBoolean(jsonObject
								.get("support_pay_by_orange")));
		sqliteObject.put("support_pay_by_bank", MapperUtils
				.parseBoolean(jsonObject.get("support_pay_by_bank")));
		sqliteObject.put("vat",
				MapperUtils.parseInteger(jsonObject.get("vat")));
	}

	@Override
	public String getTableName() {
		return "mpay_biller";
	}

	@Override
	public Boolean allowGET() {
		return true;
	}

	@Override
	public Boolean allowPUT() {
		return true;
	}

	@Override
	public Boolean allowPOST() {
		return true;
	}
}
