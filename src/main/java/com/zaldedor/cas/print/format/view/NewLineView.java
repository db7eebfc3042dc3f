package com.zaldedor.cas.print.format.view;

import android.content.Context;

import com.zaldedor.cas.print.printer.ReceiptPrinter;

/**
 * Ends the current line; on an empty line it feeds one blank line.
 */
public class NewLineView extends PrintFormatView {

	@Override
	public void print(Context context, ReceiptPrinter printer) {
		printer.newLine();
	}
}
