/*
 * Maps table cac_gps as a versioned base entity written by DbAccess through the sync DAO.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cac_gps")
public class CacGps extends ServerEntity implements VBaseIfc {
}
