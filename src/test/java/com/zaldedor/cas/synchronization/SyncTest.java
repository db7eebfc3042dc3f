/*
 * Robolectric test of device provisioning against the BackendServer stub that SyncTestApp starts
 * in the OFFLINE collection mode, with a fresh database for each test and the server stopped
 * afterwards. It first checks that a rejected registration leaves the device unprovisioned. It
 * then provisions with the stub's own credentials and uses column() to read single values back
 * from the local SQLite tables, checking the master data that was stored.
 */
package com.zaldedor.cas.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.zaldedor.cac.utils.SmopaSqlQuery;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = SyncTestApp.start("OFFLINE");
	}

	@After
	public void tearDown() throws Exception {
		SyncTestApp.stop(server);
	}

	/**
	 * Returns the first column of the first row as a string, or null when there are no rows; the
	 * cursor is closed even if the read throws.
	 */
	private static String column(String sql) {
		Cursor cursor = DatabaseAccessManager.getSqLiteDatabase().rawQuery(sql, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void provisioningRegistersTheDeviceAndFillsTheMasterData() throws Exception {
		try {
			// Wrong password: the stub must refuse it, and the error message must contain 1303.
			DeviceProvisioning.provision(RuntimeEnvironment.getApplication(), server.getUrl(), "DEV-0001", "wrong");
			fail("registration with wrong credentials");
		} catch (SmopaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("1303"));
		}
		assertFalse(SmopaSqlQuery.isDeviceProvisioned(RuntimeEnvironment.getApplication()));

		SyncTestApp.provision(server);

		assertTrue(SmopaSqlQuery.isDeviceProvisioned(RuntimeEnvironment.getApplication()));
		assertEquals("40001", column("SELECT value FROM cas_apisetting WHERE id = 2"));
		// Two attempts were made, but the stub records exactly one registration.
		assertEquals(1, server.getRecords().registrations().size());
		// Spot checks across users, statuses, countries, roles, billers, the collector company and
		// charges confirm that each kind of master data reached its table.
		assertEquals("3", column("SELECT count(*) FROM cas_user"));
		assertEquals("ef5726b294ae3475d0a65c3f1163dcbc97799995c4be97f0c28f3f2a6005cf1d",
				column("SELECT password_hash FROM cas_user WHERE username = 'agent'"));
		assertEquals("16", column("SELECT count(*) FROM cas_status"));
		assertEquals("237", column("SELECT phone_int_prefix FROM cac_country WHERE code = 'CM'"));
		assertEquals("2", column("SELECT count(*) FROM cas_role"));
		assertEquals("Water", column("SELECT name FROM mpay_biller WHERE id = 8"));
		assertEquals("1", column("SELECT proc_nmb_server FROM mpay_biller WHERE id = 8"));
		assertEquals("Douala Collect", column("SELECT company_name FROM mpay_collector_company"));
		assertEquals("3", column("SELECT count(*) FROM mpay_charge"));
		assertEquals("8", column("SELECT biller_id FROM mpay_charge WHERE id = 13"));
	}
}
