/*
 * Turns a stored receipt into a sequence of display callbacks (rows, strokes and a QR code list)
 * that a subclass renders. The constructor resolves the provider type and immediately runs the
 * matching section, so every callback fires during construction. Because of that, overrides run
 * before a subclass's own field initializers, and the print managers' anonymous subclasses only
 * touch their enclosing objects. Each section prints date, collector and collector id, then rows
 * built from the parsed XML content. The cash section then adds a QR code list; the other sections
 * end with a provider-type row instead.
 */
package com.zaldedor.mpay.util;

import android.content.Context;
import android.text.TextUtils;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.utils.date.DateFormats;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.Statuses;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.view.CollectionHistoryDetailsSection;

import java.util.ArrayList;
import java.util.List;

public abstract class ReceiptParser {

	/**
	 * Appended as the last part of the collector-id row, so agent "42", device "D1", offline gives
	 * "42-D1-1".
	 */
	private static int OFFLINE_MODE = 1;
	private static int ONLINE_MODE = 0;

	public abstract void onAddRow(int labelRedId, String value);

	public abstract void onAddRow(int labelRedId, String value, boolean highlited);

	public abstract void onAddStroke();
	
	public abstract void onAddQRCode(List<String> qrCodeList);

	/**
	 * When true, the cash section leaves out the customer and meter-id rows.
	 */
	private final boolean collectorCopy;

	private final Context context;

	private final MpayReceipt receiptItem;

	public ReceiptParser(Context context, MpayReceipt receiptItem, boolean collectorCopy) {
		this.context = context;
		this.receiptItem = receiptItem;
		this.collectorCopy = collectorCopy;

		// A null provider type id throws on equals. An unrecognized one is only logged, and no
		// callbacks are made.
		String receiptType = SqlQuery.getStatusServerIdFromCasStatues(receiptItem.getPaymentProviderType());

		if (receiptType.equals(Statuses.PROVIDER_TYPE_CASH)) {
			setCashSection(receiptType);
		} else if (receiptType.equals(Statuses.PROVIDER_TYPE_MTN)) {
			setMtnOrangeSection(receiptType);
		} else if (receiptType.equals(Statuses.PROVIDER_TYPE_ORANGE)) {
			setMtnOrangeSection(receiptType);
		} else if (receiptType.equals(Statuses.PROVIDER_TYPE_MFI)) {
			setMicroFinanceSection(receiptType);
		} else {
			SLog.e("Unrecognized receiptType: " + receiptType);
		}
	}

	private void addBeginSection() {
		CasUser user = SqlQuery.getRecordByServerId(CasUser.class, receiptItem.getAgentid());
		// Pay mode must not be null here, since equals is called on it.
		int isOffline = receiptItem.getPayMode().equals(Statuses.PAYMENT_MODE_OFFLINE) ? OFFLINE_MODE : ONLINE_MODE;

		onAddRow(R.string.receipt_date, DateFormats.getTimestamp(context, receiptItem.getDate()));
		onAddRow(R.string.receipt_collector, getUserShortName(user));
		// The agent id is printed raw, and the short name comes from the user record looked up by
		// that same id.
		onAddRow(R.string.receipt_collector_id, receiptItem.getAgentid() + "-" + receiptItem.getDeviceid() + "-" + isOffline);
		onAddStroke();

	}

	/**
	 * Builds the first initial, then ". ", then the last name, so "Ada Lovelace" gives "A.
	 * Lovelace". An empty first name gives ". Lovelace". The user must be non-null.
	 */
	private String getUserShortName(CasUser user) {
		StringBuilder builder = new StringBuilder();

		if (!TextUtils.isEmpty(user.getFirstName())) {
			builder.append(user.getFirstName().substring(0, 1));
		}
		builder.append(". ");

		if (user.getLastName() != null) {
			builder.append(user.getLastName());
		}
		return builder.toString();
	}

	private void addEndSection(String receiptType) {
		onAddRow(R.string.receipt_payment_provider_type, context.getString(CollectionHistoryDetailsSection.getProviderTypeNameByStatusServerId(receiptType)));

	}

	public void setCashSection(String receiptType) {
		String[] values = MfiReceiptXMLUtil.parseXML(receiptItem.getContent());
		// The customer name, when present, goes on its own line in parentheses under the customer
		// id.
		String customerName = !TextUtils.isEmpty(receiptItem.getCustomerName()) ? "\n(" + receiptItem.getCustomerName() + ")" : "";
		addBeginSection();
		// Content that does not parse into exactly five values still prints the begin section and
		// skips the bill rows.
		if (values != null && values.length == 5) {
			onAddRow(R.string.receipt_provider, values[0]);
			onAddRow(R.string.receipt_bill_no, receiptItem.getBillNumber());
			if (!collectorCopy) {
				onAddRow(R.string.receipt_customer, receiptItem.getBillCustomerid() + customerName);
				onAddRow(R.string.receipt_meter_id, values[2]);
			}

			onAddStroke();

			// Bill and charge amounts print the stored text as-is, while the total is reformatted
			// from the numeric amount and is the only highlighted row.
			onAddRow(R.string.receipt_bill_amount, receiptItem.getCurrency() + " " + values[3]);
			onAddRow(R.string.receipt_service_charges, receiptItem.getCurrency() + " " + values[4]);
			onAddRow(R.string.receipt_total_amount, receiptItem.getCurrency() + " " + SmopaUtils.formatDouble(receiptItem.getAmount()), true);
		}
		addQRCodeValue(receiptItem, receiptType);
	}

	public void setMtnOrangeSection(String receiptType) {
		String[] values = MfiReceiptXMLUtil.parseXML(receiptItem.getContent());

		addBeginSection();

		// Indexes 5 and 6 carry the phone number and transaction code; content of any other length
		// prints only the begin and end sections.
		if (values != null && values.length == 7) {
			onAddRow(R.string.receipt_provider_id, receiptItem.getBiller().getServerId());
			onAddRow(R.string.receipt_provider, values[0]);
			onAddRow(R.string.receipt_product, values[1]);
			onAddRow(R.string.receipt_meter_id, values[2]);

			onAddRow(R.string.receipt_bill_amount, receiptItem.getCurrency() + " " + values[3]);
			onAddRow(R.string.receipt_service_charges, receiptItem.getCurrency() + " " + values[4]);
			onAddRow(R.string.receipt_total_amount, receiptItem.getCurrency() + " " + SmopaUtils.formatDouble(receiptItem.getAmount()));
			onAddRow(R.string.receipt_phone_number, values[5]);
			onAddRow(R.string.receipt_tx_code, values[6]);
		}
		addEndSection(receiptType);

	}

	public void setMicroFinanceSection(String receiptType) {
		String[] values = MfiReceiptXMLUtil.parseXML(receiptItem.getContent());

		addBeginSection();

		// Index 5 carries the payment reference.
		if (values != null && values.length == 6) {
			onAddRow(R.string.receipt_provider_id, receiptItem.getBiller().getServerId());
			onAddRow(R.string.receipt_provider, values[0]);
			onAddRow(R.string.receipt_product, values[1]);
			onAddRow(R.string.receipt_meter_id, values[2]);

			onAddRow(R.string.receipt_bill_amount, receiptItem.getCurrency() + " " + values[3]);
			onAddRow(R.string.receipt_service_charges, receiptItem.getCurrency() + " " + values[4]);
			onAddRow(R.string.receipt_total_amount, receiptItem.getCurrency() + " " + SmopaUtils.formatDouble(receiptItem.getAmount()));
			onAddRow(R.string.receipt_payment_reference, values[5]);
		}

		addEndSection(receiptType);

	}
	
	private void addQRCodeValue(MpayReceipt receiptItem, String receiptType) {
		  String[] values = MfiReceiptXMLUtil.parseXML(receiptItem.getContent());
		  // Content that does not parse into the five cash values gives no QR code, as it gives no rows.
		  if (values == null || values.length != 5) {
			  return;
		  }
		  List<String> qrCodeList = new ArrayList<>();
		  qrCodeList.add(receiptItem.getBiller().getServerId());
		  qrCodeList.add(values[0]);
		  qrCodeList.add(receiptItem.getReceiptBid());
		  qrCodeList.add(receiptItem.getVerificationCode());
		  qrCodeList.add(Long.toString(receiptItem.getDate().getTime()));
		  qrCodeList.add(receiptItem.getAgentid());
		  qrCodeList.add(receiptItem.getDeviceid());
		  qrCodeList.add(receiptItem.getBillNumber());
		  qrCodeList.add(values[3]);
		  qrCodeList.add(Double.toString(receiptItem.getAmount()));
		  qrCodeList.add(context.getString(CollectionHistoryDetailsSection.getProviderTypeNameByStatusServerId(receiptType)));
		  qrCodeList.add(receiptItem.getCurrency());
		  // A null or any non-online pay mode is encoded as "F".
		  qrCodeList.add(Statuses.PAYMENT_MODE_ONLINE.equalsIgnoreCase(receiptItem.getPayMode()) ? "O": "F");
		  
		  onAddQRCode(qrCodeList);
	  }
}
