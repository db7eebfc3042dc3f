/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException. SQLCipher's native library cannot load
 * on the JVM, so the stand-in database (net.sqlcipher.database.SQLiteDatabase) wraps
 * android.database.sqlite and rethrows its failures as this type.
 */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {

	private static final long serialVersionUID = 1L;

	public SQLException(String message, Throwable cause) {
		super(message, cause);
	}
}
