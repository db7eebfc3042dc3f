/*
 * Maps one row of mpay_bill_paid, which records a bill payment. It holds the bill number and
 * amounts, a receipt, the payment and due dates, the paying MSISDN fields, and the transaction
 * status, type and id. It also holds customer details, creation data, and links to a sync record,
 * a collector company and a biller. Every member is a plain field with a getter and setter, and
 * nothing here validates or derives a value. Unlike MpayBillOpen, this class has no hand-written
 * insert, so ORMLite alone reads and writes its rows.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.internal.InternalEntity;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;

import java.util.Date;

/**
 * MPayBillPaid entities. Contain information about billPayments, that were made
 * from the agent to the biller.
 * 
 * 
 */
@DatabaseTable(tableName = "mpay_bill_paid")
public class MpayBillPaid extends InternalEntity {

	@DatabaseField(columnName = "bill_number")
	protected String billNumber;

	/**
	 * billAmountPaid and billAmount are separate columns; nothing here keeps them equal or
	 * computes one from the other.
	 */
	@DatabaseField(columnName = "bill_amount_paid")
	protected Double billAmountPaid;

	@DatabaseField(columnName = "bill_amount")
	protected Double billAmount;

	/**
	 * Status, transaction type and pay mode are free strings with no enum or check, so any text is
	 * stored as given.
	 */
	@DatabaseField(columnName = "bill_payment_status")
	protected String billPaymentStatus;

	/**
	 * receipt, sync, collectorCompany and biller are foreign columns holding only the referenced
	 * id, so after a query those objects carry just the id unless refreshed.
	 */
	@DatabaseField(columnName = "receipt_id", foreign = true)
	protected MpayReceipt receipt;

	@DatabaseField(columnName = "date_paid")
	protected Date datePaid;

	@DatabaseField(columnName = "date_due")
	protected Date dateDue;

	/**
	 * Both MSISDN fields are stored as plain text with no format check.
	 */
	@DatabaseField(columnName = "paid_by_msisdn")
	protected String paidByMsisdn;

	@DatabaseField(columnName = "paid_by_msisdn_tac")
	protected String paidByMsisdnTac;

	@DatabaseField(columnName = "trans_status")
	protected String transStatus;

	@DatabaseField(columnName = "trans_type")
	protected String transType;

	@DatabaseField(columnName = "trans_id")
	protected String transId;

	@DatabaseField(columnName = "bill_account_number")
	protected String billAccountNumber;

	/**
	 * The column is bill_customerid, not bill_customer_id as in mpay_bill_open. It has no index or
	 * NOCASE collation, so lookups on it follow SQLite's default case-sensitive comparison.
	 */
	@DatabaseField(columnName = "bill_customerid")
	protected String billCustomerid;

	@DatabaseField(columnName = "created_at")
	protected Date createdAt;

	/**
	 * createdBy is a bare integer, not a foreign reference, so ORMLite keeps no link to a user row
	 * for it.
	 */
	@DatabaseField(columnName = "created_by")
	protected Integer createdBy;

	@DatabaseField(columnName = "sync_id", foreign = true)
	protected MpaySync sync;

	@DatabaseField(columnName = "collector_company_id", foreign = true)
	protected MpayCollectorCompany collectorCompany;

	/**
	 * Unlike the agent fields of MpayAccount and MpayBillOpen, agent_id here maps to an Integer,
	 * so getAgent returns the raw id and no CasUser is loaded.
	 */
	@DatabaseField(columnName = "agent_id")
	protected Integer agent;

	@DatabaseField(columnName = "biller_id", foreign = true)
	protected MpayBiller biller;

	@DatabaseField(columnName = "mtr_number")
	protected String mtrNumber;

	@DatabaseField(columnName = "bill_gendate")
	protected Date billGendate;

	@DatabaseField(columnName = "customer_name")
	protected String customerName;
	
	@DatabaseField(columnName = "pay_mode")
	protected String payMode;

	public String getBillNumber() {
		return billNumber;
	}

	public void setBillNumber(String aBillNumber) {
		this.billNumber = aBillNumber;
	}

	public Double getBillAmountPaid() {
		return billAmountPaid;
	}

	public void setBillAmountPaid(Double aBillAmountPaid) {
		this.billAmountPaid = aBillAmountPaid;
	}
	
	public Double getBillAmount() {
		return billAmount;
	}

	public void setBillAmount(Double aBillAmount) {
		this.billAmount = aBillAmount;
	}

	public String getBillPaymentStatus() {
		return billPaymentStatus;
	}

	public void setBillPaymentStatus(String aBillPaymentStatus) {
		this.billPaymentStatus = aBillPaymentStatus;
	}

	public MpayReceipt getReceipt() {
		return receipt;
	}

	public void setReceipt(MpayReceipt aReceipt) {
		this.receipt = aReceipt;
	}

	public Date getDatePaid() {
		return datePaid;
	}

	public void setDatePaid(Date aDatePaid) {
		this.datePaid = aDatePaid;
	}

	public Date getDateDue() {
		return dateDue;
	}

	public void setDateDue(Date aDateDue) {
		this.dateDue = aDateDue;
	}

	public String getPaidByMsisdn() {
		return paidByMsisdn;
	}

	public void setPaidByMsisdn(String aPaidByMsisdn) {
		this.paidByMsisdn = aPaidByMsisdn;
	}

	public String getPaidByMsisdnTac() {
		return paidByMsisdnTac;
	}

	public void setPaidByMsisdnTac(String aPaidByMsisdnTac) {
		this.paidByMsisdnTac = aPaidByMsisdnTac;
	}

	public String getTransStatus() {
		return transStatus;
	}

	public void setTransStatus(String aTransStatus) {
		this.transStatus = aTransStatus;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String aTransType) {
		this.transType = aTransType;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String aTransId) {
		this.transId = aTransId;
	}

	public String getBillAccountNumber() {
		return billAccountNumber;
	}

	public void setBillAccountNumber(String aBillAccountNumber) {
		this.billAccountNumber = aBillAccountNumber;
	}

	public String getBillCustomerid() {
		return billCustomerid;
	}

	public void setBillCustomerid(String aBillCustomerid) {
		this.billCustomerid = aBillCustomerid;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date aCreatedAt) {
		this.createdAt = aCreatedAt;
	}

	public Integer getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Integer aCreatedBy) {
		this.createdBy = aCreatedBy;
	}

	public MpaySync getSync() {
		return sync;
	}

	public void setSync(MpaySync aSync) {
		this.sync = aSync;
	}

	public MpayCollectorCompany getCollectorCompany() {
		return collectorCompany;
	}

	public void setCollectorCompany(MpayCollectorCompany aCollectorCompany) {
		this.collectorCompany = aCollectorCompany;
	}

	public Integer getAgent() {
		return agent;
	}

	public void setAgent(Integer aAgent) {
		this.agent = aAgent;
	}

	public MpayBiller getBiller() {
		return biller;
	}

	public void setBiller(MpayBiller aBiller) {
		this.biller = aBiller;
	}

	public String getMtrNumber() {
		return mtrNumber;
	}

	public void setMtrNumber(String aMtrNumber) {
		this.mtrNumber = aMtrNumber;
	}

	public Date getBillGendate() {
		return billGendate;
	}

	public void setBillGendate(Date aBillGendate) {
		this.billGendate = aBillGendate;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String aCustomerName) {
		this.customerName = aCustomerName;
	}

	public String getPayMode() {
		return payMode;
	}

	public void setPayMode(String aPayMode) {
		this.payMode = aPayMode;
	}
}
