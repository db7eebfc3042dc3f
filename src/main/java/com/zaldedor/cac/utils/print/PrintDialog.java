package com.zaldedor.cac.utils.print;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldedor.cac.R;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.print.format.PrintFormatter;
import com.zaldedor.cas.print.printer.ReceiptPrinter;

/**
 * Shows a receipt and prints it. With a second view and formatter (a second copy), the print
 * button prints the first copy and shows the second, which the next press prints; the dialog
 * closes after the last copy is printed. A failed print is shown and can be tried again.
 */
public class PrintDialog extends Dialog {

	private PrintFormatter printFormatter;
	private PrintFormatter secondPrintFormatter;
	private View secondView;
	private String secondTitle;
	private boolean secondShown;

	public PrintDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cac_print_dialog);
		findViewById(R.id.print).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrint(v);
			}
		});
	}

	/** Shows the receipt view (the first copy) under the title. */
	public void initViews(View receiptView, String title) {
		showReceipt(receiptView, title);
	}

	/** The view of the second copy, shown once the first copy is printed. */
	public void setSecondView(View receiptView, String title) {
		secondView = receiptView;
		secondTitle = title;
	}

	public void setPrintFormatter(PrintFormatter printFormatter) {
		this.printFormatter = printFormatter;
	}

	public void setSecondPrintFormatter(PrintFormatter secondPrintFormatter) {
		this.secondPrintFormatter = secondPrintFormatter;
	}

	public void onPrint(View v) {
		try {
			ReceiptPrinter printer = new ReceiptPrinter();
			(secondShown ? secondPrintFormatter : printFormatter).print(getContext(), printer);
			printer.cutPaper();
		} catch (TechnicalException e) {
			SLog.e(e);
			Toast.makeText(getContext(), R.string.cac_print_failed, Toast.LENGTH_LONG).show();
			return;
		}
		if (!secondShown && secondPrintFormatter != null) {
			secondShown = true;
			if (secondView != null) {
				showReceipt(secondView, secondTitle);
			}
		} else {
			dismiss();
		}
	}

	private void showReceipt(View receiptView, String title) {
		((TextView) findViewById(R.id.cacPrintTitle)).setText(title);
		ViewGroup content = (ViewGroup) findViewById(R.id.cacPrintContent);
		content.removeAllViews();
		content.addView(receiptView);
	}
}
