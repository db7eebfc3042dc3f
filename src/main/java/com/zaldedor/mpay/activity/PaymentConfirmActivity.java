/*
 * Shows the confirmation screen for paying one open bill and records that payment, either through
 * an online web-service call or as an offline ledger entry with an encrypted copy appended to a
 * file. loadData fetches the bill, its biller and the collector company; refresh uses them to
 * compute the service charge and the rounded total and to build the notification and country-code
 * choices. validateAndSave checks the visible contact fields and shows a confirm dialog.
 * Confirming either hands off to an external microfinance app, whose result returns through
 * onActivityResult, or, after an optional PIN check, starts a SaveTask that runs saveInBackground
 * off the UI thread inside one database transaction. The SAVE_STATUS_ code it returns picks the
 * follow-up dialog, receipt or retry, and paymentInProgress keeps the back key inert while a
 * payment is under way.
 */
package com.zaldedor.mpay.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldedor.cac.login.IdObjectAdapter;
import com.zaldedor.cac.utils.SmopaSqlQuery;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cac.utils.auth.AuthManager;
import com.zaldedor.cac.utils.auth.AuthenticationInterface;
import com.zaldedor.cac.view.PatternedEditText;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.dao.ClientDaoIfc;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.orm.entity.EntityIdIfc;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.versioned.CacCountry;
import com.zaldedor.cas.orm.entity.versioned.CacParty;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.orm.utils.DbAccess;
import com.zaldedor.cas.orm.utils.DbValidator;
import com.zaldedor.cas.security.db.DatabaseEncryptionManager;
import com.zaldedor.cas.utils.EncryptStringDES;
import com.zaldedor.cas.utils.PerlRegex;
import com.zaldedor.cas.utils.TransactionUtils;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.DbDateFormat;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.webservices.RestHttpClient;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.dialogs.PaymentConfirmAreYouSureDialog;
import com.zaldedor.mpay.activity.dialogs.PaymentConfirmDialog;
import com.zaldedor.mpay.activity.dialogs.PaymentConfirmOnlineModeFailDialog;
import com.zaldedor.mpay.activity.dialogs.ReceiptDialog;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.Statuses;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayAccountMovement;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.db.entity.internal.MpayPaymentCollected;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;
import com.zaldedor.mpay.mfi.mockup.MpayIntegrationActivityMockup;
import com.zaldedor.mpay.mfi.mockup.RemoteReceiptViewerActivityMockup;
import com.zaldedor.mpay.util.ReceiptFactory;
import com.zaldedor.mpay.util.SMPWebServices;
import com.zaldedor.mpay.util.ServiceChargeStrategyBase;
import com.zaldedor.mpay.util.SmopaUtils;
import com.zaldedor.mpay.util.TaskWithProgressDialog;
import com.zaldedor.mpay.util.TransactionIDGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Activity holding the whole confirm-and-pay flow; its fields are shared between UI callbacks, the
 * SaveTask background work and the dialogs it opens, so values such as surplusamount are written
 * on one side and read on the other.
 */
@SuppressWarnings("deprecation")
public class PaymentConfirmActivity extends SMPBaseActivity {

	private TextView activityTitle;
	private TextView grayBarDetails;
	private ImageView paymentOptionImageView;

	private TextView billAmtView;
	private TextView billAmtCashView;
	private TextView serviceChargesView;
	private TextView serviceChargesCashView;
	private TextView totalView;
	private TextView totalCashView;

	/**
	 * Clickable label that both shows the chosen notification channel and opens
	 * notificationOptionDialog.
	 */
	private TextView notificationButton;
	private View txCodeContainer;
	private EditText txCodeView;
	private View phoneNumberContainer;
	private Button phoneNumberCountryCodeButton;
	private Spinner countryCodeSpinner;
	private PatternedEditText phoneNumberView;
	private View emailContainer;
	private EditText emailView;

	/**
	 * The bill being paid, loaded by its "bill_open_id" extra; after a successful save it is
	 * updated to point at the new paid record.
	 */
	private MpayBillOpen billOpenItem;
	private MpayBiller billerItem;
	private MpayCollectorCompany collectorCompanyItem;
	/**
	 * Rounding helper built in refresh from bill amount and service charge; it supplies the
	 * displayed total, the amount sent to the microfinance app and the surplus added to the charge
	 * when saving.
	 */
	private ServiceChargeStrategyBase roundupamount;

	private SimpleDaoIfc<MpayBillOpen> billOpenDao;
	private ClientDaoIfc<MpayBiller> billerDao;
	private SimpleDaoIfc<MpayBillPaid> billPaidDao;
	private SimpleDaoIfc<MpayPaymentCollected> paymentCollectedDao;

	/**
	 * Only the latest save run is kept here, so save and onDestroy can cancel a run still in
	 * flight.
	 */
	private SaveTask saveTask;

	/**
	 * One of the PaymentOptionsActivity OPTION_ values, read from the "payment_option" extra with
	 * 0 when absent; it decides which inputs show, which receipt type is built and the provider
	 * status.
	 */
	private int paymentOption;
	/**
	 * One of the NOTIFICATION_ constants; set to a default in setupNotificationTypesDialog and
	 * changed by the dialog's click handler.
	 */
	private int notificationOption;
	/**
	 * Id of the charge row found in refresh; saveInBackground attaches it to the collected payment
	 * through an MpayCharge that carries only this id, so it stays 0 when no row was read.
	 */
	private int serviceChargeId;
	/**
	 * Service charge before rounding; 0 when the intent carries "bill_amount", otherwise computed
	 * from the biller and bill amount.
	 */
	private double serviceCharges;
 
	/**
	 * Microfinance credentials and account id taken from the intent and only forwarded to the
	 * external microfinance app.
	 */
	private String mfiUsername;
	private String mfiEncryptedPassword;
	private String mfiAccountBid;
	private AlertDialog notificationOptionDialog;
	/**
	 * Dialling prefix and mobile-number pattern; loadData seeds both from a fixed country code and
	 * the spinner listener replaces them when a country is picked, so validation always uses the
	 * current selection's pattern.
	 */
	private Integer phonePrefix;
	private String phoneFormatMobile;

	/**
	 * Notification channel codes; getNotificationOptionStatusServerId and getNotificationOption
	 * translate them to and from status server ids, and refreshOptions uses them for field
	 * visibility.
	 */
	public static final int NOTIFICATION_MANUAL = 0;
	public static final int NOTIFICATION_PRINT = 1;
	public static final int NOTIFICATION_SMS = 2;
	public static final int NOTIFICATION_EMAIL = 3;
	public static final int NOTIFICATION_MULTI_CHANNEL = 4;

	/**
	 * Outcome codes returned by saveInBackground; onPostExecute maps each one to a dialog, an
	 * alert or a retry.
	 */
	private static final int SAVE_STATUS_OK = 0;
	private static final int SAVE_STATUS_ONLINE_FAIL = 1;
	private static final int SAVE_STATUS_ERROR = 2;
	private static final int SAVE_STATUS_ONLINE_DUPLICATED = 3;
	private static final int SAVE_STATUS_NO_CREDITS_ERROR = 4;
	private static final int SAVE_STATUS_DAILY_LIMIT_CASH_ERROR = 5;
	private static final int SAVE_STATUS_DAILY_LIMIT_TOTAL_ERROR = 6;
	private static final int SAVE_STATUS_WEEKLY_LIMIT_TOTAL_ERROR = 7;

	/**
	 * Intent actions used to launch the external microfinance app when the mockup activities are
	 * not in use.
	 */
	public static final String INTENT_MFI_REMOTE_MPAY = "com.zaldedor.microfinance.remote.mpay";
	public static final String INTENT_MFI_REMOTE_RECEIPT = "com.zaldedor.microfinance.remote.receipt";

	/**
	 * Request codes that onActivityResult uses to tell the payment result from the receipt-viewer
	 * result.
	 */
	public static final int REQ_MFI_REMOTE_MPAY = 146;
	public static final int REQ_MFI_REMOTE_RECEIPT = 147;

	private IdObjectAdapter<CacCountry> adapter;
	private CacCountry selectedCountry;
	/**
	 * Set once the microfinance app is launched; isAutoLoginOutEnabled reads it to turn auto
	 * logout off.
	 */
	private boolean mfi = false;
	/**
	 * True from confirmation until the save fails or is cancelled; onBackPressed ignores the back
	 * key while it is set, and onPostExecute leaves it true after a successful save.
	 */
	private boolean paymentInProgress = false;
	/**
	 * Written in saveInBackground before the task finishes and read in onPostExecute, so the
	 * confirmation dialog total matches what was stored.
	 */
	private double surplusamount;
	private double serviceChargeWithSurplus;



	/**
	 * Binds every view and reads the payment option and microfinance credentials from the intent;
	 * data-dependent setup is left to refresh, which needs loadData's results.
	 */
	@Override
	protected void initGui() {
		setContentView(R.layout.payment_confirm_activity);

		activityTitle = findViewById(R.id.ActivityTitle);
		grayBarDetails = findViewById(R.id.grayBarDetails);
		paymentOptionImageView = findViewById(R.id.paymentOptionImageView);

		billAmtView = findViewById(R.id.billAmtView);
		billAmtCashView = findViewById(R.id.billAmtCashView);
		serviceChargesView = findViewById(R.id.serviceChargesView);
		serviceChargesCashView = findViewById(R.id.serviceChargesCashView);
		totalView = findViewById(R.id.totalView);
		totalCashView = findViewById(R.id.totalCashView);

		notificationButton = findViewById(R.id.notificationButton);
		txCodeContainer = findViewById(R.id.txCodeContainer);
		txCodeView = findViewById(R.id.txCodeView);
		phoneNumberContainer = findViewById(R.id.phoneNumberContainer);
		phoneNumberCountryCodeButton = findViewById(R.id.phoneNumberCountryCodeButton);
		countryCodeSpinner = findViewById(R.id.countryCodeSpinner);
		phoneNumberView = findViewById(R.id.phoneNumberView);
		emailContainer = findViewById(R.id.emailContainer);
		emailView = findViewById(R.id.emailView);

		paymentOption = getIntent().getIntExtra("payment_option", 0);
		mfiUsername = getIntent().getStringExtra("mfi_username");
		mfiEncryptedPassword = getIntent().getStringExtra("mfi_encrypted_password");
		mfiAccountBid = getIntent().getStringExtra("mfi_account_bid");



		// Picking a country updates the prefix shown on the button and the pattern that
		// validateAndSave matches the phone number against.
		countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectedCountry = adapter.getItem(position);
				phoneNumberCountryCodeButton.setText(selectedCountry.getPhoneIntPrefix().toString());
				phoneFormatMobile = (selectedCountry.getPhoneFormatMobile());



			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	/**
	 * Loads the DAOs and entities that refresh and saveInBackground rely on; the biller is
	 * refreshed so its name, currency and notification flags are filled before use.
	 */
	@Override
	protected void loadData() throws Exception {
		billOpenDao = getHelper().getSimpleDao(MpayBillOpen.class);
		billerDao = getHelper().getClientDao(MpayBiller.class);
		billPaidDao = getHelper().getSimpleDao(MpayBillPaid.class);
		paymentCollectedDao = getHelper().getSimpleDao(MpayPaymentCollected.class);

		// A missing extra yields id -1 for the lookup.
		billOpenItem = billOpenDao.queryForId(getIntent().getIntExtra("bill_open_id", -1));
		billerItem = billOpenItem.getBiller();
		billerDao.refresh(billerItem);

		collectorCompanyItem = SqlQuery.getCollectorCompany(this);


		// Default country code used to preload the phone prefix and mobile pattern until a country
		// is chosen in the spinner.
		final String code = "CM";
		phonePrefix= SqlQuery.getPhonePrefixByCountryCode(this,code);
		phoneFormatMobile=SqlQuery.getPhoneFormatMobileByCountryCode(this,code);
		// Throws a plain Exception when the DAO or biller is absent so the caller's load handling
		// takes over.
		if (billOpenDao == null
				|| billerItem == null
				) {
			throw new Exception();
		}
	}

	/**
	 * Fills the summary and input widgets from the loaded bill; it depends on fields set by
	 * loadData and must run before any save because it sets serviceCharges, serviceChargeId and
	 * roundupamount.
	 */
	@Override
	public void refresh() {
		activityTitle.setText(collectorCompanyItem.getCompanyName());
		grayBarDetails.setText(getString(R.string.bill_info_bill_no, billOpenItem.getBillNumber()));
		paymentOptionImageView.setImageResource(PaymentOptionsActivity.getPaymentTypeImage(this, paymentOption));

		billAmtView.setText(SmopaUtils.formatDouble(billOpenItem.getBillAmount()));

		// no service charge is computed when a bill amount is passed in
		if (getIntent().hasExtra("bill_amount")) {
			serviceCharges = 0;
		} else {

			serviceCharges = SmopaUtils.computeServiceCharges(billerItem.getId(), billOpenItem.getBillAmount());
			String [] list = SqlQuery.getCharge(CASConf.getAppContext(), billerItem.getId(), billOpenItem.getBillAmount());
			// Index 2 of the charge row holds the charge id stored with the collected payment.
			if (list != null && list.length!=3){
				serviceChargeId = Integer.valueOf(list[2]);
			}
		}
		serviceChargesView.setText(SmopaUtils.formatDouble(serviceCharges));
		/********ROUND UP AMOUNT CALCULATION***********/

		roundupamount = new ServiceChargeStrategyBase(billOpenItem.getBillAmount(), serviceCharges);

		totalView.setText(SmopaUtils.formatDouble(roundupamount.
				getAmountIncludingApplicableServiceCharges()));

		billAmtCashView.setText(billerItem.getCurrency());
		serviceChargesCashView.setText(billerItem.getCurrency());
		totalCashView.setText(billerItem.getCurrency());

		// Shows an empty prefix when no prefix was found for the default code.
		phoneNumberCountryCodeButton.setText(phonePrefix!=null?String.valueOf(phonePrefix):"");

		adapter = new IdObjectAdapter<CacCountry>(PaymentConfirmActivity.this, SmopaSqlQuery.getCountryCodes(PaymentConfirmActivity.this)) {
			@Override
			public String getDisplayedText(CacCountry item) {
				return SmopaSqlQuery.getCountryByCode(PaymentConfirmActivity.this, item.getId()) + ": " + item.getPhoneIntPrefix().toString();
			}

			@Override
			public int getDefaultPosition() {
				int id = SmopaSqlQuery.getDefaultCountryIDFromAdapter(this);
				// A negative id from the lookup falls back to the first spinner row.
				return (id<0)?0:id;
			}
		};

		countryCodeSpinner.setAdapter(adapter);
		// Setting the selection fires the spinner listener, which overwrites the phone prefix and
		// pattern with the default country's values.
		countryCodeSpinner.setSelection(adapter.getDefaultPosition());

		// Clears any input mask so the raw number is what gets validated against
		// phoneFormatMobile.
		phoneNumberView.setPattern(null);

		// The dialog setup must come first because it picks the default notificationOption that
		// refreshOptions then uses for visibility.
		setupNotificationTypesDialog();
		refreshOptions();

		// When the intent already carries a microfinance transaction id and receipt id, the
		// external payment is done, so the save starts straight away without the confirm dialog.
		if (getIntent().hasExtra("mfi_transaction_id") && getIntent().hasExtra("mfi_receipt_bid")) {
			onMfiTransactionSaved(getIntent().getStringExtra("mfi_transaction_id"), getIntent().getStringExtra("mfi_receipt_bid"));
		}
	}

	/**
	 * Cancels a running save so it does not report back to a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (saveTask != null) {
			saveTask.cancel(true);
		}
	}

	/**
	 * Builds the channel list from the biller's support flags, always starting with manual, and
	 * chooses a default channel; the dialog is created here and only shown by
	 * onNotificationButtonClicked.
	 */
	private void setupNotificationTypesDialog() {
		notificationOption = NOTIFICATION_MANUAL;

		ArrayList<NotificationType> notificationTypes = new ArrayList<NotificationType>();
		notificationTypes.add(new NotificationType(NOTIFICATION_MANUAL, R.string.payment_confirm_notification_manual));

		// Print flag: null or 0 means unsupported, 1 or 2 add a print row (2 also logs a warning),
		// any other value only logs an error.
		Integer supportNotifPrint = billerItem.getSupportNotPrint();
		if (supportNotifPrint == null || supportNotifPrint == 0) {
			SLog.i("Printing for billder: " + billerItem.getName() + " is not supported");

		} else if (supportNotifPrint == 1) {
			notificationTypes.add(new NotificationType(NOTIFICATION_PRINT, R.string.generic_print));

		} else if (supportNotifPrint == 2) {
			SLog.w("Printing for billder: " + billerItem.getName() + " is required but SMP don't support this option");
			notificationTypes.add(new NotificationType(NOTIFICATION_PRINT, R.string.generic_print));

		} else {
			SLog.e("Printing for billder: " + billerItem.getName() + " has unrecognised value: " + supportNotifPrint);
		}

		// SMS flag: 1 or 2 add an SMS row; 2 also makes a phone number mandatory in
		// validateAndSave.
		Integer supportNotifSMS = billerItem.getSupportNotSms();
		if (supportNotifSMS == null || supportNotifSMS == 0) {
			SLog.i("SMS notification for billder: " + billerItem.getName() + " is not supported");

		} else if (supportNotifSMS == 1 || supportNotifSMS == 2) {
			notificationTypes.add(new NotificationType(NOTIFICATION_SMS, R.string.generic_sms));

		} else {
			SLog.e("SMS notification for billder: " + billerItem.getName() + " has unrecognised value: " + supportNotifSMS);
		}

		// Email flag: only 1 adds an email row; other non-zero values add nothing and log nothing.
		Integer supportNotifEmail = billerItem.getSupportNotEmail();
		if (supportNotifEmail == null || supportNotifEmail == 0) {
			SLog.i("Email notification for billder: " + billerItem.getName() + " is not supported");

		} else if (supportNotifEmail == 1) {
			SLog.w("Email notification for billder: " + billerItem.getName() + " is supported but MPAY don't support this option");
			notificationTypes.add(new NotificationType(NOTIFICATION_EMAIL, R.string.generic_email));
		}

		final NotificationTypesAdapter notificationTypesAdapter = new NotificationTypesAdapter(this, notificationTypes);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.generic_select_option);

		// Default channel priority is print, then SMS, then email, judged only on the flag being
		// non-null and non-zero.
		if (supportNotifPrint != null && supportNotifPrint != 0) {
			notificationOption = NOTIFICATION_PRINT;
		} else if (supportNotifSMS != null && supportNotifSMS != 0) {
			notificationOption = NOTIFICATION_SMS;
		} else if (supportNotifEmail != null && supportNotifEmail != 0) {
			notificationOption = NOTIFICATION_EMAIL;
		}
		// Preselects row 1, the first row after manual, whenever a channel other than manual
		// became the default; otherwise row 0.
		int notOption = (notificationOption != NOTIFICATION_MANUAL) ? 1 : 0;
		builder.setSingleChoiceItems(notificationTypesAdapter, notOption, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int itemPos) {
				// Each row's first value is the NOTIFICATION_ code, so the choice maps straight to
				// notificationOption.
				notificationOption = notificationTypesAdapter.getItem(itemPos).first;
				refreshOptions();
				dialog.dismiss();
			}
		});
		notificationOptionDialog = builder.create();
	}

	/**
	 * Recomputes which input rows are visible and the channel label; the getters and
	 * validateAndSave read visibility, so this must run after every channel change.
	 */
	private void refreshOptions() {
		switch (paymentOption) {
		case PaymentOptionsActivity.OPTION_ORANGE_MONEY:
		case PaymentOptionsActivity.OPTION_MTN_MONEY:
			// Mobile-money payments always need the transaction code and the payer's phone,
			// whatever the notification channel.
			txCodeContainer.setVisibility(View.VISIBLE);
			phoneNumberContainer.setVisibility(View.VISIBLE);

			break;
		default:
			txCodeContainer.setVisibility(View.GONE);
			// For other payment types the phone row is only needed to send an SMS.
			phoneNumberContainer.setVisibility((notificationOption == NOTIFICATION_SMS || notificationOption == NOTIFICATION_MULTI_CHANNEL) ? View.VISIBLE : View.GONE);
		}
		emailContainer.setVisibility((notificationOption == NOTIFICATION_EMAIL || notificationOption == NOTIFICATION_MULTI_CHANNEL) ? View.VISIBLE : View.GONE);

		switch (notificationOption) {
		case NOTIFICATION_MANUAL:
			notificationButton.setText(R.string.payment_confirm_notification_manual);
			break;

		case NOTIFICATION_PRINT:
			notificationButton.setText(R.string.generic_print);
			break;

		case NOTIFICATION_SMS:
			notificationButton.setText(R.string.generic_sms);
			break;

		case NOTIFICATION_EMAIL:
			notificationButton.setText(R.string.generic_email);
			break;

		case NOTIFICATION_MULTI_CHANNEL:
			notificationButton.setText(R.string.payment_confirm_notification_multi_channel);
			break;
		}
	}

	/**
	 * Returns the typed phone number only when its row is visible and non-empty, else null.
	 */
	private String getPhoneNumber() {
		if (phoneNumberContainer.getVisibility() == View.VISIBLE && phoneNumberView.getText().toString().length() > 0) {
			return phoneNumberView.getText().toString();
		}
		return null;
	}

	/**
	 * Gives the SMS target only for SMS or multi-channel notification, so a mobile-money payer's
	 * number is not used as an SMS target otherwise.
	 */
	private String getNotificationContactImsi() {
		if (notificationOption != NOTIFICATION_SMS && notificationOption != NOTIFICATION_MULTI_CHANNEL) {
			return null;
		}
		return getPhoneNumber();
	}

	/**
	 * Returns the typed email only when the row is shown and the channel uses email; otherwise
	 * null.
	 */
	private String getNotificationContactEmail() {
		if (emailContainer.getVisibility() == View.VISIBLE && (notificationOption == NOTIFICATION_EMAIL || notificationOption == NOTIFICATION_MULTI_CHANNEL)) {
			return emailView.getText().toString();
		}
		return null;
	}

	/**
	 * Validates only visible fields, marking every failing field before returning, and on success
	 * shows the are-you-sure dialog whose confirm button starts the actual payment.
	 */
	private void validateAndSave() {

		boolean isValid = true;

		if (emailContainer.getVisibility() == View.VISIBLE) {

			String emailAddress = emailView.getText().toString();

			if (!SmopaUtils.isValidEmail(emailAddress)) {
				SmopaUtils.setViewError(emailView, R.string.payment_confirm_email_invalid);
				isValid = false;
			}
		}

		if (phoneNumberContainer.getVisibility() == View.VISIBLE) {

			Integer smsSupport = billerItem.getSupportNotSms();

			String phoneNumber = phoneNumberView.getText().toString();

			// The phone check runs when a number was typed or when the biller requires SMS (flag
			// 2), so an empty field is rejected only in the required case.
			if (phoneNumber != null && (phoneNumber.length() > 0 || (smsSupport != null && smsSupport == 2))) {
				int i = 0;
				// Counts leading zeros; for "000" i reaches 3, equal to the length, so an all-zero
				// number is rejected; an empty string also ends with i equal to 0 and the length.
				while (i < phoneNumber.length() && phoneNumber.charAt(i) == '0') {
					i++;
				}
				if (i == phoneNumber.length()) {
					SmopaUtils.setViewError(phoneNumberView, R.string.payment_confirm_phone_zeros);
					isValid = false;
				}

				// check if the phone number entered is empty
				if (phoneNumber.equals("")) {
					SmopaUtils.setViewError(phoneNumberView, R.string.payment_confirm_empty_phone);
					isValid = false;
				}

				// A null pattern is replaced with an empty one before matching.
				if (phoneFormatMobile == null) {
					phoneFormatMobile = "";
				}

				/*
				 * check if the phone number entered matches the format of the
				 * country selected
				 */
				if (!PerlRegex.matches(phoneFormatMobile, phoneNumberView.getText().toString())) {
					SmopaUtils.setViewError(phoneNumberView, R.string.payment_confirm_incorect_phone);
					isValid = false;
				}

			}

		}

		if (!isValid) {
			return;
		}

		PaymentConfirmAreYouSureDialog dialog = new PaymentConfirmAreYouSureDialog(this, billerItem.getName(), billOpenItem.getBillNumber(),
				PaymentOptionsActivity.getPaymentTypeName(this, paymentOption), billerItem.getCurrency(), billOpenItem.getBillAmount(), serviceCharges,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Marked in progress before any branch so the back key is ignored while
						// the external app or PIN prompt is open.
						paymentInProgress = true;
						if (paymentOption == PaymentOptionsActivity.OPTION_MICROFINANCE) {
							// The amount handed to the microfinance app is the rounded total, not
							// bill plus raw charge.
							showMfiRemoteMpayActivity(roundupamount.getAmountIncludingApplicableServiceCharges());
						} else {
							CasUser user = UserManager.getUser();
							// Ask Pin number
							if (!CASConf.getPropertyBoolean("user.pin", false)) {
								save(false, null, null);

							} else {
								AuthManager.authenticateUser(PaymentConfirmActivity.this, user, new AuthenticationInterface() {
									@Override
									public void onAuthenticated(CacParty party, String customerName, AuthManager.AuthTypes type, boolean successed) {

										// A failed authentication clears the flag so the user can
										// leave the screen again.
										paymentInProgress = successed;
										if (successed) {
											save(false, null, null);
										}
									}
								});

							}
						}
					}
				});
		dialog.show();
	}

	/**
	 * Each call cancels any earlier run and starts a new SaveTask with a fresh MpayBillPaid, so a
	 * retry never reuses the previous paid record.
	 */
	private void save(boolean forceOffline, String mfiPaymentRef, String mfiReceiptBid) {
		if (saveTask != null) {
			saveTask.cancel(true);
		}
		saveTask = new SaveTask(this, mfiPaymentRef, mfiReceiptBid);
		saveTask.execute(forceOffline);
	}

	/**
	 * Entry point after the microfinance payment succeeded; the reference and receipt id are
	 * carried into the save and the receipt viewer.
	 */
	private void onMfiTransactionSaved(String mfiPaymentRef, String mfiReceiptBid) {
		save(false, mfiPaymentRef, mfiReceiptBid);
	}


	/**
	 * Returns the part of the service charge kept by the platform, based on the charge row's type
	 * (index 3), fixed amount (index 4) and fraction (index 5); when no row is found an all-null
	 * array sends it to the error branch, which keeps the whole charge.
	 */
	public static double calculateZaldedorServiceCharge(double serviceCharges, Integer billerItemID, Double billOpenItemAmout , double excessmount ) {
		String[] serviceChargesValues = SqlQuery.getCharge(CASConf.getAppContext(), billerItemID, billOpenItemAmout);
		if (serviceChargesValues == null) {
			serviceChargesValues = new String[6];
		}
		Integer mavChargeType = serviceChargesValues[3] == null ? null : Integer.parseInt(serviceChargesValues[3]);
		Integer mavChargeFixed = serviceChargesValues[4] == null ? null : Integer.parseInt(serviceChargesValues[4]);
		Double mavChargePerc = serviceChargesValues[5] == null ? null : Double.parseDouble(serviceChargesValues[5]);

		SLog.i("Service charges: serviceCharges=" + serviceCharges + " mavChargeType=" + mavChargeType + " mavChargeFixed=" + mavChargeFixed
				+ " mavChargePerc=" + mavChargePerc);
		
		double serviceChargesMav = serviceCharges;
		// Example: charge 100 with fraction 0.3 gives 30.
		if (Integer.valueOf(602).equals(mavChargeType) && mavChargePerc != null) {
			// mavChargePerc is the fraction of the service charges kept by Zaldedor
			serviceChargesMav = (serviceCharges * mavChargePerc);
		} else if (Integer.valueOf(601).equals(mavChargeType) && mavChargeFixed != null) {
			// mavChargeFixed is a FIXED value giving to us
			// if the fixed value is higher than the service charges, then give
			// everything to us;
			serviceChargesMav = mavChargeFixed;
			if (serviceChargesMav > serviceCharges) {
				serviceChargesMav = serviceCharges;
			}
		} else if (Integer.valueOf(603).equals(mavChargeType) && mavChargePerc != null && mavChargeFixed != null) {
			// mavChargeFixed is a FIXED value giving to us + a fraction of the service charges
			serviceChargesMav = (mavChargeFixed + (serviceCharges * mavChargePerc));
			if (serviceChargesMav > serviceCharges) {
				serviceChargesMav = serviceCharges;
			}
		} else {
			SLog.e("Service charge type not recognized: " + mavChargeType);
		}
		// The rounding surplus is added only to a non-zero share: 30 plus surplus 5 gives 35, but
		// 0 stays 0.
		return serviceChargesMav != 0 ? serviceChargesMav + excessmount : serviceChargesMav;
	}

	/**
	 * @return one of the SAVE_STATUS_ values
	 */
	private int saveInBackground(MpayBillPaid billPaidItem, boolean forceOffline, String mfiPaymentRef) {
		// Fills the paid record and a collected-payment record, then inside one database
		// transaction either posts online or books an offline account movement, and writes
		// receipt, paid bill, bill link and collected payment; any exception rolls back and is
		// turned into a SAVE_STATUS_ code.
		MpayAccount account = null;

		String notificationContactImsi = getNotificationContactImsi();
		String notificationContactEmail = getNotificationContactEmail();
		String phoneNumber = getPhoneNumber();
		String paidByMsisdn = null;
		String paidByMsisdnTac = null;
		// Payer phone and transaction code are stored only for mobile-money payments.
		switch (paymentOption) {
		case PaymentOptionsActivity.OPTION_ORANGE_MONEY:
		case PaymentOptionsActivity.OPTION_MTN_MONEY:
			paidByMsisdn = phoneNumber;
			paidByMsisdnTac = txCodeView.getText().toString();
			break;
		}

		// Throws if the user's server id is not numeric; this happens before the transaction
		// opens, so nothing is written.
		Integer userServerID = Integer.parseInt(UserManager.getUser().getServerId());

		billPaidItem.setBillNumber(billOpenItem.getBillNumber());
		billPaidItem.setBillAmountPaid(billOpenItem.getBillAmount());
		billPaidItem.setBillAmount(billOpenItem.getBillAmount());
		billPaidItem.setDatePaid(new ServerDate());
		billPaidItem.setDateDue(billOpenItem.getBillDuedate());
		billPaidItem.setPaidByMsisdn(paidByMsisdn);
		billPaidItem.setPaidByMsisdnTac(paidByMsisdnTac);
		billPaidItem.setBillAccountNumber(billOpenItem.getBillAccountId());
		billPaidItem.setBillCustomerid(billOpenItem.getBillCustomerId());
		billPaidItem.setCreatedAt(billPaidItem.getDatePaid());
		billPaidItem.setCreatedBy(userServerID);
		billPaidItem.setCollectorCompany(collectorCompanyItem);
		billPaidItem.setAgent(userServerID);
		billPaidItem.setBiller(billerItem);
		billPaidItem.setMtrNumber(billOpenItem.getMtrNumber());
		billPaidItem.setBillGendate(billOpenItem.getBillGendate());
		billPaidItem.setCustomerName(billOpenItem.getCustomerName());
		// Status and type strings are fixed for every record saved here.
		billPaidItem.setBillPaymentStatus("Bill Paid");

		billPaidItem.setTransStatus("Success");

		billPaidItem.setTransType("Bill Payment");

		/********** Creating Transaction ID **********/
		billPaidItem.setTransId(TransactionIDGenerator.getTransID(PaymentConfirmActivity.this));

        // Converts the UI codes into status server ids that the receipt, the web service and the
        // overview update expect.
        final String notificationOptionStatusServerId = getNotificationOptionStatusServerId(notificationOption);
		final String providerTypeStatusServerId = getProviderTypeStatusServerId(paymentOption);
		CasStatus providerTypeStatus = SqlQuery.getStatusByServerId(this, providerTypeStatusServerId);

		// Stored charges always include the rounding surplus: a charge of 97 with surplus 3 is
		// saved as 100, and the collected total is bill plus 100.
		surplusamount = roundupamount.getRoundingSurplus();
		serviceChargeWithSurplus = serviceCharges+ surplusamount;


		MpayPaymentCollected paymentCollectedItem = new MpayPaymentCollected();
		paymentCollectedItem.setPaymentProviderType(providerTypeStatus);
		paymentCollectedItem.setCollectedServiceCharge(serviceChargeWithSurplus);
		paymentCollectedItem.setBillAmountPaid(billOpenItem.getBillAmount());
		paymentCollectedItem.setCollectedTotal(billOpenItem.getBillAmount() + serviceChargeWithSurplus);
		paymentCollectedItem.setIsNotified(false);
		paymentCollectedItem.setPaymentRefId(mfiPaymentRef);
		paymentCollectedItem.setCreatedAt(billPaidItem.getDatePaid());
		paymentCollectedItem.setCreatedBy(userServerID);
		paymentCollectedItem.setCollectorCompany(collectorCompanyItem);
		paymentCollectedItem.setAgent(userServerID);
		paymentCollectedItem.setBiller(billerItem);
		paymentCollectedItem.setBillOpen(billOpenItem);
		paymentCollectedItem.setBillNumber(billOpenItem.getBillNumber());

		// Each collected payment gets a PTN here; it is also the first field of the offline record
		// written later.
		paymentCollectedItem.setPtn(TransactionUtils.getPTN());

		// Separate service charges based on type from the charges table
		// data
		double serviceChargesMav = calculateZaldedorServiceCharge(serviceCharges, billerItem.getId(), billOpenItem.getBillAmount(), surplusamount);
		// Platform and collector shares always add up to charge plus surplus: with charge 100,
		// share 35 and surplus 5 the collector gets 70, total 105; with share 0 the collector gets
		// all 105.
		double serviceChargesCC = (serviceCharges - serviceChargesMav) + surplusamount;

		paymentCollectedItem.setAccount(null);
		paymentCollectedItem.setServiceChargeCollector(serviceChargesCC);
		paymentCollectedItem.setServiceChargeZaldedor(serviceChargesMav);
		
		paymentCollectedItem.setVatValue(0);
		paymentCollectedItem.setVatCC((double) 0);
		paymentCollectedItem.setVatMav((double) 0);



		// Everything from here to setTransactionSuccessful runs in one transaction, so an online
		// failure or duplicate leaves no local rows behind.
		SQLiteDatabase db = DatabaseAccessManager.getSqLiteDatabase();
		db.beginTransaction();
		MpayReceipt receiptItem;
		MpayAccountMovement accountMovement = null;

		int result = SAVE_STATUS_ERROR;
		try {
			// The receipt type follows the payment option; the boolean tells the shared
			// mobile-money factory which of the two providers applies.
			if (paymentOption == PaymentOptionsActivity.OPTION_MTN_MONEY) {
				receiptItem = ReceiptFactory.createMtnOrangeReceipt(this, false, notificationOptionStatusServerId, notificationContactImsi, notificationContactEmail, phoneNumber,
						collectorCompanyItem, billerItem, billOpenItem, billPaidItem, serviceChargeWithSurplus, txCodeView.getText().toString());

			} else if (paymentOption == PaymentOptionsActivity.OPTION_ORANGE_MONEY) {
				receiptItem = ReceiptFactory.createMtnOrangeReceipt(this, true, notificationOptionStatusServerId, notificationContactImsi, notificationContactEmail, phoneNumber,
						collectorCompanyItem, billerItem, billOpenItem, billPaidItem, serviceChargeWithSurplus, txCodeView.getText().toString());

			} else if (paymentOption == PaymentOptionsActivity.OPTION_MICROFINANCE) {
				receiptItem = ReceiptFactory.createMicroFinanceReceipt(this, notificationOptionStatusServerId, notificationContactImsi, notificationContactEmail, collectorCompanyItem,
						billerItem, billOpenItem, billPaidItem, serviceChargeWithSurplus, mfiPaymentRef);

			} else {
				receiptItem = ReceiptFactory.createCashReceipt(this, notificationOptionStatusServerId, notificationContactImsi, notificationContactEmail, collectorCompanyItem,
						billerItem, billOpenItem, billPaidItem, serviceChargeWithSurplus);
			}

			billPaidItem.setReceipt(receiptItem);
			paymentCollectedItem.setReceipt(receiptItem);

			MpayCharge charge = new MpayCharge();
			charge.setId(serviceChargeId);
			paymentCollectedItem.setServiceCharge(charge);
			String payModeString;
			// Online save is tried unless offline was forced by a retry or the app is not in
			// online mode.
			if (!forceOffline && SmopaUtils.isOnlineMode()) {
				try {
					SMPWebServices.saveBillOnline(billerItem, billOpenItem, billPaidItem, paymentCollectedItem, notificationOptionStatusServerId, providerTypeStatusServerId);
					SMPWebServices.updateAccoutBalance();
					payModeString = "online";

				} catch (SmopaException e) {

					// Parses the error body as JSON, reads the first entry's "message" and turns
					// each known code in it into its own marker exception.
					try {
						SLog.e(e);
						if (e.getMessage() != null) {
							List<Map<String, String>> list = RestHttpClient.convertPairsFromJson(e.getMessage());
							if (list != null && list.size() > 0) {
								String msg = list.get(0).get("message");
								SLog.i("SmopaException msg: " + msg);
								if (msg != null && msg.contains("1601")) {
									throw new DuplicatedPaymentException();
								}
								if (msg != null && msg.contains("1603")) {
									throw new NoCreditsPaymentException();
								}
								if (msg != null && msg.contains("1604")) {
									throw new DailyLimitCashPaymentException();
								}
								if (msg != null && msg.contains("1605")) {
									throw new DailyLimitTotalPaymentException();
								}
								if (msg != null && msg.contains("1606")) {
									throw new WeeklyLimitTotalPaymentException();
								}

							}
						}
					} catch (Exception e1) {
						// Marker exceptions thrown inside the parsing block are passed on; any
						// other parsing failure is only logged and falls through to the generic
						// online failure.
						if (e1 instanceof DuplicatedPaymentException) {
							throw e1;
						}
						if (e1 instanceof NoCreditsPaymentException) {
							throw e1;
						}
						if (e1 instanceof DailyLimitCashPaymentException) {
							throw e1;
						}
						if (e1 instanceof DailyLimitTotalPaymentException) {
							throw e1;
						}
						if (e1 instanceof WeeklyLimitTotalPaymentException) {
							throw e1;
						}

						SLog.e("UNKNOWN ERROR", e1);
					}

					// Any online error that matched no known code becomes OnlineTaskException,
					// which leads to the retry dialog.
					throw new OnlineTaskException();
				}

			} else {
				// Offline path: the agent's account is found or created with zero totals, and the
				// payment is booked against it.
				payModeString = "offline";

				accountMovement = new MpayAccountMovement();

				Integer userID = UserManager.getUser().getId();

				// Find whether there is an account for the agent
				account = DbAccess.queryForFirst(MpayAccount.class, "agent_id", userID);

				if (account == null) {
					CasUser user = UserManager.getUser();

					// Create a new account for the agent
					account = new MpayAccount();
					account.setBalance(0.0);
					account.setAmntDailyCash(0.0);
					account.setAmntDailyTotal(0.0);
					account.setAmntWeeklyTotal(0.0);
					account.setAgent(user);
					account.setLastSync(new ServerDate());

					DbAccess.insert(account);
				}
				paymentCollectedItem.setAccount(account);

				accountMovement.setIsSent(false);
				accountMovement.setAccount(account);
				accountMovement.setMvTime(billPaidItem.getDatePaid());
				accountMovement.setRefCollection(paymentCollectedItem);
				// The movement amount is the collected total, bill plus charge with surplus.
				accountMovement.setAmount(billOpenItem.getBillAmount() + serviceChargeWithSurplus);

				// Cash
				CasStatus cash = SqlQuery.getStatusByServerId(this, Statuses.PROVIDER_TYPE_CASH);
				// The daily cash total grows only when the receipt's provider type is cash; the
				// daily and weekly totals always grow.
				if (receiptItem.getPaymentProviderType().getServerId().equalsIgnoreCase(cash.getServerId())) {
					account.setAmntDailyCash(account.getAmntDailyCash() + accountMovement.getAmount());
				}

				account.setAmntDailyTotal(account.getAmntDailyTotal() + accountMovement.getAmount());
				account.setAmntWeeklyTotal(account.getAmntWeeklyTotal() + accountMovement.getAmount());

				account.setLastCollected(billPaidItem.getDatePaid());
				// Balance goes down by the collected amount; a null balance counts as 0, so 0
				// minus 1100 gives -1100.
				account.setBalance((account.getBalance() == null ? 0.0 : account.getBalance()) - accountMovement.getAmount());
				DbAccess.update(account);

				// The combined record is built after the account update so it carries the new
				// balance, then encrypted with the database password and appended to the file.
				String ResultantTX = prepareCombinedTX(receiptItem, paymentCollectedItem, account);
				DatabaseEncryptionManager databaseEncryptionManager = new DatabaseEncryptionManager();
				EncryptStringDES encryptStrg = new EncryptStringDES(databaseEncryptionManager.getPassword());
				
				byte[] encryptedData = encryptStrg.encryptString(ResultantTX);
				printResultantTXtoFile(encryptedData);
			}

			// Pay mode is set on all three records after the branch so it matches the path
			// actually taken.
			billPaidItem.setPayMode(payModeString);
			paymentCollectedItem.setPayMode(payModeString);
			receiptItem.setPayMode(payModeString);

			// Receipt is saved first so the paid record and collected payment can refer to it,
			// then the bill is linked to its paid record.
			ReceiptFactory.saveReceipt(this, receiptItem);
			billPaidDao.create(billPaidItem);
			billOpenItem.setBillPaid(billPaidItem);
			billOpenDao.update(billOpenItem);
			paymentCollectedItem.setBillPaid(billPaidItem);
			paymentCollectedDao.create(paymentCollectedItem);
			// Usage count starts at 1 when it was null.
			billerItem.setUsedTimes(billerItem.getUsedTimes() == null ? 1 : billerItem.getUsedTimes() + 1);
			DbAccess.updateSimple(billerItem);

			if (accountMovement != null) {
				DbAccess.insertSimple(accountMovement);
			}

			// Update colection overviews
			SqlQuery.generatePreviousCollectionOverviewsAndUpdateNewForBillerForPaymentType(this, billPaidItem.getDatePaid(), billerItem, providerTypeStatusServerId,
					billPaidItem.getBillAmountPaid(), serviceChargeWithSurplus);
			// Only reached when every step succeeded; setResult tells the caller a payment was
			// recorded.
			db.setTransactionSuccessful();
			setResult(RESULT_OK);
			result = SAVE_STATUS_OK;
		} catch (OnlineTaskException e) {
			SLog.w("OnlineTaskException");
			result = SAVE_STATUS_ONLINE_FAIL;
		} catch (DuplicatedPaymentException e) {
			SLog.w("DuplicatedPaymentException");
			result = SAVE_STATUS_ONLINE_DUPLICATED;
		} catch (NoCreditsPaymentException e) {
			SLog.w("NoCreditsPaymentException");
			result = SAVE_STATUS_NO_CREDITS_ERROR;
		} catch (DailyLimitCashPaymentException e) {
			SLog.w("DailyLimitCashPaymentException");
			result = SAVE_STATUS_DAILY_LIMIT_CASH_ERROR;
		} catch (DailyLimitTotalPaymentException e) {
			SLog.w("DailyLimitTotalPaymentException");
			result = SAVE_STATUS_DAILY_LIMIT_TOTAL_ERROR;
		} catch (WeeklyLimitTotalPaymentException e) {
			SLog.w("WeeklyLimitTotalPaymentException");
			result = SAVE_STATUS_WEEKLY_LIMIT_TOTAL_ERROR;
		} catch (TechnicalException e) {
			// Technical failures also show a toast and leave the result as SAVE_STATUS_ERROR.
			SLog.e(e);
			SmopaSimpleAlert.showToastActionFailed(this);
		} catch (Exception e) {
			SLog.e(e);
		} finally {
			// Ends the transaction in every case; without setTransactionSuccessful all writes
			// above are rolled back.
			db.endTransaction();
		}

		if (result == SAVE_STATUS_OK) {
			try {
				// After the transaction ends the three saved records are checked; a
				// TechnicalException turns the result into SAVE_STATUS_ERROR.
				DbValidator.validateRecords(new EntityIdIfc[] { billPaidItem, billOpenItem, paymentCollectedItem });
			} catch (TechnicalException e) {
				SLog.e(e);
				result = SAVE_STATUS_ERROR;
			}
		} else if (result == SAVE_STATUS_ONLINE_DUPLICATED) {

			try {
				// On a duplicate, the bill's paid link is set to 0 with a raw update, outside the
				// rolled-back transaction.
				String query = "UPDATE mpay_bill_open SET bill_paid_id=0 WHERE id=?";
				CASConf.getDbHelper().getSimpleDao(MpayBillOpen.class).updateRaw(query, new String[] { String.valueOf(billOpenItem.getId()) });

			} catch (Exception er) {
				SLog.e(er);
				SmopaSimpleAlert.showToastActionFailed(this);
			}
		}

		return result;
	}



	/**
	 * Joins eleven receipt, payment and account fields with commas, in a fixed order with no
	 * trailing separator, for the offline record.
	 */
	private String prepareCombinedTX(MpayReceipt receiptItem, MpayPaymentCollected paymentCollectedItem, MpayAccount account){
//preparing combined string to encrypt and store in offline storage
		String Separator=",";
		
	
		
		String CombinedString="";
		CombinedString= paymentCollectedItem.getPtn()+Separator+	
				   receiptItem.getBillNumber()+Separator+		
				   DbDateFormat.formatDateToDb(receiptItem.getDate())+Separator+
				   receiptItem.getAgentid()+Separator+
				   receiptItem.getDeviceid()+Separator+
                   receiptItem.getReceiptBid()+Separator+
                   receiptItem.getVerificationCode()+Separator+
                   receiptItem.getAmount()+Separator+		   
				   paymentCollectedItem.getCollectedServiceCharge()+Separator+
				   account.getBalance()+Separator+
				   DbDateFormat.formatDateToDb(account.getLastSync())
				   ;
		
		SLog.i("combinedstring:"+CombinedString);
		return CombinedString;
	}

	/**
	 * Creates the directory and any missing parents; its result is not checked.
	 */
	private void createDirsForStoringCollectionsFile(String externalstoragedir)
	{
		File dirs = new File( externalstoragedir);
		dirs.mkdirs();
	}

	/**
	 * Appends the encrypted bytes to a fixed file under external storage when it is mounted; each
	 * call adds to the end, and write errors are only printed.
	 */
	private void printResultantTXtoFile(byte[] CombinedTx){
		//writing CombinedTx to a file in external storage

		if(isExternalStorageWritable()){
			String filename="coho.csv";
			String externalstoragepath=Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+".col"+File.separator+"age";
			createDirsForStoringCollectionsFile(externalstoragepath);
			Log.v("externalstoragepath","externalstoragepath="+externalstoragepath+File.separator+filename);
			try{
				// The true flag opens the file in append mode, so earlier records are kept.
				FileOutputStream fileOuputStream =
					new FileOutputStream(externalstoragepath+File.separator+filename, true);
				try{
					fileOuputStream.write(CombinedTx);
				}finally{
					fileOuputStream.close();
				}	
			}catch (IOException e){
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Writable means the storage state is MEDIA_MOUNTED; any other state skips the file write.
	 */
	private boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	/**
	 * Returning false stops the search key from opening search on this screen.
	 */
	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * Layout click handlers; confirm validates first and cancel closes without saving.
	 */
	public void onNotificationButtonClicked(View target) {
		notificationOptionDialog.show();
	}

	public void onConfirmButtonClicked(View target) {
		validateAndSave();

	}

	public void onCancelButtonClicked(View target) {
		finish();
	}

	/**
	 * The country button opens the hidden spinner's picker.
	 */
	public void onCountryCodeButtonClicked(View target) {
		countryCodeSpinner.performClick();
	}

	/**
	 * Pairs a NOTIFICATION_ code (first) with the string resource shown for it (second).
	 */
	private class NotificationType extends Pair<Integer, Integer> {
		public NotificationType(Integer first, Integer second) {
			super(first, second);
		}
	}

	/**
	 * Single-choice list adapter that shows each row's string resource instead of the pair's text.
	 */
	private class NotificationTypesAdapter extends ArrayAdapter<NotificationType> {
		public NotificationTypesAdapter(Context context, List<NotificationType> objects) {
			super(context, android.R.layout.simple_list_item_single_choice, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			TextView view = (TextView) super.getView(position, convertView, container);
			view.setText(getItem(position).second);
			return view;
		}
	}

	/**
	 * Runs saveInBackground with a progress dialog and turns the returned status into the next
	 * dialog on the UI thread.
	 */
	private class SaveTask extends TaskWithProgressDialog<Boolean, Integer> {
		private final Context context;
		private final MpayBillPaid billPaidItem;
		private final String mfiPaymentRef;
		private final String mfiReceiptBid;

		public SaveTask(Context context, String mfiPaymentRef, String mfiReceiptBid) {
			super(context, false);

			this.context = context;
			// The paid record is created here so onPostExecute and the receipt dialog can use what
			// saveInBackground filled in.
			this.billPaidItem = new MpayBillPaid();
			this.mfiPaymentRef = mfiPaymentRef;
			this.mfiReceiptBid = mfiReceiptBid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog cannot be dismissed, so the user cannot interact mid-save.
			getProgressDialog().setCancelable(false);
		}

		@Override
		protected Integer doInBackground(Boolean... forceOffline) {
			// Only the first argument is used; save always passes one value.
			return saveInBackground(billPaidItem, forceOffline[0], mfiPaymentRef);
		}

		@Override
		protected void onPostExecute(Integer saveStatus) {
			super.onPostExecute(saveStatus);
			// After any failure the back key works again; after success it stays blocked until a
			// dialog finishes the screen.
			paymentInProgress = (saveStatus == SAVE_STATUS_OK);

			if (saveStatus == SAVE_STATUS_ONLINE_FAIL) {
				PaymentConfirmOnlineModeFailDialog dialog = new PaymentConfirmOnlineModeFailDialog(PaymentConfirmActivity.this)
				{
					@Override
					public void onRetryClicked(boolean forceOffline) {
						// Retry may force offline mode and keeps the microfinance reference and
						// receipt id.
						save(forceOffline, mfiPaymentRef, mfiReceiptBid);
					}
				};
				dialog.show();
				return;

			}else if (saveStatus == SAVE_STATUS_ONLINE_DUPLICATED)
			{
				
				// A duplicate is treated as already paid: confirming or cancelling the alert
				// finishes with RESULT_OK.
				SmopaSimpleAlert.showAlert(-1, R.drawable.cac_ic_alert_info, context.getString(R.string.payment_online_error_duplicated), R.string.ok, context, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_OK);
						finish();
					}
				}, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						setResult(RESULT_OK);
						finish();
					}
				});
				return;

			}
			 else if (saveStatus == SAVE_STATUS_NO_CREDITS_ERROR) {
				// Credit and limit errors only show an alert and keep the screen open for another
				// try.
				SmopaSimpleAlert.showAlert(-1, R.string.payment_online_error_no_credits, PaymentConfirmActivity.this);

			} else if (saveStatus == SAVE_STATUS_DAILY_LIMIT_CASH_ERROR) {
				SmopaSimpleAlert.showAlert(-1, R.string.payment_online_error_daily_cash_limit, PaymentConfirmActivity.this);

			} else if (saveStatus == SAVE_STATUS_DAILY_LIMIT_TOTAL_ERROR) {
				SmopaSimpleAlert.showAlert(-1, R.string.payment_online_error_daily_total_limit, PaymentConfirmActivity.this);

			} else if (saveStatus == SAVE_STATUS_WEEKLY_LIMIT_TOTAL_ERROR) {
				SmopaSimpleAlert.showAlert(-1, R.string.payment_online_error_weekly_total_limit, PaymentConfirmActivity.this);

			} else {
				// Both success and SAVE_STATUS_ERROR reach this dialog, with a flag telling them
				// apart; the amount shown includes the surplus.
				PaymentConfirmDialog savedDialog = new PaymentConfirmDialog(PaymentConfirmActivity.this, billPaidItem,
						billOpenItem.getBillAmount() + serviceCharges+surplusamount, (saveStatus == SAVE_STATUS_OK), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showReceiptDialog(billPaidItem, mfiReceiptBid);
							}
						});
				savedDialog.show();
			}
		}
	}

	/**
	 * After the receipt, a microfinance payment goes on to the remote receipt viewer; other
	 * payments finish with RESULT_OK.
	 */
	private void showReceiptDialog(final MpayBillPaid billPaidItem, final String mfiReceiptBid) {
		ReceiptDialog receiptDialog = new ReceiptDialog(this, billPaidItem.getReceipt()) {
			@Override
			public void onButtonClicked() {
				if (mfiReceiptBid != null) {
					showMfiRemoteReceiptActivity(mfiReceiptBid);
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		};
		receiptDialog.show();
	}

	/**
	 * Sends credentials, the amount and bill details to the microfinance app or its mockup; the
	 * result returns under REQ_MFI_REMOTE_MPAY.
	 */
	private void showMfiRemoteMpayActivity(double paymentAmount) {
		try {
			final Intent intent;
			if (!mfiMockup) {
				intent = new Intent(INTENT_MFI_REMOTE_MPAY);
			} else {
				intent = new Intent(this, MpayIntegrationActivityMockup.class);
			}

			intent.putExtra("mfi_username", mfiUsername);
			intent.putExtra("mfi_encrypted_password", mfiEncryptedPassword);
			intent.putExtra("mfi_account_bid", mfiAccountBid);
			intent.putExtra("amount", paymentAmount);
			intent.putExtra("mpay_biller_id", billerItem.getServerId());
			intent.putExtra("mpay_bill_number", billOpenItem.getBillNumber());
			intent.putExtra("mpay_reference", "Bill payment for Biller - " + billerItem.getName() + " of Bill - " + billOpenItem.getBillNumber());

			mfi = true; // disables auto logout while the MFI application is used
			startActivityForResult(intent, REQ_MFI_REMOTE_MPAY);

		} catch (ActivityNotFoundException e) {
			// If no app handles the intent, a toast is shown and paymentInProgress stays set.
			SLog.e(e);
			SmopaSimpleAlert.showToast(this, R.string.mfi_not_found);
		}
	}

	/**
	 * Opens the microfinance receipt viewer for the given receipt id; on return the screen always
	 * finishes.
	 */
	private void showMfiRemoteReceiptActivity(String mfiReceiptBid) {
		try {
			final Intent intent;
			if (!mfiMockup) {
				intent = new Intent(INTENT_MFI_REMOTE_RECEIPT);
			} else {
				intent = new Intent(this, RemoteReceiptViewerActivityMockup.class);
			}

			intent.putExtra("receipt_bid", mfiReceiptBid);

            startActivityForResult(intent, REQ_MFI_REMOTE_RECEIPT);

        } catch (ActivityNotFoundException e) {
            SLog.e(e);
            SmopaSimpleAlert.showToast(this, R.string.mfi_not_found);
		}
	}

	/**
	 * A successful return resets the timestamp to 0 before the base class handles the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			setTimestamp(0L);
		}
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_MFI_REMOTE_MPAY:
			if (resultCode == RESULT_OK) {
				// Success continues into the local save with the returned transaction and receipt
				// ids.
				onMfiTransactionSaved(data.getStringExtra("mfi_transaction_id"), data.getStringExtra("mfi_receipt_bid"));
			} else {
				// Cancelled or failed external payment unblocks the back key.
				paymentInProgress = false;
			}
			break;

		case REQ_MFI_REMOTE_RECEIPT:
			// A failed receipt view only shows a toast; the payment is already saved, so RESULT_OK
			// is still returned.
			if (resultCode != RESULT_OK) {
				SmopaSimpleAlert.showToast(this, R.string.mfi_receipt_fail);
			}
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * Marker exceptions raised in the online branch of saveInBackground; each is caught there and
	 * mapped to its SAVE_STATUS_ code.
	 */
	private class OnlineTaskException extends Exception {
		private static final long serialVersionUID = 2725708976735968721L;
	}

	private class DuplicatedPaymentException extends Exception {
		private static final long serialVersionUID = 7483107057441643411L;
	}

	private class NoCreditsPaymentException extends Exception {
		private static final long serialVersionUID = 5816944505400904700L;
	}

	private class DailyLimitCashPaymentException extends Exception {

		private static final long serialVersionUID = 1334024354706421309L;
	}

	private class DailyLimitTotalPaymentException extends Exception {
		private static final long serialVersionUID = -9054291964675639794L;
	}

	private class WeeklyLimitTotalPaymentException extends Exception {

		private static final long serialVersionUID = -7982029879651392647L;
	}

	/**
	 * Maps a receipt's stored notification type back to a NOTIFICATION_ code; an unknown id or any
	 * error, including a null id, gives NOTIFICATION_MANUAL.
	 */
	public static int getNotificationOption(MpayReceipt receiptItem) {
		try {
			String serverId = SqlQuery.getStatusServerIdFromCasStatues(receiptItem.getNotificationType());
			if (serverId.equals(Statuses.NOTIFICATION_TYPE_PRINTOUT)) {
				return PaymentConfirmActivity.NOTIFICATION_PRINT;
			} else if (serverId.equals(Statuses.NOTIFICATION_TYPE_SMS)) {
				return PaymentConfirmActivity.NOTIFICATION_SMS;
			} else if (serverId.equals(Statuses.NOTIFICATION_TYPE_EMAIL)) {
				return PaymentConfirmActivity.NOTIFICATION_EMAIL;
			} 
		} catch (Throwable e) {
			SLog.e(e);
		}
		return PaymentConfirmActivity.NOTIFICATION_MANUAL;
	}

	/**
	 * Multi-channel has no status of its own and falls through to the manual status.
	 */
	public static String getNotificationOptionStatusServerId(int notificationOption) {
		switch (notificationOption) {
		case NOTIFICATION_PRINT:
			return Statuses.NOTIFICATION_TYPE_PRINTOUT;

		case NOTIFICATION_SMS:
			return Statuses.NOTIFICATION_TYPE_SMS;

		case NOTIFICATION_EMAIL:
			return Statuses.NOTIFICATION_TYPE_EMAIL;

		case NOTIFICATION_MANUAL:
		default:
			return Statuses.NOTIFICATION_TYPE_MANUAL;
		}
	}

	/**
	 * Any option not listed, including cash, maps to the cash provider status.
	 */
	private static String getProviderTypeStatusServerId(int paymentOption) {
		String providerTypeAsString = null;
		switch (paymentOption) {
		case PaymentOptionsActivity.OPTION_BAND_DEBIT:
			providerTypeAsString = Statuses.PROVIDER_TYPE_BANKDEBIT;
			break;
		case PaymentOptionsActivity.OPTION_MICROFINANCE:
			providerTypeAsString = Statuses.PROVIDER_TYPE_MFI;
			break;
		case PaymentOptionsActivity.OPTION_ORANGE_MONEY:
			providerTypeAsString = Statuses.PROVIDER_TYPE_ORANGE;
			break;
		case PaymentOptionsActivity.OPTION_MTN_MONEY:
			providerTypeAsString = Statuses.PROVIDER_TYPE_MTN;
			break;
		default:
			providerTypeAsString = Statuses.PROVIDER_TYPE_CASH;
		}
		return providerTypeAsString;
	}




	/**
	 * Back is ignored while a payment is in progress.
	 */
	@Override
	public void onBackPressed() {
		if (!paymentInProgress) {
			super.onBackPressed();
		}
	}

	/**
	 * Auto logout stays on unless the microfinance app has been launched from this screen.
	 */
	@Override
	protected boolean isAutoLoginOutEnabled() {

		if (mfi) {
			return false;
		} else {
			return true;
		}

	}
}
