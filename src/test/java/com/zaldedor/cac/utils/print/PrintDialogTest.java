/*
 * Robolectric tests of PrintDialog with native graphics. They print a small TestReceipt and
 * inspect the files the print path writes under ReceiptPrinter.FOLDER in the application
 * directory. setUp writes a licence file for the receipt code, then builds a plain activity to
 * host the dialog. The tests press the print button and read back the .txt output to check the
 * text layout. They scan the .png output through AppTestSupport to check the QR code's values.
 * They also check that a code of another type, a wrong password or a string that is not a receipt
 * is refused.
 */
package com.zaldedor.cac.utils.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.widget.TextView;

import com.zaldedor.cac.R;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.print.format.view.AlignView;
import com.zaldedor.cas.print.format.view.BitmapView;
import com.zaldedor.cas.print.format.view.HorizontalLineView;
import com.zaldedor.cas.print.format.view.NewLineView;
import com.zaldedor.cas.print.format.view.QRCodeView;
import com.zaldedor.cas.print.printer.ReceiptPrinter;

import com.zaldedor.mpay.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintDialogTest {

	/**
	 * The values packed into the QR code; the trailing null checks that a null value comes back
	 * through the round trip.
	 */
	private static final List<String> VALUES = Arrays.asList("7", "Power Co", "R-1001", "V55", "1700000000000", null);

	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// The licence file is rewritten before each test, and try-with-resources closes it before
		// the activity is built.
		try (FileWriter license = new FileWriter(new File(CASConf.getApplicationDir(), LicenseUtils.LICENSE_FILE_NAME))) {
			license.write("DEVICE_COLLECTION_MODE=1\nCURRENCY_DECIMALS=0\n");
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A receipt: a centred logo and heading, a row of each kind, and a QR code of the given type. */
	private static class TestReceipt extends ReceiptPrintManager {
		private final String qrType;

		TestReceipt(String qrType) {
			this.qrType = qrType;
		}

		@Override
		protected void addHeader() {
			addViews(new AlignView(1), new BitmapView(android.R.drawable.star_big_on), new NewLineView());
			addViews("Power Co", new NewLineView(), new HorizontalLineView(), new AlignView(2));
		}

		@Override
		protected void addContent() {
			addRow("Receipt id", "R-1001");
			addStroke();
			addRow("Total amount", "XAF 1500", true);
		}

		@Override
		protected void addFooter() {
			// The QR code is built with the given type and the shared password from
			// getQRCodePassword; the tests read it back with a type and password they choose.
			addViews(new QRCodeView(qrType, QRCodeView.getQRCodePassword(), VALUES), new NewLineView());
			// Calling super keeps whatever the base footer adds after the QR code.
			super.addFooter();
		}
	}

	/**
	 * Each receipt is made fresh through a PrintFormatterSource; the second copy is set only when
	 * one is given.
	 */
	private PrintDialog showDialog(PrintFormatterSource first, PrintFormatterSource second) {
		PrintDialog dialog = new PrintDialog(activity);
		dialog.initViews(new TextView(activity), "First copy");
		dialog.setPrintFormatter(first.make().generateReceipt());
		if (second != null) {
			dialog.setSecondView(new TextView(activity), "Second copy");
			dialog.setSecondPrintFormatter(second.make().generateReceipt());
		}
		dialog.show();
		return dialog;
	}

	private interface PrintFormatterSource {
		ReceiptPrintManager make();
	}

	private static File[] printed(String suffix) {
		// Sorted by path, so index 0 picks the same file on every call.
		File[] files = new File(CASConf.getApplicationDir(), ReceiptPrinter.FOLDER).listFiles((dir, name) -> name.endsWith(suffix));
		Arrays.sort(files);
		return files;
	}

	@Test
	public void printPutsRowsAndAReadableQRCodeOnPaper() throws Exception {
		PrintDialog dialog = showDialog(() -> new TestReceipt("MpayReceiptV1"), null);

		dialog.findViewById(R.id.print).performClick();

		// A single copy: one press prints and closes the dialog.
		assertFalse(dialog.isShowing());
		String text = new String(Files.readAllBytes(printed(".txt")[0].toPath()), StandardCharsets.UTF_8);
		// The heading is centred on a 32-column line, as the dash rule shows: (32 - 8) / 2 = 12
		// spaces before the 8 characters of "Power Co".
		assertTrue(text, text.contains("\n            Power Co\n"));
		// Rows fill all 32 columns, label on the left and value on the right: 10 + 16 spaces + 6 =
		// 32 for the receipt id, and 12 + 12 + 8 = 32 for the total.
		assertTrue(text, text.contains("Receipt id                R-1001\n--------------------------------\n"
				+ "Total amount            XAF 1500\n"));
		assertEquals(VALUES, QRCodeView.readQRCodeValues("MpayReceiptV1", QRCodeView.getQRCodePassword(), AppTestSupport.scan(printed(".png")[0])));
	}

	@Test
	public void secondCopyIsShownAfterTheFirstAndPrintedOnTheNextPress() throws Exception {
		PrintDialog dialog = showDialog(() -> new TestReceipt("MpayReceiptV1"), () -> new TestReceipt("OtherV1"));
		TextView title = (TextView) dialog.findViewById(R.id.cacPrintTitle);
		assertEquals("First copy", title.getText().toString());

		dialog.findViewById(R.id.print).performClick();
		// The first press prints only the first copy, keeps the dialog open and switches the
		// title; the png count goes from 1 to 2 across the two presses.
		assertTrue(dialog.isShowing());
		assertEquals("Second copy", title.getText().toString());
		assertEquals(1, printed(".png").length);

		dialog.findViewById(R.id.print).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, printed(".png").length);
	}

	@Test
	public void codeOfAnotherTypeOrPasswordIsRefused() throws Exception {
		showDialog(() -> new TestReceipt("OtherV1"), null).findViewById(R.id.print).performClick();
		String code = AppTestSupport.scan(printed(".png")[0]);
		try {
			QRCodeView.readQRCodeValues("MpayReceiptV1", QRCodeView.getQRCodePassword(), code);
			fail("read a code of another type");
		} catch (TechnicalException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("is not type"));
		}
		// The right code with a wrong password, and the right password on arbitrary text, must
		// both fail, but with an error other than the type mismatch.
		for (String[] attempt : new String[][] { { "guess", code }, { QRCodeView.getQRCodePassword(), "not a receipt" } }) {
			try {
				QRCodeView.readQRCodeValues("MpayReceiptV1", attempt[0], attempt[1]);
				fail("read " + attempt[1] + " with " + attempt[0]);
			} catch (TechnicalException e) {
				assertFalse(e.getMessage(), e.getMessage().contains("is not type"));
			}
		}
	}
}
