/*
 * Maps table cac_comment; marked VBaseIfc, so DbAccess writes its changes as version rows.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cac_comment")
public class CacComment extends ServerEntity implements VBaseIfc {
}
