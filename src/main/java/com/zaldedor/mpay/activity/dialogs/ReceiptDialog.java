/*
 * Abstract receipt dialog built on PrintDialog. It shows two ReceiptView variants of one receipt,
 * the flag false for the first and true for the second. It refreshes the receipt's collector
 * company from the database to show its address, and installs the customer formatter for printing
 * and the collector formatter for the second print. Subclasses implement onButtonClicked, which
 * runs from both the dismiss listener and onBackPressed. onPrint picks its action from
 * notificationOption.
 */
package com.zaldedor.mpay.activity.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cac.utils.print.PrintDialog;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.PaymentConfirmActivity;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;
import com.zaldedor.mpay.util.SMPCollectorReceiptPrintManager;
import com.zaldedor.mpay.util.SMPCustomerPrintManager;
import com.zaldedor.mpay.view.ReceiptView;

public abstract class ReceiptDialog extends PrintDialog {

	private SMPCustomerPrintManager receiptPrintManager;

	/**
	 * Set to NOTIFICATION_PRINT in the constructor and not changed in this class, so onPrint takes
	 * the print branch.
	 */
	private int notificationOption;
	private String collectorPhoneNumber;
	private String collectorAddress;

	public ReceiptDialog(Context context, MpayReceipt receiptItem) {
		super(context);

		initViews(new ReceiptView(context, receiptItem, false), receiptItem.getCompanyName());
		this.setSecondView(new ReceiptView(context, receiptItem, true), receiptItem.getCompanyName());

		// 1 = print
		notificationOption = PaymentConfirmActivity.NOTIFICATION_PRINT;

		// If the lookup or refresh throws, the error is logged, the phone becomes empty and
		// collectorAddress stays null, so the address line is hidden below.
		try {
			MpayCollectorCompany collectorCompanyItem = receiptItem.getCollectorCompany();
			CASConf.getDbHelper().getClientDao(MpayCollectorCompany.class).refresh(collectorCompanyItem);
			collectorAddress = collectorCompanyItem.getCompanyAddress();
			collectorPhoneNumber = collectorCompanyItem.getCompanyPhone();

		} catch (Exception e) {

			SLog.e(e);

			collectorPhoneNumber = "";
		}

		TextView titleDetails = (TextView) findViewById(R.id.titleDetails);

		Button printButton = (Button) findViewById(R.id.print);

		// The details line is shown only when the company has a non-null address.
		if (collectorAddress != null) {
			titleDetails.setText(SmopaUtils.ifNotNull(collectorAddress));
			titleDetails.setVisibility(View.VISIBLE);
		} else
			titleDetails.setVisibility(View.GONE);
		printButton.setText(R.string.generic_print);

		/* Customer receipt print manager */
		receiptPrintManager = new SMPCustomerPrintManager(getContext(), receiptItem);

		setPrintFormatter(receiptPrintManager.generateReceipt());

		/* additional receipt print manager */
		SMPCollectorReceiptPrintManager receiptClientPrintManager = new SMPCollectorReceiptPrintManager(getContext(),
				receiptItem);

		setSecondPrintFormatter(receiptClientPrintManager.generateReceipt());

		// Every dismissal, including those from the SMS and default branches of onPrint, reaches
		// the subclass through onButtonClicked.
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				onButtonClicked();
			}
		});

	}

	public abstract void onButtonClicked();

	@Override
	public void onPrint(View v) {

		SLog.i("notification option:" + notificationOption);

		switch (notificationOption) {
		case PaymentConfirmActivity.NOTIFICATION_PRINT: // print
			super.onPrint(v);
			break;

		case PaymentConfirmActivity.NOTIFICATION_SMS: // SMS
			sendSMS();
			break;

		default:
			dismiss();
			break;
		}
	}

	/**
	 * Shows the receipt_sms toast and dismisses, which in turn fires onButtonClicked through the
	 * dismiss listener.
	 */
	private void sendSMS() {
		SmopaSimpleAlert.showToast(getContext(), R.string.receipt_sms);
		dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		onButtonClicked();
	}
}
