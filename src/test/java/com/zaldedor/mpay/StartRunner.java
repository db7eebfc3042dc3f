package com.zaldedor.mpay;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldedor.cac.configuration.CACConf;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.mpay.activity.SMPStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

import stubs.backend.BackendServer;

/**
 * The host's part of the program's start (README): starts the backend stand-in and its SFTP server
 * on 127.0.0.1, installs the device licence an administrator would, has Robolectric create the
 * application and start the launcher activity, prints the text on the screen and saves a picture
 * of it to target/start-screen.png. Run: mvn -B test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		BackendServer backend = BackendServer.start();
		try (FileWriter licence = new FileWriter(new File(CASConf.getApplicationDir(), LicenseUtils.LICENSE_FILE_NAME))) {
			for (String key : new String[] { "CUSTOMER_ID", "SYNC_SERVICE_TOKEN", "ZIP_EXPORT_PWD", "ZIP_IMPORT_PWD" }) {
				licence.write(key + "=" + backend.licence(key) + "\n");
			}
			// Fixed settings: offline collection, denominator 5 and no decimals.
			licence.write("DEVICE_COLLECTION_MODE=OFFLINE\nCURRENCY_DENOMINATOR=5\nCURRENCY_DECIMALS=0\n");
		}
		System.out.println("Backend stand-in: " + backend.getUrl() + ", SFTP on port " + backend.getSftpPort());

		SMPStartActivity activity = Robolectric.buildActivity(SMPStartActivity.class).setup().get();
		// The loop allows at most 100 rounds of 100 ms, about ten seconds, and ends early once
		// CACConf is ready.
		for (int i = 0; i < 100 && !CACConf.isReady(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle lets the last posted work reach the screen before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		System.out.println("---- start screen ----");
		printText(screen);
		System.out.println("----------------------");
		// The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw
		// render real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target", "start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: " + png.getAbsolutePath());
		backend.stop();
	}

	private static void printText(View view) {
		// A view that is not visible is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// A text view with text prints that text. An empty EditText prints its hint in
			// brackets, and an empty plain TextView prints nothing.
			if (text.getText().length() > 0) {
				System.out.println(text.getText());
			} else if (view instanceof EditText && text.getHint() != null) {
				System.out.println("[" + text.getHint() + "]");
			}
		}
		// Children are walked depth-first in order, so the output follows the layout.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
