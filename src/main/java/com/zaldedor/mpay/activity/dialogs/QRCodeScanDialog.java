/*
 * Shows the result of scanning a receipt QR code in an untitled dialog. A null argument list gets
 * a red "invalid" title and a failure message. Otherwise, selected fields of the list become one
 * labeled line each in the text view. The close button dismisses the dialog.
 */
package com.zaldedor.mpay.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaldedor.cas.utils.date.DateFormats;
import com.zaldedor.mpay.R;

import java.util.Date;
import java.util.List;

public class QRCodeScanDialog extends Dialog {

	
	
	/**
	 * args is read by fixed index: positions 1 to 9, 11 and 12 must exist, and position 4 must
	 * parse as a long of epoch milliseconds. Otherwise the constructor throws.
	 */
	public QRCodeScanDialog(Context context, List<String> args) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.qrcode_scan_dialog, null);
		setContentView(v);

		TextView titleView = (TextView) findViewById(R.id.titleView);
		TextView textView = (TextView) findViewById(R.id.textView);
		final Button close = (Button) findViewById(R.id.closeBtn);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		if (args == null) { // invalid qr code
			titleView.setText(R.string.qrcode_scan_title_invalid);
			titleView.setBackgroundResource(R.color.red);
			textView.setText(R.string.qrcode_scan_failed);

		} else {
			StringBuilder text = new StringBuilder();

			appendQRCodeText(text, R.string.receipt_provider, args.get(1));
			appendQRCodeText(text, R.string.receipt_receipt_id, args.get(2));
			appendQRCodeText(text, R.string.receipt_verification_code, args.get(3));
			long date = Long.parseLong(args.get(4));
			appendQRCodeText(text, R.string.receipt_date, DateFormats.getTimestamp(getContext(), new Date(date)));
			appendQRCodeText(text, R.string.receipt_collector_id, args.get(5));
			appendQRCodeText(text, R.string.receipt_device_id, args.get(6));
			appendQRCodeText(text, R.string.receipt_bill_no, args.get(7));
			// Position 11 is put before both amounts with a space, so "X" and "10" give "X 10".
			appendQRCodeText(text, R.string.receipt_bill_amount, args.get(11) + " " + args.get(8));
			appendQRCodeText(text, R.string.receipt_total_amount, args.get(11) + " " + args.get(9));
			// Only "O", in either case, gives "online". Any other value, null included, gives
			// "offline".
			appendQRCodeText(text, R.string.receipt_collection_mode,
					"O".equalsIgnoreCase(args.get(12)) ? "online" : "offline");
			
			textView.setText(text.toString());
		}

	}
	
	/**
	 * Each call appends one line "label: value\n"; for example, label "Provider" and value "X"
	 * append "Provider: X\n". A null value appends the text "null".
	 */
	private void appendQRCodeText(StringBuilder builder, int resID,
			String value) {
		String key = getContext().getString(resID);
		// add a trailing colon unless the label already ends with one
		builder.append(key.endsWith(":") ? key : key + ":");
		builder.append(" ");
		builder.append(value);
		builder.append("\n");
	}

}
