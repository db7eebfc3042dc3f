package com.zaldedor.cas.print.format.view;

import android.content.Context;

import com.zaldedor.cas.print.printer.ReceiptPrinter;

/**
 * Switches the font of the text that follows. A null parameter leaves that property as it is.
 */
public class FontView extends PrintFormatView {

	private final Integer size;
	private final Boolean bold;
	private final Boolean underline;
	private final Boolean italic;

	/**
	 * @param size character size as a multiple of the normal size (1 normal, 2 double)
	 */
	public FontView(Integer size, Boolean bold, Boolean underline, Boolean italic) {
		this.size = size;
		this.bold = bold;
		this.underline = underline;
		this.italic = italic;
	}

	@Override
	public void print(Context context, ReceiptPrinter printer) {
		printer.setFont(size, bold, underline, italic);
	}
}
