/*
 * Reports the result of a payment in a non-cancelable dialog. On success it shows the bill number
 * and the paid total in currency, with a check icon and a view-receipt button. On failure it shows
 * a fixed message, a delete icon and an OK button. The caller's listener runs only in the success
 * case.
 */
package com.zaldedor.mpay.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;

public class PaymentConfirmDialog extends Dialog {
	public PaymentConfirmDialog(Context context, MpayBillPaid billPaidItem, 
			double totalAmountPaid,
			boolean isSuccess,
			final View.OnClickListener onClickListener) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside taps are ignored, so the result stays on screen until the button is
		// pressed.
		setCancelable(false);

		View view = LayoutInflater.from(context).inflate(
				R.layout.payment_confirm_dialog, null);
		setContentView(view);

		TextView titleView = findViewById(R.id.titleView);
		TextView textView = findViewById(R.id.textView);
		final Button viewReceiptButton = view.findViewById(R.id.viewReceiptButton);

		if(isSuccess){
			titleView.setText(R.string.payment_confirm_dialog_title);
			// The amount is inserted as an HTML fragment: the receipt currency, a space and the
			// formatted total in bold green, between line breaks. billPaidItem and its receipt are
			// read only in this branch.
			textView.setText(Html.fromHtml(context.getString(R.string.payment_confirm_dialog_text,
					billPaidItem.getBillNumber(),
					("<br/><b><font color=\"#009049\">" + billPaidItem.getReceipt().getCurrency() + " " + SmopaUtils.formatDouble(totalAmountPaid) + "</font></b><br/>"))));

			// Puts the icon on the right side of the message text.
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_buttonless_on, 0);

			viewReceiptButton.setText(R.string.bill_info_view_receipt);
		}else{
			titleView.setText(R.string.payment_confirm_dialog_title_fail);
			textView.setText(R.string.payment_confirm_dialog_text_fail);

			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_delete, 0);

			viewReceiptButton.setText(R.string.generic_ok);
		}

		viewReceiptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On failure the button only closes the dialog.
				if(isSuccess) {
					if(onClickListener != null) {
						onClickListener.onClick(viewReceiptButton);
					}
				}
				dismiss();
			}
		});
	}
}
