/*
 * Asks the user to confirm a bill payment. It shows the biller, bill number and payment type, then
 * the bill amount, the service charges and a total, each labelled with the currency. The total
 * comes from ServiceChargeStrategyBase built from the amount and charges, not from the view code.
 * Confirm calls the caller's listener and then dismisses; Cancel only dismisses.
 */
package com.zaldedor.mpay.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.util.ServiceChargeStrategyBase;

public class PaymentConfirmAreYouSureDialog extends Dialog {
	public PaymentConfirmAreYouSureDialog(Context context, String billerName,
			String billNumber, String paymentType, String currency, double amount, double serviceCharges,
			final View.OnClickListener onClickListener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The total line shows this object's result, while the bill and charge lines show the raw
		// arguments.
		ServiceChargeStrategyBase roundupamount = new ServiceChargeStrategyBase(amount, serviceCharges);
		
		View view = LayoutInflater.from(context).inflate(
				R.layout.payment_confirm_are_you_sure_dialog, null);
		// Explicit layout params make the dialog fill the window width.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView textView = findViewById(R.id.textView);
		TextView billAmtView = findViewById(R.id.billAmtView);
		TextView billAmtCashView = findViewById(R.id.billAmtCashView);
		TextView serviceChargesView = findViewById(R.id.serviceChargesView);
		TextView serviceChargesCashView = findViewById(R.id.serviceChargesCashView);
		TextView totalView = findViewById(R.id.totalView);
		TextView totalCashView = findViewById(R.id.totalCashView);
		final View cancelButton = findViewById(R.id.cancelButton);
		final View confirmButton = findViewById(R.id.confirmButton);

		// The string resource is parsed as HTML, so markup in it is rendered rather than shown as
		// text.
		textView.setText(Html.fromHtml(context.getString(R.string.payment_confirm_are_you_sure_text, billerName, billNumber, paymentType)));

		billAmtView.setText(SmopaUtils.formatDouble(amount));
		serviceChargesView.setText(SmopaUtils.formatDouble(serviceCharges));
		totalView.setText(SmopaUtils.formatDouble(roundupamount.getAmountIncludingApplicableServiceCharges()));

		billAmtCashView.setText(currency);
		serviceChargesCashView.setText(currency);
		totalCashView.setText(currency);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null) {
					// The listener gets the confirm button as its view, whichever view fired the
					// click.
					onClickListener.onClick(confirmButton);
				}
				dismiss();
			}
		});
	}
}
