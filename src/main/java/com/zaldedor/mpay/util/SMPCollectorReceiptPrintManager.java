/*
 * Renders the collector's copy of a receipt for printing. The header shows the receipt id and
 * verification code. The body is produced by a ReceiptParser built with the collector-copy flag
 * set, which leaves out customer and meter rows. The footer adds a bold collector-copy label
 * before the base footer.
 */
package com.zaldedor.mpay.util;

import android.content.Context;

import com.zaldedor.cac.utils.print.ReceiptPrintManager;
import com.zaldedor.cas.print.format.view.AlignView;
import com.zaldedor.cas.print.format.view.FontView;
import com.zaldedor.cas.print.format.view.HorizontalLineView;
import com.zaldedor.cas.print.format.view.NewLineView;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;

import java.util.List;

public class SMPCollectorReceiptPrintManager extends ReceiptPrintManager {

	private MpayReceipt receiptItem;
	private Context context;
	private List<String> qrCode;

	public SMPCollectorReceiptPrintManager(Context context, MpayReceipt recieptItem) {
		this.context = context;
		this.receiptItem = recieptItem;
	}
    
	@Override
	protected void addHeader() {
		addViews(new HorizontalLineView());
		addViews(new AlignView(AlignView.CENTER));
		addViews(context.getString(R.string.receipt_receipt_id) + " - " + receiptItem.getReceiptBid(), new NewLineView());
		addViews(context.getString(R.string.receipt_verification_code) + " - " + receiptItem.getVerificationCode(), new NewLineView());
		// The left alignment sent with the closing line carries on into the content rows.
		addViews(new HorizontalLineView(), new AlignView(AlignView.LEFT));

	}

	@Override
	protected void addContent() {
		// Constructing the parser emits all rows at once through the overrides below, so the
		// instance itself does not need to be kept.
		new ReceiptParser(context, receiptItem, true) {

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
				// Captures the cash QR list; only cash receipts with five parsed values reach this
				// callback.
				qrCode = qrCodeList;
			}
		};

	}

	@Override
	protected void addFooter() {
      addViews(new NewLineView());
		// Bold is switched on just for the collector-copy label, and alignment returns to LEFT before
		// the base footer is added.
		addViews(new AlignView(AlignView.CENTER), new FontView(null, true, null, null), context.getString(R.string.receipt_collector_copy), new FontView(null, false, null, null), new NewLineView(), new AlignView(AlignView.LEFT));
		super.addFooter();
	}
}
