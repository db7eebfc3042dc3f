/*
 * Provides file and index helpers for the sync. It computes MD5 digests of files, either checked
 * against an expected sum or returned, and signs a file with the device private key. It also drops
 * and recreates the two indexes on mpay_bill_open around bulk database work. The index helpers
 * look up index definitions in the ORM table metadata and do nothing while SFTPSync test mode is
 * on.
 */
package com.zaldedor.mpay.sync.sftpsync;

import android.content.Context;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.creator.IndexDefinition;
import com.zaldedor.cas.orm.creator.TableDefinition;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.security.db.DatabaseEncryptionManager;
import com.zaldedor.cas.utils.EncryptionManager;
import com.zaldedor.mpay.SmopaAppConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.sqlcipher.database.SQLiteDatabase;

class SFTPUtils {
    /**
     * Check MD5 for file
     *
     * @param file   - File
     * @param md5sum - MD5 sum
     * @return true if control sum is equals
     */
    static boolean checkMD5ForFile(File file, String md5sum) {
        // When sftpsync.disable.checksum is set, every file passes without being read.
        if (SmopaAppConfiguration
                .getPropertyBoolean("sftpsync.disable.checksum", false)) {
            return true;
        }

        boolean result = true;
        long t = System.currentTimeMillis();
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest mdigest = MessageDigest.getInstance("MD5");

            int bytesCount = 0;
            // Reads in 16 KB chunks, so large files are hashed without being loaded whole.
            byte[] buffer = new byte[16 * 1024];

            while ((bytesCount = in.read(buffer)) != -1) {
                mdigest.update(buffer, 0, bytesCount);
            }
            String sumExpected = md5sum;
            String sumReal = EncryptionManager.bin2hex(mdigest.digest());
            // The comparison ignores case, so an expected sum in either upper- or lower-case hex
            // matches the computed hex string.
            if (!sumExpected.equalsIgnoreCase(sumReal)) {
                SLog.e("Control sum doesn't match, Expected: " + sumExpected + " Got: " + sumReal
                        + " For file: " + file.getAbsolutePath());
                result = false;
            }
        } catch (IOException e) {
            SLog.e("Faild to open file, File: " + file.getAbsolutePath(), e);
            result = false;
        } catch (NoSuchAlgorithmException e) {
            SLog.e("Not found algorithm for checking control sum, Not found MD5 Alogrith while checking file: "
                    + file.getAbsolutePath(), e);
            result = false;
        }

        // The elapsed time is logged for both passing and failing checks.
        t = System.currentTimeMillis() - t;
        SLog.d("Spead result for checking control sum: " + t + " ms" + ", MD5 checking "
                + file.getAbsolutePath());

        return result;
    }

    /**
     * Calculate MD5 for file
     *
     * @param file - File
     * @return MD5 sum as hex string
     * @throws TechnicalException - if any problem
     */
    static String calcMD5ForFile(File file) throws TechnicalException {

        long t = System.currentTimeMillis();
        String sumReal = null;

        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest mdigest = MessageDigest.getInstance("MD5");

            int bytesCount = 0;
            byte[] buffer = new byte[16 * 1024];

            while ((bytesCount = in.read(buffer)) != -1) {
                mdigest.update(buffer, 0, bytesCount);
            }

            // Uses the same streaming digest as checkMD5ForFile, but a failure is wrapped in
            // TechnicalException instead of being reported as false.
            sumReal = EncryptionManager.bin2hex(mdigest.digest());
        } catch (IOException e) {
            throw new TechnicalException("Faild to open file, File: " + file.getAbsolutePath(), e);
        } catch (NoSuchAlgorithmException e) {
            throw new TechnicalException(
                    "Not found algorithm for checking control sum, Not found MD5 Alogrith while checking file: "
                            + file.getAbsolutePath(), e);
        }

        t = System.currentTimeMillis() - t;
        SLog.d("Spead result for calculating control sum: " + t + " ms" + ", MD5 checking "
                + file.getAbsolutePath());

        return sumReal;
    }

    static String calculateSignatureForFile(Context context, File file) throws TechnicalException {
        SLog.d("START calculating signature for " + file.getAbsolutePath());
        String signature = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            signature = EncryptionManager.signStringWithDevicePrivateKey(fis);
        } catch (Exception e) {
            // A TechnicalException is rethrown unchanged and any other exception is wrapped, so
            // callers only have to handle TechnicalException.
            if (e instanceof TechnicalException) {
                throw (TechnicalException) e;
            } else {
                throw new TechnicalException(e);
            }
        } finally {
            // A failure to close is logged and does not replace the signature or an earlier
            // exception.
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                SLog.e(e);
            }
        }
        SLog.d("FINISH calculating signature for " + file.getAbsolutePath());
        return signature;
    }

    /**
     * Each index is dropped in its own try block, so a failure on the first still lets the second
     * be dropped; IF EXISTS turns a missing index into a no-op.
     */
    static void dropIndexes(SQLiteDatabase database) {
        if (SFTPSync.mTest) {
            return;
        }

        SLog.i("START dropIndexes");
        try {
            SLog.d("Dropping index: mpay_bill_open_bill_number_idx");
            IndexDefinition def = getIndexFor("mpay_bill_open", "bill_number");
            database.execSQL("DROP INDEX IF EXISTS " + def.getIndexName());

        } catch (Exception e) {
            SLog.w("Index mpay_bill_open_bill_number_idx was not present!!! Probably due to killed application during sync. ",
                    e);
        }

        try {
            SLog.d("Dropping index: mpay_bill_open_customer_number_idx");
            IndexDefinition def = getIndexFor("mpay_bill_open", "bill_customer_id");
            database.execSQL("DROP INDEX IF EXISTS " + def.getIndexName());
        } catch (Exception e) {
            SLog.w("Index mpay_bill_open_customer_number_idx was not present!!! Probably due to killed application during sync. ",
                    e);
        }
        SLog.i("FINISH dropIndexes");
    }

    /**
     * Looks up the named table's definition and returns the first index whose assigned column
     * matches case-insensitively, or null when none matches.
     */
    private static IndexDefinition getIndexFor(String tableName, String columnName) throws TechnicalException {
        TableDefinition tDef = DatabaseAccessManager.getAllTables().get(tableName);
        for (IndexDefinition def : tDef.getIndexes()) {
            if (def.getAssignedField().getColumnName().equalsIgnoreCase(columnName)) {
                return def;
            }
        }
        return null;
    }

    /**
     * Drops each index before creating it, so an index left from an earlier run is rebuilt from
     * the current definition; an error is logged and the other index is still attempted.
     */
    static void createIndexes(SQLiteDatabase database) {
        if (SFTPSync.mTest) {
            return;
        }

        SLog.i("START createIndexes");

        try {
            SLog.i("Creating index if not exists: mpay_bill_open_bill_number_idx");
            IndexDefinition def = getIndexFor("mpay_bill_open", "bill_number");
            database.execSQL("DROP INDEX IF EXISTS " + def.getIndexName());
            // The create statement is built for the database that holds mpay_bill_open, as
            // reported by DatabaseEncryptionManager.
            database.execSQL(def.getIndexCreateSql(DatabaseEncryptionManager
                    .getDatabaseNameForTable("mpay_bill_open")));
        } catch (Exception e) {
            SLog.e(e);
        }

        try {
            SLog.i("Creating index if not exists: mpay_bill_open_customer_number_idx");
            IndexDefinition def = getIndexFor("mpay_bill_open", "bill_customer_id");
            database.execSQL("DROP INDEX IF EXISTS " + def.getIndexName());
            database.execSQL(def.getIndexCreateSql(DatabaseEncryptionManager
                    .getDatabaseNameForTable("mpay_bill_open")));
        } catch (Exception e) {
            SLog.e(e);
        }

        SLog.i("FINISH createIndexes");
    }
}
