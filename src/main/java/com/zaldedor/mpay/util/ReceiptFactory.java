/*
 * Builds unsaved payment receipts for cash, MTN/Orange and microfinance collections. Each create
 * method first calls setupReceipt, which fills the fields common to all three kinds: receipt id,
 * date, agent, device, total amount, company, biller, notification and currency. It then derives a
 * verification code from a hash of some of those fields. The create method then adds the receipt
 * type, the provider-type status and an XML content string that ReceiptParser later splits back
 * into display values. Nothing is stored until saveReceipt is called.
 */
package com.zaldedor.mpay.util;

import android.content.Context;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.orm.entity.internal.CasApiSetting;
import com.zaldedor.cas.utils.EncryptionManager;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.DateFormats;
import com.zaldedor.cas.utils.webservices.ApiSettings;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.Statuses;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;

import java.util.Date;

public class ReceiptFactory {

	/**
	 * Dates the receipt with the paid bill's payment date. Its content holds the five values that
	 * ReceiptParser's cash section and QR code expect.
	 */
	public static MpayReceipt createCashReceipt(Context context, String notificationOptionStatusServerId, String notificationContactImsi,
											   String notificationContactEmail, MpayCollectorCompany collectorCompanyItem,
											   MpayBiller billerItem, MpayBillOpen billOpenItem, MpayBillPaid billPaidItem,
											   double serviceCharges) throws Exception {

		MpayReceipt receiptItem = setupReceipt(new MpayReceipt(), context, notificationOptionStatusServerId, notificationContactImsi,notificationContactEmail, collectorCompanyItem,billerItem, billOpenItem,billPaidItem.getDatePaid(), serviceCharges);

		receiptItem.setAType(SqlQuery.getStatusByServerId(context, Statuses.RECEIPT_TYPE_DEFAULT));
		receiptItem.setPaymentProviderType(SqlQuery.getStatusByServerId(context, Statuses.PROVIDER_TYPE_CASH));

		// Bill amount and service charges are stored as Double.toString text, so 1000 is kept as
		// "1000.0". The receipt's numeric amount holds their sum.
		receiptItem.setContent(MfiReceiptXMLUtil.generateCashXML(billerItem.getName(), billerItem.getBillerType(),billOpenItem.getMtrNumber(), Double.toString(billOpenItem.getBillAmount()),Double.toString(serviceCharges)));
		return  receiptItem;
	}

	/**
	 * isOrange chooses between the Orange and MTN provider statuses. The phone number and
	 * transaction code extend the content to the seven values ReceiptParser's MTN/Orange section
	 * requires.
	 */
	public static MpayReceipt createMtnOrangeReceipt(Context context, boolean isOrange, String notificationOptionStatusServerId, String notificationContactImsi,
													 String notificationContactEmail, String phoneNumber, MpayCollectorCompany collectorCompanyItem,
													 MpayBiller billerItem, MpayBillOpen billOpenItem, MpayBillPaid billPaidItem,
													 double serviceCharges, String txCode) throws Exception {

		MpayReceipt receiptItem = setupReceipt(new MpayReceipt(), context, notificationOptionStatusServerId, notificationContactImsi,notificationContactEmail, collectorCompanyItem,billerItem, billOpenItem, billPaidItem.getDatePaid(), serviceCharges);

		receiptItem.setAType(SqlQuery.getStatusByServerId(context, Statuses.RECEIPT_TYPE_DEFAULT));
		receiptItem.setPaymentProviderType(SqlQuery.getStatusByServerId(context, isOrange ? Statuses.PROVIDER_TYPE_ORANGE : Statuses.PROVIDER_TYPE_MTN));

		receiptItem.setContent(MfiReceiptXMLUtil.generateMtnOrangeXML(billerItem.getName(), billerItem.getBillerType(), billOpenItem.getMtrNumber(), Double.toString(billOpenItem.getBillAmount()),Double.toString(serviceCharges),
				phoneNumber,txCode));

		return  receiptItem;
	}

	/**
	 * The payment reference adds a sixth value to the content, which is the count ReceiptParser's
	 * microfinance section checks for.
	 */
	public static MpayReceipt createMicroFinanceReceipt(Context context, String notificationOptionStatusServerId, String notificationContactImsi, String notificationContactEmail, MpayCollectorCompany collectorCompanyItem,
														MpayBiller billerItem, MpayBillOpen billOpenItem, MpayBillPaid billPaidItem, double serviceCharges, String mfiPaymentRef) throws Exception {

		MpayReceipt receiptItem = setupReceipt(new MpayReceipt(), context, notificationOptionStatusServerId, notificationContactImsi, notificationContactEmail, collectorCompanyItem,billerItem, billOpenItem,billPaidItem.getDatePaid(), serviceCharges);

		receiptItem.setAType(SqlQuery.getStatusByServerId(context, Statuses.RECEIPT_TYPE_DEFAULT));
		receiptItem.setPaymentProviderType(SqlQuery.getStatusByServerId(context, Statuses.PROVIDER_TYPE_MFI));

		receiptItem.setContent(MfiReceiptXMLUtil.generateMicroFinanceXML(billerItem.getName(), billerItem.getBillerType(), billOpenItem.getMtrNumber(), Double.toString(billOpenItem.getBillAmount()), Double.toString(serviceCharges), mfiPaymentRef));

		return  receiptItem;
	}

	/**
	 * The create methods never persist anything, so callers must pass the built receipt here. It
	 * is inserted as a new row, and any DAO failure propagates to the caller.
	 */
	public static void saveReceipt(Context context, MpayReceipt receiptItem) throws Exception {
		SimpleDaoIfc<MpayReceipt> receiptDao = CASConf.getDbHelper().getSimpleDao(MpayReceipt.class);
		receiptDao.create(receiptItem);
	}

	/**
	 * Fills the shared fields in place and returns the same instance. The date passed in is used
	 * both as the receipt date and as the creation time.
	 */
	private static MpayReceipt setupReceipt(MpayReceipt receiptItem, Context context, String notificationOptionStatusServerId, String notificationContactImsi, String notificationContactEmail, MpayCollectorCompany collectorCompanyItem,
											MpayBiller billerItem, MpayBillOpen billOpenItem, Date date, double serviceCharges) throws Exception {
		// The API setting with id 2 is read as the device id. If no such row exists, getValue
		// throws a NullPointerException.
		String deviceId = CASConf.getDbHelper().getSimpleDao(CasApiSetting.class).queryForId(ApiSettings.DEVICE_ID).getValue();
		String agentId = UserManager.getUser().getServerId();
		// The agent's server id must be numeric for createdBy and agent; otherwise parseInt throws
		// NumberFormatException and no receipt is built.
		Integer agentId_ = Integer.parseInt(UserManager.getUser().getServerId());

		// The receipt id and date must be set before the verification hash is computed, because
		// generateVerificationHash reads both back from the receipt.
		receiptItem.setReceiptBid(generateReceiptBid(context, deviceId, agentId));
		receiptItem.setDate(date);
		receiptItem.setCustomerName(billOpenItem.getCustomerName());
		receiptItem.setBillCustomerid(billOpenItem.getBillCustomerId());
		receiptItem.setBillNumber(billOpenItem.getBillNumber());
		receiptItem.setOperatorName(UserManager.getUser().getLastName()+", "+UserManager.getUser().getFirstName());
		receiptItem.setAgentid(agentId);
		receiptItem.setDeviceid(deviceId);
		// The total is the bill amount plus service charges, for example 1000 + 50 = 1050.
		receiptItem.setAmount(billOpenItem.getBillAmount()+serviceCharges);
		receiptItem.setCompanyId(collectorCompanyItem.getServerId());
		receiptItem.setCompanyName(collectorCompanyItem.getCompanyName());
		receiptItem.setCreatedAt(date);
		receiptItem.setCreatedBy(agentId_);
		receiptItem.setCollectorCompany(collectorCompanyItem);
		receiptItem.setAgent(agentId_);
		receiptItem.setBiller(billerItem);
		receiptItem.setNotificationType(SqlQuery.getStatusByServerId(context, notificationOptionStatusServerId));
		receiptItem.setNotificationContactImsi(notificationContactImsi);
		receiptItem.setNotificationContactEmail(notificationContactEmail);
		receiptItem.setCurrency(billerItem.getCurrency());
		String customerId = LicenseUtils.getPropertyFromLicense(context, "CUSTOMER_ID");

		String verificationHash = generateVerificationHash(context, customerId, deviceId, agentId, receiptItem);
		// The date offset picks which six characters of the hash become the printed verification
		// code.
		receiptItem.setVerificationCode(getVerificationCode(verificationHash, getDateOffset(receiptItem.getDate())));
		return  receiptItem;
	}

	/**
	 * Concatenates with no separator, so device "D1", agent "42" and next receipt id "7" give
	 * "D1427".
	 */
	private static String generateReceiptBid(Context context, String deviceId, String agent) {
		String mpayReceiptId = SqlQuery.getNextReceiptId(context);
		return deviceId + agent+ mpayReceiptId;
	}

	/**
	 * Joins the license customer id, device id, formatted date, agent and receipt id with dots,
	 * logs the result and hashes it. Changing the field order or the date format changes every
	 * verification code produced.
	 */
	private static String generateVerificationHash(Context context, String customerId, String deviceId, String agent, MpayReceipt receipt) throws Exception {
		String stringToSign = customerId + "." + deviceId + "." + DateFormats.VERIFICATION_DATE_FORMAT.format(receipt.getDate()) + "." + agent + "." + receipt.getReceiptBid();
		SLog.i(stringToSign);
		return EncryptionManager.generateHashUsingDevicePublicKey(stringToSign);
	}

	// Sum of the single digits of the day of month and the month number
	public static int getDateOffset(Date date) {
		// Uses the deprecated Date getters, which read the default time zone. For 25 December: 2+5
		// from the day and 1+2 from month 12 give 10. Results range from 2 (1 January) to 20 (29
		// September).
		int day = date.getDate();
		int month = date.getMonth()+1;
		int day1 = day/10;
		int day2 = day - (day1*10);
		int month1 = month/10;
		int month2 = month - (month1*10);
		return day1 + day2 + month1 + month2;
	}


	/**
	 * Returns the six characters starting at index dateOffset-1, so offset 10 takes substring(9,
	 * 15). A hash shorter than dateOffset+5 characters, or a null hash, ends up in the catch
	 * block.
	 */
	private static String getVerificationCode(String hexHash, int dateOffset) {
		try{
			// Six characters of the hash, starting at the date offset
			return  hexHash.substring(dateOffset-1, dateOffset+ 5);
		} catch(Exception e){
			// The fallback code is returned instead of an exception whenever the window cannot be
			// cut.
			return  "000000";
		}

	}
}
