package com.zaldedor.cas.orm.entity.versioned;

/**
 * Marks a base entity whose changes are kept as version rows (see VersionDaoImpl).
 */
public interface VBaseIfc {
}
