package com.zaldedor.cas.license;

import android.content.Context;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the device licence: a properties file that an administrator installs in the
 * application directory. The program never writes it.
 */
public class LicenseUtils {

	public static final String LICENSE_FILE_NAME = "device.license";

	/**
	 * @throws TechnicalException when the licence file is missing or unreadable, or does not
	 * hold the key
	 */
	public static String getPropertyFromLicense(Context context, String key) throws TechnicalException {
		File file = new File(CASConf.getApplicationDir(), LICENSE_FILE_NAME);
		Properties license = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			license.load(in);
		} catch (IOException e) {
			throw new TechnicalException("device licence cannot be read: " + file, e);
		}
		String value = license.getProperty(key);
		if (value == null) {
			throw new TechnicalException("device licence has no " + key);
		}
		return value.trim();
	}
}
