/*
 * Maps table cac_party as a versioned base entity; DbAccess routes its inserts and updates through
 * the sync DAO.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cac_party")
public class CacParty extends ServerEntity implements VBaseIfc {
}
