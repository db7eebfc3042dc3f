/*
 * Checks the database that the application's start builds, and the query code that runs on it.
 * setUp waits for the start, writes a licence with denominator 5 and zero decimals, replaces the
 * database with a fresh one, marks cas_user and mpay_biller as encrypted, and keeps the SQLCipher
 * handle. Tests read sqlite_master of the main and the attached plain schema, walk DaoFactory over
 * the sync table ids, insert rows directly through the handle and query them back through
 * SqlQuery. Other tests fill missing collection overviews and roll back a transaction.
 */
package com.zaldedor.mpay.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.orm.dao.SyncDaoIfc;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.DateUtils;
import com.zaldedor.mpay.AppTestSupport;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayCollectionOverview;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayBillerVersion;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;
import com.zaldedor.mpay.entity.BillsListItem;
import com.zaldedor.mpay.util.SmopaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The database as the application's start makes it (DatabaseHelper.init, initDatabase with
 * DbCreator), and the data code on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	/** Reaches the application's configuration as SmopaAppConfiguration does. */
	static class Conf extends CASConf {
		/**
		 * Forwards to the setter inherited from CASConf.
		 */
		static void encryptedTables(List<String> tables) {
			setEncryptedTablesList(tables);
		}
	}

	/**
	 * Handle of the fresh database. Queries qualify the schema as main, which holds the encrypted
	 * tables, or plain, which holds the others.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() throws Exception {
		// Waits for the application start first; the licence and the fresh database are set up
		// after it.
		AppTestSupport.waitForStart();
		try (FileWriter licence = new FileWriter(new File(CASConf.getApplicationDir(), "device.license"))) {
			licence.write("CURRENCY_DENOMINATOR=5\nCURRENCY_DECIMALS=0\n");
		}
		AppTestSupport.freshDatabase();
		Conf.encryptedTables(Arrays.asList("cas_user", "mpay_biller"));
		db = DatabaseAccessManager.getSqLiteDatabase();
	}

	/**
	 * Names of the tables in the given schema, main or plain, read from that schema's
	 * sqlite_master.
	 */
	private Set<String> tablesOf(String database) {
		Set<String> tables = new HashSet<String>();
		Cursor cursor = db.rawQuery("SELECT name FROM " + database + ".sqlite_master WHERE type = 'table'", null);
		while (cursor.moveToNext()) {
			tables.add(cursor.getString(0));
		}
		cursor.close();
		return tables;
	}

	/**
	 * First column of every row, as strings, in row order.
	 */
	private List<String> column(String sql) {
		List<String> values = new ArrayList<String>();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	@Test
	public void freshDatabaseHasTheTablesTheSyncListAndTheBusinessAction() {
		Set<String> main = tablesOf("main");
		Set<String> plain = tablesOf("plain");
		// encrypted tables live in the main database, the others in the plain one
		assertTrue(main.containsAll(Arrays.asList("cas_user", "mpay_biller")));
		assertTrue(plain.containsAll(Arrays.asList("mpay_billerversion", "mpay_collector_company", "mpay_collector_companyversion",
				"mpay_charge", "mpay_chargeversion", "mpay_payment_collected", "mpay_bill_paid", "mpay_bill_open", "mpay_receipt",
				"mpay_sync", "mpay_collection_overview", "mpay_account", "mpay_account_movement", "cas_apisetting",
				"cas_configuration", "cas_sync_table", "cac_systemmessage", "cac_messagetouser", "cac_location",
				"cac_locationversion", "cas_status", "cas_statusversion", "cac_country", "cac_emailaddressversion")));
		assertTrue(main.contains("cac_business_actions"));
		// A fresh database seeds exactly one business action, MPAYCP.
		assertEquals(Arrays.asList("MPAYCP"), column("SELECT serverid FROM cac_business_actions"));
		// Ids 13 to 30 inclusive make exactly 18 values, so 18 rows starting at 13 and ending at
		// 30 cover that whole range, provided no id repeats.
		List<String> ids = column("SELECT id FROM cas_sync_table ORDER BY id");
		assertEquals(18, ids.size());
		assertEquals("13", ids.get(0));
		assertEquals("30", ids.get(17));
		assertEquals(Arrays.asList("/core/location", "/core/business_actions", "/mpay/servicecharge"),
				column("SELECT server_path FROM cas_sync_table WHERE id IN (13, 27, 30) ORDER BY id"));
	}

	@Test
	public void daoFactoryDaosAndClassesAgreeAndBillerWritesVersions() throws Exception {
		DaoFactory factory = new DaoFactory();
		final List<Integer> told = new ArrayList<Integer>();
		// Walks ids 13 to 32. Id 27 has no entity class, so getClass returns null for it. For
		// every other id, the DAO must pass that same id to the listener when it creates a row.
		for (int id = 13; id <= 32; id++) {
			Class<?> clazz = factory.getClass(id);
			if (id == 27) {
				assertNull(clazz);
				continue;
			}
			SyncDaoIfc<Object, ?> dao = factory.getDao((Class<Object>) clazz, DatabaseAccessManager.getConnectionSource(),
					syncTableId -> told.add(syncTableId));
			// newInstance needs an accessible no-argument constructor on each entity class.
			dao.create(clazz.newInstance());
			assertEquals("DAO of " + clazz.getSimpleName(), Integer.valueOf(id), told.get(told.size() - 1));
		}
		// A class the factory does not know gives a null DAO.
		assertNull(factory.getDao(String.class, DatabaseAccessManager.getConnectionSource(), null));

		SyncDaoIfc<MpayBiller, ?> billerDao = CASConf.getDbHelper().getSyncDao(MpayBiller.class);
		MpayBiller biller = new MpayBiller();
		biller.setServerId("77");
		billerDao.create(biller);
		biller.setName("Water");
		billerDao.update(biller);
		// Creating and then updating a biller through the sync DAO writes one version row for each
		// step, INSERT then UPDATE, linked by parent_id.
		List<MpayBillerVersion> versions = CASConf.getDbHelper().getSimpleDao(MpayBillerVersion.class).queryForEq("parent_id", biller.getId());
		assertEquals(2, versions.size());
		assertEquals(CasSyncType.INSERT, versions.get(0).getSyncType());
		assertEquals(CasSyncType.UPDATE, versions.get(1).getSyncType());
		assertEquals(biller.getId(), billerDao.queryForServerId("77").getId());
	}

	/**
	 * Creates a bare biller through the simple DAO and returns it with its generated id.
	 */
	private MpayBiller biller() throws Exception {
		MpayBiller biller = new MpayBiller();
		CASConf.getDbHelper().getSimpleDao(MpayBiller.class).create(biller);
		return biller;
	}

	@Test
	public void rawInsertsAreFoundByBillNumberInAnyCaseAndByChargeRange() throws Exception {
		MpayBiller biller = biller();
		MpayBillOpen bill = new MpayBillOpen();
		bill.setId(500);
		bill.setBiller(biller);
		bill.setBillNumber("AB-12x");
		// insert writes through the raw handle, not through a DAO, keeping the given id 500.
		bill.insert(db);
		// "ab-12X" finds "AB-12x", so bill numbers match regardless of case, while "ab-13x" finds
		// nothing.
		List<BillsListItem> found = SqlQuery.getBillsListByBillNumber(null, biller.getId(), "ab-12X", true, 0, 10);
		assertEquals(1, found.size());
		assertEquals(500, found.get(0).id);
		assertTrue(SqlQuery.getBillsListByBillNumber(null, biller.getId(), "ab-13x", true, 0, 10).isEmpty());

		MpayCharge charge = new MpayCharge();
		charge.setId(9);
		charge.setServerId("9");
		charge.setBillerId(biller);
		charge.setRangeMin(1000.0);
		charge.setRangeMax(5000.0);
		charge.setFixValue(100.0);
		charge.setProcValue(2.0);
		charge.insert(db);
		// An amount of 5000 is inside the 1000 to 5000 range and returns the row, with the fixed
		// value at index 0 and the server id at index 2. An amount of 1000 gets null, so the range
		// excludes its minimum and includes its maximum.
		String[] row = SqlQuery.getCharge(CASConf.getAppContext(), biller.getId(), 5000);
		assertEquals("9", row[2]);
		assertEquals(100.0, Double.parseDouble(row[0]), 0);
		assertNull(SqlQuery.getCharge(CASConf.getAppContext(), biller.getId(), 1000));
		// 100 + 2 % of 4990 = 199.8, rounded up to the licence's denominator 5
		assertEquals(200.0, SmopaUtils.computeServiceCharges(biller.getId(), 4990), 0);
	}

	@Test
	public void previousOverviewsFillTheMissingDaysPerProviderType() throws Exception {
		CasUser agent = new CasUser();
		CASConf.getDbHelper().getSimpleDao(CasUser.class).create(agent);
		UserManager.setUser(agent);
		MpayBiller biller = biller();
		SimpleDaoIfc<MpayCollectionOverview> dao = CASConf.getDbHelper().getSimpleDao(MpayCollectionOverview.class);
		MpayCollectionOverview last = new MpayCollectionOverview();
		last.setAgent(agent);
		last.setBiller(biller);
		last.setPaymentProviderType(Statuses.PROVIDER_TYPE_CASH);
		// Dated three days before today's base time plus 5 seconds, so the days after it up to
		// today have no overviews.
		last.setDate(new Date(DateUtils.getTodayBaseMillis() - 3 * 24 * 3600 * 1000L + 5000));
		dao.create(last);

		SqlQuery.generatePreviousCollectionOverviewsForBiller(null, biller);

		// Three days are filled, today included, each with one overview per provider type. With
		// two types, for example, the count is 1 + 3 × 2 = 7.
		assertEquals(1 + 3 * Statuses.PROVIDER_TYPES.length, dao.countOf());
		assertEquals(Statuses.PROVIDER_TYPES.length, dao.queryForEq("date", new Date(DateUtils.getTodayBaseMillis())).size());
	}

	@Test
	public void transactionOnTheCipherHandleRollsBackADaoCreate() throws Exception {
		SimpleDaoIfc<MpayBiller> dao = CASConf.getDbHelper().getSimpleDao(MpayBiller.class);
		// A transaction begun on the cipher handle also covers the DAO create. Ending it without
		// setTransactionSuccessful discards the row.
		db.beginTransaction();
		try {
			dao.create(new MpayBiller());
		} finally {
			db.endTransaction();
		}
		assertEquals(0, dao.countOf());
	}
}
