package com.zaldedor.cas.utils.webservices;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.entity.internal.CasApiSetting;

import java.sql.SQLException;

/**
 * The settings of the backend's API that provisioning stores, one CasApiSetting row per id: the
 * backend's address, the device id (id 2), the device's token and the SFTP server's host, port,
 * user and password.
 */
public class ApiSettings {

	public static final int BACKEND_URL = 1;
	public static final int DEVICE_ID = 2;
	public static final int TOKEN = 3;
	public static final int SFTP_HOST = 4;
	public static final int SFTP_PORT = 5;
	public static final int SFTP_USER = 6;
	public static final int SFTP_PASSWORD = 7;

	/** @return the stored value, or null when it is not stored or the application has no database */
	public static String get(int id) throws TechnicalException {
		DatabaseHelper helper = CASConf.getDbHelper();
		if (helper == null) {
			return null;
		}
		try {
			CasApiSetting setting = helper.getSimpleDao(CasApiSetting.class).queryForId(id);
			return setting == null ? null : setting.getValue();
		} catch (SQLException e) {
			throw new TechnicalException("API setting " + id + " cannot be read", e);
		}
	}

	/** Stores the value (a new one replaces the old). */
	public static void set(int id, String name, String value) throws TechnicalException {
		try {
			CASConf.getDbHelper().getSimpleDao(CasApiSetting.class).createOrUpdate(new CasApiSetting(id, name, value));
		} catch (SQLException e) {
			throw new TechnicalException("API setting " + name + " cannot be stored", e);
		}
	}
}
