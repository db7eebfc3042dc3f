/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase. SQLCipher's native library
 * cannot load on the JVM, so this wraps android.database.sqlite.SQLiteDatabase: the password is
 * accepted and not used (no encryption). getAndroidDatabase() hands the wrapped connection to
 * code that must share it (the ORM), so that one transaction covers both.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.SQLException;

import java.io.File;

public class SQLiteDatabase {

	private final android.database.sqlite.SQLiteDatabase db;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	/** SQLCipher loads its native library here; the stand-in has none to load. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password, Object factory) {
		file.getParentFile().mkdirs();
		try {
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null));
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
		return db;
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public boolean inTransaction() {
		return db.inTransaction();
	}

	public boolean isDbLockedByCurrentThread() {
		return db.isDbLockedByCurrentThread();
	}

	public SQLiteStatement compileStatement(String sql) {
		try {
			return new SQLiteStatement(db.compileStatement(sql));
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public void execSQL(String sql, Object[] args) {
		try {
			db.execSQL(sql, args);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Runs a statement as it is. SQLCipher's ATTACH takes a KEY clause (KEY '' attaches a plain
	 * database); the stand-in encrypts nothing, so it drops that clause.
	 */
	public void rawExecSQL(String sql) {
		execSQL(sql.replaceFirst("(?i)\\s+KEY\\s+'[^']*'\\s*;?\\s*$", ""));
	}

	public Cursor rawQuery(String sql, String[] args) {
		try {
			return db.rawQuery(sql, args);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return db.update(table, values, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			return db.delete(table, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}
}
