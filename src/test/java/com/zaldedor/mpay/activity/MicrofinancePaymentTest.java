/*
 * Pays a bill through the microfinance option. A login dialog comes first, then the microfinance
 * mockup answers twice: first with the account, then after it is sent the amount. runMockup links
 * each started mockup to its caller by handing the mockup's finished result back, so the screens
 * continue as if the other application had replied. The collection and receipt are then read from
 * the database. A second test checks how a saved login is stored and offered again.
 */
package com.zaldedor.mpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zaldedor.mpay.AppTestSupport.next;
import static com.zaldedor.mpay.AppTestSupport.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.mpay.AppTestSupport;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.Statuses;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayPaymentCollected;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.mfi.mockup.MpayIntegrationActivityMockup;
import com.zaldedor.mpay.mfi.mockup.RemoteReceiptViewerActivityMockup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Paying a bill by microfinance through the payment options, the MFI login and the in-tree
 * mockups of the microfinance application.
 */
@RunWith(RobolectricTestRunner.class)
public class MicrofinancePaymentTest {

	private AppTestSupport data;
	private PaymentOptionsActivity options;

	@Before
	public void setUp() throws Exception {
		data = AppTestSupport.offlineDevice();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// AsyncTask bodies run on the calling thread, so the save happens within the confirm
		// click.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The biller must allow microfinance payment; the flag is written to the database before
		// the options screen starts and reads it.
		data.biller.setSupportPayByMfi(true);
		CASConf.getDbHelper().getSimpleDao(MpayBiller.class).update(data.biller);

		// A bill of 10010 that, with the service charge and rounding, comes to the 10250 sent to
		// the mockup.
		MpayBillOpen bill = data.openBill("B-500", 10010, 10);
		Intent intent = new Intent(CASConf.getAppContext(), PaymentOptionsActivity.class);
		intent.putExtra("bill_open_id", bill.getId());
		intent.putExtra("biller_id", data.biller.getId());
		options = start(PaymentOptionsActivity.class, intent);
	}

	/** Runs the started mockup and hands its result back to the activity that started it. */
	private static void runMockup(Activity caller, Class<? extends Activity> mockupClass) {
		// The intent the caller started for the mockup; it doubles as the request the result
		// answers.
		Intent request = next(caller, mockupClass);
		Activity mockup = start(mockupClass, request);
		// The mockup has to finish during start, so its result code and intent are final when
		// read.
		assertTrue(mockup.isFinishing());
		// Delivers the mockup's result to the caller as if the other application had returned it.
		shadowOf(caller).receiveResult(request, shadowOf(mockup).getResultCode(), shadowOf(mockup).getResultIntent());
		// Idling runs whatever the caller posts in response, such as its next start.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog loginDialog() {
		// Tapping the microfinance option opens the login dialog rather than a new screen.
		options.findViewById(R.id.microfinanceView).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void microfinancePaymentIsSavedWithTheMockupsReferenceAndItsReceiptShown() throws Exception {
		Dialog login = loginDialog();
		((EditText) login.findViewById(R.id.login)).setText("mfi-agent");
		((EditText) login.findViewById(R.id.password)).setText("mfi-pass");
		login.findViewById(R.id.okButton).performClick();

		// the microfinance app gives the account, then the confirmation sends it the amount
		runMockup(options, MpayIntegrationActivityMockup.class);
		Intent confirmIntent = next(options, PaymentConfirmActivity.class);
		// The account id from the first reply is passed on to the confirmation.
		assertEquals(MpayIntegrationActivityMockup.accountBid, confirmIntent.getStringExtra("mfi_account_bid"));
		PaymentConfirmActivity confirm = start(PaymentConfirmActivity.class, confirmIntent);
		// Opens the confirm dialog; its confirm button sends the amount request to the mockup.
		confirm.onConfirmButtonClicked(null);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
		runMockup(confirm, MpayIntegrationActivityMockup.class);
		// the total the confirmation shows and records: bill, service charge and rounding surplus
		assertEquals(10250.0, MpayIntegrationActivityMockup.amount, 0);

		MpayPaymentCollected collected = CASConf.getDbHelper().getSimpleDao(MpayPaymentCollected.class).queryForAll().get(0);
		// The collection keeps the mockup's payment reference.
		assertEquals("987654321", collected.getPaymentRefId());
		assertEquals(MpayIntegrationActivityMockup.amount, collected.getCollectedTotal(), 0);
		MpayReceipt receipt = CASConf.getDbHelper().getSimpleDao(MpayReceipt.class).queryForAll().get(0);
		// The provider type is refreshed from the status table before its server id is read.
		CASConf.getDbHelper().getSimpleDao(CasStatus.class).refresh(receipt.getPaymentProviderType());
		assertEquals(Statuses.PROVIDER_TYPE_MFI, receipt.getPaymentProviderType().getServerId());
		// The receipt text carries the same reference.
		assertTrue(receipt.getContent(), receipt.getContent().contains("987654321"));

		// the own receipt, then the microfinance receipt of the mockup's receipt id
		ShadowDialog.getLatestDialog().findViewById(R.id.viewReceiptButton).performClick();
		// The own receipt dialog is dismissed so that the confirmation moves on to the
		// microfinance receipt viewer.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = next(confirm, RemoteReceiptViewerActivityMockup.class);
		// The viewer is asked for the mockup's receipt id, not the payment reference.
		assertEquals("123456789", viewer.getStringExtra("receipt_bid"));
		start(RemoteReceiptViewerActivityMockup.class, viewer);
		Dialog mfiReceipt = ShadowDialog.getLatestDialog();
		assertTrue(mfiReceipt.isShowing());
		// The viewer's dialog title ends with that receipt id.
		assertTrue(((TextView) mfiReceipt.findViewById(R.id.ActivityTitleDetail)).getText().toString().endsWith("123456789"));
	}

	@Test
	public void savedLoginIsStoredAndOfferedByTheNextDialog() throws Exception {
		Dialog login = loginDialog();
		((EditText) login.findViewById(R.id.login)).setText("mfi-agent");
		((EditText) login.findViewById(R.id.password)).setText("mfi-pass");
		((CheckBox) login.findViewById(R.id.saveCheckBox)).setChecked(true);
		// With the save box checked, OK stores the login name and the encrypted password in SConf.
		login.findViewById(R.id.okButton).performClick();
		String stored = SConf.getString("MPAY_MFI_PASSWORD");
		assertEquals("mfi-agent", SConf.getString("MPAY_MFI_USERNAME"));
		assertEquals(SmopaUtils.getEncryptedPassword("mfi-pass"), stored);
		// The mockup receives the stored, already encrypted password.
		assertEquals(stored, next(options, MpayIntegrationActivityMockup.class).getStringExtra("mfi_encrypted_password"));

		Dialog again = loginDialog();
		assertEquals("mfi-agent", ((EditText) again.findViewById(R.id.login)).getText().toString());
		EditText password = again.findViewById(R.id.password);
		// The password field stays empty; its hint tells the user a saved password exists.
		assertEquals(options.getString(R.string.mfi_login_dialog_saved_password), password.getHint().toString());
		// OK with the field still empty sends the stored password again.
		again.findViewById(R.id.okButton).performClick();
		assertEquals(stored, next(options, MpayIntegrationActivityMockup.class).getStringExtra("mfi_encrypted_password"));
	}
}
