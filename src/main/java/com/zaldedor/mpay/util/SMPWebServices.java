/*
 * Wraps the server's REST endpoints for bill payments: searching open bills, reading service
 * charges and the agent balance, posting a bill collection or a batch of transactions, and
 * reporting sync status. Each calling method builds its own RestHttpClient and destroys it in a
 * finally block, so no connection or client state is shared between calls. List responses arrive
 * as maps of strings and pass through parse methods that check for required keys before building
 * entities, while the balance and transaction endpoints answer in JSON. updateAccoutBalance links
 * the balance call to the local database by inserting or updating the current agent's MpayAccount.
 */
package com.zaldedor.mpay.util;

import android.net.Uri;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.utils.DbAccess;
import com.zaldedor.cas.synchronization.SyncRequest;
import com.zaldedor.cas.utils.TransactionUtils;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.date.SmopaDateFormat;
import com.zaldedor.cas.utils.webservices.RestHttpClient;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.db.entity.internal.MpayPaymentCollected;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class SMPWebServices{
	/**
	 * Endpoint paths are relative and are handed to RestHttpClient, which adds them to its own
	 * base address.
	 */
	private static String SMP_WS_108_URL = "/mpay/bill";
	private static String SMP_WS_109_URL = "/mpay/addCollection";
	private static String SMP_WS_110_URL = "/mpay/servicecharge";
	private static String SMP_WS_111_URL = "/mpay/mybalance";
	private static String SMP_WS_112_URL = "/mpay/transactions";
	private static String SMP_WS_103_URL = "/core/syncstatus";
	
	public static String REST_DEVICE_COLLECT_ERROR_NOCREDITS = "1603";


	/**
	 * Sends a GET with no parameters to the balance endpoint and parses the whole body as one JSON
	 * object. Any failure, including a body that is not a JSON object, is logged with the raw
	 * response and surfaces as a TechnicalException. Other errors are wrapped so callers only
	 * handle that one type.
	 */
	public static JSONObject callWS111() throws TechnicalException {
		RestHttpClient restHttpClient = new RestHttpClient();
		try {
			// Declared outside the inner try so the catch block can log it; it is still null when
			// the request itself failed.
			String ret = null;
			try{
			ret = restHttpClient.getResponseStr(new HttpGet(), SMP_WS_111_URL, null);
			return new JSONObject(ret);
			}
			catch (Throwable e) {
				SLog.e("Response: " + ret, e);
				if(e instanceof TechnicalException) throw (TechnicalException)e;
				else throw new TechnicalException(e);
			}
		} finally {
			// we should not let any connection opened
			SLog.i("Closing http client in 'getBillOpen'.");
			// Runs on success and on failure alike, after the return value or the exception has
			// been decided.
			restHttpClient.destroy();
		}
	}
	
	// WS112
	
	public static class SMPWS112Input {
		
		/**
		 * One entry of the batch built by sendTransactions; each field is written under a JSON key
		 * of the same name.
		 */
		private double amt;
		private String ref;
		private String ptn;
		
		public SMPWS112Input(double amt, String ref, String ptn) {
			this.amt = amt;
			this.ref = ref;
			this.ptn = ptn;
		}

		public double getAmt() {
			return amt;
		}

		public void setAmt(double amt) {
			this.amt = amt;
		}

		public String getRef() {
			return ref;
		}

		public void setRef(String ref) {
			this.ref = ref;
		}

		public Object getPtn() {
			return ptn;
		}

		public void setPtn(String ptn) {
			this.ptn = ptn;
		}
		
	}
	
	/**
	 * Carries the balance and status keys read back from the transactions endpoint.
	 */
	public static class SMPWS112Output {
        
		private double balance;
		private String status;
        
		public SMPWS112Output(double balance, String status) {
			this.balance = balance;
			this.status = status;
        }
        
		public double getBalance() {
			return balance;
		}
        
		public void setBalance(double balance) {
			this.balance = balance;
		}
        
		public String getStatus() {
			return status;
		}
        
		public void setStatus(String status) {
			this.status = status;
		}
	}
	
	/**
	 * Serializes every input into a JSON array, POSTs it with a fresh UUID and the sync request's
	 * transaction time, and reads balance and status from the JSON reply. A reply missing either
	 * key makes getDouble or getString throw, and that error is rethrown as a TechnicalException.
	 * syncRequest must not be null.
	 */
	public static SMPWS112Output sendTransactions(List<SMPWS112Input> transactions, SyncRequest syncRequest) throws TechnicalException {
		RestHttpClient restHttpClient = new RestHttpClient();
		try {
			String ret = null;
			try{
				JSONArray jsonArr = new JSONArray();
				// For two inputs the array looks like [{"amt":10.5,"ref":"","ptn":"A"},{...}], in
				// list order.
				for (int i = 0; i < transactions.size(); i++) {
					SMPWS112Input input = transactions.get(i);
					JSONObject inputJson = new JSONObject();
					inputJson.put("amt", input.getAmt());
					// A null ref becomes an empty string so the key is always sent. A null ptn
					// instead leaves its key out, because org.json drops keys put with a null
					// value.
					inputJson.put("ref", (input.getRef() == null ? "" : input.getRef()));
					inputJson.put("ptn", input.getPtn());
					jsonArr.put(inputJson);
				}
				HttpPost post = new HttpPost();
				// The JSON text follows the content= prefix as is, without URL encoding.
				post.setEntity(new StringEntity("content=" + jsonArr.toString()));
				// Each call gets a new transaction id, so retrying the call sends a different id.
				restHttpClient.setCustomTransactionID(TransactionUtils
						.getUUID());
				restHttpClient.setCustomTransactionTime(syncRequest.getTransactionTime());


				ret = restHttpClient.getResponseStr(post, SMP_WS_112_URL, null);
				JSONObject json = new JSONObject(ret);
				return new SMPWS112Output(json.getDouble("balance"), json.getString("status"));
			}
			catch (Throwable e) {
				SLog.e("Response: " + ret, e);
				if(e instanceof TechnicalException) throw (TechnicalException)e;
				else throw new TechnicalException(e);
			}
		} finally {
			// we should not let any connection opened
			SLog.i("Closing http client in 'getBillOpen'.");
			restHttpClient.destroy();
		}
	}
	
	/**
	 * Web service: 108
	 * 
	 * @param searchString
	 *            Search String of the Bill based on the biller's typed value
	 * @param billerId
	 *            Biller Id of the selected Biller
	 * @param billerServerId
	 *            Server Id of the Biller for the search
	 * @param searchParameterKey
	 *            Name of the request parameter that carries the search string
	 * @return List of MpayBillOpen items which match the given search
	 *         parameters: <code>searchString</code>, <code>billerServerId</code>
	 * @throws Exception
	 */
	public static List<MpayBillOpen> getBillOpen(String searchString,
			int billerId, String billerServerId, String searchParameterKey) throws Exception {
		// Searches open bills for one biller. The result can be null when the server returns no
		// bills, so callers must check for it.
		RestHttpClient restHttpClient = new RestHttpClient(2);
		try {
			SLog.i("About to call the webserivce");
			// Logs the parameters before encoding; the request itself uses the encoded form below.
			SLog.i("parameters to the webservice: "+searchParameterKey+"="+searchString+"&biller="+billerServerId);
			// Only the values are encoded, not searchParameterKey. For example, key "meter",
			// search "12 34" and biller "7" give meter=12%2034&biller=7.
			List<Map<String, String>> ret = restHttpClient.getData(
					SMP_WS_108_URL, searchParameterKey+"="+Uri.encode(searchString)+"&biller="+Uri.encode(billerServerId));
			try {
				return parseBillOpenItemList(ret, billerId);
			} catch (TechnicalException e) {
				// Logged here and rethrown unchanged, so the caller still receives the
				// TechnicalException.
				SLog.e(e);
				throw e;
			}
		} finally {
			// we should not let any connection opened
			SLog.i("Closing http client in 'getBillOpen'.");
			restHttpClient.destroy();
		}
	}
	
	/**
	 * PUTs a fixed status=OK with a fresh transaction id. The method returns true whenever
	 * sendData does not throw; errors propagate, so it never returns false.
	 */
	public static boolean sendSynchronisationStatus() throws Exception {
		RestHttpClient restHttpClient = new RestHttpClient(2);
		try {
			restHttpClient.setCustomTransactionID(TransactionUtils.getUUID());
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put("status", "OK");
			restHttpClient.sendData(statusMap, SMP_WS_103_URL, RestHttpClient.METHOD_PUT);
		} finally {
			// we should not let any connection opened
			restHttpClient.destroy();
		}
		return true;
	}
	
	/**
	 * GETs the service charge list without parameters. Like the parser it calls, it returns null
	 * rather than an empty list when there are no charges.
	 */
	public static List<MpayCharge> getCharges() throws Exception {
		RestHttpClient restHttpClient = new RestHttpClient();
		try {
			List<Map<String, String>> ret = restHttpClient.getData(
					SMP_WS_110_URL);
			try {
				return parseChargeList(ret);
			} catch (TechnicalException e) {
				SLog.e(e);
				throw e;
			}
		} finally {
			// we should not let any connection opened
			restHttpClient.destroy();
		}
	}
	
	/**
	 * Parses the bill items returned by web service 108.
	 * 
	 * @return the parsed bills, or null if there are none or an item is null
	 * @throws TechnicalException if an item misses a required attribute
	 */
	public static List<MpayBillOpen> parseBillOpenItemList(List<Map<String, String>> list, int billerId) throws TechnicalException{
		List<MpayBillOpen> billsList = new ArrayList<MpayBillOpen>();
		// The input list must not be null. Its items are checked and converted in order.
		for(Map<String, String> billItem: list){
			// A single null item aborts the whole parse and returns null, discarding bills already
			// parsed. parseChargeList skips null items instead.
			if (billItem == null)
				return null;
			// These checks test only that a key exists. A key mapped to null passes, and
			// parseBillOpenItemFromMap then fails with NumberFormatException on id or either date.
			// biller_id is not checked and may end up null on the biller stub.
			if(billItem.containsKey("id") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain id");
			if(billItem.containsKey("bill_number") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain bill_number");
			if(billItem.containsKey("bill_customerid") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain bill_customerid");
			if(billItem.containsKey("bill_accountid") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain bill_accountid");
			if(billItem.containsKey("bill_gendate") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain bill_gendate");
			if(billItem.containsKey("bill_duedate") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain bill_duedate");
			if(billItem.containsKey("bill_amount") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain bill_amount");
			if(billItem.containsKey("mtr_number") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain mtr_number");
			if(billItem.containsKey("customer_name") == false)throw new TechnicalException("Response form SMP_WS_108 doesn't contain customer_name");
			
			billsList.add(parseBillOpenItemFromMap(billItem, billerId));

		}
		// An empty response yields null, not an empty list.
		if(billsList.isEmpty()) return null;
		else return billsList;
	}
	
	/**
	 *
	 * @return a List<MpayCharge> 
	 * @throws TechnicalException
	 */
	public static List<MpayCharge> parseChargeList(List<Map<String, String>> list) throws TechnicalException{
		List<MpayCharge> charges = new ArrayList<MpayCharge>();
		for(Map<String, String> charge: list){
			// Null entries are skipped, and the remaining charges are still parsed.
			if(charge == null) continue;
			
			if(charge.containsKey("id") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain id");
			if(charge.containsKey("valid_from") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain valid_from");
			if(charge.containsKey("valid_until") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain valid_until");
			if(charge.containsKey("biller_id") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain biller_id");
			if(charge.containsKey("range_min") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain range_min");
			if(charge.containsKey("range_max") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain range_max");
			if(charge.containsKey("range_f_value") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain range_f_value");
			if(charge.containsKey("range_p_value") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain range_p_value");
			if(charge.containsKey("is_active") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain is_active");
			// deleted_at must be present as a key even though its value may be null, which
			// parseChargeMap handles.
			if(charge.containsKey("deleted_at") == false)throw new TechnicalException("Response form SMP_WS_110 doesn't contain deleted_at");
			
			charges.add(parseChargeMap(charge));
		}
		
		if(charges.isEmpty()) return null;
		else return charges;
	}
	
	/**
	 * Builds a charge whose biller stub takes both its local id and its server id from biller_id.
	 * For example, "12" gives id 12 and server id "12". A non-numeric id or biller_id throws
	 * NumberFormatException.
	 */
	private static MpayCharge parseChargeMap(Map<String, String> item) throws TechnicalException{
		SmopaDateFormat sdf = new SmopaDateFormat("yyyy-MM-dd HH:mm:ss");
		MpayBiller billerItem = new MpayBiller();
		billerItem.setId(Integer.valueOf(item.get("biller_id")));
		billerItem.setServerId(item.get("biller_id"));
		MpayCharge charge = new MpayCharge();
		charge.setId(Integer.valueOf(item.get("id")));
		charge.setServerId(item.get("id"));
		charge.setBillerId(billerItem);
		try {
			String date = item.get("valid_from");
			// Validity dates are text in yyyy-MM-dd HH:mm:ss form. A null value gives a null date,
			// while unparsable text throws TechnicalException.
			charge.setValidFrom(date == null ? null : sdf.parse(date));
			date = item.get("valid_until");
			charge.setValidUntil(date == null ? null : sdf.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
			throw new TechnicalException("Could not parse dates.");
		}
		charge.setRangeMin(SmopaUtils.parseDouble(item.get("range_min")));
		charge.setRangeMax(SmopaUtils.parseDouble(item.get("range_max")));
		charge.setFixValue(SmopaUtils.parseDouble(item.get("range_f_value")));
		charge.setProcValue(SmopaUtils.parseDouble(item.get("range_p_value")));
		// Only "true", in any case, gives true; values such as "1", "yes" or null give false.
		charge.setIsActive(Boolean.parseBoolean(item.get("is_active")));
		// Unlike the validity dates, deleted_at is epoch milliseconds as a decimal string.
		if(item.get("deleted_at") != null)charge.setDeletedAt(new Date(Long.parseLong(item.get("deleted_at") )));
		else charge.setDeletedAt(null);		
				
		return charge;
	}

	/**
	 * @param billerItem
	 * @param billOpenItem
	 * @param billPaidItem
	 * @param paymentCollectedItem
	 * @param notificationOptionStatusServerId 
	 * @param providerTypeStatusServerId 
	 * @throws TechnicalException
	 * @throws Exception
	 */
	public static boolean saveBillOnline(MpayBiller billerItem, MpayBillOpen billOpenItem,
			MpayBillPaid billPaidItem, MpayPaymentCollected paymentCollectedItem,
			String notificationOptionStatusServerId, String providerTypeStatusServerId) throws Exception {		
		// Builds the collection parameters, which also reloads the service charge from the
		// database and can throw SQLException. It then POSTs them with a fresh transaction id. The
		// call counts as successful only if the response text contains 1600 anywhere; otherwise a
		// SmopaException carries the whole response.
		RestHttpClient restHttpClient = new RestHttpClient(2);
		try {
			Map<String, String> billCollectionMap = createBillCollectionMap(
					billerItem, billOpenItem, billPaidItem, paymentCollectedItem,
					notificationOptionStatusServerId,
					providerTypeStatusServerId);
			
			restHttpClient.setCustomTransactionID(TransactionUtils.getUUID());
			String response = restHttpClient.sendData(billCollectionMap, SMP_WS_109_URL, RestHttpClient.METHOD_POST);
			
			// should contain 1600
			if(response.contains("1600"))SLog.i("saveBillOnline: " + response);
			else throw new SmopaException(response);
			
		} finally {
			// we should not let any connection opened
			restHttpClient.destroy();
		}
		return true;
	}
	
	/**
	 * Map the attributes of billOpenMap into a new MpayBillOpen object and return it
	 * 
	 * @param billOpenMap Map of bill attributes 
	 * @param billerId The ID of the biller associated to this bill
	 * @return A new MpayBillOpen object
	 * @throws TechnicalException
	 */
	public static MpayBillOpen parseBillOpenItemFromMap(Map<String, String> billOpenMap, int billerId) throws TechnicalException {
		// The biller stub pairs the caller's local billerId with the server's biller_id from the
		// map. The id must be an integer string, and both dates are epoch milliseconds as strings;
		// bill_duedate "86400000", for example, is one day after the epoch.
		MpayBiller billerItem = new MpayBiller();
		billerItem.setId(billerId);
		billerItem.setServerId(billOpenMap.get("biller_id"));
		MpayBillOpen billOpenItem = new MpayBillOpen();
		billOpenItem.setId(Integer.valueOf(billOpenMap.get("id")));
		billOpenItem.setBillNumber(billOpenMap.get("bill_number"));
		billOpenItem.setBiller(billerItem);
		billOpenItem.setBillCustomerId(billOpenMap.get("bill_customerid"));
		billOpenItem.setBillAccountId(billOpenMap.get("bill_accountid"));
		billOpenItem.setBillGendate(new Date(Long.parseLong(billOpenMap.get("bill_gendate"))));
		billOpenItem.setBillDuedate(new Date(Long.parseLong(billOpenMap.get("bill_duedate"))));
		billOpenItem.setBillAmount(SmopaUtils.parseDouble(billOpenMap.get("bill_amount")));
		billOpenItem.setMtrNumber(billOpenMap.get("mtr_number"));
		billOpenItem.setCustomerName(billOpenMap.get("customer_name"));
		return billOpenItem;
	}
	
	/**
	 * Builds the request parameters of web service 109 for a collected bill.
	 * 
	 * @return the map of request parameters
	 * @throws SQLException
	 */
	private static Map<String, String> createBillCollectionMap(MpayBiller billerItem,
			MpayBillOpen billOpenItem, MpayBillPaid billPaidItem,
			MpayPaymentCollected paymentCollectedItem, String notificationOptionStatusServerId,
			String providerTypeStatusServerId) throws SQLException {
		
		// paymentCollectedItem must already hold its receipt, and billPaidItem and billOpenItem
		// must hold their dates, or the getTime calls below fail.
		MpayReceipt receiptItem = paymentCollectedItem.getReceipt();
		// map all values to put in the request
		Map<String, String> billCollectionMap = new HashMap<String, String>();
		billCollectionMap.put("agent", receiptItem.getAgentid());
		billCollectionMap.put("bill", receiptItem.getBillNumber());
		billCollectionMap.put("biller", billerItem.getServerId());
		billCollectionMap.put("ver_code", receiptItem.getVerificationCode());
		billCollectionMap.put("not_imsi", receiptItem.getNotificationContactImsi());
		// Dates are sent as epoch milliseconds, matching the form in which bill dates are parsed.
		billCollectionMap.put("date", String.valueOf(billPaidItem.getDatePaid().getTime()));
		billCollectionMap.put("not_type", notificationOptionStatusServerId);
		billCollectionMap.put("pay_type", providerTypeStatusServerId);
		billCollectionMap.put("not_email", receiptItem.getNotificationContactEmail());
		billCollectionMap.put("crcy", receiptItem.getCurrency());
		billCollectionMap.put("pay_msisdn_tac", billPaidItem.getPaidByMsisdnTac());
		billCollectionMap.put("pay_msisdn", billPaidItem.getPaidByMsisdn());

		// amounts are sent with a dot as decimal separator
		billCollectionMap.put("amnt", String.valueOf(paymentCollectedItem.getBillAmountPaid().toString().replace(",", ".")));
		billCollectionMap.put("com", String.valueOf(paymentCollectedItem.getCollectedServiceCharge().toString().replace(",", ".")));
		billCollectionMap.put("total", String.valueOf(paymentCollectedItem.getCollectedTotal().toString().replace(",", ".")));
		
		billCollectionMap.put("receipt_bid", receiptItem.getReceiptBid());
		
		billCollectionMap.put("cid", billPaidItem.getBillCustomerid());
		billCollectionMap.put("cname", billPaidItem.getCustomerName());
		billCollectionMap.put("act_id", billOpenItem.getBillAccountId());
		billCollectionMap.put("pay_status", billPaidItem.getBillPaymentStatus());
		billCollectionMap.put("pay_ref_id", paymentCollectedItem.getPaymentRefId());
		billCollectionMap.put("mtr_number", billPaidItem.getMtrNumber());
		
		billCollectionMap.put("gendate", String.valueOf(billOpenItem.getBillGendate().getTime()));
		billCollectionMap.put("duedate", String.valueOf(billOpenItem.getBillDuedate().getTime()));
		
		// The refresh happens before the server id is read on the next line, so the value comes
		// from the stored charge row.
		CASConf.getHelper().getSimpleDao(MpayCharge.class).refresh(paymentCollectedItem.getServiceCharge());
		billCollectionMap.put("service_id", String.valueOf(paymentCollectedItem.getServiceCharge().getServerId()));
		billCollectionMap.put("ptn", paymentCollectedItem.getPtn());
		return billCollectionMap;
	}
	
	/**
	 * Fetches the balance, then writes it into the current agent's local account. All seven keys
	 * are read before any database work, so a missing key leaves the stored account untouched.
	 */
	public static boolean updateAccoutBalance(){
		try {
			JSONObject json = SMPWebServices.callWS111();
			double balance =  json.getDouble("balance");
			double amntDailyTotal = json.getDouble("amntDailyTotal");
			double amntDailyCash = json.getDouble("amntDailyCash");
			double amntWeeklyTotal = json.getDouble("amntWeeklyTotal");
			double limitDailyTotal = json.getDouble("limitDailyTotal");
			double limitDailyCash = json.getDouble("limitDailyCash");
			double limitWeeklyTotal = json.getDouble("limitWeeklyTotal");
			CasUser user = UserManager.getUser();
			MpayAccount account = DbAccess
					.queryForFirst(MpayAccount.class, "agent_id", user.getId());
			boolean create = false;
			if (account == null) {
				account = new MpayAccount();
				account.setAgent(user);
				create = true;
			}

			account.setBalance(balance);
			account.setAmntDailyCash(amntDailyCash);
			account.setAmntDailyTotal(amntDailyTotal);
			account.setAmntWeeklyTotal(amntWeeklyTotal);
			account.setLimitDailyCash(limitDailyCash);
			account.setLimitDailyTotal(limitDailyTotal);
			account.setLimitWeeklyTotal(limitWeeklyTotal);					
			// Records when the figures were refreshed, using server-side time.
			account.setLastSync(new ServerDate());

			// Insert is only for an account created above; an existing row is updated in place.
			if (create)
				DbAccess.insert(account);
			else
				DbAccess.update(account);
			return true;
		} catch(Throwable e) {
			SLog.e(e);
			return false;
		}
	}
}
