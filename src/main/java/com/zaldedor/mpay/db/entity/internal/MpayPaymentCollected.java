/*
 * Maps rows of the mpay_payment_collected table through ORMLite, extending InternalEntity. Each
 * row records the amounts collected for one payment and links it to a receipt, the paid and open
 * bill, a sync batch, a biller, a collector company, a charge definition, an account and CasStatus
 * rows. The class holds state only. Every accessor reads or writes its field directly, with no
 * checks or computation, so any link between the amounts has to be kept by the code that fills the
 * object.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.internal.InternalEntity;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;

import java.util.Date;

@DatabaseTable(tableName = "mpay_payment_collected")
public class MpayPaymentCollected extends InternalEntity {

	/**
	 * With foreign = true, ORMLite writes only the referenced CasStatus row's id to
	 * payment_provider_type_id. Because foreignAutoRefresh is left at its default, a queried
	 * object holds just that id until it is refreshed through its own DAO.
	 */
	@DatabaseField(foreign = true, columnName="payment_provider_type_id")
	protected CasStatus paymentProviderType;

	/**
	 * The amounts are boxed Double, so a missing value is stored as SQL NULL rather than 0.0. A
	 * getter can therefore return null, and unboxing it in arithmetic throws NullPointerException.
	 */
	@DatabaseField(columnName="collected_service_charge")
	protected Double collectedServiceCharge;

	@DatabaseField(columnName="bill_amount_paid")
	protected Double billAmountPaid;

	/**
	 * Nothing in this class derives collectedTotal from billAmountPaid or collectedServiceCharge.
	 * Setting one amount leaves the others as they were.
	 */
	@DatabaseField(columnName="collected_total")
	protected Double collectedTotal;

	@DatabaseField(foreign = true, columnName="receipt_id")
	protected MpayReceipt receipt;

	@DatabaseField(foreign = true, columnName="bill_paid_id")
	protected MpayBillPaid billPaid;

	/**
	 * This is Boolean rather than boolean, so the column may be NULL. Testing getIsNotified()
	 * directly in an if statement throws NullPointerException for such rows, while
	 * Boolean.TRUE.equals treats them as false.
	 */
	@DatabaseField(columnName="is_notified")
	protected Boolean isNotified;

	@DatabaseField(columnName="payment_ref_id")
	protected String paymentRefId;

	/**
	 * The setter keeps the caller's Date object itself, not a copy, so later changes to that
	 * object also change this field before it is saved.
	 */
	@DatabaseField(columnName="created_at")
	protected Date createdAt;

	@DatabaseField(columnName="created_by")
	protected Integer createdBy;

	@DatabaseField(foreign = true, columnName="sync_id")
	protected MpaySync sync;

	@DatabaseField(foreign = true, columnName="collector_company_id")
	protected MpayCollectorCompany collectorCompany;

	/**
	 * Unlike biller or collectorCompany, agent is a plain Integer in agent_id and not a foreign
	 * reference, so ORMLite never resolves it to an entity.
	 */
	@DatabaseField(columnName="agent_id")
	protected Integer agent;

	@DatabaseField(foreign = true, columnName="biller_id")
	protected MpayBiller biller;

	@DatabaseField(foreign = true, columnName="bill_open_id")
	protected MpayBillOpen billOpen;

	/**
	 * This foreign link to an MpayCharge row is separate from the Double service charge amounts.
	 * Changing the linked charge does not recompute any stored amount.
	 */
	@DatabaseField(foreign = true, columnName="service_charge_id")
	protected MpayCharge serviceCharge;

	@DatabaseField(columnName="bill_number")
	protected String billNumber;

	@DatabaseField(columnName="pay_mode")
	protected String payMode;

	@DatabaseField(foreign = true, columnName="account_id")
	protected MpayAccount account;

	@DatabaseField(columnName="service_charge_collector")
	protected Double serviceChargeCollector;

	@DatabaseField(columnName="service_charge_zaldedor")
	protected Double serviceChargeZaldedor;

	@DatabaseField(columnName="vat_mav")
	protected Double vatMav;

	@DatabaseField(columnName="vat_cc")
	protected Double vatCC;

	/**
	 * vatValue is an Integer while the other VAT columns are Double, so a fractional value cannot
	 * be held here.
	 */
	@DatabaseField(columnName="vat_value")
	protected Integer vatValue;


	@DatabaseField(columnName = "ptn")
	protected String ptn;

	public CasStatus getPaymentProviderType() { return this.paymentProviderType; }
	public void setPaymentProviderType(CasStatus aPaymentProviderType) { this.paymentProviderType = aPaymentProviderType; }

	public Double getCollectedServiceCharge() { return this.collectedServiceCharge; }
	/**
	 * The parameter name differs from the field, but the value lands in collectedServiceCharge and
	 * is what getCollectedServiceCharge returns.
	 */
	public void setCollectedServiceCharge(Double aCollectedCommission) { this.collectedServiceCharge = aCollectedCommission; }

	public Double getBillAmountPaid() { return this.billAmountPaid; }
	public void setBillAmountPaid(Double aBillAmountPaid) { this.billAmountPaid = aBillAmountPaid; }

	public Double getCollectedTotal() { return this.collectedTotal; }
	public void setCollectedTotal(Double aCollectedTotal) { this.collectedTotal = aCollectedTotal; }

	public MpayReceipt getReceipt() { return this.receipt; }
	public void setReceipt(MpayReceipt aReceipt) { this.receipt = aReceipt; }

	public MpayBillPaid getBillPaid() { return this.billPaid; }
	public void setBillPaid(MpayBillPaid aBillPaid) { this.billPaid = aBillPaid; }

	public Boolean getIsNotified() { return this.isNotified; }
	public void setIsNotified(Boolean aIsNotified) { this.isNotified = aIsNotified; }

	public String getPaymentRefId() { return this.paymentRefId; }
	public void setPaymentRefId(String aPaymentRefId) { this.paymentRefId = aPaymentRefId; }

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

	public MpayBiller getBiller() { return this.biller; }
	public void setBiller(MpayBiller aBiller) { this.biller = aBiller; }

	public MpayBillOpen getBillOpen() { return this.billOpen; }
	public void setBillOpen(MpayBillOpen aBillOpen) { this.billOpen = aBillOpen; }

	public MpayCharge getServiceCharge() { return this.serviceCharge; }
	public void setServiceCharge(MpayCharge serviceCharge) { this.serviceCharge = serviceCharge; }

	public String getBillNumber() { return this.billNumber; }
	public void setBillNumber(String aBillNumber) { this.billNumber = aBillNumber; }

	public String getPayMode() { return this.payMode; }
	public void setPayMode(String aPayMode) { this.payMode = aPayMode; }


	/**
	 * These multi-line accessors behave like the one-line ones above: each returns or replaces the
	 * field as it is, with null accepted.
	 */
	public MpayAccount getAccount() {
		return account;
	}

	public void setAccount(MpayAccount account) {
		this.account = account;
	}

	public Double getServiceChargeCollector() {
		return serviceChargeCollector;
	}

	public void setServiceChargeCollector(Double serviceChargeCollector) {
		this.serviceChargeCollector = serviceChargeCollector;
	}

	public Double getServiceChargeZaldedor() {
		return serviceChargeZaldedor;
	}

	public void setServiceChargeZaldedor(Double serviceChargeZaldedor) {
		this.serviceChargeZaldedor = serviceChargeZaldedor;
	}

	public Double getVatMav() {
		return vatMav;
	}

	public void setVatMav(Double vatMav) {
		this.vatMav = vatMav;
	}

	public Double getVatCC() {
		return vatCC;
	}

	public void setVatCC(Double vatCC) {
		this.vatCC = vatCC;
	}

	public Integer getVatValue() {
		return vatValue;
	}

	public void setVatValue(Integer vatValue) {
		this.vatValue = vatValue;
	}

	public String getPtn() {
		return ptn;
	}
	public void setPtn(String ptn) {
		this.ptn = ptn;
	}
}
