/*
 * Holds no state, so one instance may appear several times in a format; each print asks the
 * printer for one line.
 */
package com.zaldedor.cas.print.format.view;

import android.content.Context;

import com.zaldedor.cas.print.printer.ReceiptPrinter;

/**
 * A solid rule across the paper.
 */
public class HorizontalLineView extends PrintFormatView {

	@Override
	public void print(Context context, ReceiptPrinter printer) {
		printer.printHorizontalLine();
	}
}
