package com.zaldedor.cas.orm.creator;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registry of the tables of the database, by table name, in the order they were added
 * (DatabaseAccessManager declares them when it opens the database).
 */
public class SQLiteDbCreator {

	private static final Map<String, TableDefinition> tables = new LinkedHashMap<String, TableDefinition>();

	public static synchronized void addTable(Class<?> entityClass) throws TechnicalException {
		try {
			TableDefinition definition = new TableDefinition(DatabaseAccessManager.getConnectionSource(), entityClass);
			tables.put(definition.getTableName(), definition);
		} catch (SQLException e) {
			throw new TechnicalException("Table of " + entityClass.getName() + " cannot be declared", e);
		}
	}

	public static synchronized Map<String, TableDefinition> getTables() {
		return new LinkedHashMap<String, TableDefinition>(tables);
	}

	public static synchronized void clear() {
		tables.clear();
	}
}
