package com.zaldedor.cas.orm.creator;

import com.j256.ormlite.field.FieldType;

/**
 * An index of one column, as its field's annotation declares it (index or uniqueIndex). The
 * index takes the collation of its column.
 */
public class IndexDefinition {

	private final String tableName;
	private final String indexName;
	private final FieldType assignedField;
	private final boolean unique;

	public IndexDefinition(String tableName, String indexName, FieldType assignedField, boolean unique) {
		this.tableName = tableName;
		this.indexName = indexName;
		this.assignedField = assignedField;
		this.unique = unique;
	}

	public String getIndexName() {
		return indexName;
	}

	public FieldType getAssignedField() {
		return assignedField;
	}

	/** @param databaseName the database (schema) that holds the table */
	public String getIndexCreateSql(String databaseName) {
		return "CREATE " + (unique ? "UNIQUE " : "") + "INDEX IF NOT EXISTS `" + databaseName + "`.`" + indexName + "` ON `"
				+ tableName + "` ( `" + assignedField.getColumnName() + "` )";
	}
}
