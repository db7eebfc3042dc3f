/*
 * Maps one row of mpay_bill_open, holding a bill's biller, customer and bill identifiers, dates,
 * amount, meter number, agent and an optional link to an MpayBillPaid. Besides the ORMLite
 * mapping, insert writes the row straight through an SQLCipher statement, binding each field by
 * hand in the order of its column list. The SQL text and the @DatabaseField column names must
 * therefore stay in step: a new or renamed column needs a change in both places and a matching
 * bind.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.InternalEntity;
import com.zaldedor.cas.utils.date.DbDateFormat;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * MPayBillOpen entities. Contain information about BillPayments, that still
 * need to be paid to the biller.
 * 
 * 
 */
@DatabaseTable(tableName = "mpay_bill_open")
public class MpayBillOpen extends InternalEntity {

	@DatabaseField(columnName = "biller_id", foreign = true)
	protected MpayBiller biller;

	/**
	 * The column is declared COLLATE NOCASE and its index inherits the collation, so lookups by
	 * customer id or bill number ignore letter case.
	 */
	@DatabaseField(columnName = "bill_customer_id", index = true, columnDefinition = "VARCHAR COLLATE NOCASE")
	protected String billCustomerId;

	@DatabaseField(columnName = "bill_account_id")
	protected String billAccountId;

	/**
	 * Gets the same indexed VARCHAR COLLATE NOCASE definition as bill_customer_id, so bill number
	 * lookups also ignore letter case; for example AB12 and ab12 match the same row.
	 */
	@DatabaseField(columnName = "bill_number", index = true, columnDefinition = "VARCHAR COLLATE NOCASE")
	protected String billNumber;

	@DatabaseField(columnName = "bill_gendate")
	protected Date billGendate;

	@DatabaseField(columnName = "bill_duedate")
	protected Date billDuedate;

	@DatabaseField(columnName = "bill_amount")
	protected Double billAmount;

	@DatabaseField(columnName = "mtr_number")
	protected String mtrNumber;

	@DatabaseField(columnName = "customer_name")
	protected String customerName;

	/**
	 * Here agent is a foreign CasUser, whereas MpayBillPaid keeps its agent as a bare Integer.
	 */
	@DatabaseField(columnName = "agent_id", foreign = true)
	protected CasUser agent;

	/**
	 * Foreign link to an MpayBillPaid row; insert writes that row's getId(), or NULL when the
	 * field is unset.
	 */
	@DatabaseField(columnName = "bill_paid_id", foreign = true)
	protected MpayBillPaid billPaid;

	public MpayBiller getBiller() {
		return biller;
	}

	public void setBiller(MpayBiller aBiller) {
		this.biller = aBiller;
	}

	public String getBillCustomerId() {
		return billCustomerId;
	}

	public void setBillCustomerId(String aBillCustomerId) {
		this.billCustomerId = aBillCustomerId;
	}

	public String getBillAccountId() {
		return billAccountId;
	}

	public void setBillAccountId(String aBillAccountId) {
		this.billAccountId = aBillAccountId;
	}

	public String getBillNumber() {
		return billNumber;
	}

	public void setBillNumber(String aBillNumber) {
		this.billNumber = aBillNumber;
	}

	public Date getBillGendate() {
		return billGendate;
	}

	public void setBillGendate(Date aBillGendate) {
		this.billGendate = aBillGendate;
	}

	public Date getBillDuedate() {
		return billDuedate;
	}

	public void setBillDuedate(Date aBillDuedate) {
		this.billDuedate = aBillDuedate;
	}

	public Double getBillAmount() {
		return billAmount;
	}

	public void setBillAmount(Double aBillAmount) {
		this.billAmount = aBillAmount;
	}

	public String getMtrNumber() {
		return mtrNumber;
	}

	public void setMtrNumber(String aMtrNumber) {
		this.mtrNumber = aMtrNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String aCustomerName) {
		this.customerName = aCustomerName;
	}

	public MpayBillPaid getBillPaid() {
		return billPaid;
	}

	public void setBillPaid(MpayBillPaid aBillPaid) {
		this.billPaid = aBillPaid;
	}

	public CasUser getAgent() {
		return agent;
	}

	public void setAgent(CasUser aAgent) {
		this.agent = aAgent;
	}

	/**
	 * The statement is compiled by insert and closed when that insert has run.
	 */
	private SQLiteStatement insertStat;

	/**
	 * Writes this object as a new row, reusing insertStat if it is still compiled and compiling it
	 * otherwise. Parameters 1 to 12 follow the column list exactly, and all twelve are rebound on
	 * each call. For example, a null billAmount binds NULL at index 4, while a set one binds its
	 * double value there. Foreign fields bind the referenced object's getId().
	 */
	public void insert(SQLiteDatabase database) {
		if (insertStat == null) {
			// The table name is read from this class's @DatabaseTable annotation, so renaming the
			// table there keeps this SQL in step; the column names, by contrast, are written out
			// by hand.
			String sql = "INSERT INTO `"
					+ MpayBillOpen.class.getAnnotation(DatabaseTable.class)
							.tableName()
					+ "` (`id`, `agent_id` ,`bill_account_id` ,`bill_amount` ,`bill_customer_id` ,`bill_duedate` ,`bill_gendate` ,`bill_number` ,`bill_paid_id` ,`biller_id` ,`customer_name` ,`mtr_number` ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
			insertStat = database.compileStatement(sql);
		}
		// The row id comes from this object rather than from the database, so it must be set
		// before insert is called.
		insertStat.bindLong(1, id);
		if (agent == null) {
			insertStat.bindNull(2);
		} else {
			insertStat.bindLong(2, agent.getId());
		}
		if (billAccountId == null) {
			insertStat.bindNull(3);
		} else {
			insertStat.bindString(3, billAccountId);
		}
		if (billAmount == null) {
			insertStat.bindNull(4);
		} else {
			insertStat.bindDouble(4, billAmount);
		}
		if (billCustomerId == null) {
			insertStat.bindNull(5);
		} else {
			insertStat.bindString(5, billCustomerId);
		}

		// Both dates are bound as text, so the stored value is whatever
		// DbDateFormat.formatDateToDb produces; a null date binds NULL.
		if (billDuedate != null) {
			insertStat.bindString(6,
					DbDateFormat.formatDateToDb(billDuedate));
		} else {
			insertStat.bindNull(6);
		}

		if (billGendate != null) {
			insertStat.bindString(7,
					DbDateFormat.formatDateToDb(billGendate));
		} else {
			insertStat.bindNull(7);
		}

		if (billNumber == null) {
			insertStat.bindNull(8);
		} else {
			insertStat.bindString(8, billNumber);
		}
		if (billPaid == null) {
			insertStat.bindNull(9);
		} else {
			insertStat.bindLong(9, billPaid.getId());
		}
		if (biller == null) {
			insertStat.bindNull(10);
		} else {
			insertStat.bindLong(10, biller.getId());
		}
		if (customerName == null) {
			insertStat.bindNull(11);
		} else {
			insertStat.bindString(11, customerName);
		}
		if (mtrNumber == null) {
			insertStat.bindNull(12);
		} else {
			insertStat.bindString(12, mtrNumber);
		}
		// Bindings are cleared after execute so no value from this row stays attached to the
		// statement, which is then released.
		insertStat.execute();
		insertStat.clearBindings();
		insertStat.close();
		// Clearing the field makes the next insert compile a fresh statement, since the closed one
		// can no longer run.
		insertStat = null;
	}

}
