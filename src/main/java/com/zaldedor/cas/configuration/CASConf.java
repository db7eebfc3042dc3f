package com.zaldedor.cas.configuration;

import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The framework's static configuration: application context, application directory, SD-card
 * requirement, the properties of the configuration resource and the application's settings.
 * The properties resource is an XML file of {@code <property name="..." value="..."/>} elements.
 */
public class CASConf extends Application {

	private static Context appContext;
	private static File applicationDir;
	private static File databaseFile;
	private static boolean sdCardRequired = false;
	private static long sdCardRequiredSpace = 0;
	private static int configurationResource = 0;
	private static Map<String, String> properties;
	private static final Map<String, String> propertyOverrides = new ConcurrentHashMap<String, String>();
	private static Class<?> appConfClass;
	private static List<String> encryptedTables;
	private static int helperUsers = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		setAppContext(this);
	}

	protected static void setAppContext(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		applicationDir = null;
		databaseFile = null;
		properties = null;
	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * @param external true keeps the application's files on the external storage (SD card),
	 * which is then required
	 */
	protected static void setApplicationDirLocation(Context context, boolean external) {
		File dir = external ? context.getExternalFilesDir(null) : null;
		applicationDir = dir != null ? dir : context.getFilesDir();
		sdCardRequired = dir != null;
		applicationDir.mkdirs();
	}

	public static File getApplicationDir() {
		if (applicationDir == null) {
			applicationDir = appContext.getFilesDir();
		}
		return applicationDir;
	}

	/** @param external true puts the database file into the application directory */
	protected static void putDatabaseOnExternal(Context context, boolean external) {
		databaseFile = external ? new File(getApplicationDir(), "smopa.db") : context.getDatabasePath("smopa.db");
	}

	public static File getDatabaseFile() {
		if (databaseFile == null) {
			databaseFile = appContext.getDatabasePath("smopa.db");
		}
		databaseFile.getParentFile().mkdirs();
		return databaseFile;
	}

	protected static void setSDCardRequiredSpace(long bytes) {
		sdCardRequiredSpace = bytes;
	}

	public static long getSDCardRequiredSpace() {
		return sdCardRequiredSpace;
	}

	public static boolean isSDCardIsRequired() {
		return sdCardRequired;
	}

	protected static void setDefaultConfigurationResource(int xmlResId) {
		configurationResource = xmlResId;
		properties = null;
	}

	protected static void setAppConfClass(Class<?> confClass) {
		appConfClass = confClass;
	}

	/** The class whose String constants are the keys of the settings (SConf). */
	public static Class<?> getAppConfClass() {
		return appConfClass;
	}

	protected static void setEncryptedTablesList(List<String> tableNames) {
		encryptedTables = tableNames;
	}

	public static List<String> getEncryptedTablesList() {
		return encryptedTables;
	}

	/** The database helper (see DatabaseHelper.init). */
	public static DatabaseHelper getDbHelper() {
		return DatabaseHelper.getInstance();
	}

	/**
	 * The database helper for a user that gives it back with releaseDatabaseHelper; the database
	 * is closed when the last such user gives it back (it opens again on the next use).
	 */
	public static synchronized DatabaseHelper getHelper() {
		helperUsers++;
		return DatabaseHelper.getInstance();
	}

	public static synchronized void releaseDatabaseHelper() {
		if (helperUsers > 0 && --helperUsers == 0) {
			DatabaseAccessManager.closeDatabase();
		}
	}

	private static synchronized Map<String, String> getProperties() {
		if (properties == null) {
			Map<String, String> map = new HashMap<String, String>();
			if (configurationResource != 0 && appContext != null) {
				XmlResourceParser parser = appContext.getResources().getXml(configurationResource);
				try {
					for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
						if (event == XmlPullParser.START_TAG && "property".equals(parser.getName())) {
							map.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
						}
					}
				} catch (Exception e) {
					SLog.e("configuration resource cannot be read", e);
				} finally {
					parser.close();
				}
			}
			properties = map;
		}
		return properties;
	}

	/**
	 * Overrides a property of the configuration resource, e.g. the backend's address that a test
	 * or the start runner sets; null removes the override.
	 */
	public static void setProperty(String key, String value) {
		if (value == null) {
			propertyOverrides.remove(key);
		} else {
			propertyOverrides.put(key, value);
		}
	}

	/** @return the property, or null when the configuration does not hold it */
	public static String getPropertyOrNull(String key) {
		String value = propertyOverrides.get(key);
		return value != null ? value : getProperties().get(key);
	}

	public static boolean getPropertyBoolean(String key, boolean defaultValue) {
		String value = getPropertyOrNull(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/** @return the property, or "" when the configuration does not hold it */
	public String getProperty(String key) {
		String value = getPropertyOrNull(key);
		return value == null ? "" : value;
	}
}
