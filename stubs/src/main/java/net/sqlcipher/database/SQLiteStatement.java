/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement: a compiled statement of the
 * stand-in database, delegating to android.database.sqlite.SQLiteStatement (no encryption).
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/**
 * Failures from execute and executeInsert come back as net.sqlcipher.SQLException, while
 * simpleQueryForLong and the bind calls let Android's own exceptions through unwrapped.
 */
public class SQLiteStatement {

	private final android.database.sqlite.SQLiteStatement statement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		this.statement = statement;
	}

	public void bindNull(int index) {
		statement.bindNull(index);
	}

	public void bindLong(int index, long value) {
		statement.bindLong(index, value);
	}

	public void bindDouble(int index, double value) {
		statement.bindDouble(index, value);
	}

	public void bindString(int index, String value) {
		statement.bindString(index, value);
	}

	public void clearBindings() {
		statement.clearBindings();
	}

	public void execute() {
		try {
			statement.execute();
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public long executeInsert() {
		try {
			return statement.executeInsert();
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	public long simpleQueryForLong() {
		return statement.simpleQueryForLong();
	}

	public void close() {
		statement.close();
	}
}
