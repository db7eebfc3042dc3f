package com.zaldedor.mpay.db;

import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class DbSettingsCreator {

    /**
     * Replaces cac_business_actions and loses any existing rows. The table must already exist,
     * because DROP TABLE without IF EXISTS fails otherwise. The INSERT has no column list, so
     * values follow the CREATE order: is_active 1, is_limited 1, name, req_cus_auth 0,
     * req_user_auth 0, serverid, id 1.
     */
    public static void updateSettingsTable(SQLiteDatabase db) throws SQLException, TechnicalException {

        // Start add default actions

        // Drop old table firstly
        db.execSQL("DROP TABLE 'cac_business_actions'");

        // Create new table
        db.execSQL("CREATE TABLE 'cac_business_actions' ('is_active' SMALLINT , 'is_limited' SMALLINT , 'name' VARCHAR , 'req_cus_auth' SMALLINT , 'req_user_auth' SMALLINT , 'serverid' VARCHAR , 'id' INTEGER PRIMARY KEY AUTOINCREMENT )");

        // Insert default table values
        db.execSQL("INSERT INTO cac_business_actions VALUES(1,1,'Collect payment',0,0,'MPAYCP',1);");
        // End action default Insertion


    }
}
