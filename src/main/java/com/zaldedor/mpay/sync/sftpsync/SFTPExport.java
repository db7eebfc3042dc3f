/*
 * Builds and uploads offline MPay export packages. doCollect reads the newest sync-table row and
 * zips the payment-collected, bill-paid and receipt rows created after that row's start date into
 * a password-protected archive of three CSVs. It then marks the row collected and opens a new
 * start row at the last exported timestamp. doExport uploads each pending archive over SFTP and
 * checks it through REST calls, saving every status change back to the sync row. Both methods
 * share the success flag and the timestamp window fields, and report progress to the main thread.
 */
package com.zaldedor.mpay.sync.sftpsync;

import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_CHECKSUM;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_CREATEDAT;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_CREATEDBY;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_ID;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_SIGNATURE;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_STATUSID;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_SYNCEND;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_SYNCSTART;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_TIMEZONE;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_TRANENDDATE;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_TRANSTARTDATE;
import static com.zaldedor.mpay.sync.sftpsync.SFTPQuery.MPAYSYNC_TRID;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import au.com.bytecode.opencsv.CSVWriter;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.SmopaException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.synchronization.SyncRequest;
import com.zaldedor.cas.utils.date.DbDateFormat;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.interfaces.SftpManager;
import com.zaldedor.cas.utils.zip.ZipOutput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Each instance keeps per-run state in its fields, so doCollect and doExport are synchronized on
 * the instance and never run at the same time.
 */
class SFTPExport {

	private static final String MPAY_PAYMENT_COLLECTED_CSV_NAME = "mpay_payment_collected.csv";
	private static final String MPAY_BILL_PAID_CSV_NAME = "mpay_bill_paid.csv";
	private static final String MPAY_RECEIPT_CSV_NAME = "mpay_receipt.csv";
	/**
	 * Remote SFTP folder that every archive is uploaded into.
	 */
	private static final String SFTP_OUTPUT_DIR = "/mpay/in";

    /**
     * Status values for local stages of a sync row: a row is opened as STATE_START, becomes
     * STATE_COLLECTED once its archive exists, then STATE_TRANSFERING before upload; after
     * validation the status holds the REST code returned.
     */
    private static final String STATE_START = "0";
    private static final String STATE_COLLECTED = "1";
    private static final String STATE_TRANSFERING = "2";

    /**
     * Codes returned by the binary validation call; only REST_ITEM_OK lets a row reach the
     * end-transfer step, and every other code listed here is queued again on the next export.
     */
    private static final String REST_ITEM_OK                        = "1400";
    private static final String REST_ERROR_NOT_ENOUGH_ARGUMENTS     = "1300";
    private static final String REST_ERROR_ITEM_NOT_FOUND           = "1301";
    private static final String REST_ERROR_AMBIGUITY                = "1302";
    private static final String REST_ERROR_DENIED                   = "1303";
    private static final String REST_ERROR_ITEM_MISSED              = "1304";
    private static final String REST_ERROR_UNKNOWN                  = "1305";
    private static final String REST_ERROR_PARAM_MISMATCH           = "1306";
	
	/**
	 * Sentinel start date one millisecond after the epoch, marking the first window, which has no
	 * lower date bound.
	 */
	private static final String FIRST_SYNC_DATE = DbDateFormat.formatDateToDb(new Date(1));

	private Context mContext = null;
	private SFTPSyncProgress mProgress = null;
	private Handler mHander = null;
	/**
	 * Oldest and newest created_at of the exported payment rows, set by pullMPayPaymentCollcted;
	 * both null means nothing was exported.
	 */
	private String mFirstDatetime = null;
	private String mLastDatetime = null;
    /**
     * Reset to true only in doCollect and never in doExport, so doExport's result also reflects
     * failures from the preceding collect.
     */
    private boolean isExportFullySuccessed;

    private SFTPRestManager mRestManager;

	private int mStatus;
	private long mCurrentOperation;
	private long mTotalOperations;

	/**
	 * The handler is bound to the main looper so progress callbacks reach the listener on the UI
	 * thread, whichever thread runs the export.
	 */
	SFTPExport(Context appContext, SFTPSyncProgress listener) {
		mContext = appContext;
		mProgress = listener;
		mHander = new Handler(Looper.getMainLooper());
	}

	/**
	 * Returns false if any step set the failure flag or an unexpected Throwable escaped; a first
	 * run only opens a start row and builds no archive.
	 */
	synchronized boolean doCollect(SyncRequest syncRequest) {
		SLog.d("Started exporting: Collecting data");
		try {
            isExportFullySuccessed = true;

			mStatus = SFTPSyncProgress.STATUS_EXPORT_COLLECTING_DATA;
			mCurrentOperation = 0;
			mTotalOperations = 1;
			notifyOnProgressChanged();
			collectData(syncRequest);
			mStatus = SFTPSyncProgress.STATUS_EXPORT_FINISH_COLLECTING_DATA;
			mCurrentOperation = 0;
			mTotalOperations = 1;
			notifyOnProgressChanged();					
		}
		catch (Throwable e) {
			SLog.c("A exception wasn't catched and collecting export data has corrupted!", e);
            isExportFullySuccessed = false;
		}
		return isExportFullySuccessed;
	}

    /**
     * Keeps the REST manager in a field for the helper methods, then always posts
     * STATUS_EXPORT_FINISHED with current 1 on success and 0 on failure.
     */
    synchronized boolean doExport(SftpManager sftpManger, SFTPRestManager restManger) {
        SLog.d("Started exporting");
		try {
            mRestManager = restManger;
			transferDataToServer2(sftpManger);
		}
		catch (Throwable e) {
			SLog.c("A exception wasn't catched and synchronization has corrupted!", e);
            isExportFullySuccessed = false;
		}
        SLog.d("Finished exporting");
        mStatus = SFTPSyncProgress.STATUS_EXPORT_FINISHED;
        mCurrentOperation = (isExportFullySuccessed ? 1 : 0);
        mTotalOperations = 1;
        notifyOnProgressChanged();
        return isExportFullySuccessed;
    }

    /**
     * Reads every biller server id and sorts it by whether the REST status-OK list contains it,
     * then logs each group; nothing else is filtered by this result.
     */
    private void getAuthorizedBillers() throws SmopaException {

        List<Long> statusOKList = mRestManager.getStatusOKList();
        ArrayList<Long> unauthorizedList = new ArrayList<Long>();
        ArrayList<Long> authorizedList = new ArrayList<Long>();

        Cursor c = SFTPQuery.getBillersSyncInfo(mContext);

        int idx = c.getColumnIndex("serverid");

        long billerID;
        for (int i=0; i<c.getCount(); i++) {
            c.moveToPosition(i);
            billerID = c.getLong(idx);
            if (statusOKList.contains(billerID)) {
                authorizedList.add(billerID);
            } else {
                SLog.i("Unauthorized biller, BillerID=" + billerID);
                unauthorizedList.add(billerID);
            }
        }
        c.close();

        for (Long biller : unauthorizedList) {
            SLog.i("Unauthorized biller: " + biller);
        }

        for (Long biller : authorizedList) {
            SLog.i("Authorized biller: " + biller);
        }
    }

    /**
     * Each queued row is handled on its own, and a failure marks the run as failed but moves on to
     * the next row. Rows with a REST error status or a started-but-unended row are uploaded and
     * validated again. For example, a row with status 1302 skips the collected block, finds its
     * trid.zip, uploads it, and only if validation now returns 1400 gets a SYNCEND time.
     */
    private void transferDataToServer2(SftpManager sftpManger) throws SmopaException {

        mStatus = SFTPSyncProgress.STATUS_EXPORT_TRANSFERING_DATA_TO_SERVER;
        mCurrentOperation = 0;
        mTotalOperations = 1;
        notifyOnProgressChanged();

        // Runs before the queue is built and only logs billers; it throws if the REST status list
        // cannot be fetched, which ends the whole transfer.
        getAuthorizedBillers();

        LinkedList<String[]> records = new LinkedList<String[]>();

        // Queue order: collected rows first, then rows already transferring, then rows with each
        // REST error code, then the other rows started without an end.
        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, STATE_COLLECTED));
        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, STATE_TRANSFERING));

        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, REST_ERROR_AMBIGUITY));         // got ambiguity
        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, REST_ERROR_DENIED));            // got denied
        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, REST_ERROR_ITEM_MISSED));       // got missed
        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, REST_ERROR_ITEM_NOT_FOUND));    // got not found
        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, REST_ERROR_NOT_ENOUGH_ARGUMENTS));    // got not enough args
        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, REST_ERROR_PARAM_MISMATCH));    // got param mismatch
        records.addAll(SFTPQuery.getMPaySyncRecordsWithStatus(mContext, REST_ERROR_UNKNOWN));           // got unknown

        records.addAll(SFTPQuery.getMPaySyncRecordsWithStartedSyncAndEmptySyncEnd(mContext));           // unknown state

        if (records.size() == 0) {
            SLog.i("Nothing to transfer to server");
        }

        for (String[] syncRow : records) {
            SLog.i("Preparing to transfer tr_id: " + syncRow[MPAYSYNC_TRANENDDATE] + " status: " + syncRow[MPAYSYNC_STATUSID]);
        }

        for (String[] syncRow : records) {
            try {

                // start the binary transfer,
                // rename the file to the transaction id
                if (STATE_COLLECTED.equalsIgnoreCase(syncRow[MPAYSYNC_STATUSID])) {
                    // For a collected row the TRID field still holds the local archive path
                    // written by collectData, not a server id.
                    if (syncRow[MPAYSYNC_TRID] == null) {
                        SLog.e("syncRow[8]==null. No zip file to transfer.");
                        isExportFullySuccessed = false;
                        continue;
                    } else {
                        File zipFile = new File(syncRow[MPAYSYNC_TRID]);
                        if (!zipFile.exists()) {
                            SLog.e("Zip file to export doen't exists: " + zipFile.getAbsolutePath());
                            isExportFullySuccessed = false;
                            continue;
                        }
                        // Replaces the local path in TRID with the server-issued transfer id and
                        // fills in the sync start and time zone.
                        calLWSForStartData(syncRow);
                        syncRow[MPAYSYNC_STATUSID] = STATE_TRANSFERING;
                        // Persists the server window dates and id before the rename; if the rename
                        // then fails the full row is not saved, and the row stays collected for
                        // the next run.
                        SFTPQuery.updateSyncID(mContext, syncRow[MPAYSYNC_TRANSTARTDATE], syncRow[MPAYSYNC_TRANENDDATE], syncRow[MPAYSYNC_ID]);
                        // Renaming to the transfer id lets later runs find the archive from TRID
                        // alone, which the lookup below relies on for every status.
                        File newFile = getTrIDFile(syncRow[MPAYSYNC_TRID]);
                        if (zipFile.renameTo(newFile) == false) {
                            SLog.c("Cannot rename file: " + zipFile.getAbsolutePath() + " " + newFile.getAbsolutePath());
                            isExportFullySuccessed = false;
                            continue;
                        }
                        zipFile = newFile;
                        SFTPQuery.updateMPaySyncRecord(mContext, Long.valueOf(syncRow[MPAYSYNC_ID]), syncRow);
                    }
                }

                // From here TRID is always a server transfer id, so the archive is expected at
                // that id plus .zip in the outbound folder.
                File zipFile = getTrIDFile(syncRow[MPAYSYNC_TRID]);
                if (!zipFile.exists()) {
                    SLog.e("Zip file to export doen't exists: " + zipFile.getAbsolutePath());
                    isExportFullySuccessed = false;
                    continue;
                }

                // transfrer data to server
                sftpManger.upload(zipFile.getName(), SFTP_OUTPUT_DIR, zipFile.getAbsolutePath());

                // calculate SMP_WS_107
                String code = mRestManager.syncBinaryVaildate(zipFile.getName(), syncRow[MPAYSYNC_CHECKSUM], syncRow[MPAYSYNC_SIGNATURE]);
                SLog.i("Recived code fro SMP_WS_107: " + code + " for file: " + zipFile.getName());
                // The validation code is stored as the row status before checking it, so a failed
                // row is picked up again by its error-code query next time.
                syncRow[MPAYSYNC_STATUSID] = code;

                SFTPQuery.updateMPaySyncRecord(mContext, Long.valueOf(syncRow[MPAYSYNC_ID]), syncRow);

                if (!REST_ITEM_OK.equalsIgnoreCase(code)) {
                    SLog.e("Got error code " + code + " from SMP_WS_107");
                    isExportFullySuccessed = false;
                    continue;
                }

                // end the binary transfer
                Map<String, String> map = mRestManager.endBinaryTransfer(syncRow[MPAYSYNC_TRID]);
                // The end-transfer response carries the server time in epoch milliseconds, stored
                // in database date format as the sync end.
                syncRow[MPAYSYNC_SYNCEND] = DbDateFormat.formatDateToDb(new Date(Long.valueOf(map.get("time"))));
                SFTPQuery.updateMPaySyncRecord(mContext, Long.valueOf(syncRow[MPAYSYNC_ID]), syncRow);
            }
            catch (SmopaException e) {
                SLog.e("Exporting faild for: " + syncRow[MPAYSYNC_TRID], e);
                isExportFullySuccessed = false;
            }
        }

    }

	/**
	 * Opens the window for the next collect: both dates equal the previous last timestamp, so only
	 * rows created after it are exported next time.
	 */
	private void craeteStartRecord(String lastDatetime) {
		try {
			// Row arrays always have 13 slots, indexed by the MPAYSYNC_ constants; fields not set
			// here are inserted as null.
			String[] syncRow = new String[13];
			syncRow[MPAYSYNC_TRANENDDATE] = lastDatetime;
			syncRow[MPAYSYNC_TRANSTARTDATE] = lastDatetime;
			syncRow[MPAYSYNC_STATUSID] = STATE_START;			
			SFTPQuery.newMPaySyncRecord(mContext, syncRow);
		}
		catch (TechnicalException e1) {
            isExportFullySuccessed = false;
			SLog.e(e1);
		}
	}

    /**
     * Needs mRestManager to be set, so it is only valid during doExport.
     */
    private void calLWSForStartData(String[] sync) throws SmopaException {
        // first get calculated timestamp from server for started record
        Map<String, String> map = mRestManager.startBinaryTransfer();
        sync[MPAYSYNC_SYNCSTART] = DbDateFormat.formatDateToDb(new Date(Long.valueOf(map.get("time"))));
        sync[MPAYSYNC_TIMEZONE] = map.get("timezone");
        sync[MPAYSYNC_TRID] = map.get("trid");
    }
	
	/**
	 * Only the newest sync row is used. Its TRANSTARTDATE is the lower bound of the window, and
	 * the archive built from it either becomes that row's payload or is deleted when there are no
	 * new payment rows.
	 */
	private void collectData(SyncRequest syncRequest) {
		String[] syncRow = null;
		SLog.i("Collecting export data started");
		try {
			
			syncRow = SFTPQuery.getLastMPaySyncRecord(mContext);
		} catch (TechnicalException e1) {
            isExportFullySuccessed = false;
			SLog.e(e1);
			return;
		}
        if (null != syncRow) {
            // A status other than STATE_START is only logged, and the row is still reused as the
            // window to collect.
            if (!STATE_START.equals(syncRow[MPAYSYNC_STATUSID])) {
				SLog.w("Wrong status, StatusID=" + syncRow[MPAYSYNC_STATUSID]);
			}
			SLog.i("N-th Time Export");
			try {
				// The name holds the current millisecond time, so a leftover file is only deleted
				// here on a name clash.
				File zipFile = getTemploraryFile();
				if (zipFile.exists()) {
					zipFile.delete();
				}
				generateZIPFile(zipFile, syncRow);
                /* MD5 Data and update csv */
				if (null == mLastDatetime || null == mFirstDatetime) {
					if (zipFile.exists()) {
						zipFile.delete();
					}
					SLog.i("Noting to export");
					return;
				} else {
					syncRow[MPAYSYNC_STATUSID] = STATE_COLLECTED;
					// Checksum and signature are taken from the finished archive and later sent to
					// the validation call.
					syncRow[MPAYSYNC_CHECKSUM] = SFTPUtils.calcMD5ForFile(zipFile);
					syncRow[MPAYSYNC_CREATEDAT] = DbDateFormat.formatDateToDb(new ServerDate());
					syncRow[MPAYSYNC_CREATEDBY] = syncRequest.getUser().getServerId();
					syncRow[MPAYSYNC_TRANENDDATE] = mLastDatetime;
					syncRow[MPAYSYNC_TRANSTARTDATE] = mFirstDatetime;
					// Stores the local path in the TRID field until transferDataToServer2 swaps in
					// the server id and renames the file.
					syncRow[MPAYSYNC_TRID] = zipFile.getAbsolutePath();
                    syncRow[MPAYSYNC_SIGNATURE] = SFTPUtils.calculateSignatureForFile(mContext, zipFile);
                    SFTPQuery.updateMPaySyncRecord(mContext, Long.valueOf(syncRow[MPAYSYNC_ID]), syncRow);
	                craeteStartRecord(mLastDatetime);
				}
			} catch (TechnicalException e1) {
                isExportFullySuccessed = false;
				SLog.e(e1);
			}
		} else {
			// A first export only opens a start row at the sentinel date; the data is collected on
			// the following run.
			SLog.i("First Time Export");
			syncRow = new String[13];
			syncRow[MPAYSYNC_TRANENDDATE] = FIRST_SYNC_DATE;
			syncRow[MPAYSYNC_TRANSTARTDATE] = FIRST_SYNC_DATE;
			syncRow[MPAYSYNC_STATUSID] = STATE_START;
			try {
				SFTPQuery.newMPaySyncRecord(mContext, syncRow);
			} catch (TechnicalException e) {
                isExportFullySuccessed = false;
				SLog.e(e);
				return;
			}
		}
		SLog.d("Collecting export data finished");
	}
	
	//generate zip file to export
	private void generateZIPFile(File destZip, String[] sync) throws TechnicalException {
		// If the password lookup or archive opening fails the exception is rethrown and no entries
		// are written.
		ZipOutput zo;
		try {
			zo = new ZipOutput(destZip, SFTPQuery.getExportPassword(mContext));
		} catch (TechnicalException e1) {
            isExportFullySuccessed = false;
			throw e1;
		}
		try {
			// Payments must be pulled first: they set mLastDatetime, which bounds the bill-paid
			// and receipt queries that follow.
			zo.nextFileNameInZip(MPAY_PAYMENT_COLLECTED_CSV_NAME);
			pullMPayPaymentCollcted(zo, sync[MPAYSYNC_TRANSTARTDATE]);
			
			zo.nextFileNameInZip(MPAY_BILL_PAID_CSV_NAME);
			pullMPayBillPaid(zo, sync[MPAYSYNC_TRANSTARTDATE]);
			
			zo.nextFileNameInZip(MPAY_RECEIPT_CSV_NAME);
			pullMPayReceipt(zo, sync[MPAYSYNC_TRANSTARTDATE]);
			
			zo.flush();
		} catch (Exception e) {
            isExportFullySuccessed = false;
			// A partial archive is deleted so no broken file is left for checksum or upload.
			if (destZip.exists()) {
				destZip.delete();
			}
			throw new TechnicalException("Cannot create export file, FileZip: "+destZip.getAbsoluteFile(), e);
		} finally {
			try {
				// Closing always runs; a close error deletes the archive but is only logged, not
				// thrown.
				zo.close();
			} catch (IOException e) {
				if (destZip.exists()) {
					destZip.delete();
				}
				SLog.e(e);
			}
		}	
	}
	
	private void pullMPayPaymentCollcted(ZipOutput zo, String startDate) throws TechnicalException {
		String where = null;
		
		// Example: after the sentinel first window, the next start date is the previous last
		// payment time, so only strictly newer payments match.
		if (!FIRST_SYNC_DATE.equals(startDate)) {
			where = "WHERE p.pay_mode=\"offline\" AND p.created_at > '"+startDate+"' ORDER BY p.created_at ASC";
		} else {
			where = "WHERE p.pay_mode=\"offline\" ORDER BY p.created_at ASC";
		}
		
		Cursor c = SFTPQuery.getMpayPaymentCollected(mContext, where);
		// The cursor is ordered by created_at ascending, so its first and last rows give the
		// window bounds.
		if (c.getCount() == 0) {
			mFirstDatetime = null;
			mLastDatetime = null;
		} else {
			c.moveToFirst();
			mFirstDatetime = c.getString(c.getColumnIndex("created_at"));
			c.moveToLast();
			mLastDatetime = c.getString(c.getColumnIndex("created_at"));
		}
		try {
			pullCursorToCSV(zo, c);
		} catch (TechnicalException e) {
			throw e;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Buffers the whole CSV in memory and writes it to the current zip entry in one call; an empty
	 * cursor gives an empty entry.
	 */
	private void pullCursorToCSV(ZipOutput zo, Cursor c) throws TechnicalException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(os));
		// Assumes exactly one created_at column, which is left out of the CSV; the same array is
		// reused for each row.
		String[] record = new String[c.getColumnCount() - 1];
		int idx = 0;
		if (c.moveToFirst()) {
			do {
				idx = 0;
				for (int i = 0; i < c.getColumnCount(); i++) {
					if (!"created_at".equalsIgnoreCase(c.getColumnName(i))) {
						record[idx++] = c.getString(i);
					}
				}
				csvWriter.writeNext(record);
			} while(c.moveToNext());
		}
		try {
			csvWriter.flush();
			SLog.d("CSV: "+os.toString());
			zo.write(os.toByteArray());
			csvWriter.close();
		} catch (IOException e) {
            isExportFullySuccessed = false;
			SLog.e(e);
			throw new TechnicalException(e);
		}
	}
	
	private void pullMPayBillPaid(ZipOutput zo, String startDate) throws TechnicalException {
		String where = null;
		
		// Rows newer than the last payment exported wait for the next window, with their payment.
		if (!FIRST_SYNC_DATE.equals(startDate)) {
			where = "WHERE pay_mode=\"offline\" AND created_at > '"+startDate+"' AND created_at <= ? ORDER BY created_at ASC";
		} else {
			where = "WHERE pay_mode=\"offline\" AND created_at <= ? ORDER BY created_at ASC";
		}
		
		// When no payment rows exist mLastDatetime is null and this bound becomes the text "null",
		// but collectData discards the archive in that case.
		Cursor c = SFTPQuery.getMpayBillPaid(mContext, where, String.valueOf(mLastDatetime));
		
		try {
			pullCursorToCSV(zo, c);
		} catch (TechnicalException e) {
			throw e;
		} finally {
			c.close();
		}
	}
	
	private void pullMPayReceipt(ZipOutput zo, String startDate) throws TechnicalException {
		String where = null;
		
		// Rows newer than the last payment exported wait for the next window, with their payment.
		if (!FIRST_SYNC_DATE.equals(startDate)) {
			where = "WHERE pay_mode=\"offline\" AND created_at > '"+startDate+"' AND created_at <= ? ORDER BY created_at ASC";
		} else {
			where = "WHERE pay_mode=\"offline\" AND created_at <= ? ORDER BY created_at ASC";
		}
		
		Cursor c = SFTPQuery.getMpayReceipt(mContext, where, String.valueOf(mLastDatetime));
		
		try {
			pullCursorToCSV(zo, c);
		} catch (TechnicalException e) {
			throw e;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Creates the outbound folder under the application directory if needed, then returns a new
	 * file path in it.
	 */
	private File getTemploraryFile() {
		File dir = new File(CASConf.getApplicationDir(), "Billers/Outbound");
		dir.mkdirs();
		return new File(dir, "export" + System.currentTimeMillis() + ".zip");
	}

    /**
     * Same outbound folder as the temporary archive, so a rename between the two stays in one
     * directory.
     */
    private File getTrIDFile(String trID) {
		File dir = new File(CASConf.getApplicationDir(), "Billers/Outbound");
		dir.mkdirs();
		return new File(dir, trID + ".zip");
	}

	/**
	 * Fixed estimate of 100 KiB, 102400 bytes.
	 */
	public long estimateRequiredSizeToSync() {
		return 1024 * 100;
	}
	
	private void notifyOnProgressChanged() {
		if (mProgress == null) {
			return;
		}
		// Copies the fields into finals at post time, so the callback sees the values at that
		// moment even if the worker changes them before it runs.
		final int status = mStatus;
		final long currentOperation = mCurrentOperation;
		final long totalOperations = mTotalOperations;
		mHander.post(new Runnable() {
			
			@Override
			public void run() {
				mProgress.onSFTPSyncProgressChanged(status, currentOperation, totalOperations);
			}
		});
	}
}
