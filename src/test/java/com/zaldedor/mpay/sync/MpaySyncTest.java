/*
 * Runs whole sync scenarios under Robolectric against a BackendServer and the SFTP folder it
 * serves. Each test calls device first, which starts the sync test application in a collection
 * mode, provisions, turns on the import on sync, logs the agent in and binds the sync service. The
 * server that device returns is the one tearDown stops. Helpers start the sync screen with a sync
 * type and wait for its result, pay bills on the confirmation screen and search the bills screen.
 * The tests then compare the local tables with what the server recorded.
 */
package com.zaldedor.mpay.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.synchronization.SyncTestApp;
import com.zaldedor.cas.utils.MemUtils;
import com.zaldedor.cas.utils.scheduler.SchedulerManager;
import com.zaldedor.cas.utils.webservices.ApiSettings;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.BackgroudSyncOnFailedJob;
import com.zaldedor.mpay.activity.BillsActivity;
import com.zaldedor.mpay.activity.PaymentConfirmActivity;
import com.zaldedor.mpay.activity.SMPSyncProcessActivity;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayAccountMovement;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.db.entity.internal.MpayPaymentCollected;
import com.zaldedor.mpay.entity.BillsListItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.backend.BackendServer;

/**
 * The application's sync against the backend stand-in and its SFTP server: the normal sync from
 * the sync screen, the export action, online payments and the backup restore.
 */
@RunWith(RobolectricTestRunner.class)
public class MpaySyncTest {

	/**
	 * Set by device. tearDown hands it to SyncTestApp.stop, so it is still null when a test fails
	 * before device runs.
	 */
	private BackendServer server;

	@Before
	public void setUp() {
		// Reports external storage as mounted for every test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTask work runs on the calling thread, so a task has finished by the time its
		// execute call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() throws Exception {
		// Only one test sets the backup property; clearing it here keeps it from reaching the
		// tests that follow.
		CASConf.setProperty("sftpsync.backup.enabled", null);
		SyncTestApp.stop(server);
	}

	/** A provisioned device, the agent logged in; the delta import on, as an administrator sets it. */
	private void device(String collectionMode) throws Exception {
		server = SyncTestApp.start(collectionMode);
		SyncTestApp.provision(server);
		// Stored as a boolean setting before the agent logs in.
		SConf.set("RUN_IMPORT_ON_SYNC", true, SConf.TYPE_BOOLEAN);
		SyncTestApp.login("agent");
		SyncTestApp.bindSyncService();
	}

	/** Runs the sync screen for the type as startSync does; returns the screen once it finished. */
	private static SMPSyncProcessActivity startSyncScreen(int syncType) throws Exception {
		// The sync type travels in the syncType extra. tick is called before the screen is built.
		Intent intent = new Intent(CASConf.getAppContext(), SMPSyncProcessActivity.class).putExtra("syncType", syncType);
		SyncTestApp.tick();
		return Robolectric.buildActivity(SMPSyncProcessActivity.class, intent).setup().get();
	}

	private static int sync(int syncType) throws Exception {
		final SMPSyncProcessActivity screen = startSyncScreen(syncType);
		// Waits for the screen to finish and returns its result code, which the tests compare with
		// 10 or with RESULT_CANCELED.
		SyncTestApp.idleUntil(() -> screen.isFinishing());
		return shadowOf(screen).getResultCode();
	}

	/**
	 * Builds and resumes the activity, then drains the main looper so its startup work has run
	 * before the test reads any view.
	 */
	private static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		SyncTestApp.tick();
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * First open bill with that number. get(0) throws IndexOutOfBoundsException when no such bill
	 * exists.
	 */
	private static MpayBillOpen bill(String number) throws Exception {
		return CASConf.getDbHelper().getSimpleDao(MpayBillOpen.class).queryForEq("bill_number", number).get(0);
	}

	/** Pays the bill in cash on the confirmation screen; returns the screen. */
	private static PaymentConfirmActivity pay(MpayBillOpen bill) {
		// The bill is passed by its local id. The helper clicks confirm, then the confirmButton of
		// the dialog that opens, then idles so any result dialog or finish is recorded.
		Intent intent = new Intent(CASConf.getAppContext(), PaymentConfirmActivity.class)
				.putExtra("payment_option", 0).putExtra("bill_open_id", bill.getId());
		PaymentConfirmActivity confirm = start(PaymentConfirmActivity.class, intent);
		confirm.onConfirmButtonClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return confirm;
	}

	/** The bill numbers a bill-number search of the screen lists. */
	private static List<String> search(int billerId, String billerServerId, String number) {
		Intent intent = new Intent(CASConf.getAppContext(), BillsActivity.class).putExtra("biller_id", billerId)
				.putExtra("biller_serverid", billerServerId);
		// The bills screen is opened for the given biller id and server id; the number is typed in
		// the search box and the search button is clicked.
		BillsActivity bills = start(BillsActivity.class, intent);
		((EditText) bills.findViewById(R.id.SearchBox)).setText(number);
		bills.findViewById(R.id.searchButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = bills.findViewById(R.id.ListView);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only BillsListItem entries count; other adapter items are skipped.
			if (item instanceof BillsListItem) {
				found.add(((BillsListItem) item).billNumber);
			}
		}
		return found;
	}

	/** An open bill for the backend's data: number "<prefix>-<id>", due end of June. */
	private static JSONObject newBill(String number, String billerId, String region, double amount) throws Exception {
		// The id is the number after its two-character prefix, so "W-1005" gives 1005. The
		// customer, account and meter fields are built from the number.
		return new JSONObject().put("id", Long.parseLong(number.substring(2))).put("biller_id", billerId)
				.put("region", region).put("bill_number", number).put("bill_customerid", "C-" + number)
				.put("bill_accountid", "A-" + number).put("bill_gendate", "2024-06-01").put("bill_duedate", "2024-06-30")
				.put("bill_amount", amount).put("mtr_number", "M-" + number).put("customer_name", "Rose Abena");
	}

	/**
	 * First column of the first row, or null when the query returns no rows.
	 */
	private static String column(String sql) {
		Cursor cursor = DatabaseAccessManager.getSqLiteDatabase().rawQuery(sql, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static List<String> openBills() {
		List<String> numbers = new ArrayList<String>();
		Cursor cursor = DatabaseAccessManager.getSqLiteDatabase().rawQuery(
				"SELECT bill_number FROM mpay_bill_open ORDER BY bill_number", null);
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}

	@Test
	public void normalSyncAfterAnOfflinePaymentSendsItImportsNewBillsAndUpdatesTheBalance() throws Exception {
		device("OFFLINE");
		// first sync: the published open bills of the agent's regions (a full import asks for WS103)
		SConf.set("FORCE_FULL_IMPORT_ON_SYNC", true, SConf.TYPE_BOOLEAN);
		// A forced full import on a device with no bills yet.
		assertEquals(10, sync(21));
		// forced again with the device's numbers equal to the server's
		assertEquals(10, sync(21));
		SConf.set("FORCE_FULL_IMPORT_ON_SYNC", false, SConf.TYPE_BOOLEAN);
		// Rows come back sorted by bill number. After the first import the agent has one E bill
		// and three W bills.
		assertEquals(List.of("E-2001", "W-1001", "W-1002", "W-1003"), openBills());
		assertEquals("OK", server.getRecords().syncStatuses().get(0).get("status"));

		// An offline payment, then a newly published bill, so the next sync has to both send the
		// payment and import W-1005.
		pay(bill("W-1001"));
		MpayPaymentCollected collected = CASConf.getDbHelper().getSimpleDao(MpayPaymentCollected.class).queryForAll().get(0);
		server.addOpenBill(newBill("W-1005", "8", "1", 3000));
		server.publishBills();

		assertEquals(10, sync(21));

		Map<String, String> transaction = server.getRecords().transactions().get(0);
		// The backend's transaction must carry the payment's ptn and its collected total.
		assertEquals(collected.getPtn(), transaction.get("ptn"));
		assertEquals(collected.getCollectedTotal(), Double.parseDouble(transaction.get("amt")), 0);
		assertTrue(CASConf.getDbHelper().getSimpleDao(MpayAccountMovement.class).queryForAll().get(0).getIsSent());
		Map<String, String> export = server.getRecords().exports().get(0);
		assertEquals("1400", export.get("code"));
		assertEquals("1", export.get("payments"));
		assertEquals(List.of("W-1005"), search(8, "8", "W-1005"));
		MpayAccount account = CASConf.getDbHelper().getSimpleDao(MpayAccount.class).queryForAll().get(0);
		// The balance after the sync is 500000 less the collected total, and the daily cash equals
		// that total.
		assertEquals(500000 - collected.getCollectedTotal(), account.getBalance(), 0);
		assertEquals(collected.getCollectedTotal(), account.getAmntDailyCash(), 0);

		// the export action (1001) sends a later payment without a normal sync
		pay(bill("W-1002"));
		// One more export is recorded, and the second collection names W-1002.
		assertEquals(10, sync(1001));
		assertEquals(2, server.getRecords().exports().size());
		assertEquals("W-1002", server.getRecords().collections().get(1).get("bill"));
	}

	@Test
	public void onlineModeSearchesAndPaysThroughTheBackend() throws Exception {
		device("ONLINE");
		// the bill comes from WS108, the charges from WS110
		assertEquals(List.of("E-2001"), search(7, "7", "E-2001"));
		assertEquals("3", column("SELECT count(*) FROM mpay_charge"));

		pay(bill("E-2001"));
		// The paid bill and the server's collection are both marked online.
		assertEquals("online", CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class).queryForAll().get(0).getPayMode());
		Map<String, String> collection = server.getRecords().collections().get(0);
		assertEquals("online", collection.get("mode"));
		assertEquals("E-2001", collection.get("bill"));

		// the same bill again: the backend answers 1601; nothing is saved and the screen goes back
		PaymentConfirmActivity confirm = pay(bill("E-2001"));
		AlertDialog duplicate = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(confirm.getString(R.string.payment_online_error_duplicated), shadowOf(duplicate).getMessage().toString());
		duplicate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirm.isFinishing());
		// The refused duplicate leaves one paid bill locally and one collection on the server.
		assertEquals(1, CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class).queryForAll().size());
		assertEquals(1, server.getRecords().collections().size());

		// more than the agent's credit: 1603
		server.addOpenBill(newBill("E-2002", "7", "1", 600000));
		assertEquals(List.of("E-2002"), search(7, "7", "E-2002"));
		confirm = pay(bill("E-2002"));
		// The message must be the no-credits error, and the server still records just one
		// collection.
		assertEquals(confirm.getString(R.string.payment_online_error_no_credits),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, server.getRecords().collections().size());
	}

	@Test
	public void anImportThatFailsPartWayKeepsTheBackupThatTheNextSyncRestores() throws Exception {
		// Turns on the SFTP backup property that the restore later relies on; tearDown clears it.
		CASConf.setProperty("sftpsync.backup.enabled", "true");
		device("OFFLINE");
		assertEquals(10, sync(21));
		assertEquals(List.of("E-2001", "W-1001", "W-1002", "W-1003"), openBills());

		// two new bills in the agent's two regions; the second region's file is damaged on its way
		server.addOpenBill(newBill("W-1005", "8", "1", 3000));
		server.addOpenBill(newBill("W-1006", "8", "2", 3000));
		server.publishBills();
		// Overwrites the first .zip in that delta folder with plain text, so it can no longer be
		// read as an archive. listFiles returns null if the folder is missing, which fails the
		// test at once.
		File[] damaged = new File(server.getSftpFolder(), "mpay/8/2/delta/2").listFiles((dir, name) -> name.endsWith(".zip"));
		Files.write(damaged[0].toPath(), "damaged".getBytes(StandardCharsets.UTF_8));

		assertEquals(Activity.RESULT_CANCELED, sync(21));
		assertTrue(ShadowToast.showedToast(CASConf.getAppContext().getString(R.string.cac_sync_failed)));
		// W-1005 from the intact file is already in the table, but W-1006 is not.
		assertEquals(List.of("E-2001", "W-1001", "W-1002", "W-1003", "W-1005"), openBills());

		// the next sync asks what to do about the failed one: restore
		final SMPSyncProcessActivity screen = startSyncScreen(21);
		// Before running, the sync screen asks with an AlertDialog; its positive button picks
		// restore.
		SyncTestApp.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.syncprogress_ask_previous_time_sync_faild), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SyncTestApp.idleUntil(() -> screen.isFinishing());
		assertEquals(10, shadowOf(screen).getResultCode());
		// The restore brings back the bills as they were before the failed sync, so W-1005 is
		// gone.
		assertEquals(List.of("E-2001", "W-1001", "W-1002", "W-1003"), openBills());
	}

	@Test
	public void theRetryOfAFailedBackgroundExportSendsItWhenTheBackendAnswersAgain() throws Exception {
		device("OFFLINE");
		assertEquals(10, sync(21));
		pay(bill("W-1001"));
		// Turns on background sync for everything before the retry job is registered.
		SConf.set("MPAY_SYNC_BACKGROUND", "ALL", SConf.TYPE_STRING);
		Application app = RuntimeEnvironment.getApplication();
		BackgroudSyncOnFailedJob retry = new BackgroudSyncOnFailedJob();
		SchedulerManager.registerJob(app, BackgroudSyncOnFailedJob.JOB_NAME, retry);
		// the backend is down: nothing listens at the stored address
		String url = ApiSettings.get(ApiSettings.BACKEND_URL);
		int closedPort;
		// Binding port 0 yields a free port, and closing the socket leaves nothing listening
		// there, so the stored backend URL points at a closed port.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		ApiSettings.set(ApiSettings.BACKEND_URL, "backend_url", "http://127.0.0.1:" + closedPort);
		retry.onExecute(app, false);
		// The test waits until the job no longer holds a service connection before checking that
		// no export arrived.
		SyncTestApp.idleUntil(() -> !shadowOf(app).getBoundServiceConnections().contains(retry));
		assertTrue(server.getRecords().exports().isEmpty());

		// With the original URL back, a second run of the same job delivers the payment's export.
		ApiSettings.set(ApiSettings.BACKEND_URL, "backend_url", url);
		retry.onExecute(app, false);
		SyncTestApp.idleUntil(() -> server.getRecords().exports().size() == 1);
	}

	@Test
	public void aBlacklistedUsersSyncDoesNotImportBills() throws Exception {
		device("OFFLINE");
		// The blocked user's sync still returns 10, but no bills are imported and no export is
		// made.
		SyncTestApp.login("blocked");
		assertEquals(10, sync(21));
		assertTrue(openBills().isEmpty());
		assertTrue(server.getRecords().exports().isEmpty());
	}

	@Test
	public void aUserWithoutAnAdminFlagIsSyncedAsAnAgent() throws Exception {
		device("OFFLINE");
		// the backend sends the agent without the admin flag
		server.getData().getJSONArray("users").getJSONObject(0).remove("is_admin");
		assertEquals(10, sync(21));
		assertEquals(List.of("E-2001", "W-1001", "W-1002", "W-1003"), openBills());
	}

	@Test
	public void theImportKeepsAccentedNamesAndGetsOverAWrongRunningNumberOrAMissingFolder() throws Exception {
		device("OFFLINE");
		server.addOpenBill(newBill("W-1005", "8", "1", 3000).put("customer_name", "Adèle Ébodé"));
		server.publishBills();
		assertEquals(10, sync(21));
		// The accented name is read back unchanged from the bills table.
		assertEquals("Adèle Ébodé", column("SELECT customer_name FROM mpay_bill_open WHERE bill_number = 'W-1005'"));

		// the device's running numbers above the server's: the full import that follows sets them back
		DatabaseAccessManager.getSqLiteDatabase().execSQL("UPDATE mpay_biller SET proc_nmb_device = 9");
		assertEquals(10, sync(21));
		assertEquals("0", column("SELECT count(*) FROM mpay_biller WHERE proc_nmb_device <> proc_nmb_server"));

		// the server's newest folder of the first biller is not there yet: the other biller still imports
		server.addOpenBill(newBill("W-1006", "8", "1", 3000));
		server.publishBills();
		// With the folder mpay/7/3 gone the sync result is canceled, yet biller 8's W-1006 still
		// arrives.
		MemUtils.deleteDir(new File(server.getSftpFolder(), "mpay/7/3"));
		assertEquals(Activity.RESULT_CANCELED, sync(21));
		assertTrue(openBills().contains("W-1006"));
	}

	@Test
	public void anExportLeftTransferringIsSentOnceWithItsSignature() throws Exception {
		device("OFFLINE");
		assertEquals(10, sync(21));
		pay(bill("W-1001"));
		// the upload fails: the backend's inbox is missing
		File inbox = new File(server.getSftpFolder(), "mpay/in");
		MemUtils.deleteDir(inbox);
		// Deleting the inbox makes this sync's upload fail and cancel; recreating it lets the next
		// sync upload.
		assertEquals(Activity.RESULT_CANCELED, sync(21));
		assertTrue(inbox.mkdirs());

		// The next sync sends the export left from the failed upload exactly once, and the
		// server's recorded signature equals the non-null one stored in mpay_sync.
		assertEquals(10, sync(21));
		assertEquals(1, server.getRecords().exports().size());
		assertEquals(1, server.getRecords().collections().size());
		assertEquals(column("SELECT signature FROM mpay_sync WHERE signature IS NOT NULL"),
				server.getRecords().exports().get(0).get("signature"));
	}
}
