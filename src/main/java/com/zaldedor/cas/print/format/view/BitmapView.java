/*
 * Loads a drawable resource with the context's theme and hands it to the printer as a bitmap. A
 * bitmap drawable's own pixels are used as they are. Any other drawable is rendered onto a new
 * ARGB bitmap of its intrinsic size. A failed load or a drawable without a size becomes a
 * TechnicalException.
 */
package com.zaldedor.cas.print.format.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.print.printer.ReceiptPrinter;

/**
 * Prints a drawable resource (a logo) at its own size.
 */
public class BitmapView extends PrintFormatView {

	private final int drawableResId;

	public BitmapView(int drawableResId) {
		this.drawableResId = drawableResId;
	}

	@Override
	public void print(Context context, ReceiptPrinter printer) throws TechnicalException {
		printer.printBitmap(getBitmap(context));
	}

	private Bitmap getBitmap(Context context) throws TechnicalException {
		Drawable drawable;
		try {
			drawable = context.getResources().getDrawable(drawableResId, context.getTheme());
		} catch (Exception e) {
			throw new TechnicalException("drawable for printing cannot be loaded: " + drawableResId, e);
		}
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without pixels of their own (shapes, vectors) are drawn at their intrinsic size.
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// A drawable with no intrinsic size reports -1, and Bitmap.createBitmap rejects a zero or
		// negative width or height.
		if (width <= 0 || height <= 0) {
			throw new TechnicalException("drawable for printing has no size: " + drawableResId);
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A drawable's bounds start empty, so without this call it would draw nothing into the new
		// bitmap.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}
}
