/*
 * Keeps per-biller copies of the mpay_bill_open rows in separate tables named with the backup
 * prefix plus the biller ID, so that a biller's rows can be set aside, checked and put back.
 * createBackup copies the rows and stores their count in SFTPSyncProperties. isBackupExists
 * compares the live count of a backup table with that stored count and drops the table when the
 * counts differ or it is empty. restoreBackup deletes the biller's current rows, reinserts every
 * row of the backup and then drops it. Most operations return early when SFTPSync.mDisabledBackups
 * is set, and most log and reject negative biller IDs.
 */
package com.zaldedor.mpay.sync.sftpsync;

import android.content.Context;
import android.database.Cursor;

import com.zaldedor.cac.configuration.CACConf;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.db.databaseaccess.DbLocker;

import net.sqlcipher.database.SQLiteDatabase;

class SyncBackupUtils {
    private static final String TABLE_NAME = "mpay_bill_open";
    private static final String BACKUP_NAME_PREFIX = "mpay_bill_open_backup_";

    private Context mContext;
    /**
     * Holds the expected row count of each biller's backup; removeBackup sets it to -1 to mean no
     * backup.
     */
    private SFTPSyncProperties mPref;

    SyncBackupUtils(Context appContext, SFTPSyncProperties pref) {
        mContext = appContext;
        mPref = pref;
    }

    /**
     * Get size of billerID backup
     * @param billerID Biller ID
     * @return Size of backup table. -1 if error
     */
    long getBackupSize(long billerID) {
        // Reports 0 rather than the -1 error value when backups are disabled.
        if (SFTPSync.mDisabledBackups)
            return 0;

        if (billerID < 0) {
            SLog.c("Wrong biller ID value, BillerID=" + Long.toString(billerID));
            return -1;
        }

        String backUpName = BACKUP_NAME_PREFIX+Long.toString(billerID);
        // For biller 7 this counts the rows of mpay_bill_open_backup_7.
        return SFTPQuery.getTableCount(mContext, backUpName);
    }

    /**
     * Restore backup with billerID
     * @param billerID Backup id to be restored
     */
    void restoreBackup(long billerID) {
        if (SFTPSync.mDisabledBackups)
            return;

        if (billerID < 0) {
            SLog.c("Wrong biller ID value, BillerID=" + Long.toString(billerID));
            return;
        }

        String backUpName = BACKUP_NAME_PREFIX+Long.toString(billerID);
        SLog.d("Restroing backup, Restoring " + backUpName + " backup");

        // The biller's current rows are deleted first so that the insert replaces them instead of
        // adding copies next to them; under SFTPSync.mTest that delete is skipped.
        cleanRecordForBiller(billerID);

        DbLocker.lock(this);
        SQLiteDatabase database = CASConf.getDbHelper().getWritableDatabase();
        // SELECT * maps columns by position, which matches because createBackup built the backup
        // with CREATE TABLE AS SELECT * from this table.
        String sql = "INSERT INTO "+ TABLE_NAME +" SELECT * FROM "+backUpName;
        database.execSQL(sql);
        DbLocker.releaseLock(this);

        // The backup is dropped once restored, and removeBackup resets the stored size to -1.
        removeBackup(billerID);
        SLog.d("Restroing backup finished, Restoring " + backUpName + " finished");
    }

    /**
     * Check if backup exists
     * @param billerID Backup id
     * @return True if backup exists
     */
    boolean isBackupExists(long billerID) {
        if (SFTPSync.mDisabledBackups) {
            return false;
        }

        if (billerID < 0) {
            SLog.c("Wrong biller ID value, BillerID=" + Long.toString(billerID));
            return false;
        }

        String backUpName = BACKUP_NAME_PREFIX+Long.toString(billerID);
        SLog.d("Checking if backup exits, Checking if " + backUpName + " exits");

        boolean ret = false;

        SQLiteDatabase database = CACConf.getDbHelper().getWritableDatabase();
        // Looks the table up in sqlite_master by its exact name, so the query returns at most one
        // row.
        String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name='"+backUpName+"'";
        Cursor c = database.rawQuery(sql, null);

        if (c.getCount() > 0) {
            ret = true;
        }

        c.close();

        if (ret) {
            // A table whose row count differs from the stored count is dropped and reported as
            // absent; e.g. stored 12 and counted 11 gives false. An empty table whose stored count
            // is also 0 passes the first test and is then dropped by the size == 0 branch.
            long size = getBackupSize(billerID);

            // If backup size doesn't match or backup is empty
            if (size != mPref.getBillerBackupSize(billerID)) {
                SLog.e("Biller backup size doesn't match. Removing corrupted backup, Expected size: "
                        + mPref.getBillerBackupSize(billerID) + " Got: " + size + " billerID=" + billerID);
                removeBackup(billerID);
                return false;
            } else if (size == 0) {
                SLog.e("Biller backup is empty. Removing empty backup.");
                removeBackup(billerID);
                return false;
            }
        }


        SLog.d("Checking if backup exits finished, Checking if " + backUpName + " exits finished");
        return ret;
    }


    /**
     * Remove backup
     */
    void removeBackup(long billerID) {
        if (SFTPSync.mDisabledBackups)
            return;

        // No biller ID check here; DROP TABLE IF EXISTS does nothing when the table is absent.
        String backUpName = BACKUP_NAME_PREFIX+Long.toString(billerID);
        SLog.d("Removing backup, Removing " + backUpName + " backup");

        SQLiteDatabase database = CACConf.getDbHelper().getWritableDatabase();
        String sql = "DROP TABLE IF EXISTS " + backUpName +";";
        database.execSQL(sql);

        // A real row count is never negative, so it can never equal -1, and any table left under
        // this name will later fail the size check in isBackupExists.
        mPref.setBillerBackupSize(billerID, -1);

        SLog.d("Removing backup finished, Removing " + backUpName + " backup finished");
    }

    void removeAllBackups() {
    }


    /**
     * Clean mpay_bill_open records of billerID
     * @param billerID ID of biller whose records are deleted
     */
    void cleanRecordForBiller(long billerID) {
        // Guarded by mTest rather than mDisabledBackups, so rows are still deleted when backups
        // are disabled.
        if (SFTPSync.mTest) {
            return;
        }

        if (billerID < 0) {
            SLog.c("Wrong biller ID value, BillerID=" + Long.toString(billerID));
            return;
        }

        SLog.i("Cleaning biller records, BillerID=" + Long.toString(billerID));
        SQLiteDatabase database = CACConf.getDbHelper().getWritableDatabase();

        String sql = "DELETE FROM "+TABLE_NAME+" WHERE biller_id = ?";
        database.execSQL(sql, new Object[]{billerID});

        SLog.i("Finished Cleaning biller records, BillerID=" + Long.toString(billerID));
    }


    /**
     * Creates backup of TABLE_NAME for billerID biller
     * @param billerID Backup id
     */
    void createBackup(long billerID) {
        if (SFTPSync.mDisabledBackups)
            return;

        if (billerID < 0) {
            SLog.c("Wrong biller ID value, BillerID=" + Long.toString(billerID));
            return;
        }

        String backUpName = BACKUP_NAME_PREFIX+Long.toString(billerID);
        SLog.d("Creating backup, Creating mpay_open_bill backup");

        // A valid backup is kept as it is. A mismatched or empty one has already been dropped
        // inside isBackupExists, so creation then goes ahead.
        if (isBackupExists(billerID)) {
            SLog.d("Backup already exists, BillerID=" + Long.toString(billerID));
            return;
        }

        SQLiteDatabase database = CACConf.getDbHelper().getWritableDatabase();
        // Copies the biller's rows as they are at this moment; the ID is a long, so it is written
        // into the SQL as a plain number.
        String sql = "CREATE TABLE "+backUpName+" AS SELECT * FROM "+TABLE_NAME+" WHERE biller_id = "+ Long.toString(billerID)+";";
        database.execSQL(sql);
        long size = getBackupSize(billerID);
        // This count is what isBackupExists later compares against to find a changed backup.
        mPref.setBillerBackupSize(billerID, size);
        SLog.d("Creating backup finished, Creating mpay_open_bill backup finished");
    }
}
