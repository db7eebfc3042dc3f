package com.zaldedor.cas.orm.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

/**
 * An action the business allows (sync table 27, cac_business_actions); the application fills the
 * table when the database is made.
 */
@DatabaseTable(tableName = "cac_business_actions")
public class CacBusinessAction extends ServerEntity {

	@DatabaseField(columnName = "is_active")
	protected Boolean isActive;

	@DatabaseField(columnName = "is_limited")
	protected Boolean isLimited;

	@DatabaseField(columnName = "name")
	protected String name;

	@DatabaseField(columnName = "req_cus_auth")
	protected Boolean reqCusAuth;

	@DatabaseField(columnName = "req_user_auth")
	protected Boolean reqUserAuth;
}
