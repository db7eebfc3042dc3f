package com.zaldedor.cas.print.format.view;

import android.content.Context;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.print.printer.ReceiptPrinter;

/**
 * An element of a print format that is not plain text: it turns itself into printer commands.
 */
public abstract class PrintFormatView {

	public abstract void print(Context context, ReceiptPrinter printer) throws TechnicalException;
}
