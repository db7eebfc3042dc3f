/*
 * Maps table cas_status_translation as a versioned base entity routed by DbAccess through the sync
 * DAO.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cas_status_translation")
public class CasStatusTranslation extends ServerEntity implements VBaseIfc {
}
