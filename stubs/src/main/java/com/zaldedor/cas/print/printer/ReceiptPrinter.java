/* Stand-in for the receipt printer, a device: see the class comment below. */
package com.zaldedor.cas.print.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the receipt printer, a device that cannot be had here: a 58 mm thermal printer
 * (384 dots a line, a 12 x 24 dot font, 32 characters a line) and its driver. Instead of paper,
 * cutPaper() keeps each printed receipt in the folder "printer" of the application directory
 * (CASConf.getApplicationDir()): receipt-TIME.png, the receipt drawn with android.graphics as the
 * printer would print it (text lines, rules, bitmaps such as logos and QR codes), and
 * receipt-TIME.txt, its text lines (centred lines centred with spaces, rules as '=').
 */
public class ReceiptPrinter {

	public static final String FOLDER = "printer";
	public static final int PAPER_WIDTH = 384;
	public static final int CHARS_PER_LINE = 32;

	private static final int CHAR_WIDTH = PAPER_WIDTH / CHARS_PER_LINE;
	private static final int LINE_HEIGHT = 24;
	private static final int RULE_HEIGHT = 12;
	private static final int MARGIN = 16;

	private Paint.Align align = Paint.Align.LEFT;
	private int size = 1;
	private boolean bold;
	private boolean underline;
	private boolean italic;

	private List<Segment> line = new ArrayList<Segment>();
	private final List<Block> blocks = new ArrayList<Block>();

	public void setAlign(Paint.Align align) {
		this.align = align;
	}

	/** A null parameter keeps that property. */
	public void setFont(Integer size, Boolean bold, Boolean underline, Boolean italic) {
		if (size != null) {
			this.size = size;
		}
		if (bold != null) {
			this.bold = bold;
		}
		if (underline != null) {
			this.underline = underline;
		}
		if (italic != null) {
			this.italic = italic;
		}
	}

	/** Adds text to the current line; '\n' ends a line, a line that is full wraps. */
	public void printText(String text) {
		String[] parts = text.split("\n", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				newLine();
			}
			String rest = parts[i];
			while (!rest.isEmpty()) {
				int free = (CHARS_PER_LINE - columns()) / size;
				if (free <= 0 && !line.isEmpty()) {
					newLine();
					continue;
				}
				int count = Math.max(1, Math.min(free, rest.length()));
				line.add(new Segment(rest.substring(0, count), size, bold, underline, italic));
				rest = rest.substring(count);
			}
		}
	}

	public void newLine() {
		blocks.add(new Block(line, null, align));
		line = new ArrayList<Segment>();
	}

	public void printHorizontalLine() {
		endStartedLine();
		blocks.add(new Block(null, null, align));
	}

	public void printBitmap(Bitmap bitmap) {
		endStartedLine();
		blocks.add(new Block(null, bitmap, align));
	}

	/**
	 * Ends the receipt: writes it to the printer folder and starts a new one.
	 *
	 * @return the PNG of the receipt
	 */
	public File cutPaper() throws TechnicalException {
		endStartedLine();
		File dir = new File(CASConf.getApplicationDir(), FOLDER);
		dir.mkdirs();
		String name = "receipt-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
		File png = new File(dir, name + ".png");
		for (int n = 2; png.exists(); n++) {
			png = new File(dir, name + "-" + n + ".png");
		}
		File txt = new File(dir, png.getName().replace(".png", ".txt"));
		try {
			Bitmap paper = render();
			try (OutputStream out = new FileOutputStream(png)) {
				paper.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			try (OutputStream out = new FileOutputStream(txt)) {
				out.write(text().getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new TechnicalException("printer cannot write " + png, e);
		} finally {
			blocks.clear();
		}
		SLog.i("printed receipt " + png);
		return png;
	}

	private void endStartedLine() {
		if (!line.isEmpty()) {
			newLine();
		}
	}

	private int columns() {
		int columns = 0;
		for (Segment segment : line) {
			columns += segment.text.length() * segment.size;
		}
		return columns;
	}

	private Bitmap render() {
		int height = 2 * MARGIN;
		for (Block block : blocks) {
			height += block.height();
		}
		Bitmap paper = Bitmap.createBitmap(PAPER_WIDTH, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(paper);
		canvas.drawColor(Color.WHITE);
		Paint ink = new Paint();
		ink.setColor(Color.BLACK);
		int y = MARGIN;
		for (Block block : blocks) {
			if (block.bitmap != null) {
				Bitmap bitmap = block.bitmap;
				if (bitmap.getWidth() > PAPER_WIDTH) {
					bitmap = Bitmap.createScaledBitmap(bitmap, PAPER_WIDTH,
							bitmap.getHeight() * PAPER_WIDTH / bitmap.getWidth(), false);
				}
				canvas.drawBitmap(bitmap, x(block.align, bitmap.getWidth()), y, null);
			} else if (block.segments == null) {
				canvas.drawRect(0, y + RULE_HEIGHT / 2 - 1, PAPER_WIDTH, y + RULE_HEIGHT / 2 + 1, ink);
			} else {
				int lineHeight = block.height();
				int x = x(block.align, block.columns() * CHAR_WIDTH);
				for (Segment segment : block.segments) {
					Paint paint = segment.paint();
					Paint.FontMetrics metrics = paint.getFontMetrics();
					float baseline = y + (lineHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
					// every character gets its cell, as on the printer
					for (int i = 0; i < segment.text.length(); i++) {
						canvas.drawText(segment.text, i, i + 1, x, baseline, paint);
						x += CHAR_WIDTH * segment.size;
					}
				}
			}
			y += block.height();
		}
		return paper;
	}

	private static int x(Paint.Align align, int width) {
		if (align == Paint.Align.CENTER) {
			return (PAPER_WIDTH - width) / 2;
		}
		return align == Paint.Align.RIGHT ? PAPER_WIDTH - width : 0;
	}

	private String text() {
		StringBuilder text = new StringBuilder();
		for (Block block : blocks) {
			if (block.bitmap != null) {
				continue;
			}
			if (block.segments == null) {
				text.append(repeat('=', CHARS_PER_LINE));
			} else {
				int indent = (CHARS_PER_LINE - block.columns()) / 2;
				if (block.align == Paint.Align.CENTER && indent > 0) {
					text.append(repeat(' ', indent));
				}
				for (Segment segment : block.segments) {
					text.append(segment.text);
				}
			}
			text.append('\n');
		}
		return text.toString();
	}

	private static String repeat(char c, int count) {
		char[] chars = new char[count];
		Arrays.fill(chars, c);
		return new String(chars);
	}

	private static class Segment {
		final String text;
		final int size;
		final boolean bold;
		final boolean underline;
		final boolean italic;

		Segment(String text, int size, boolean bold, boolean underline, boolean italic) {
			this.text = text;
			this.size = size;
			this.bold = bold;
			this.underline = underline;
			this.italic = italic;
		}

		Paint paint() {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTypeface(Typeface.MONOSPACE);
			paint.setFakeBoldText(bold);
			paint.setUnderlineText(underline);
			if (italic) {
				paint.setTextSkewX(-0.25f);
			}
			// the glyph fills the printer's character cell
			paint.setTextSize(20f);
			float width = paint.measureText("M");
			paint.setTextSize(20f * CHAR_WIDTH * size / (width > 0 ? width : CHAR_WIDTH));
			return paint;
		}
	}

	/** A text line (segments), a rule (neither) or a bitmap. */
	private static class Block {
		final List<Segment> segments;
		final Bitmap bitmap;
		final Paint.Align align;

		Block(List<Segment> segments, Bitmap bitmap, Paint.Align align) {
			this.segments = segments;
			this.bitmap = bitmap;
			this.align = align;
		}

		int columns() {
			int columns = 0;
			for (Segment segment : segments) {
				columns += segment.text.length() * segment.size;
			}
			return columns;
		}

		int height() {
			if (bitmap != null) {
				return bitmap.getWidth() > PAPER_WIDTH ? bitmap.getHeight() * PAPER_WIDTH / bitmap.getWidth() : bitmap.getHeight();
			}
			if (segments == null) {
				return RULE_HEIGHT;
			}
			int size = 1;
			for (Segment segment : segments) {
				size = Math.max(size, segment.size);
			}
			return LINE_HEIGHT * size;
		}
	}
}
