/*
 * Maps rows of the mpay_receipt table through ORMLite, extending InternalEntity. A row holds the
 * printable details of a receipt as plain columns: customer, bill, operator, device, company,
 * amount, content, verification code and notification contacts. It also has foreign links to a
 * sync batch, a collector company, a biller and CasStatus rows. No method computes or validates
 * anything. Each getter and setter passes its field through unchanged, so the text columns stay
 * exactly as the caller wrote them, even if the linked rows later change.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.internal.InternalEntity;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;

import java.util.Date;

@DatabaseTable(tableName = "mpay_receipt")
public class MpayReceipt extends InternalEntity {


	@DatabaseField(columnName="receipt_bid")
	protected String receiptBid;

	/**
	 * date and createdAt are separate columns. Nothing here sets one from the other, so either may
	 * be null while the other is filled.
	 */
	@DatabaseField(columnName="date")
	protected Date date;

	@DatabaseField(columnName="customer_name")
	protected String customerName;

	/**
	 * Identifiers such as billCustomerid, agentid, deviceid and companyId are plain Strings. They
	 * are stored as given, including leading zeros, and are never checked against another table.
	 */
	@DatabaseField(columnName="bill_customerid")
	protected String billCustomerid;

	@DatabaseField(columnName="bill_number")
	protected String billNumber;

	@DatabaseField(columnName="operator_name")
	protected String operatorName;

	/**
	 * agentid (String, column agentid) and agent (Integer, column agent_id) are two independent
	 * columns. Setting one leaves the other unchanged.
	 */
	@DatabaseField(columnName="agentid")
	protected String agentid;

	@DatabaseField(columnName="deviceid")
	protected String deviceid;

	/**
	 * amount is a boxed Double and may be null. It is stored as is, with no rounding, and has no
	 * link to the amounts in MpayPaymentCollected.
	 */
	@DatabaseField(columnName="amount")
	protected Double amount;

	@DatabaseField(columnName="content")
	protected String content;

	@DatabaseField(columnName="verification_code")
	protected String verificationCode;

	/**
	 * ORMLite takes the column name from columnName, so the field name aType and its accessors
	 * getAType/setAType can change without touching type_id. As a foreign field, it holds only the
	 * CasStatus id after a query unless refreshed.
	 */
	@DatabaseField(foreign = true, columnName="type_id")
	protected CasStatus aType;

	/**
	 * companyId and companyName are copied text and are separate from the collectorCompany foreign
	 * link. Editing the linked company row does not update them.
	 */
	@DatabaseField(columnName="company_id")
	protected String companyId;

	@DatabaseField(columnName="company_name")
	protected String companyName;

	@DatabaseField(columnName="created_at")
	protected Date createdAt;

	@DatabaseField(columnName="created_by")
	protected Integer createdBy;

	@DatabaseField(foreign = true, columnName="sync_id")
	protected MpaySync sync;

	@DatabaseField(foreign = true, columnName="collector_company_id")
	protected MpayCollectorCompany collectorCompany;

	@DatabaseField(columnName="agent_id")
	protected Integer agent;

	/**
	 * notificationType, aType and paymentProviderType each reference a CasStatus row through their
	 * own column. Setting one has no effect on the others.
	 */
	@DatabaseField(foreign = true, columnName="notification_type_id")
	protected CasStatus notificationType;

	/**
	 * The notification contact values are free text with no format check. Both may be set, or
	 * neither.
	 */
	@DatabaseField(columnName="notification_contact_imsi")
	protected String notificationContactImsi;

	@DatabaseField(columnName="notification_contact_email")
	protected String notificationContactEmail;

	@DatabaseField(foreign = true, columnName="biller_id")
	protected MpayBiller biller;

	/**
	 * currency is a free String. amount itself carries no currency, so readers must pair the two.
	 */
	@DatabaseField(columnName="currency")
	protected String currency;

	@DatabaseField(foreign = true, columnName="payment_provider_type_id")
	protected CasStatus paymentProviderType;

	@DatabaseField(columnName="pay_mode")
	protected String payMode;

	/**
	 * Every accessor below is a direct pass-through, and nulls are accepted and stored as SQL
	 * NULL.
	 */
	public String getReceiptBid() { return this.receiptBid; }
	public void setReceiptBid(String aReceiptBid) { this.receiptBid = aReceiptBid; }

	public Date getDate() { return this.date; }
	public void setDate(Date aDate) { this.date = aDate; }

	public String getCustomerName() { return this.customerName; }
	public void setCustomerName(String aCustomerName) { this.customerName = aCustomerName; }

	public String getBillCustomerid() { return this.billCustomerid; }
	public void setBillCustomerid(String aBillCustomerid) { this.billCustomerid = aBillCustomerid; }

	public String getBillNumber() { return this.billNumber; }
	public void setBillNumber(String aBillNumber) { this.billNumber = aBillNumber; }

	public String getOperatorName() { return this.operatorName; }
	public void setOperatorName(String aOperatorName) { this.operatorName = aOperatorName; }

	public String getAgentid() { return this.agentid; }
	public void setAgentid(String aAgentid) { this.agentid = aAgentid; }

	public String getDeviceid() { return this.deviceid; }
	public void setDeviceid(String aDeviceid) { this.deviceid = aDeviceid; }

	public Double getAmount() { return this.amount; }
	public void setAmount(Double aAmount) { this.amount = aAmount; }

	public String getContent() { return this.content; }
	public void setContent(String aContent) { this.content = aContent; }

	public String getVerificationCode() { return this.verificationCode; }
	public void setVerificationCode(String aVerificationCode) { this.verificationCode = aVerificationCode; }

	public CasStatus getAType() { return this.aType; }
	public void setAType(CasStatus aAType) { this.aType = aAType; }

	public String getCompanyId() { return this.companyId; }
	public void setCompanyId(String aCompanyId) { this.companyId = aCompanyId; }

	public String getCompanyName() { return this.companyName; }
	public void setCompanyName(String aCompanyName) { this.companyName = aCompanyName; }

	public Date getCreatedAt() { return this.createdAt; }
	public void setCreatedAt(Date aCreatedAt) { this.createdAt = aCreatedAt; }

	public Integer getCreatedBy() { return this.createdBy; }
	public void setCreatedBy(Integer aCreatedBy) { this.createdBy = aCreatedBy; }

	public MpaySync getSync() { return this.sync; }
	public void setSync(MpaySync aSync) { this.sync = aSync; }

	public MpayCollectorCompany getCollectorCompany() { return this.collectorCompany; }
	public void setCollectorCompany(MpayCollectorCompany aCollectorCompany) { this.collectorCompany = aCollectorCompany; }

	public Integer getAgent() { return this.agent; }
	public void setAgent(Integer aAgent) { this.agent = aAgent; }

	public CasStatus getNotificationType() { return this.notificationType; }
	public void setNotificationType(CasStatus aNotificationType) { this.notificationType = aNotificationType; }

	public String getNotificationContactImsi() { return this.notificationContactImsi; }
	public void setNotificationContactImsi(String aNotificationContactImsi) { this.notificationContactImsi = aNotificationContactImsi; }

	public String getNotificationContactEmail() { return this.notificationContactEmail; }
	public void setNotificationContactEmail(String aNotificationContactEmail) { this.notificationContactEmail = aNotificationContactEmail; }

	public MpayBiller getBiller() { return this.biller; }
	public void setBiller(MpayBiller aBiller) { this.biller = aBiller; }

	public String getCurrency() { return this.currency; }
	public void setCurrency(String aCurrency) { this.currency = aCurrency; }

	public CasStatus getPaymentProviderType() { return this.paymentProviderType; }
	public void setPaymentProviderType(CasStatus aPaymentProviderType) { this.paymentProviderType = aPaymentProviderType; }

	public String getPayMode() { return this.payMode; }
	public void setPayMode(String aPayMode) { this.payMode = aPayMode; }

}
