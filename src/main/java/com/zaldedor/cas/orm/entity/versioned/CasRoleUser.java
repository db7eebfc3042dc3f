/*
 * Maps table cas_role_user; the VBaseIfc marker sends its DbAccess inserts and updates through the
 * sync DAO.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cas_role_user")
public class CasRoleUser extends ServerEntity implements VBaseIfc {
}
