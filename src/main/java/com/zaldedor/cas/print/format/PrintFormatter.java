package com.zaldedor.cas.print.format;

import android.content.Context;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.print.format.view.PrintFormatView;
import com.zaldedor.cas.print.printer.ReceiptPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * A printable document: text and print-format views (alignment, font, bitmap, line, new line,
 * QR code) in print order.
 */
public class PrintFormatter {

	private final List<Object> items = new ArrayList<Object>();

	/** @param item a String (printed as text) or a PrintFormatView */
	public void add(Object item) {
		items.add(item);
	}

	/**
	 * Sends the items to the printer in order; the caller ends the receipt on the printer.
	 */
	public void print(Context context, ReceiptPrinter printer) throws TechnicalException {
		for (Object item : items) {
			if (item instanceof PrintFormatView) {
				((PrintFormatView) item).print(context, printer);
			} else {
				printer.printText(String.valueOf(item));
			}
		}
	}
}
