package com.zaldedor.cas.orm.utils;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.entity.EntityIdIfc;

import java.sql.SQLException;

/**
 * Checks that records just written are in the database.
 */
public class DbValidator {

	/** @throws TechnicalException when a record has no id or its row cannot be read back */
	public static void validateRecords(EntityIdIfc[] records) throws TechnicalException {
		for (EntityIdIfc record : records) {
			Object stored = null;
			try {
				if (record.getId() != null) {
					stored = CASConf.getDbHelper().getSimpleDao(record.getClass()).queryForId(record.getId());
				}
			} catch (SQLException e) {
				throw new TechnicalException(e);
			}
			if (stored == null) {
				throw new TechnicalException("Record " + record.getClass().getSimpleName() + " id " + record.getId() + " is not in the database");
			}
		}
	}
}
