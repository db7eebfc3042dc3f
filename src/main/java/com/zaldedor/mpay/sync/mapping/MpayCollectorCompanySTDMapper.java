/*
 * Copies one collector company record from the server's string map into the local
 * mpay_collector_company table. Every field is passed through as a string with no conversion, and
 * GET, PUT and POST are all allowed.
 */
package com.zaldedor.mpay.sync.mapping;

import com.zaldedor.cas.synchronization.mapping.AbstractServerToDeviceMapper;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class MpayCollectorCompanySTDMapper extends AbstractServerToDeviceMapper {

	public MpayCollectorCompanySTDMapper(SQLiteDatabase aDb) {
		super(aDb);
	}

	@Override
	public void mapServerToDevice(Map<String, Object> sqliteObject,
                                  Map<String, String> jsonObject) {

		sqliteObject.put("serverid", jsonObject.get("id"));
		sqliteObject.put("id", jsonObject.get("id"));
        // company_id is stored as received, not converted with getIdForServerId the way the biller
        // and charge mappers convert their references.
        sqliteObject.put("company_id", jsonObject.get("company_id"));
        sqliteObject.put("company_name", jsonObject.get("company_name"));
        sqliteObject.put("company_address", jsonObject.get("company_address"));
        sqliteObject.put("company_phone", jsonObject.get("company_phone"));
        sqliteObject.put("company_email", jsonObject.get("company_email"));
        sqliteObject.put("company_logo", jsonObject.get("company_logo"));

	}


	@Override
	public String getTableName() {
		return "mpay_collector_company";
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
