/*
 * Supplies the Mpay part of database setup through the DbCreatorIfc hooks: delcareStructure
 * registers the Mpay entity classes with SQLiteDbCreator, and fillDatabase seeds the new database.
 * Seeding runs in a fixed order: DbSettingsCreator first rebuilds and fills cac_business_actions
 * on the given db, then updateSyncTables writes one CasSyncTable row per synchronised table
 * through the DAO from CASConf.getHelper(). The class holds no state.
 */
package com.zaldedor.mpay.db;

import com.j256.ormlite.dao.Dao;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.DbCreatorIfc;
import com.zaldedor.cas.orm.creator.SQLiteDbCreator;
import com.zaldedor.cas.orm.entity.internal.CasSyncTable;
import com.zaldedor.cas.orm.entity.internal.SyncTableId;
import com.zaldedor.mpay.db.entity.internal.AdditionalSyncTable;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayAccountMovement;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.db.entity.internal.MpayCollectionOverview;
import com.zaldedor.mpay.db.entity.internal.MpayPaymentCollected;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.internal.MpaySync;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayBillerVersion;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;
import com.zaldedor.mpay.db.entity.versioned.MpayChargeVersion;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompanyVersion;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class DbCreator implements DbCreatorIfc {

	/**
	 * Each row pairs a table id with its table name, its server path, the master type and the
	 * number 13, which is the same for every row. The ids are the ones DaoFactory switches on for
	 * the core and Mpay tables, plus CAC_BUSINESS_ACTIONS.
	 */
	private void updateSyncTables() throws SQLException, TechnicalException {
		// Uses the global helper from CASConf rather than the db handed to fillDatabase, so that
		// helper must be ready when fillDatabase runs; any SQLException from create propagates to
		// the caller.
		Dao<CasSyncTable, Integer> dao = CASConf.getHelper().getSimpleDao(
				CasSyncTable.class);

		dao.create(new CasSyncTable(SyncTableId.CAC_LOCATION, "cac_location",
				"/core/location", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAS_ROLE, "cas_role",
				"/core/role", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAS_ROLE_USER, "cas_role_user",
				"/core/roleuser", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_COUNTRY, "cac_country",
				"/core/country", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_COUNTRY_TRANSLATION, "cac_country_translation",
				"/core/countrytranslation", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_COMMENT, "cac_comment",
				"/core/comment", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAS_STATUS, "cas_status",
				"/core/status", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAS_STATUS_TRANSLATION, "cas_status_translation",
				"/core/statustranslation", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_GPS, "cac_gps",
				"/core/gps", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_ADDRESS, "cac_address",
				"/core/address", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_PARTY, "cac_party",
				"/core/party", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_MESSAGE, "cac_message",
				"/core/message", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_PHONENUMBER, "cac_phonenumber",
				"/core/phonenumber", CasSyncTable.TYPE_MASTER, 13));
		dao.create(new CasSyncTable(SyncTableId.CAC_EMAILADDRESS, "cac_emailaddress",
				"/core/emailaddress", CasSyncTable.TYPE_MASTER, 13));


		// Mpay

		dao.create(new CasSyncTable(SyncTableId.CAC_BUSINESS_ACTIONS, "cac_business_actions",
				"/core/business_actions", CasSyncTable.TYPE_MASTER, 13));

		// Mpay rows use AdditionalSyncTable ids and server paths under /mpay instead of /core.
		dao.create(new CasSyncTable(AdditionalSyncTable.MPAY_BILLER, "mpay_biller",
				"/mpay/billers", CasSyncTable.TYPE_MASTER, 13));

		dao.create(new CasSyncTable(AdditionalSyncTable.MPAY_COLLECOTR_COMPANY, "mpay_collector_company",
				"/mpay/company", CasSyncTable.TYPE_MASTER, 13));

		dao.create(new CasSyncTable(AdditionalSyncTable.MPAY_CHARGE, "mpay_charge",
				"/mpay/servicecharge", CasSyncTable.TYPE_MASTER, 13));

	}

	/**
	 * Each versioned Mpay entity is added together with its Version class; the classes from the
	 * internal entity package that follow are added on their own.
	 */
	@Override
	public void delcareStructure() throws TechnicalException {

		SQLiteDbCreator.addTable(MpayBiller.class);
		SQLiteDbCreator.addTable(MpayBillerVersion.class);
		SQLiteDbCreator.addTable(MpayCollectorCompany.class);
		SQLiteDbCreator.addTable(MpayCollectorCompanyVersion.class);
		SQLiteDbCreator.addTable(MpayCharge.class);
		SQLiteDbCreator.addTable(MpayChargeVersion.class);

		// MPay
		SQLiteDbCreator.addTable(MpayPaymentCollected.class);
		SQLiteDbCreator.addTable(MpayBillPaid.class);
		SQLiteDbCreator.addTable(MpayBillOpen.class);
		SQLiteDbCreator.addTable(MpayReceipt.class);
		SQLiteDbCreator.addTable(MpaySync.class);
		SQLiteDbCreator.addTable(MpayCollectionOverview.class);
		SQLiteDbCreator.addTable(MpayAccount.class);
		SQLiteDbCreator.addTable(MpayAccountMovement.class);
		
	}

	@Override
	public void fillDatabase(SQLiteDatabase db) throws TechnicalException {
		// Start and end markers for the seeding are logged at error level.
		SLog.e("Create SMOBILPAY database start #######################");
		try {

			// Runs first, on the db handle passed in; it drops and recreates cac_business_actions
			// with one default row, and its DROP TABLE has no IF EXISTS, so that table must
			// already exist.
			DbSettingsCreator.updateSettingsTable(db);

			updateSyncTables();

		} catch (SQLException e) {
			// A SQLException from updateSyncTables is wrapped in TechnicalException, which also
			// skips the end marker.
			throw new TechnicalException(e);
		}
		SLog.e("Create SMOBILPAY database end #######################");
	}

}
