package com.zaldedor.cas.orm.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.zaldedor.cas.orm.entity.EntityIdIfc;

/**
 * Base of the entities kept on the device only. The id is generated unless it is set before the
 * row is written (e.g. bills whose id comes with the import).
 */
public class InternalEntity implements EntityIdIfc {

	@DatabaseField(columnName = "id", generatedId = true, allowGeneratedIdInsert = true)
	protected Integer id;

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
