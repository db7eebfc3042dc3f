/*
 * Callers reach the database only through the synchronized static methods here, and they share one
 * database and connection source that are set and cleared together. initDatabase stores the
 * version, creator and listener, and the first call that needs the database then opens it. Each
 * open rebuilds the SQLiteDbCreator registry, so getAllTables reflects the creator given to the
 * last initDatabase. closeDatabase resets the shared state, so a later call opens the file again
 * and declares every table again. If making a new database fails, the database is closed and the
 * error is thrown to the caller.
 */
package com.zaldedor.cas.orm.db.databaseaccess;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DbCreatorIfc;
import com.zaldedor.cas.orm.creator.IndexDefinition;
import com.zaldedor.cas.orm.creator.SQLiteDbCreator;
import com.zaldedor.cas.orm.creator.TableDefinition;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CacBusinessAction;
import com.zaldedor.cas.orm.entity.internal.CacInternalMessageToUser;
import com.zaldedor.cas.orm.entity.internal.CacInternalSystemMessageToUser;
import com.zaldedor.cas.orm.entity.internal.CasApiSetting;
import com.zaldedor.cas.orm.entity.internal.CasConfiguration;
import com.zaldedor.cas.orm.entity.internal.CasSyncTable;
import com.zaldedor.cas.orm.entity.versioned.CacAddress;
import com.zaldedor.cas.orm.entity.versioned.CacAddressVersion;
import com.zaldedor.cas.orm.entity.versioned.CacComment;
import com.zaldedor.cas.orm.entity.versioned.CacCommentVersion;
import com.zaldedor.cas.orm.entity.versioned.CacCountry;
import com.zaldedor.cas.orm.entity.versioned.CacCountryTranslation;
import com.zaldedor.cas.orm.entity.versioned.CacCountryTranslationVersion;
import com.zaldedor.cas.orm.entity.versioned.CacCountryVersion;
import com.zaldedor.cas.orm.entity.versioned.CacEmailaddress;
import com.zaldedor.cas.orm.entity.versioned.CacEmailaddressVersion;
import com.zaldedor.cas.orm.entity.versioned.CacGps;
import com.zaldedor.cas.orm.entity.versioned.CacGpsVersion;
import com.zaldedor.cas.orm.entity.versioned.CacLocation;
import com.zaldedor.cas.orm.entity.versioned.CacLocationVersion;
import com.zaldedor.cas.orm.entity.versioned.CacMessage;
import com.zaldedor.cas.orm.entity.versioned.CacMessageVersion;
import com.zaldedor.cas.orm.entity.versioned.CacParty;
import com.zaldedor.cas.orm.entity.versioned.CacPartyVersion;
import com.zaldedor.cas.orm.entity.versioned.CacPhonenumber;
import com.zaldedor.cas.orm.entity.versioned.CacPhonenumberVersion;
import com.zaldedor.cas.orm.entity.versioned.CasRole;
import com.zaldedor.cas.orm.entity.versioned.CasRoleUser;
import com.zaldedor.cas.orm.entity.versioned.CasRoleUserVersion;
import com.zaldedor.cas.orm.entity.versioned.CasRoleVersion;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.orm.entity.versioned.CasStatusTranslation;
import com.zaldedor.cas.orm.entity.versioned.CasStatusTranslationVersion;
import com.zaldedor.cas.orm.entity.versioned.CasStatusVersion;
import com.zaldedor.cas.security.db.DatabaseEncryptionManager;
import com.zaldedor.cas.utils.interfaces.ProgressListener;

import java.io.File;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the one database of the application on first use: the file CASConf.getDatabaseFile()
 * with the password of DatabaseEncryptionManager, and the plain database beside it attached as
 * "plain". ORMLite runs on the same connection (getConnectionSource), so a transaction begun on
 * getSqLiteDatabase() covers the DAO writes of that thread. A new database (user_version 0) gets
 * the framework's tables and the creator's, each in the database getDatabaseNameForTable names,
 * then the creator fills it, all in one transaction.
 */
public class DatabaseAccessManager {

	/**
	 * Tables are declared in this order and then the creator's tables follow; the LinkedHashMap in
	 * SQLiteDbCreator keeps that order, so createDatabase makes the tables in it.
	 */
	private static final Class<?>[] FRAMEWORK_TABLES = { CasUser.class, CasApiSetting.class, CasConfiguration.class,
			CasSyncTable.class, CacBusinessAction.class, CacInternalMessageToUser.class, CacInternalSystemMessageToUser.class,
			CacLocation.class, CacLocationVersion.class, CasRole.class, CasRoleVersion.class, CasRoleUser.class,
			CasRoleUserVersion.class, CacCountry.class, CacCountryVersion.class, CacCountryTranslation.class,
			CacCountryTranslationVersion.class, CacComment.class, CacCommentVersion.class, CasStatus.class,
			CasStatusVersion.class, CasStatusTranslation.class, CasStatusTranslationVersion.class, CacGps.class,
			CacGpsVersion.class, CacAddress.class, CacAddressVersion.class, CacParty.class, CacPartyVersion.class,
			CacMessage.class, CacMessageVersion.class, CacPhonenumber.class, CacPhonenumberVersion.class,
			CacEmailaddress.class, CacEmailaddressVersion.class };

	private static int databaseVersion;
	private static DbCreatorIfc dbCreator;
	private static ProgressListener creationListener;
	/**
	 * When this is null the database is closed; getSqLiteDatabase treats null as the signal to
	 * open it.
	 */
	private static SQLiteDatabase database;
	private static AndroidConnectionSource connectionSource;

	/**
	 * Sets what the database is made of; it opens (and is made when new) on first use.
	 *
	 * @param version the schema version stored in a new database
	 * @param listener told of the progress of making a new database, or null
	 */
	public static synchronized void initDatabase(int version, DbCreatorIfc creator, ProgressListener listener) {
		// An already open database was built from the previous creator's declarations, so it is
		// closed and the new settings apply at the next open.
		closeDatabase();
		databaseVersion = version;
		dbCreator = creator;
		creationListener = listener;
	}

	public static synchronized SQLiteDatabase getSqLiteDatabase() {
		if (database == null) {
			try {
				openDatabase();
			} catch (TechnicalException e) {
				// The exception is unchecked because callers of this getter do not declare
				// TechnicalException.
				throw new IllegalStateException("The database cannot be opened", e);
			}
		}
		return database;
	}

	/** The ORMLite connection source on the connection of getSqLiteDatabase(). */
	public static synchronized ConnectionSource getConnectionSource() {
		// This call is made only to open the database, so connectionSource is set when it is
		// returned.
		getSqLiteDatabase();
		return connectionSource;
	}

	/** @return the tables of the database by name */
	public static synchronized Map<String, TableDefinition> getAllTables() throws TechnicalException {
		// Opening fills the registry, so without this call the map could still be empty.
		getSqLiteDatabase();
		return SQLiteDbCreator.getTables();
	}

	/** Closes the database; the next use opens it again. */
	public static synchronized void closeDatabase() {
		if (database != null) {
			connectionSource.closeQuietly();
			database.close();
			database = null;
			connectionSource = null;
			// Clears ORMLite's cached DAOs, which were made on the connection source that was just
			// closed.
			DaoManager.clearCache();
		}
	}

	private static void openDatabase() throws TechnicalException {
		// initDatabase must be called first, because the tables to declare come from the creator.
		if (dbCreator == null) {
			throw new TechnicalException("initDatabase was not called");
		}
		File file = CASConf.getDatabaseFile();
		// Only a trailing ".db" is stripped, so "cas.db" becomes "cas_plain.db" and "cas" becomes
		// "cas_plain.db" as well.
		File plainFile = new File(file.getParentFile(), file.getName().replaceFirst("\\.db$", "") + "_plain.db");
		SQLiteDatabase.loadLibs(CASConf.getAppContext());
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, new DatabaseEncryptionManager().getPassword(), null);
		// Single quotes in the path are doubled so that the path stays one SQL string literal.
		db.rawExecSQL("ATTACH DATABASE '" + plainFile.getAbsolutePath().replace("'", "''") + "' AS "
				+ DatabaseEncryptionManager.PLAIN_DATABASE + " KEY ''");
		// Both fields are set before the tables are declared. addTable calls getConnectionSource,
		// which would enter openDatabase again if database were still null.
		database = db;
		connectionSource = new AndroidConnectionSource(db.getAndroidDatabase());

		// Clearing first keeps tables declared by a previous creator out of this open.
		SQLiteDbCreator.clear();
		for (Class<?> table : FRAMEWORK_TABLES) {
			SQLiteDbCreator.addTable(table);
		}
		dbCreator.delcareStructure();

		// Only a version other than 0 that differs from the declared one is logged. No upgrade
		// step runs here.
		if (db.getVersion() == 0) {
			try {
				createDatabase(db);
			} catch (RuntimeException e) {
				closeDatabase();
				throw new TechnicalException("The database cannot be made", e);
			} catch (TechnicalException e) {
				closeDatabase();
				throw e;
			}
		} else if (db.getVersion() != databaseVersion) {
			SLog.w("Database version " + db.getVersion() + " is kept, the application declares " + databaseVersion);
		}
	}

	private static void createDatabase(SQLiteDatabase db) throws TechnicalException {
		SLog.i("Creating database version " + databaseVersion);
		Map<String, TableDefinition> tables = SQLiteDbCreator.getTables();
		// With 35 tables the listener receives 1/35, then 2/35, and finally 35/35, once for each
		// table that is made.
		int done = 0;
		db.beginTransaction();
		try {
			for (TableDefinition table : tables.values()) {
				// Each table's indexes are made in the same database as the table.
				String databaseName = DatabaseEncryptionManager.getDatabaseNameForTable(table.getTableName());
				db.execSQL(table.getTableCreateSql(databaseName));
				for (IndexDefinition index : table.getIndexes()) {
					db.execSQL(index.getIndexCreateSql(databaseName));
				}
				if (creationListener != null) {
					creationListener.onProgressChanged(++done, tables.size());
				}
			}
			// The creator fills the database only after every table and index exists. The version
			// is set last, so it is only committed together with everything else.
			dbCreator.fillDatabase(db);
			db.setVersion(databaseVersion);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
