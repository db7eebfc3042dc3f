package com.zaldedor.cas.security.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.utils.EncryptionManager;

import java.security.SecureRandom;
import java.util.List;

/**
 * The database password and where tables live. The password is a random secret made on the first
 * use and kept in the application's private preferences. The tables of the encrypted-tables list
 * (CASConf.getEncryptedTablesList) live in the encrypted main database, the others in the plain
 * database attached to it.
 */
public class DatabaseEncryptionManager {

	public static final String ENCRYPTED_DATABASE = "main";
	public static final String PLAIN_DATABASE = "plain";

	private static final String PREFERENCES = "cas_security";
	private static final String KEY_PASSWORD = "database_password";

	public String getPassword() {
		synchronized (DatabaseEncryptionManager.class) {
			SharedPreferences preferences = CASConf.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			String password = preferences.getString(KEY_PASSWORD, null);
			if (password == null) {
				byte[] secret = new byte[32];
				new SecureRandom().nextBytes(secret);
				password = EncryptionManager.bin2hex(secret);
				preferences.edit().putString(KEY_PASSWORD, password).commit();
			}
			return password;
		}
	}

	/** @return the name of the database (schema) that holds the table */
	public static String getDatabaseNameForTable(String tableName) {
		List<String> encryptedTables = CASConf.getEncryptedTablesList();
		return encryptedTables != null && encryptedTables.contains(tableName) ? ENCRYPTED_DATABASE : PLAIN_DATABASE;
	}
}
