/*
 * Maps table cas_role as a versioned base entity written via the sync DAO by DbAccess.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cas_role")
public class CasRole extends ServerEntity implements VBaseIfc {
}
