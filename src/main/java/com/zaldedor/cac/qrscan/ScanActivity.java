/*
 * Reads a QR code from successive frames. While the screen is resumed, a runnable on the main
 * looper decodes a frame and reposts itself every 300 ms until zxing finds a code, then ends with
 * the text as result. onPause removes the pending runnable, so scanning stops off-screen and
 * starts again from onResume.
 */
package com.zaldedor.cac.qrscan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zaldedor.cac.R;
import com.zaldedor.cas.log.app.SLog;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a QR code: decodes the camera's frames with zxing until one holds a code, then returns
 * RESULT_OK with the code's text as extra "result". Back cancels.
 */
public class ScanActivity extends Activity {

	private static final int FRAME_INTERVAL = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			String text = decode(CameraStandIn.takeFrame());
			if (text == null) {
				// No code yet, so the same runnable tries again after FRAME_INTERVAL milliseconds
				// on the same handler.
				handler.postDelayed(this, FRAME_INTERVAL);
				return;
			}
			setResult(RESULT_OK, new Intent().putExtra("result", text));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView hint = new TextView(this);
		hint.setText(R.string.cac_scan_hint);
		setContentView(hint);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(scan);
	}

	@Override
	protected void onPause() {
		// Removed before super.onPause so that no frame is decoded after the screen has left.
		handler.removeCallbacks(scan);
		super.onPause();
	}

	/** @return the text of the QR code in the frame, or null when the frame holds none */
	static String decode(Bitmap frame) {
		if (frame == null) {
			return null;
		}
		// One ARGB int per pixel, with a row stride equal to the width; a 640 by 480 frame fills
		// 307200 entries.
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(bitmap, hints).getText();
		} catch (NotFoundException e) {
			return null;
		} catch (ReaderException e) {
			SLog.w("QR code in the frame cannot be read", e);
			return null;
		}
	}
}
