package com.zaldedor.cas.orm.creator;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A table as an entity class's ORMLite annotations declare it: its name, its create statement and
 * its indexes.
 */
public class TableDefinition {

	private final String tableName;
	private final String createSql;
	private final List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();

	/** @param connectionSource the connection that foreign fields' types are looked up on */
	public TableDefinition(ConnectionSource connectionSource, Class<?> entityClass) throws SQLException {
		DatabaseType databaseType = connectionSource.getDatabaseType();
		DatabaseTableConfig<?> config = DatabaseTableConfig.fromClass(databaseType, entityClass);
		tableName = config.getTableName();
		// ORMLite's statement begins "CREATE TABLE `name` (", see getTableCreateSql
		createSql = TableUtils.getCreateTableStatements(connectionSource, entityClass).get(0);
		for (FieldType field : config.getFieldTypes(databaseType)) {
			if (field.getIndexName() != null) {
				indexes.add(new IndexDefinition(tableName, field.getIndexName(), field, false));
			}
			if (field.getUniqueIndexName() != null) {
				indexes.add(new IndexDefinition(tableName, field.getUniqueIndexName(), field, true));
			}
		}
	}

	public String getTableName() {
		return tableName;
	}

	public List<IndexDefinition> getIndexes() {
		return indexes;
	}

	/** @param databaseName the database (schema) to make the table in */
	public String getTableCreateSql(String databaseName) {
		String prefix = "CREATE TABLE `" + tableName + "`";
		return "CREATE TABLE `" + databaseName + "`.`" + tableName + "`" + createSql.substring(prefix.length());
	}
}
