/*
 * Shows one bill, looked up by the bill_open_id extra, and offers the next step. Open bills can be
 * paid, and paid bills can show their receipt. loadData fetches the bill, its biller, any paid
 * record and receipt, and the collector company. It also picks the layout from the paid state and
 * finds the views, which is why initGui is empty. refresh copies the loaded values into those
 * views. The button either opens the receipt dialog or goes to PaymentOptionsActivity, sometimes
 * after a due-date or missing-charge warning. A successful payment result closes this screen with
 * RESULT_OK.
 */
package com.zaldedor.mpay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.dao.ClientDaoIfc;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.utils.date.DateFormats;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.dialogs.OfflineModeWarmingDialog;
import com.zaldedor.mpay.activity.dialogs.ReceiptDialog;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;
import com.zaldedor.mpay.util.SmopaUtils;

import java.util.Calendar;

public class BillInfoActivity extends SMPBaseActivity {
	private TextView activityTitle, grayBarDetails, billDateView, customerIdView, billerIdView, billerNameView,
			meterIdView, amountView, dueDateView, statusView, receiptView;
	private Button buttonView;

	private SimpleDaoIfc<MpayBillOpen> billOpenDao;
	private SimpleDaoIfc<MpayBillPaid> billPaidDao;
	private SimpleDaoIfc<MpayReceipt> receiptDao;
	private ClientDaoIfc<MpayBiller> billerDao;

	private MpayBillOpen billOpenItem;
	private MpayBillPaid billPaidItem;
	private MpayBiller billerItem;
	private MpayCollectorCompany collectorCompanyItem;

	@Override
	protected void initGui() {
	}

	/**
	 * Views are looked up here rather than in initGui because the layout is only known after
	 * checking whether the bill has a paid record.
	 */
	@Override
	protected void loadData() throws Exception {
		billOpenDao = CASConf.getDbHelper().getSimpleDao(MpayBillOpen.class);
		billerDao = CASConf.getDbHelper().getClientDao(MpayBiller.class);
		billPaidDao = CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class);
		receiptDao = CASConf.getDbHelper().getSimpleDao(MpayReceipt.class);

		billOpenItem = billOpenDao.queryForId(getIntent().getIntExtra("bill_open_id", -1));
		billerItem = billOpenItem.getBiller();
		billerDao.refresh(billerItem);
		// A missing bill or biller makes loading fail with a plain exception.
		if (billOpenItem == null || billerItem == null) {
			throw new Exception();
		}

		// The collector company supplies the screen title in refresh.
		collectorCompanyItem = SqlQuery.getCollectorCompany(this);

		billPaidItem = billOpenItem.getBillPaid();
		// The paid record and its receipt are refreshed so that their date and receipt id can be
		// read in refresh and in the receipt dialog.
		if (billPaidItem != null) {// paid bills
			setContentView(R.layout.bill_paid_info_activity);
			billPaidDao.refresh(billPaidItem);
			if (billPaidItem.getReceipt() != null) {
				receiptDao.refresh(billPaidItem.getReceipt());
			}
		} else {
			setContentView(R.layout.bill_info_activity);
		}

		activityTitle = (TextView) findViewById(R.id.ActivityTitle);
		grayBarDetails = (TextView) findViewById(R.id.grayBarDetails);
		billDateView = (TextView) findViewById(R.id.billDateView);
		customerIdView = (TextView) findViewById(R.id.customerIdView);
		billerIdView = (TextView) findViewById(R.id.billerIdView);
		billerNameView = (TextView) findViewById(R.id.billerNameView);
		meterIdView = (TextView) findViewById(R.id.meterIdView);
		amountView = (TextView) findViewById(R.id.amountView);
		dueDateView = (TextView) findViewById(R.id.dueDateView);
		statusView = (TextView) findViewById(R.id.statusView);
		receiptView = (TextView) findViewById(R.id.receiptView);
		buttonView = (Button) findViewById(R.id.buttonView);
	}

	/**
	 * Fields shared by open and paid bills are filled first. The bill date then comes from the
	 * generation date for an open bill, or the payment date for a paid one.
	 */
	@Override
	public void refresh() {
		activityTitle.setText(collectorCompanyItem.getCompanyName());

		grayBarDetails.setText(getString(R.string.bill_info_bill_no, billOpenItem.getBillNumber()));
		customerIdView.setText(billOpenItem.getBillCustomerId());
		billerIdView.setText(billerItem.getServerId());
		billerNameView.setText(billerItem.getName());
		meterIdView.setText(billOpenItem.getMtrNumber());
		amountView.setText(billerItem.getCurrency() + " "
				+ SmopaUtils.formatDouble(billOpenItem.getBillAmount().doubleValue()));
		dueDateView.setText(DateFormats.formatDate(this, billOpenItem.getBillDuedate()));

		if (billPaidItem == null) {// open bill
			billDateView.setText(DateFormats.formatDate(this, billOpenItem.getBillGendate()));
		} else {// paid bill
			billDateView.setText(DateFormats.formatDate(this, billPaidItem.getDatePaid()));
			receiptView.setText(billPaidItem.getReceipt() != null ? billPaidItem.getReceipt().getReceiptBid() : "");

			// A paid record with id 0 leaves the button disabled, so no receipt can be opened from
			// this screen for it.
			if(billPaidItem.getId() == 0) {
				buttonView.setEnabled(false);
			}
		}

		statusView.setText(billPaidItem != null ? R.string.bill_info_paid : R.string.bill_info_open);
		buttonView.setText(billPaidItem != null ? R.string.bill_info_view_receipt : R.string.bill_info_pay_bill);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * For an open bill, the due date is compared with server time. On the same calendar day, the
	 * warning is shown with days -1. Otherwise days is the millisecond difference divided by
	 * 86,400,000 and truncated: a due date 36 hours ahead gives 1 and shows the warning, 3 days
	 * ahead gives 3 and skips it, and a past due date gives zero or less and shows it.
	 */
	public void onButtonClicked(View target) {
		if (billPaidItem != null) {// show receipt
			showReceiptDialog(billOpenItem.getBillPaid());
		} else {// paybill
			// check if payement is not due
			Calendar calBill = Calendar.getInstance();
			Calendar calNow = Calendar.getInstance();
			calBill.setTime(billOpenItem.getBillDuedate());
			calNow.setTime(new ServerDate());
			
			// The comparison uses year and day-of-year in the device's default time zone, so two
			// times only hours apart across midnight are not the same day.
			boolean sameDay = calBill.get(Calendar.YEAR) == calNow.get(Calendar.YEAR) && calBill.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR);
			
			if( sameDay ) {
				showOfflineModeWarmingDialog(-1, true);
			} else {
				int days = (int) ((calBill.getTimeInMillis() - calNow.getTimeInMillis())  / (1000 * 60 * 60 * 24));
				SLog.i("number of days:"+days);
				if(days < 2) {
					showOfflineModeWarmingDialog(days, false);
				} else {
					showPaymentOptionsActivity();
				}
			}
		}
	}
	
	/**
	 * The dialog continues to payment options only through its click listener.
	 */
	private void showOfflineModeWarmingDialog( int days, boolean sameDay ) {
		new OfflineModeWarmingDialog(this, sameDay, days, new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				showPaymentOptionsActivity();				
			}
		}).show();
	}

	/**
	 * The receipt dialog's button callback is empty, and a paid bill without a receipt only gets a
	 * failure toast.
	 */
	private void showReceiptDialog(MpayBillPaid billPaidItem) {
		if (billPaidItem.getReceipt() != null) {
			new ReceiptDialog(this, billPaidItem.getReceipt()) {
				@Override
				public void onButtonClicked() {
				}
			}.show();
		} else {
			SmopaSimpleAlert.showToastActionFailed(this);
		}
	}

	/**
	 * Payment options open directly when a charge matches this biller and amount. Otherwise an
	 * alert offers to continue with bill_amount 0 or to close this screen with RESULT_OK.
	 */
	private void checkServiceChargeAndShowPaymentOptions() {
		final Intent intent = new Intent(this, PaymentOptionsActivity.class);
		intent.putExtra("bill_open_id", billOpenItem.getId());
		intent.putExtra("biller_id", billerItem.getId());
		if (SqlQuery.getCharge(this, billerItem.getId(), billOpenItem.getBillAmount()) != null) {
			startActivityForResult(intent, 5);
		} else {
			SmopaSimpleAlert.showAlert(
					this,
					R.string.bill_info_no_service_charges_warning,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							intent.putExtra("bill_amount", 0);
							startActivityForResult(intent, 5);
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// pass activity result to calling activity
							setResult(RESULT_OK);
							finish();
						}
					});
		}

	}

	private void showPaymentOptionsActivity() {
		checkServiceChargeAndShowPaymentOptions();
	}

	/**
	 * Request code 5 is the one used to start PaymentOptionsActivity; its OK result is passed on
	 * so the calling screen can react too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 5 && resultCode == RESULT_OK) {
			// pass activity result to calling activity
			setResult(RESULT_OK);
			finish();
		}
	}
}
