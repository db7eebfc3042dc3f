/*
 * Drives the start activity end to end under Robolectric. setUp starts a BackendServer, writes a
 * licence file from its licence values plus fixed settings, builds the activity and waits until
 * CACConf reports ready. Each test then calls provision, which fills the provisioning form from
 * the server's registration data, and login, before opening menu items by title and checking the
 * intent, dialog or toast each one produces. Every view helper reads from the single activity held
 * in the start field, so setUp must have run first. tearDown clears the user, closes the database
 * and stops the server.
 */
package com.zaldedor.mpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldedor.cac.configuration.CACConf;
import com.zaldedor.cac.messages.SmopaMessagesActivity;
import com.zaldedor.cac.qrscan.CameraStandIn;
import com.zaldedor.cac.qrscan.ScanActivity;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.print.format.PrintFormatter;
import com.zaldedor.cas.print.format.view.QRCodeView;
import com.zaldedor.cas.print.printer.ReceiptPrinter;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.dialogs.AgentStatusDialog;
import com.zaldedor.mpay.activity.dialogs.QRCodeScanDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * The program from its launcher: provisioning against the backend stand-in, login and logout, the
 * menu and the screens its items open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenTest {

	/**
	 * Started anew for each test; it supplies the URL, the licence values and the seed data that
	 * the tests read back.
	 */
	private BackendServer server;
	/**
	 * The launcher activity under test, built in setUp.
	 */
	private SMPStartActivity start;

	@Before
	public void setUp() throws Exception {
		// The server has to be running before the licence is written, because the licence values
		// are read from it.
		server = BackendServer.start();
		// The licence is written before the activity is built, so the start reads the server's
		// values.
		try (FileWriter licence = new FileWriter(new File(CASConf.getApplicationDir(), LicenseUtils.LICENSE_FILE_NAME))) {
			for (String key : new String[] { "CUSTOMER_ID", "SYNC_SERVICE_TOKEN", "ZIP_EXPORT_PWD", "ZIP_IMPORT_PWD" }) {
				licence.write(key + "=" + server.licence(key) + "\n");
			}
			// Fixed settings after the server's keys: offline collection mode, a currency
			// denominator of 5 and zero decimals.
			licence.write("DEVICE_COLLECTION_MODE=OFFLINE\nCURRENCY_DENOMINATOR=5\nCURRENCY_DECIMALS=0\n");
		}
		// setup() takes the activity through create, start and resume. The test then idles until
		// CACConf reports ready, before any view is touched.
		start = Robolectric.buildActivity(SMPStartActivity.class).setup().get();
		idleUntil(CACConf::isReady);
	}

	@After
	public void tearDown() throws Exception {
		// Resets the user set by login, so the next test begins logged out.
		UserManager.setUser(null);
		// Closes the database opened by the start, so the next test's start opens it again.
		DatabaseAccessManager.closeDatabase();
		server.stop();
	}

	/**
	 * Polls the condition. Between checks it advances the main looper by 100 ms of simulated time
	 * and sleeps 20 ms of real time, so work on both the looper and other threads can progress. It
	 * fails with "timed out" once 60 seconds of wall-clock time have passed.
	 */
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * True when the view with this id is VISIBLE. The tests use it to tell which of the
	 * provisioning, login and menu sections is showing.
	 */
	private boolean shows(int id) {
		return start.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void type(int id, String text) {
		((EditText) start.findViewById(id)).setText(text);
	}

	/**
	 * Requires the provisioning section, so it only works on a fresh install. It types the server
	 * URL and the login and password found under device.registration in the server's data, clicks
	 * provision, then waits for the login section.
	 */
	private void provision() throws Exception {
		assertTrue(shows(R.id.cacStartProvisioning));
		JSONObject registration = server.getData().getJSONObject("device").getJSONObject("registration");
		type(R.id.cacBackendUrl, server.getUrl());
		type(R.id.cacRegistrationLogin, registration.getString("login"));
		type(R.id.cacRegistrationPassword, registration.getString("password"));
		start.findViewById(R.id.cacProvisionButton).performClick();
		idleUntil(() -> shows(R.id.cacStartLogin));
	}

	/**
	 * Does not idle after the click; callers assert the outcome straight away.
	 */
	private void login(String username, String password) {
		type(R.id.cacUsername, username);
		type(R.id.cacPassword, password);
		start.findViewById(R.id.cacLoginButton).performClick();
	}

	/**
	 * Appends each adapter item's string form followed by '|'; items A and B give "A|B|". Tests
	 * check the result with contains.
	 */
	private String menu() {
		GridView grid = (GridView) start.findViewById(R.id.cacMenuGrid);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			titles.append(grid.getAdapter().getItem(i)).append('|');
		}
		return titles.toString();
	}

	/**
	 * Clicks the first item whose string equals the resource text, passing its position as both
	 * position and id. It then runs pending main-looper work so the started activity or shown
	 * dialog is recorded. If no item matches, it fails and lists the whole menu.
	 */
	private void open(int titleResId) {
		GridView grid = (GridView) start.findViewById(R.id.cacMenuGrid);
		String title = start.getString(titleResId);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (title.equals(grid.getAdapter().getItem(i).toString())) {
				grid.performItemClick(grid.getChildAt(i), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title + " in " + menu());
	}

	/**
	 * Pops the next recorded started-activity intent and checks its target class. Each call
	 * consumes one intent, so calls must follow the order of the open calls.
	 */
	private Intent next(Class<? extends Activity> expected) {
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void freshInstallProvisionsThenLoginRefusesAWrongPasswordAndShowsTheMenuOfTheRole() throws Exception {
		// A wrong password shows the failed-login toast and stays on login. The agent then gets
		// the pay-bill item but not user management; after logout, the admin gets the reverse.
		provision();
		login("agent", "wrong");
		assertEquals(start.getString(R.string.cac_start_login_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(shows(R.id.cacStartLogin));

		login("agent", "agent-pass");
		assertTrue(shows(R.id.cacStartMenu));
		// balance_txt formatted with an empty argument and trimmed gives the label's fixed prefix,
		// so the shown balance only has to start with it.
		assertTrue(((TextView) start.findViewById(R.id.balanceValue)).getText().toString()
				.startsWith(start.getString(R.string.balance_txt, "").trim()));
		assertTrue(menu().contains(start.getString(R.string.startPaybill)));
		assertFalse(menu().contains(start.getString(R.string.startManageUsers)));

		start.findViewById(R.id.cacLogoutButton).performClick();
		assertTrue(shows(R.id.cacStartLogin));
		login("admin", "admin-pass");
		assertTrue(menu().contains(start.getString(R.string.startManageUsers)));
		assertFalse(menu().contains(start.getString(R.string.startPaybill)));
	}

	@Test
	public void menuItemsOpenTheirScreens() throws Exception {
		provision();
		login("agent", "agent-pass");

		// Pay bill and collection history both open BillersActivity and differ only in the
		// go_to_bills_activity extra. The defaults passed are the opposite of the expected values,
		// so a missing extra fails either check.
		open(R.string.startPaybill);
		assertTrue(next(BillersActivity.class).getBooleanExtra("go_to_bills_activity", false));
		open(R.string.startCollectionHistory);
		assertFalse(next(BillersActivity.class).getBooleanExtra("go_to_bills_activity", true));
		open(R.string.startTransfer);
		// The default of 0 makes a missing syncType extra fail the check against 21.
		assertEquals(21, next(SMPSyncProcessActivity.class).getIntExtra("syncType", 0));

		open(R.string.startMessages);
		// Builds the messages activity from the recorded intent. Its first list item must equal
		// the text of the first /core/message row in the server's tables.
		SmopaMessagesActivity messages = Robolectric.buildActivity(SmopaMessagesActivity.class, next(SmopaMessagesActivity.class)).setup().get();
		ListView list = (ListView) messages.findViewById(com.zaldedor.cac.R.id.cacMessagesList);
		assertEquals(server.getData().getJSONObject("tables").getJSONArray("/core/message").getJSONObject(0).getString("text"),
				list.getAdapter().getItem(0));

		open(R.string.startAgentStatus);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AgentStatusDialog);
		open(R.string.systemTimeInfoDialogTitle);
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("Server time"));

		open(R.string.startSettings);
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the entry labelled exactly "FORCE_SYNC_DAILY_WARNING = ". indexOf returns -1 when
		// the label is absent, which makes the click fail. Choosing the entry opens an edit dialog
		// with a text field.
		shadowOf(settings).clickOnItem(Arrays.asList(shadowOf(settings).getItems()).indexOf("FORCE_SYNC_DAILY_WARNING = "));
		AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(edit).getView()).setText("0 0 17 * * ?");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0 0 17 * * ?", SConf.getString("FORCE_SYNC_DAILY_WARNING"));
		// the job's alarm follows the stored setting without a restart
		AlarmManager alarms = (AlarmManager) start.getSystemService(Context.ALARM_SERVICE);
		// Finds the alarm by the scheme-specific part of the data URI in its saved PendingIntent
		// intent, which must be ForceSyncWarning.
		assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> "ForceSyncWarning"
				.equals(shadowOf(alarm.operation).getSavedIntent().getData().getSchemeSpecificPart())));
	}

	/** Prints a QR code as a receipt's (of the type, with the password) and scans it. */
	private Dialog scan(String type, String password) throws Exception {
		// Builds a receipt with one QR code view from the type, the password and fixed receipt
		// fields, prints it on a ReceiptPrinter, and copies the cut-paper image as frame.png into
		// the folder CameraStandIn reads.
		PrintFormatter receipt = new PrintFormatter();
		receipt.add(new QRCodeView(type, password, Arrays.asList("1", "Cash", "40001101 7",
				"A1B2C3", "1700000000000", "101", "40001", "B-1", "10000", "10250", "250", "XAF", "F")));
		ReceiptPrinter printer = new ReceiptPrinter();
		receipt.print(start, printer);
		File picture = new File(CameraStandIn.getFolder(), "frame.png");
		Files.copy(printer.cutPaper().toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		picture.setLastModified(System.currentTimeMillis());

		open(R.string.startQRCode);
		Intent request = next(ScanActivity.class);
		// The scanner is built from the recorded intent and runs until it finishes. Its result
		// code and intent are then delivered to the start activity as the result of that request,
		// and the start reacts with a dialog or a toast.
		ScanActivity scanner = Robolectric.buildActivity(ScanActivity.class, request).setup().get();
		idleUntil(scanner::isFinishing);
		shadowOf(start).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		// Returns whatever dialog is latest, which is an earlier one when the scan only produced a
		// toast.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void scannedReceiptIsShownAndAnotherCodeIsInvalid() throws Exception {
		provision();
		login("agent", "agent-pass");
		// The receipt type with the receipts' password opens QRCodeScanDialog, whose text includes
		// the "40001101 7" field.
		Dialog receipt = scan("MpayReceiptV1", QRCodeView.getQRCodePassword());
		assertTrue(receipt instanceof QRCodeScanDialog);
		assertTrue(((TextView) receipt.findViewById(R.id.textView)).getText().toString().contains("40001101 7"));

		// Another type gives only the errorQRCode toast. The receipt type with a wrong password
		// opens a dialog titled invalid.
		scan("Ticket", QRCodeView.getQRCodePassword());
		assertEquals(start.getString(R.string.errorQRCode), ShadowToast.getTextOfLatestToast());

		Dialog other = scan("MpayReceiptV1", "not the receipts' password");
		assertEquals(start.getString(R.string.qrcode_scan_title_invalid), ((TextView) other.findViewById(R.id.titleView)).getText().toString());
	}

	@Test
	public void adminResetsAPasswordAndThatUserLogsInWithIt() throws Exception {
		provision();
		login("admin", "admin-pass");
		open(R.string.startManageUsers);
		AlertDialog users = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing "agent" in the users list opens a password dialog. OK saves the new password,
		// and the agent then logs in with it after logout.
		shadowOf(users).clickOnItem(Arrays.asList(shadowOf(users).getItems()).indexOf("agent"));
		AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(password).getView()).setText("fresh-pass");
		password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		start.findViewById(R.id.cacLogoutButton).performClick();
		login("agent", "fresh-pass");
		assertTrue(shows(R.id.cacStartMenu));
	}
}
