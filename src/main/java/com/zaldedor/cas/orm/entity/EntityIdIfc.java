package com.zaldedor.cas.orm.entity;

/**
 * An entity with a local row id (column "id").
 */
public interface EntityIdIfc {

	Integer getId();
}
