/*
 * Renders the customer's copy of a receipt for printing. The header has two logos, the company
 * name, the receipt id and the verification code. The body comes from a ReceiptParser with the
 * collector-copy flag cleared, so customer and meter rows appear. The footer prints an info line
 * and a bold customer-copy label, then, when the parser supplied one, a QR code. The QR list
 * travels from addContent to addFooter through the qrCode field.
 */
package com.zaldedor.mpay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaldedor.cac.utils.print.ReceiptPrintManager;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.print.format.view.AlignView;
import com.zaldedor.cas.print.format.view.BitmapView;
import com.zaldedor.cas.print.format.view.FontView;
import com.zaldedor.cas.print.format.view.HorizontalLineView;
import com.zaldedor.cas.print.format.view.NewLineView;
import com.zaldedor.cas.print.format.view.QRCodeView;
import com.zaldedor.cas.utils.EncryptionManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;

import java.util.List;

public class SMPCustomerPrintManager extends ReceiptPrintManager {

	private MpayReceipt receiptItem;
	private Context context;
	private List<String> qrCode;

	public SMPCustomerPrintManager(Context context, MpayReceipt recieptItem) {
		this.context = context;
		this.receiptItem = recieptItem;
	}

	@Override
	protected void addHeader() {
		// Refreshes the collector company from the database as a side effect; both printed logos
		// below are fixed drawables.
		getLogo(receiptItem);
		addViews(new HorizontalLineView());
		addViews(new AlignView(AlignView.CENTER),new BitmapView(R.drawable.smp_reciept_logo));
		addViews(new NewLineView());
		addViews(new AlignView(AlignView.CENTER),new BitmapView(R.drawable.smp_reciept_eneo_logo));
		addViews(new NewLineView());
		addViews(new AlignView(AlignView.CENTER),receiptItem.getCompanyName(),new NewLineView());
		addViews(new HorizontalLineView());
		addViews(context.getString(R.string.receipt_receipt_id) + " - " + receiptItem.getReceiptBid(), new NewLineView());
		addViews(context.getString(R.string.receipt_verification_code) + " - " + receiptItem.getVerificationCode(), new NewLineView());
		addViews(new HorizontalLineView(), new AlignView(AlignView.LEFT));
	}

	@Override
	protected void addContent() {
		// Passing false keeps the customer id and meter id rows in the cash section.
		new ReceiptParser(context, receiptItem, false) {

			@Override
			public void onAddRow(int labelRedId, String value) {
				addRow(context.getString(labelRedId), value);
			}

			@Override
			public void onAddStroke() {
				addStroke();
			}

			@Override
			public void onAddRow(int labelRedId, String value, boolean hightlited) {
				addRow(context.getString(labelRedId), value, hightlited);
			}

			@Override
			public void onAddQRCode(List<String> qrCodeList) {
				// Stores the list for addFooter; it is set only when the receipt is cash and its
				// content parsed into five values.
				qrCode = qrCodeList;
			}
		};
	}

    /**
     * Reloads the collector company, then decodes its base64 logo into a bitmap. Any failure,
     * including the exception thrown for a missing logo, is logged and gives null.
     */
    private Bitmap getLogo(MpayReceipt receipt) {
        try {
            MpayCollectorCompany collector = receipt.getCollectorCompany();
            CASConf.getDbHelper().getSimpleDao(MpayCollectorCompany.class).refresh(collector);
            String base64StrImg = collector.getCompanyLogo();
            if (base64StrImg == null) {
                throw new TechnicalException("Logo for collector is not provided: " + collector.getCompanyName());
            }
            byte[] decodedString = EncryptionManager.base64Decode(base64StrImg.getBytes());
            // If the decoded bytes are not a valid image, BitmapFactory returns null rather than
            // throwing.
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Throwable e) {
            SLog.e(e);
        }
        return null;
    }

	@Override
	protected void addFooter() {
		 addViews(new NewLineView());
		addViews(new AlignView(AlignView.CENTER), new FontView(null, false, null, null), context.getString(R.string.receipt_full_info), new NewLineView());
		addViews(new AlignView(AlignView.CENTER), new FontView(null, true, null, null), context.getString(R.string.receipt_customer_copy), new FontView(null, false, null, null), new NewLineView(), new AlignView(AlignView.LEFT));
		// For non-cash receipts, or if the content did not parse, qrCode stays null and no QR code
		// is printed.
		if (qrCode != null) {
			// The QR view takes the fixed "MpayReceiptV1" label, the password from QRCodeView and
			// the thirteen values collected by ReceiptParser.
			addViews(new QRCodeView("MpayReceiptV1", QRCodeView.getQRCodePassword(), qrCode), new NewLineView());
		}
		super.addFooter();
	}
}
