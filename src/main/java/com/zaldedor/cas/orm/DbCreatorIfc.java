package com.zaldedor.cas.orm;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The application's part of the schema: delcareStructure registers its tables
 * (SQLiteDbCreator.addTable); fillDatabase writes the first rows once the tables exist.
 */
public interface DbCreatorIfc {

	void delcareStructure() throws TechnicalException;

	void fillDatabase(SQLiteDatabase db) throws TechnicalException;
}
