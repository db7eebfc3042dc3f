/*
 * Maps table cac_emailaddress; as a VBaseIfc, each insert and update through DbAccess goes via the
 * sync DAO.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cac_emailaddress")
public class CacEmailaddress extends ServerEntity implements VBaseIfc {
}
