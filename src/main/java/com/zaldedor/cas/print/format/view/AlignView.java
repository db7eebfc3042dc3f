package com.zaldedor.cas.print.format.view;

import android.content.Context;
import android.graphics.Paint;

import com.zaldedor.cas.print.printer.ReceiptPrinter;

/**
 * Sets the alignment of the lines and bitmaps that follow.
 */
public class AlignView extends PrintFormatView {

	/** Centred: logos, headings, labels. */
	public static final int CENTER = 1;
	/** Left edge: the normal alignment of receipt rows. */
	public static final int LEFT = 2;

	private final int alignment;

	/** @param alignment CENTER or LEFT */
	public AlignView(int alignment) {
		this.alignment = alignment;
	}

	@Override
	public void print(Context context, ReceiptPrinter printer) {
		printer.setAlign(alignment == CENTER ? Paint.Align.CENTER : Paint.Align.LEFT);
	}
}
