/*
 * Walks an offline payment from the biller list through the bill, bill info, payment option and
 * confirmation screens. It then checks each record the save writes: paid bill, collection,
 * receipt, account movement and account totals, plus the day's overview query, the encrypted
 * collections file and the printed copies with their QR codes. The other tests start the options
 * or confirmation screen directly. They cover a refused daily cash limit, field validation, the
 * PIN password and a bill without a service charge. Every test builds on the biller, account and
 * openBill data of AppTestSupport.offlineDevice.
 */
package com.zaldedor.mpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zaldedor.mpay.AppTestSupport.next;
import static com.zaldedor.mpay.AppTestSupport.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.print.format.view.QRCodeView;
import com.zaldedor.cas.print.printer.ReceiptPrinter;
import com.zaldedor.cas.security.db.DatabaseEncryptionManager;
import com.zaldedor.cas.utils.date.DateUtils;
import com.zaldedor.mpay.AppTestSupport;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.Statuses;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayAccountMovement;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.db.entity.internal.MpayPaymentCollected;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Paying a bill on an offline device, through the screens from the biller list to the printed
 * receipt, and the checks that refuse a payment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayBillOfflineTest {

	private AppTestSupport data;

	@Before
	public void setUp() throws Exception {
		data = AppTestSupport.offlineDevice();
		// Reported mounted because the collections file is written under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// background tasks run at once; their results arrive when the main looper idles
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Rebuilds the collections file key as the SHA-256 of the database password; DESKeySpec uses
	 * its first 8 bytes as the DES key, with ECB and PKCS5 padding. The whole input is decrypted
	 * as one unit, which works while the file holds a single appended line.
	 */
	private static String decryptCollectionsLine(byte[] encrypted) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(new DatabaseEncryptionManager().getPassword().getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
	}

	/** Opens the payment confirmation of a fresh bill for the payment option. */
	private PaymentConfirmActivity confirmScreen(MpayBillOpen bill, int paymentOption) {
		Intent intent = new Intent(CASConf.getAppContext(), PaymentConfirmActivity.class);
		intent.putExtra("payment_option", paymentOption);
		intent.putExtra("bill_open_id", bill.getId());
		return start(PaymentConfirmActivity.class, intent);
	}

	@Test
	public void offlinePaymentFromBillerListToPrintedReceipt() throws Exception {
		// Amount 10010. The second bill of the same biller gives the search below something to
		// exclude.
		MpayBillOpen bill = data.openBill("B-100", 10010, 10);
		data.openBill("B-101", 5000, 10);

		// the one biller opens its bills at once
		BillersActivity billers = start(BillersActivity.class, new Intent(CASConf.getAppContext(), BillersActivity.class));
		assertTrue(billers.isFinishing());
		Intent billsIntent = next(billers, BillsActivity.class);
		assertEquals((int) data.biller.getId(), billsIntent.getIntExtra("biller_id", -1));

		// a bill-number search lists the one bill and opens it
		BillsActivity bills = start(BillsActivity.class, billsIntent);
		((EditText) bills.findViewById(R.id.SearchBox)).setText("b-100");
		// The lower-case text still finds B-100, so the bill search ignores case.
		bills.findViewById(R.id.searchButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = bills.findViewById(R.id.ListView);
		assertEquals("B-100", ((com.zaldedor.mpay.entity.BillsListItem) list.getAdapter().getItem(0)).billNumber);
		Intent infoIntent = next(bills, BillInfoActivity.class);
		assertEquals((int) bill.getId(), infoIntent.getIntExtra("bill_open_id", -1));

		// bill info: due in ten days, so straight on to the payment options
		BillInfoActivity info = start(BillInfoActivity.class, infoIntent);
		assertEquals("M-B-100", ((TextView) info.findViewById(R.id.meterIdView)).getText().toString());
		info.findViewById(R.id.buttonView).performClick();
		PaymentOptionsActivity options = start(PaymentOptionsActivity.class, next(info, PaymentOptionsActivity.class));

		// cash, then confirm
		options.findViewById(R.id.cashView).performClick();
		Intent confirmIntent = next(options, PaymentConfirmActivity.class);
		assertEquals(PaymentOptionsActivity.OPTION_CASH, confirmIntent.getIntExtra("payment_option", -1));
		PaymentConfirmActivity confirm = start(PaymentConfirmActivity.class, confirmIntent);
		// The shown charge is 225 and the total 10250; the 15 between 10010 + 225 = 10235 and
		// 10250 ends up in the collected charge below.
		assertEquals("225.00", ((TextView) confirm.findViewById(R.id.serviceChargesView)).getText().toString());
		assertEquals("10250.00", ((TextView) confirm.findViewById(R.id.totalView)).getText().toString());
		// Opens the confirm dialog; its confirm button saves the payment, and the saved dialog
		// arrives when the looper idles.
		confirm.onConfirmButtonClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// saved offline
		SimpleDaoIfc<MpayBillPaid> paidDao = CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class);
		MpayBillPaid paid = paidDao.queryForAll().get(0);
		assertEquals("offline", paid.getPayMode());
		// The open bill now points at the new paid bill.
		assertEquals(paid.getId(), CASConf.getDbHelper().getSimpleDao(MpayBillOpen.class).queryForId(bill.getId()).getBillPaid().getId());
		MpayPaymentCollected collected = CASConf.getDbHelper().getSimpleDao(MpayPaymentCollected.class).queryForAll().get(0);
		assertNotNull(collected.getPtn());
		assertEquals(10250.0, collected.getCollectedTotal(), 0);
		// 240 = 225 shown plus 15 rounding, split into the shares 65 and 175; 10010 + 240 = 10250.
		assertEquals(240.0, collected.getCollectedServiceCharge(), 0);
		assertEquals(65.0, collected.getServiceChargeZaldedor(), 0);
		assertEquals(175.0, collected.getServiceChargeCollector(), 0);
		MpayReceipt receipt = CASConf.getDbHelper().getSimpleDao(MpayReceipt.class).queryForAll().get(0);
		assertEquals("20001421", receipt.getReceiptBid());
		// A six-character verification code that is not all zeros.
		assertEquals(6, receipt.getVerificationCode().length());
		assertFalse("000000".equals(receipt.getVerificationCode()));
		MpayAccountMovement movement = CASConf.getDbHelper().getSimpleDao(MpayAccountMovement.class).queryForAll().get(0);
		assertEquals(10250.0, movement.getAmount(), 0);
		assertEquals(collected.getId(), movement.getRefCollection().getId());
		MpayAccount account = CASConf.getDbHelper().getSimpleDao(MpayAccount.class).queryForId(data.account.getId());
		// The balance drops by the total: 100000 - 10250 = 89750.
		assertEquals(100000.0 - 10250, account.getBalance(), 0);
		assertEquals(10250.0, account.getAmntDailyCash(), 0);
		assertEquals(10250.0, account.getAmntDailyTotal(), 0);
		assertEquals(10250.0, account.getAmntWeeklyTotal(), 0);

		// the day's collection overview counts the bill
		Date today = new Date(DateUtils.getTodayBaseMillis());
		// One row per provider type; the cash row holds amount, count and charges as strings.
		List<String[]> overview = SqlQuery.getCollectionHistoryItemForBiller(confirm, today, today, data.biller);
		String[] cash = null;
		for (String[] row : overview) {
			if (Statuses.PROVIDER_TYPE_CASH.equals(row[0])) {
				cash = row;
			}
		}
		// The amount column is the bill's 10010 without the 240 charge, which has its own column.
		assertEquals(10010.0, Double.parseDouble(cash[1]), 0);
		assertEquals("1", cash[2]);
		assertEquals(240.0, Double.parseDouble(cash[3]), 0);

		// the encrypted line was appended to the collections file
		File collections = new File(Environment.getExternalStorageDirectory(), ".col/age/coho.csv");
		String line = decryptCollectionsLine(Files.readAllBytes(collections.toPath()));
		assertTrue(line, line.startsWith(collected.getPtn() + ",B-100,"));
		// The line carries the receipt fields together with the total 10250, the charge 240 and
		// the new balance 89750.
		assertTrue(line, line.contains(",42,20001,20001421," + receipt.getVerificationCode() + ",10250.0,240.0,89750.0,"));

		// the saved dialog leads to the receipt, which prints the customer's and the collector's copy
		Dialog saved = ShadowDialog.getLatestDialog();
		saved.findViewById(R.id.viewReceiptButton).performClick();
		Dialog receiptDialog = ShadowDialog.getLatestDialog();
		assertEquals("1 Main Street", text(receiptDialog, R.id.titleDetails));
		// Two clicks, one per copy; after the second, the dialog is closed and the confirmation
		// finishes with RESULT_OK.
		receiptDialog.findViewById(R.id.print).performClick();
		receiptDialog.findViewById(R.id.print).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(receiptDialog.isShowing());
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

		File[] texts = new File(CASConf.getApplicationDir(), ReceiptPrinter.FOLDER).listFiles((dir, name) -> name.endsWith(".txt"));
		File[] pngs = new File(CASConf.getApplicationDir(), ReceiptPrinter.FOLDER).listFiles((dir, name) -> name.endsWith(".png"));
		// Sorted by name so that index 0 picks a fixed file; that copy must contain the receipt
		// id.
		Arrays.sort(texts);
		Arrays.sort(pngs);
		assertEquals(2, texts.length);
		String customerCopy = new String(Files.readAllBytes(texts[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(customerCopy, customerCopy.contains("20001421"));
		// Reads the QR code back from the rendered image, which relies on the native graphics mode
		// set on the class.
		List<String> qr = QRCodeView.readQRCodeValues("MpayReceiptV1", QRCodeView.getQRCodePassword(), AppTestSupport.scan(pngs[0]));
		// Only positions 0 to 3, 7 to 9 and 12 of the decoded values are compared.
		assertEquals(Arrays.asList("7", "Power Co", "20001421", receipt.getVerificationCode()), qr.subList(0, 4));
		assertEquals(Arrays.asList("B-100", "10010.0", "10250.0"), qr.subList(7, 10));
		assertEquals("F", qr.get(12));
	}

	@Test
	public void cashOverTheDailyLimitIsRefusedAndNothingSaved() throws Exception {
		// 45000 already collected in cash today plus this payment's 10250 gives 55250, which the
		// options screen refuses as over the daily cash limit.
		data.account.setAmntDailyCash(45000.0);
		data.account.setLastCollected(new Date());
		data.updateAccount();
		MpayBillOpen bill = data.openBill("B-200", 10010, 10);
		Intent intent = new Intent(CASConf.getAppContext(), PaymentOptionsActivity.class);
		intent.putExtra("bill_open_id", bill.getId());
		intent.putExtra("biller_id", data.biller.getId());
		PaymentOptionsActivity options = start(PaymentOptionsActivity.class, intent);

		options.findViewById(R.id.cashView).performClick();

		// Refused before the confirmation: no screen is started, an alert shows the limit message,
		// and nothing is saved.
		assertNull(shadowOf(options).getNextStartedActivity());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(options.getString(R.string.payment_online_error_daily_cash_limit),
				shadowOf(alert).getMessage().toString());
		assertEquals(0, CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class).countOf());
		assertEquals(0, CASConf.getDbHelper().getSimpleDao(MpayPaymentCollected.class).countOf());
	}

	/** A bill with no service charge row is paid, after the bill screen's warning, without a charge. */
	@Test
	public void billWithoutServiceChargeIsPaidAfterTheWarning() throws Exception {
		MpayBillOpen bill = data.openBill("B-250", 500, 10);
		Intent infoIntent = new Intent(CASConf.getAppContext(), BillInfoActivity.class).putExtra("bill_open_id", bill.getId());
		BillInfoActivity info = start(BillInfoActivity.class, infoIntent);
		info.findViewById(R.id.buttonView).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PaymentOptionsActivity options = start(PaymentOptionsActivity.class, next(info, PaymentOptionsActivity.class));

		options.findViewById(R.id.cashView).performClick();
		PaymentConfirmActivity confirm = start(PaymentConfirmActivity.class, next(options, PaymentConfirmActivity.class));
		confirm.onConfirmButtonClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		MpayPaymentCollected collected = CASConf.getDbHelper().getSimpleDao(MpayPaymentCollected.class).queryForAll().get(0);
		// The total equals the 500 bill amount because no charge is added.
		assertEquals(500.0, collected.getCollectedTotal(), 0);
		assertEquals(0.0, collected.getServiceChargeZaldedor(), 0);
	}

	@Test
	public void invalidEmailAndAllZeroPhoneShowFieldErrors() throws Exception {
		// The biller's flags are stored before the confirmation screen is started.
		data.biller.setSupportNotPrint(0);
		data.biller.setSupportNotEmail(1);
		CASConf.getDbHelper().getSimpleDao(com.zaldedor.mpay.db.entity.versioned.MpayBiller.class).update(data.biller);
		PaymentConfirmActivity confirm = confirmScreen(data.openBill("B-300", 10010, 10), PaymentOptionsActivity.OPTION_ORANGE_MONEY);
		EditText email = confirm.findViewById(R.id.emailView);
		EditText phone = confirm.findViewById(R.id.phoneNumberView);
		// A missing @ and an all-zero number each get their own field error.
		email.setText("agent.example.com");
		phone.setText("000000000");

		// Validation fails, so no confirm dialog stays open and no paid bill is saved.
		confirm.onConfirmButtonClicked(null);

		assertEquals(confirm.getString(R.string.payment_confirm_email_invalid), String.valueOf(email.getError()));
		assertEquals(confirm.getString(R.string.payment_confirm_phone_zeros), String.valueOf(phone.getError()));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class).countOf());
	}

	/** With user.pin on, the payment is saved only after the agent's password is given. */
	@Test
	public void pinConfirmationRefusesAWrongPasswordAndSavesWithTheRightOne() throws Exception {
		CASConf.setProperty("user.pin", "true");
		try {
			PaymentConfirmActivity confirm = confirmScreen(data.openBill("B-400", 10010, 10), PaymentOptionsActivity.OPTION_CASH);
			// The wrong guess comes first on the same screen, so the right password has to succeed
			// after a refusal.
			for (String password : new String[] { "guess", AppTestSupport.AGENT_PASSWORD }) {
				confirm.onConfirmButtonClicked(null);
				ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
				AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
				((EditText) shadowOf(ask).getView()).setText(password);
				ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				if (!password.equals(AppTestSupport.AGENT_PASSWORD)) {
					// A wrong password shows a toast and saves nothing.
					assertEquals(confirm.getString(R.string.cac_auth_wrong_password), ShadowToast.getTextOfLatestToast());
					assertEquals(0, CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class).countOf());
				}
			}
			// Exactly one paid bill: saved once by the right password, not at all by the wrong
			// one.
			assertEquals(1, CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class).countOf());
		} finally {
			// user.pin is reset in finally, so later tests run without the password step even if
			// an assertion failed.
			CASConf.setProperty("user.pin", null);
		}
	}
}
