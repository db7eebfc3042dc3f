/*
 * Maps table cac_country_translation as a versioned base entity; DbAccess routes its inserts and
 * updates through the sync DAO.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.ServerEntity;

@DatabaseTable(tableName = "cac_country_translation")
public class CacCountryTranslation extends ServerEntity implements VBaseIfc {
}
