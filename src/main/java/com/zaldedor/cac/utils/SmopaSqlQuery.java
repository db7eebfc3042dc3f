package com.zaldedor.cac.utils;

import android.content.Context;

import com.zaldedor.cac.login.IdObjectAdapter;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.entity.internal.CasApiSetting;
import com.zaldedor.cas.orm.entity.versioned.CacCountry;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.utils.webservices.ApiSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Queries of the framework's tables. A failing query is logged and answered as "nothing found".
 */
public class SmopaSqlQuery {

	/** @return the status with this server id, or null */
	public static CasStatus getStatusByServerId(Context context, String statusServerId) {
		try {
			return CASConf.getDbHelper().getSyncDao(CasStatus.class).queryForServerId(statusServerId);
		} catch (Exception e) {
			SLog.e(e);
			return null;
		}
	}

	/** @return the countries that have a phone prefix, by code */
	public static List<CacCountry> getCountryCodes(Context context) {
		try {
			return CASConf.getDbHelper().getClientDao(CacCountry.class).queryBuilder().orderBy("code", true).where()
					.isNotNull("phone_int_prefix").query();
		} catch (Exception e) {
			SLog.e(e);
			return new ArrayList<CacCountry>();
		}
	}

	/** @return the code of the country with this id, or "" */
	public static String getCountryByCode(Context context, Integer countryId) {
		try {
			CacCountry country = CASConf.getDbHelper().getClientDao(CacCountry.class).queryForId(countryId);
			if (country != null && country.getCode() != null) {
				return country.getCode();
			}
		} catch (Exception e) {
			SLog.e(e);
		}
		return "";
	}

	/** @return the position of the device's country (its locale) in the adapter, or -1 */
	public static int getDefaultCountryIDFromAdapter(IdObjectAdapter<CacCountry> adapter) {
		String code = Locale.getDefault().getCountry();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (code.equalsIgnoreCase(adapter.getItem(i).getCode())) {
				return i;
			}
		}
		return -1;
	}

	/** The device is provisioned once the backend's registration stored its device id. */
	public static boolean isDeviceProvisioned(Context context) {
		try {
			CasApiSetting deviceId = CASConf.getDbHelper().getSimpleDao(CasApiSetting.class).queryForId(ApiSettings.DEVICE_ID);
			return deviceId != null && deviceId.getValue() != null && deviceId.getValue().length() > 0;
		} catch (Exception e) {
			SLog.e(e);
			return false;
		}
	}
}
