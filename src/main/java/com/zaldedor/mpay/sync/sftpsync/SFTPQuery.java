/*
 * Reads and writes the sync bookkeeping tables of the local SQLCipher database through the shared
 * database helper, and caches the ZIP passwords taken from the device license. Rows of mpay_sync
 * travel as String arrays whose positions are fixed by the MPAYSYNC_* constants: the readers fill
 * twelve slots in SELECT order, the writers take the first eleven, and newMPaySyncRecord stores
 * the new id in slot 11. The payment, bill and receipt readers return open cursors with an
 * optional caller-supplied clause appended. updateSyncID stamps one sync id onto rows of those
 * three tables inside a created_at range. Apart from getTableCount, which lets exceptions through,
 * and updateSyncID, which wraps only SQLException, failures come back as TechnicalException.
 */
package com.zaldedor.mpay.sync.sftpsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.mpay.SmopaAppConfiguration;

import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Data access model
 */
class SFTPQuery {
	/**
	 * Cached license passwords, where null means not yet read; clear() or an empty license value
	 * resets them so the next getter call reads the license again.
	 */
	private static String mImportPWD;
	private static String mExportPWD;

	/**
	 * Positions in an mpay_sync row array, matching the column order of every mpay_sync SELECT
	 * here; the writers use slots 0 to 10 in the same order, so changing a query's columns means
	 * changing these constants and the writers' column lists together.
	 */
	public static final int MPAYSYNC_STATUSID = 0;
	public static final int MPAYSYNC_CHECKSUM = 1;
	public static final int MPAYSYNC_CREATEDAT = 2;
	public static final int MPAYSYNC_CREATEDBY = 3;
	public static final int MPAYSYNC_SIGNATURE = 4;
	public static final int MPAYSYNC_SYNCEND = 5;
	public static final int MPAYSYNC_SYNCSTART = 6;
	public static final int MPAYSYNC_TIMEZONE = 7;
	public static final int MPAYSYNC_TRID = 8;
	public static final int MPAYSYNC_TRANENDDATE = 9;
	public static final int MPAYSYNC_TRANSTARTDATE = 10;
	public static final int MPAYSYNC_ID = 11;

	/**
	 * Column that updateSyncID uses to pick rows by creation time in all three tables.
	 */
	public static final String CREATED_AT = "created_at";

	/**
	 * Get all billers (server ID) with their number of processes on the server
	 * and on the device
	 * 
	 * @throws TechnicalException
	 */
	static Cursor getBillersSyncInfo(Context context) throws TechnicalException {
		try {
			// serverid is returned twice: as _id, the column name Android cursor adapters look
			// for, and under its own name at index 3. The caller owns the cursor and must close
			// it.
			String query = "SELECT mpay_biller.serverid AS _id, mpay_biller.proc_nmb_server, mpay_biller.proc_nmb_device, mpay_biller.serverid FROM mpay_biller";
			return CASConf.getDbHelper().getReadableDatabase().rawQuery(query, null);
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/**
	 * Set new number of devices of given biller
	 * 
	 * @param context
	 * @param billerId
	 *            ID of biller
	 * @param procNmbDevice
	 *            new number of devices
	 * @throws TechnicalException
	 */
	static void setBillerNmbDevice(Context context, long billerId, long procNmbDevice) throws TechnicalException {
		// In test mode the write is skipped, so the stored device count stays as it was.
		if (SFTPSync.mTest) {
			return;
		}
		try {
			ContentValues values = new ContentValues();
			values.put("proc_nmb_device", procNmbDevice);
			// Matches on mpay_biller.id; if no row has that id, nothing is updated and no error is
			// raised.
			CASConf.getDbHelper().getWritableDatabase()
					.update("mpay_biller", values, "mpay_biller.id = ?", new String[] { Long.toString(billerId) });
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/**
	 * Last record from mpay_sync table
	 * 
	 * @return null if no record in table
	 * @throws TechnicalException
	 */
	static String[] getLastMPaySyncRecord(Context context) throws TechnicalException {
		String ret[] = null;
		try {
			// The subquery picks the highest id, so the newest inserted row comes back; on an
			// empty table max(id) is NULL, nothing matches and the method returns null.
			String query = "SELECT status_id, checksum, created_at , created_by, signature, sync_end, sync_start, timezone , tr_id, transaction_end_datetime , transaction_start_datetime, id  FROM mpay_sync WHERE id=(SELECT max(id) FROM mpay_sync)";
			Cursor c = CASConf.getDbHelper().getReadableDatabase().rawQuery(query, null);

			if (c.moveToFirst()) {
				ret = new String[c.getColumnCount()];
				for (int i = 0; i < ret.length; ++i) {
					// status_id, created_by and id are read as longs and turned into decimal
					// strings, so a status of 1300 becomes "1300" in slot 0; the other columns are
					// taken with getString and the caller must parse dates and the checksum
					// itself.
					switch (i) {
					case MPAYSYNC_STATUSID:
					case MPAYSYNC_CREATEDBY:
					case MPAYSYNC_ID:
						ret[i] = String.valueOf(c.getLong(i));
						break;

					default:
						ret[i] = c.getString(i);
						break;
					}
				}
			} else {
				ret = null;
			}
			c.close();
			return ret;
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/**
	 * Get mpay_sync records with status
	 * 
	 * @return list of records
	 * @throws TechnicalException
	 */
	static List<String[]> getMPaySyncRecordsWithStatus(Context context, String status) throws TechnicalException {
		// An empty list, never null, is returned when no row has the status.
		LinkedList<String[]> list = new LinkedList<String[]>();
		Cursor c = null;
		try {
			String query = "SELECT status_id, checksum, created_at , created_by, signature, sync_end, sync_start,"
					+ " timezone , tr_id, transaction_end_datetime , transaction_start_datetime, id  FROM mpay_sync WHERE status_id=?";
			// The status is bound as a string argument rather than written into the SQL text.
			c = CASConf.getDbHelper().getReadableDatabase().rawQuery(query, new String[] { status });

			if (c.moveToFirst()) {
				do {
					String ret[] = new String[c.getColumnCount()];
					for (int i = 0; i < ret.length; ++i) {
						switch (i) {
						case MPAYSYNC_STATUSID:
						case MPAYSYNC_CREATEDBY:
						case MPAYSYNC_ID:
							ret[i] = String.valueOf(c.getLong(i));
							break;

						default:
							ret[i] = c.getString(i);
							break;
						}
					}
					list.add(ret);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			throw new TechnicalException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * Collects syncs that were started but have no end time, as the same twelve-slot arrays that
	 * getMPaySyncRecordsWithStatus builds; an empty list means there are none.
	 */
	static List<String[]> getMPaySyncRecordsWithStartedSyncAndEmptySyncEnd(Context context) throws TechnicalException {
		LinkedList<String[]> list = new LinkedList<String[]>();
		Cursor c = null;
		try {
			String query = "SELECT status_id, checksum, created_at , created_by, signature, sync_end, sync_start,"
					+ " timezone , tr_id, transaction_end_datetime , transaction_start_datetime, id  FROM mpay_sync "
					+ "WHERE sync_end IS NULL AND sync_start IS NOT NULL"
					// rows in the states that the export already queries by status are left out
					+ " AND status_id NOT IN (1, 2, 1300, 1301, 1302, 1303, 1304, 1305, 1306)";
			c = CASConf.getDbHelper().getReadableDatabase().rawQuery(query, null);

			if (c.moveToFirst()) {
				do {
					String ret[] = new String[c.getColumnCount()];
					for (int i = 0; i < ret.length; ++i) {
						switch (i) {
						case MPAYSYNC_STATUSID:
						case MPAYSYNC_CREATEDBY:
						case MPAYSYNC_ID:
							ret[i] = String.valueOf(c.getLong(i));
							break;

						default:
							ret[i] = c.getString(i);
							break;
						}
					}
					list.add(ret);
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			throw new TechnicalException(e);
		} finally {
			if (c != null)
				c.close();
		}
		return list;
	}

	/**
	 * Update mpay_sync record
	 * 
	 * @param id
	 * @param values
	 *            new values
	 * @throws TechnicalException
	 *             Invalid parameter values
	 */
	static void updateMPaySyncRecord(Context context, long id, String[] values) throws TechnicalException {
		try {
			// This column order matches slots 0 to 10 of the MPAYSYNC_* constants, so values must
			// hold at least eleven entries. Slot 11 is ignored and the row is chosen by the id
			// parameter instead. A shorter array raises ArrayIndexOutOfBoundsException, which is
			// rethrown as TechnicalException.
			String[] columns = { "status_id", "checksum", "created_at", "created_by", "signature", "sync_end",
					"sync_start", "timezone", "tr_id", "transaction_end_datetime", "transaction_start_datetime" };
			SQLiteDatabase db = CASConf.getDbHelper().getWritableDatabase();
			ContentValues cv = new ContentValues();
			for (int i = 0; i < columns.length; ++i) {
				// All eleven columns are overwritten, so the caller must pass the full current row
				// and not only the changed fields; null entries become SQL NULL and every other
				// value is stored as a string.
				if (values[i] == null) {
					cv.putNull(columns[i]);
				} else {
					cv.put(columns[i], values[i]);
				}
			}
			// An id that does not exist changes nothing and raises no error.
			db.update("mpay_sync", cv, "id=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/**
	 * Create new mpay_sync record
	 * 
	 * @param values
	 *            initial values
	 * @return new id
	 * @throws TechnicalException
	 *             Invalid parameter values
	 */
	static long newMPaySyncRecord(Context context, String[] values) throws TechnicalException {
		long ret = -1;
		try {
			// Same eleven-column order as updateMPaySyncRecord, but values needs twelve entries
			// because slot 11 receives the new id.
			String[] columns = { "status_id", "checksum", "created_at", "created_by", "signature", "sync_end",
					"sync_start", "timezone", "tr_id", "transaction_end_datetime", "transaction_start_datetime" };
			SQLiteDatabase db = CASConf.getDbHelper().getWritableDatabase();
			ContentValues cv = new ContentValues();
			for (int i = 0; i < columns.length; ++i) {
				if (values[i] == null) {
					cv.putNull(columns[i]);
				} else {
					cv.put(columns[i], values[i]);
				}
			}
			// insert returns the new row id, or -1 when the row could not be inserted. That number
			// is written back into values[MPAYSYNC_ID], so the caller's array then carries its id
			// like the arrays read back from the table.
			ret = db.insert("mpay_sync", null, cv);
			values[MPAYSYNC_ID] = String.valueOf(ret);
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
		return ret;
	}

	/**
	 * 
	 * @param where
	 *            optional SQL clause appended to the query
	 * @return Cursor of:
	 *         <ul>
	 *         <li>c.agent_id,
	 *         <li>c.bill_amount_paid,
	 *         <li>c.biller_id,
	 *         <li>c.collected_service_charge,
	 *         <li>c.collected_total,
	 *         <li>c.collector_company_id,
	 *         <li>c.created_by AS created_by,
	 *         <li>c.is_notified,
	 *         <li>cs1.serverid AS payment_provider_type,
	 *         <li>c.payment_ref_id,
	 *         <li>c.bill_number,
	 *         <li>c.created_at AS created_at,
	 *         <li>c.service_charge_id,
	 *         <li>p.bill_customerid,
	 *         <li>c.service_charge_collector, service_charge_zaldedor, vat_mav,
	 *         vat_cc, vat_value, ptn
	 *         </ul>
	 * @throws TechnicalException
	 */
	static Cursor getMpayPaymentCollected(Context context, String where) throws TechnicalException {
		try {
			// Both LEFT JOINs keep payments that lack a provider status or a paid bill;
			// payment_provider_type and bill_customerid are then null in those rows.
			String sql = "SELECT c.agent_id, c.bill_amount_paid, c.biller_id, c.collected_service_charge, "
					+ "c.collected_total, c.collector_company_id, c.created_by AS created_by, c.is_notified,"
					+ " cs1.serverid AS payment_provider_type , c.payment_ref_id, c.bill_number,"
					+ " c.created_at AS created_at, c.service_charge_id, " + "p.bill_customerid, "
					+ "c.service_charge_collector, service_charge_zaldedor, vat_mav, vat_cc, vat_value, ptn FROM mpay_payment_collected  c "
					+ "LEFT JOIN cas_status cs1 ON payment_provider_type_id=cs1.id "
					+ "LEFT JOIN mpay_bill_paid p ON bill_paid_id=p.id ";
			// where is appended verbatim with no bind arguments, so it must carry its own keyword
			// such as WHERE or ORDER BY and write any values inline.
			if (where != null)
				sql += " " + where;
			return CASConf.getDbHelper().getReadableDatabase().rawQuery(sql, null);
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/**
	 * 
	 * @param where
	 *            optional SQL clause appended to the query
	 * @param args
	 *            values of the clause's ? marks
	 * @return Cursor of:
	 *         <ul>
	 *         <li>agent_id,
	 *         <li>bill_account_number,
	 *         <li>bill_amount_paid,
	 *         <li>bill_customerid,
	 *         <li>bill_number,
	 *         <li>bill_payment_status,
	 *         <li>biller_id,
	 *         <li>collector_company_id,
	 *         <li>created_by,
	 *         <li>date_due,
	 *         <li>date_paid,
	 *         <li>paid_by_msisdn,
	 *         <li>trans_status,
	 *         <li>trans_type,
	 *         <li>mtr_number,
	 *         <li>bill_gendate,
	 *         <li>paid_by_msisdn_tac,
	 *         <li>created_at,
	 *         <li>customer_name,
	 *         <li>bill_amount
	 *         </ul>
	 * @throws TechnicalException
	 */
	static Cursor getMpayBillPaid(Context context, String where, String... args) throws TechnicalException {
		try {
			String sql = "SELECT  agent_id, bill_account_number, bill_amount_paid, bill_customerid, bill_number,"
					+ " bill_payment_status, biller_id, collector_company_id ,"
					+ " created_by, date_due, date_paid, paid_by_msisdn, trans_status, trans_type,  mtr_number, "
					+ " bill_gendate, paid_by_msisdn_tac, created_at, customer_name, bill_amount" + " FROM mpay_bill_paid";
			// Unlike getMpayPaymentCollected, the ? marks in where are bound from args; a call
			// without args passes an empty array.
			if (where != null)
				sql += " " + where;
			return CASConf.getDbHelper().getReadableDatabase().rawQuery(sql, args);
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/**
	 * 
	 * @param where
	 *            optional SQL clause appended to the query
	 * @param args
	 *            values of the clause's ? marks
	 * @return <ul>
	 *         <li>type AS type,
	 *         <li>agent_id,
	 *         <li>agentid,
	 *         <li>amount,
	 *         <li>bill_number,
	 *         <li>biller_id,
	 *         <li>collector_company_id,
	 *         <li>company_id,
	 *         <li>company_name,
	 *         <li>content,
	 *         <li>created_by,
	 *         <li>customer_name,
	 *         <li>date,
	 *         <li>deviceid,
	 *         <li>operator_name,
	 *         <li>receipt_bid,
	 *         <li>verification_code,
	 *         <li>notification_type,
	 *         <li>notification_contact_imsi,
	 *         <li>notification_contact_email,
	 *         <li>currency,
	 *         <li>payment_provider_type, <br>
	 *         <li>created_at</ul>
	 * @throws TechnicalException
	 */
	static Cursor getMpayReceipt(Context context, String where, String... args) throws TechnicalException {
		try {
			// Plain JOINs on cas_status for provider, receipt type and notification type leave out
			// any receipt whose three status ids do not all match a cas_status row.
			String sql = "SELECT " + "cs1.serverid AS type, " + "mpay_receipt.agent_id, " + "mpay_receipt.agentid, "
					+ "mpay_receipt.amount, " + "mpay_receipt.bill_number, " + "mpay_receipt.biller_id, "
					+ "mpay_receipt.collector_company_id, " + "mpay_receipt.company_id, "
					+ "mpay_receipt.company_name, " + "mpay_receipt.content, " + "mpay_receipt.created_by, "
					+ "mpay_receipt.customer_name, " + "mpay_receipt.date, " + "mpay_receipt.deviceid, "
					+ "mpay_receipt.operator_name, " + "mpay_receipt.receipt_bid, "
					+ "mpay_receipt.verification_code, " + "cs2.serverid AS notification_type, "
					+ "mpay_receipt.notification_contact_imsi, " + "mpay_receipt.notification_contact_email, "
					+ "mpay_receipt.currency, " + "cas_status.serverid AS payment_provider_type, "
					+ "mpay_receipt.created_at " + "FROM mpay_receipt " + "JOIN cas_status ON mpay_receipt.payment_provider_type_id=cas_status.id "
					+ "JOIN cas_status cs1 ON mpay_receipt.type_id=cs1.id "
					+ "JOIN cas_status cs2 ON mpay_receipt.notification_type_id=cs2.id ";
			// where follows the joins, so it must start with a clause keyword and may refer to
			// columns through mpay_receipt.
			if (where != null)
				sql += " " + where;
			return CASConf.getDbHelper().getReadableDatabase().rawQuery(sql, args);
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/**
	 * Get first mpay_sync record with given status
	 * 
	 * @param statusID
	 * @return null if there is no such a record
	 * @throws TechnicalException
	 */
	static String[] getNextMPaySyncRecordWithStatus(Context context, int statusID) throws TechnicalException {
		String ret[] = null;
		try {
			// statusID is an int and is written into the SQL text directly. With no ORDER BY,
			// SQLite decides which matching row comes first, and the rest are ignored.
			String query = "SELECT status_id, checksum, created_at , created_by, signature, sync_end, sync_start,"
					+ " timezone , tr_id, transaction_end_datetime , transaction_start_datetime, id  FROM mpay_sync "
					+ "WHERE status_id=" + statusID;
			Cursor c = CASConf.getDbHelper().getReadableDatabase().rawQuery(query, null);

			if (c.moveToFirst()) {
				ret = new String[c.getColumnCount()];
				for (int i = 0; i < ret.length; ++i) {
					switch (i) {
					case MPAYSYNC_STATUSID:
					case MPAYSYNC_CREATEDBY:
					case MPAYSYNC_ID:
						ret[i] = String.valueOf(c.getLong(i));
						break;

					default:
						ret[i] = c.getString(i);
						break;
					}
				}
			} else {
				ret = null;
			}
			c.close();
			return ret;
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	/**
	 * Returns the number of rows with a non-null id in the named table, or -1 if the query yields
	 * no row; end is inserted into the SQL as the table name. Database errors are not wrapped in
	 * TechnicalException here.
	 */
	static long getTableCount(Context context, String end) {
		SLog.d("Started getting Table Count for: " + end);
		long size = -1;
		SQLiteDatabase database = CASConf.getDbHelper().getWritableDatabase();
		String sql = "SELECT Count(id) FROM " + end;

		Cursor c = database.rawQuery(sql, null);
		if (c.moveToFirst()) {
			size = c.getLong(0);
		}
		c.close();
		SLog.d("Finished getting Table Count for: " + end);
		return size;
	}

	/**
	 * Reads ZIP_EXPORT_PWD from the license on first use and keeps it for later calls. An empty
	 * value is not cached: the field is reset and the call throws, so the next call reads the
	 * license again.
	 */
	static String getExportPassword(Context appContext) throws TechnicalException {
		if (mExportPWD == null) {
			mExportPWD = LicenseUtils.getPropertyFromLicense(appContext, "ZIP_EXPORT_PWD");
		}

		if (mExportPWD.length() == 0) {
			mExportPWD = null;
			throw new TechnicalException("Not found ZIP_EXPORT_PWD in device license");
		}

		return mExportPWD;
	}

	/**
	 * Same caching as getExportPassword, for ZIP_IMPORT_PWD.
	 */
	static String getImportPassword(Context appContext) throws TechnicalException {
		if (mImportPWD == null) {
			mImportPWD = LicenseUtils.getPropertyFromLicense(appContext, "ZIP_IMPORT_PWD");
		}

		if (mImportPWD.length() == 0) {
			mImportPWD = null;
			throw new TechnicalException("Not found ZIP_IMPORT_PWD in device license");
		}

		return mImportPWD;
	}

	/**
	 * Drops both cached passwords so that the next getter call reads the license again.
	 */
	static void clear() {
		mImportPWD = null;
		mExportPWD = null;
	}

	/**
	 * Stamps sync_id onto every row of mpay_bill_paid, mpay_receipt and mpay_payment_collected
	 * whose created_at lies in the inclusive range firstDatetime to lastDatetime. The bounds are
	 * compared against created_at as stored, so they must use the same format.
	 */
	static void updateSyncID(Context context, String firstDatetime, String lastDatetime, String sync_id)
			throws TechnicalException {
		SLog.i("Updating sync id for: mpay_bill_paid, mpay_receipt, mpay_payment_collected");
		try {
			SQLiteDatabase db = SmopaAppConfiguration.getDbHelper().getWritableDatabase();
			
			// One argument array serves all three statements, in the order of their ? marks: sync
			// id, lower bound, upper bound.
			Object[] args = new Object[] { sync_id, firstDatetime, lastDatetime };
			
			String tablename = "mpay_bill_paid";
			String sql = "UPDATE " + tablename + " SET sync_id=? WHERE " + CREATED_AT + " >= ?"
					+ " AND "+ CREATED_AT + " <= ?";
			// The three updates run one after another without a transaction here, so if a later
			// one fails, the earlier tables keep the new sync id.
			db.execSQL(sql, args);
			
			tablename = "mpay_receipt";
			sql = "UPDATE " + tablename + " SET sync_id=? WHERE " + CREATED_AT + " >= ?"
					+ " AND "+ CREATED_AT + " <= ?";
			db.execSQL(sql, args);
			
			tablename = "mpay_payment_collected";
			sql = "UPDATE " + tablename + " SET sync_id=? WHERE " + CREATED_AT + " >= ?"
					+ " AND "+ CREATED_AT + " <= ?";
			db.execSQL(sql, args);
		} catch (SQLException e) {
			// Only SQLException is wrapped; other runtime exceptions pass through unchanged.
			throw new TechnicalException("Problem while updating sync_id", e);
		}
	}
}
