package com.zaldedor.cas.configuration;

import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.orm.entity.internal.CasConfiguration;

import java.sql.SQLException;
import java.util.List;

/**
 * The application's persistent settings, in table cas_configuration: a value (kept as text) and
 * its type per key. The keys are the constants of CASConf.getAppConfClass(). A missing setting
 * reads as null, but a missing Boolean as false, the rule its callers follow; a failing database is
 * an IllegalStateException.
 */
public class SConf {

	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_INTEGER = 2;
	public static final int TYPE_STRING = 4;

	private static SimpleDaoIfc<CasConfiguration> getDao() throws SQLException {
		return CASConf.getDbHelper().getSimpleDao(CasConfiguration.class);
	}

	private static CasConfiguration find(String key) throws SQLException {
		List<CasConfiguration> list = getDao().queryForEq("name", key);
		return list.isEmpty() ? null : list.get(0);
	}

	private static String getValue(String key) {
		try {
			CasConfiguration setting = find(key);
			return setting == null ? null : setting.getValue();
		} catch (SQLException e) {
			throw new IllegalStateException("Setting " + key + " cannot be read", e);
		}
	}

	public static Boolean getBoolean(String key) {
		return Boolean.valueOf(getValue(key));
	}

	public static Integer getInteger(String key) {
		String value = getValue(key);
		return value == null ? null : Integer.valueOf(value.trim());
	}

	public static String getString(String key) {
		return getValue(key);
	}

	/**
	 * @param value the value (null clears it)
	 * @param type TYPE_BOOLEAN, TYPE_INTEGER or TYPE_STRING
	 * @throws IllegalStateException when the setting cannot be stored (callers run where a checked
	 * exception cannot pass)
	 */
	public static synchronized void set(String key, Object value, int type) {
		try {
			CasConfiguration setting = find(key);
			if (setting == null) {
				setting = new CasConfiguration(key);
			}
			setting.setValue(value == null ? null : String.valueOf(value));
			setting.setType(type);
			getDao().createOrUpdate(setting);
		} catch (SQLException e) {
			throw new IllegalStateException("Setting " + key + " cannot be stored", e);
		}
	}
}
