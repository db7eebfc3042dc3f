package com.zaldedor.cac.utils.print;

import com.zaldedor.cas.print.format.PrintFormatter;
import com.zaldedor.cas.print.format.view.FontView;
import com.zaldedor.cas.print.format.view.NewLineView;
import com.zaldedor.cas.print.printer.ReceiptPrinter;

import java.util.Arrays;

/**
 * Builds a printable receipt: generateReceipt runs addHeader, addContent and addFooter, which
 * add text and print-format views in print order.
 */
public abstract class ReceiptPrintManager {

	/** Blank lines fed after a receipt, so that it can be torn off below the text. */
	private static final int FEED_LINES = 3;

	private PrintFormatter formatter;

	protected abstract void addHeader();

	protected abstract void addContent();

	/** Feeds the paper past the tear bar. */
	protected void addFooter() {
		for (int i = 0; i < FEED_LINES; i++) {
			addViews(new NewLineView());
		}
	}

	public PrintFormatter generateReceipt() {
		formatter = new PrintFormatter();
		addHeader();
		addContent();
		addFooter();
		return formatter;
	}

	/** @param items Strings (printed as text) and print-format views, in print order */
	protected void addViews(Object... items) {
		for (Object item : items) {
			formatter.add(item);
		}
	}

	protected void addRow(String label, String value) {
		addRow(label, value, false);
	}

	/**
	 * A row of two columns: the label on the left, the value on the right of the same line (on
	 * the next line when both do not fit; each further line of the value on a line of its own).
	 *
	 * @param highlighted prints the row in bold
	 */
	protected void addRow(String label, String value, boolean highlighted) {
		if (highlighted) {
			addViews(new FontView(null, true, null, null));
		}
		String left = label;
		for (String part : (value == null ? "" : value).split("\n", -1)) {
			if (!left.isEmpty() && left.length() + 1 + part.length() > ReceiptPrinter.CHARS_PER_LINE) {
				addViews(left, new NewLineView());
				left = "";
			}
			addViews(left + spaces(ReceiptPrinter.CHARS_PER_LINE - left.length() - part.length()) + part, new NewLineView());
			left = "";
		}
		if (highlighted) {
			addViews(new FontView(null, false, null, null));
		}
	}

	/** A dashed line between groups of rows. */
	protected void addStroke() {
		char[] dashes = new char[ReceiptPrinter.CHARS_PER_LINE];
		Arrays.fill(dashes, '-');
		addViews(new String(dashes), new NewLineView());
	}

	private static String spaces(int count) {
		char[] spaces = new char[Math.max(count, 0)];
		Arrays.fill(spaces, ' ');
		return new String(spaces);
	}
}
