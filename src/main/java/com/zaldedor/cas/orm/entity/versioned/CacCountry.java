/*
 * Maps cac_country, a versioned base entity holding a country's code, international phone prefix
 * and mobile number pattern. Its getters and setters only read and write these fields; versions of
 * it are written by the sync DAO through DbAccess.insert and update.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cac_country")
public class CacCountry extends ServerEntity implements VBaseIfc {

	/**
	 * Stored as given; nothing here checks its length or case.
	 */
	@DatabaseField(columnName = "code")
	protected String code;

	/**
	 * Boxed, so a country whose prefix column is empty reads back as null rather than 0.
	 */
	@DatabaseField(columnName = "phone_int_prefix")
	protected Integer phoneIntPrefix;

	/** A Perl-style pattern that a mobile number of the country matches. */
	@DatabaseField(columnName = "phone_format_mobile")
	protected String phoneFormatMobile;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Integer getPhoneIntPrefix() {
		return phoneIntPrefix;
	}

	public void setPhoneIntPrefix(Integer phoneIntPrefix) {
		this.phoneIntPrefix = phoneIntPrefix;
	}

	public String getPhoneFormatMobile() {
		return phoneFormatMobile;
	}

	public void setPhoneFormatMobile(String phoneFormatMobile) {
		this.phoneFormatMobile = phoneFormatMobile;
	}
}
