/*
 * Downloads bill data for each biller over SFTP and applies it to the local SQLCipher database,
 * keeping a per-biller backup that restoreBackups can restore on a later run. The caller is
 * expected to run prepareSync first, because it loads the billers and resets the success flag.
 * Then it runs downloadHeaders, and only then doImport; estimateRequiredSizeToSync and
 * restoreBackups work on the same biller list. Header files name the zipped SQL files for each
 * running-number folder and region, and doImport downloads and MD5-checks those zips before
 * executing their statements biller by biller. The shared fields mStatus, mCurrentOperation and
 * mTotalOperations are posted to the progress listener on the main thread, and any failing step
 * clears isImportFullySuccessed.
 */
package com.zaldedor.mpay.sync.sftpsync;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.db.databaseaccess.DbLocker;
import com.zaldedor.cas.utils.MemUtils;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.interfaces.SftpManager;
import com.zaldedor.cas.utils.zip.ZipInputIterator;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.SmopaAppConfiguration;
import com.zaldedor.mpay.util.FastString;
import com.zaldedor.mpay.util.FolderListLookupForPosition;
import com.zaldedor.mpay.util.SortedList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

class SFTPImport {
    /**
     * Assumed row count for a full-sync biller whose header is not yet known; used only by
     * estimateRequiredSizeToSync.
     */
    private static final long DEFAULT_FULL_TABLE_COUNT_PER_BILLER = 1000000;
    /**
     * Assumed row count for a delta-sync biller when no header is loaded and no grow counter is
     * stored (the counter reads -1).
     */
    private static final long DEFAULT_DELTA_TABLE_COUNT_PER_BILLER = 10000;
    /**
     * Estimated bytes of downloaded SQL zip per transaction listed in a header record.
     */
    private static final int DEFAULT_SIZE_SQLZIP_FILE_PER_RECORD = 29;
    /**
     * Estimated bytes each mpay_bill_open row takes in the database, used for the backup and grow
     * estimates.
     */
    private static final float DEFAULT_RECORD_SIZE = 160;

    private Context mContext;
    /**
     * Statement and read buffers are allocated lazily on first use and reused for every zip entry.
     * mCharBuf may be replaced by a larger array. doImport sets both to null when it ends.
     */
    private char[] mCharBuf;
    private byte[] mByteBuf;
    /**
     * Progress counters and status are only snapshots for notifyOnProgressChanged; each phase
     * resets them to its own scale.
     */
    private long mTotalOperations;
    private long mCurrentOperation;
    private int mStatus;
    private SFTPSyncProgress mProgress;
    /**
     * Bound to the main looper so progress callbacks always run on the UI thread, whichever thread
     * runs the import.
     */
    private Handler mHander;
    private SFTPSyncProperties mPref;

    /**
     * Empty until prepareSync fills it from the database; every other method only iterates over
     * this list.
     */
    private List<SyncBiller> mList;
    private SyncBackupUtils mBackup;
    /**
     * Set by prepareSync when the stored list of billers that failed last time is not empty.
     */
    private boolean mLastTimeSyncFaild;
    /**
     * Set to true only by prepareSync; every later failure can only clear it, so it reports
     * whether the whole run succeeded.
     */
    private boolean isImportFullySuccessed;

    /**
     * Only the application context is kept, so the object does not hold on to an activity.
     */
    SFTPImport(Context c, SFTPSyncProgress progress) {
        mContext = c.getApplicationContext();
        mPref = new SFTPSyncProperties(mContext);
        mProgress = progress;
        mHander = new Handler(Looper.getMainLooper());
        mList = new LinkedList<SyncBiller>();
        mBackup = new SyncBackupUtils(mContext, mPref);
    }

    boolean isLastTimeSyncFaild() {
        return mLastTimeSyncFaild;
    }

    /**
     * Only prepareSync sets isBackupExists, for billers that failed last time and still have a
     * backup, so this is false before prepareSync runs.
     */
    boolean isBackupAvaliavle() {
        for (SyncBiller sb : mList) {
            if (sb.isBackupExists) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear search by local biller id; returns null when the id is not in the list.
     */
    private SyncBiller getBiller(long id) {
        for (SyncBiller sb : mList) {
            if (sb.billerID == id) {
                return sb;
            }
        }
        return null;
    }

    /**
     * Restores the backup of each biller flagged by prepareSync and clears its failed-last-time
     * flag.
     */
    synchronized void restoreBackups() {
        mStatus = SFTPSyncProgress.STATUS_IMPORT_RESTORING_BACKUP;
        mCurrentOperation = 0;
        mTotalOperations = 0;

        for (SyncBiller sb : mList) {

            if (sb.isBackupExists) {
                ++mTotalOperations;
            }

        }

        // Progress is posted before the increment, so the first notification shows 0 completed
        // operations.
        for (SyncBiller sb : mList) {
            notifyOnProgressChanged();

            ++mCurrentOperation;
            if (sb.isBackupExists) {
                mBackup.restoreBackup(sb.billerID);

                //Treat it as normal synchronization
                sb.isFULLSync = false;
                mPref.setBillerFaildLastTime(sb.billerID, false);
            }
        }

        // A total of 0 with current 1 is the finished marker this class posts after a phase
        // completes.
        mStatus = SFTPSyncProgress.STATUS_IMPORT_RESTORING_BACKUP_FINISHED;
        mTotalOperations = 0;
        mCurrentOperation = 1;

        notifyOnProgressChanged();
    }

    /**
     * Runs the whole import under DbLocker and returns whether every biller succeeded. Downloading
     * and MD5-checking the SQL zips comes first, then indexes are dropped for full syncs, then the
     * statements run, and finishingSync does the cleanup. Any Throwable is caught and turns into a
     * false result instead of propagating.
     */
    synchronized boolean doImport(SftpManager sftpManger) {
        boolean isFullSync = false;

        DbLocker.lock(this);
        SQLiteDatabase database = SmopaAppConfiguration.getDbHelper().getWritableDatabase();

        try {
            transferOpenBillDataFromServer(sftpManger);


            // Indexes are dropped only when at least one biller is doing a full sync. isFullSync
            // stays false when the property disables this, so the finally block will not recreate
            // indexes either.
            if (!SmopaAppConfiguration.getPropertyBoolean("sftpsync.idexing.after.sync.disabled", false)) {
                for (SyncBiller sb : mList) {
                    if (sb != null && sb.isFULLSync) {
                        isFullSync = true;
                    }
                }

                if (isFullSync) {
                    mStatus = SFTPSyncProgress.STATUS_IMPORT_DATABASE_DROPING_INDEXES;
                    notifyOnProgressChanged();
                    SFTPUtils.dropIndexes(database);
                }
            }

            // In big-transaction mode one transaction covers all billers; processRecievedBillFiles
            // commits and reopens it around the full-sync cleanup and after a failed file.
            if (SFTPSync.mUseBigTransaction) {
                beginTransaction(database);
            }

            processRecievedBillFiles(database);

            // finishingSync runs only when processing did not throw, so on a Throwable the temp
            // files and backups stay in place.
            finishingSync();
        } catch (Throwable t) {
            SLog.c("A exception wasn't catched and synchronization has corrupted!", t);
            isImportFullySuccessed = false;
        } finally {
            // endTransaction marks the transaction successful before ending it, so the statements
            // already run in the big transaction are committed here.
            if (SFTPSync.mUseBigTransaction) {
                mStatus = SFTPSyncProgress.STATUS_IMPORT_ENDING_TRANSACTION;
                notifyOnProgressChanged();
                endTransaction(database, false);
            }
            // Indexes are recreated in finally, so they are restored even when the import threw
            // after dropping them.
            if (isFullSync && !SmopaAppConfiguration.getPropertyBoolean("sftpsync.idexing.after.sync.disabled", false)) {
                mStatus = SFTPSyncProgress.STATUS_IMPORT_DATABASE_CREATING_INDEXES;
                notifyOnProgressChanged();
                SFTPUtils.createIndexes(database);
            }
            DbLocker.releaseLock(this);
        }

        SLog.d("SFTP synchronization finished, result: " + isImportFullySuccessed);

        mStatus = SFTPSyncProgress.STATUS_IMPORT_FINISHED;
        mTotalOperations = 0;
        // The finished notification carries current 1 on success and 0 on failure, with total 0.
        mCurrentOperation = isImportFullySuccessed ? 1 : 0;
        mCharBuf = null;
        mByteBuf = null;

        notifyOnProgressChanged();
        return isImportFullySuccessed;
    }

    /**
     * Deletes the open subfolder under every biller folder; this is where getSQlZipDir puts the
     * downloaded SQL zips.
     */
    private void removeAllTempFiles() {
        SLog.i("Deleting all open billers files");
        for (File b : getBillersDir().listFiles()) {
            File open = new File(b, "open");
            SLog.i("Deleting dir: " + open.getAbsolutePath());
            MemUtils.deleteDir(open);
        }
    }

    /**
     * The overall result is false if any single biller failed. Downloaded zips and backups are
     * deleted only after a fully successful run, so a failed run keeps them. The next run can then
     * reuse zips that still pass their MD5 check.
     */
    private void finishingSync() {
        for (SyncBiller sb : mList) {
            if (!sb.isImportSuccessed) {
                SLog.i("Biller " + sb.billerID + " faild during sync, Biller: " + sb.billerID);
                isImportFullySuccessed = false;
            }
        }

        if (isImportFullySuccessed) {
            removeAllTempFiles();
            mBackup.removeAllBackups();
            mPref.clearListOfBillersFaildLastTime();
        }
    }

    /**
     * Builds one SyncBiller per row of SFTPQuery.getBillersSyncInfo. A failing query propagates as
     * TechnicalException, and prepareSync falls back to an empty list.
     */
    private List<SyncBiller> getAllBillers() throws TechnicalException {
        Cursor cursor = SFTPQuery.getBillersSyncInfo(mContext);

        LinkedList<SyncBiller> list = new LinkedList<SyncBiller>();
        if (cursor.moveToFirst()) {
            do {
                // Column order differs from the argument order: column 0 is the biller id, 2 the
                // device running number, 1 the server running number and 3 the server id.
                SyncBiller sb = new SyncBiller(cursor.getLong(0), cursor.getLong(2), cursor.getLong(1), cursor.getLong(3));
                list.add(sb);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }


    /**
     * For each biller it lists the running-number folders under /mpay/<serverID> and finds where
     * the device and server numbers sit in the sorted list. It then stores a full or delta header
     * in sb.header. Failures mark only that biller and move on to the next.
     */
    private void collectAllHederFiles(SftpManager sftpManager) {
        mStatus = SFTPSyncProgress.STATUS_IMPORT_DOWNLOADING_HEADER_FILES;

        mTotalOperations = mList.size();
        mCurrentOperation = 0;
        SortedList sortlist = new SortedList();

        // These indexes are declared outside the loop, but every biller assigns both before use,
        // either from the lookup or in its catch block.
        int deviceIndexInFoldersList = -1;
        int serverIndexInFoldersList = -1;
        List<String> foldersList = null;
        FolderListLookupForPosition folderLookupForPosition = new FolderListLookupForPosition();



        for (SyncBiller sb : mList) {
            notifyOnProgressChanged();
            ++mCurrentOperation;

            try {
                String baseDir = "/mpay/" + sb.serverID ;
               foldersList = sftpManager.ls(baseDir);
                // An empty folder list fails the biller through the TechnicalException catch at
                // the end of the loop.
                if (foldersList.isEmpty()){
                    throw new TechnicalException("There are no folders available to download the bills file: "+ baseDir);
                }
                // A sort failure marks the biller failed but does not stop it; the unsorted list
                // is still used for the lookups below.
                try {
                    SLog.i("Sorting the folders list:");
                    foldersList=sortlist.getStringSortedList(foldersList);
                }catch (Throwable t){
                    isImportFullySuccessed = false;
                    sb.isImportSuccessed = false;
                    SLog.i("sb.isImportSuccessed"+sb.isImportSuccessed);
                    SLog.i("isImportFullySuccessed"+isImportFullySuccessed);
                    SLog.c("A folder with string label that is not an integer is available in the sftp folders", t);
                }
                // If the device running number is not among the folders, the last index is used
                // instead, so the delta or full range reaches to the end of the list.
                try{
                    SLog.i("sb.procNmbDevice:"+sb.procNmbDevice);
                    deviceIndexInFoldersList=folderLookupForPosition.getPositionInFoldersList(foldersList, Long.toString(sb.procNmbDevice));
                    }catch (TechnicalException e){
                        deviceIndexInFoldersList=foldersList.size()-1;
                }
                try{
                    SLog.i("sb.procNmbServer:"+sb.procNmbServer );
                    serverIndexInFoldersList=folderLookupForPosition.getPositionInFoldersList(foldersList,Long.toString(sb.procNmbServer));
                }catch(TechnicalException e){
                    // Without the server folder no header can be read, so the biller is left failed.
                    isImportFullySuccessed = false;
                    sb.isImportSuccessed = false;
                    SLog.e(e);
                    continue;
                }

                SLog.i("Folders list:"+foldersList);
                SLog.i("deviceIndexInFoldersList"+ deviceIndexInFoldersList);
                SLog.i("serverIndexInFoldersList"+serverIndexInFoldersList);
                SLog.i("isfullsync"+sb.isFULLSync);
                // A full header is fetched when the biller is flagged for full sync, when the
                // device index came back as -1, or when FORCE_FULL_IMPORT_ON_SYNC is set.
                // FULL_IMPORT_DONE is cleared here and set again only after a successful full
                // import.
                if(sb.isFULLSync || deviceIndexInFoldersList==-1 || SConf.getBoolean("FORCE_FULL_IMPORT_ON_SYNC")) {
                    sb.isFULLSync = true;
                    SConf.set("FULL_IMPORT_DONE", false, 1);
                    SLog.i("Full import done:"+SConf.getBoolean("FULL_IMPORT_DONE"));
                    SLog.i("About to download header full file");
                    sb.header = downloadHederFileFull(sftpManager, sb, foldersList,deviceIndexInFoldersList,serverIndexInFoldersList);
                }else{


                    // A delta header is fetched only when the device and server numbers differ and
                    // RUN_IMPORT_ON_SYNC is set; otherwise sb.header stays null and the biller
                    // imports nothing.
                    if(sb.procNmbDevice!=sb.procNmbServer && SConf.getBoolean("RUN_IMPORT_ON_SYNC")) {

                        sb.header=downloadHederFileDelta(sftpManager, sb, foldersList,deviceIndexInFoldersList,serverIndexInFoldersList);
                    }
                }
            }
            catch (TechnicalException e) {
                isImportFullySuccessed = false;
                sb.isImportSuccessed = false;
                SLog.e(e);
            }


        }
    }


    /**
     * Collects the newest .h file of every region in each folder between the device and server
     * positions into one HeaderFile. Missing regions are only logged, so the result can be empty.
     */
    private  HeaderFile downloadHederFileDelta(SftpManager sftpManager, SyncBiller sb,List<String> folders,int deviceIndexInFoldersList, int serverIndexInFoldersList) throws TechnicalException {
        HeaderFile headerFile = new HeaderFile();

        SLog.i("folders list in delta:" + folders);

        // Walks from just before the device index down to the server index inclusive; with server
        // index 0 and device index 2 it visits indices 1 and 0. It does nothing when the server
        // index is not below the device index.
        for (int index = deviceIndexInFoldersList -1 ;index>=serverIndexInFoldersList;index--) {
            Long runningNumber = Long.parseLong(folders.get(index));
            SLog.i("Downloading DELTA header for " + sb.serverID + " biller and " + runningNumber
                    + " running number");

            // The region list comes from the current user, so each folder is searched once per
            // assigned region.
            List<String> regionsList = UserManager.getUser().getParsedRegions();
            for (String region : regionsList) {
                String regionPath = String.format(mContext.getString(R.string.sftp_delta_path), sb.serverID, runningNumber, region);
                List<String> allHeaderFileNames = null;

                try {

                    allHeaderFileNames = sftpManager.ls(regionPath, ".h");

                } catch (TechnicalException e) {
                    SLog.e(e);
                }
                // A listing error is logged and treated like an empty listing, so a region without
                // a header does not fail the biller.
                if (allHeaderFileNames == null || allHeaderFileNames.size() == 0) {
                    SLog.e("Could not find header file in: " + regionPath);
                } else {
                    // When several .h files exist, the last name in the listing is taken.
                    String headerFileName = allHeaderFileNames.get(allHeaderFileNames.size() - 1);
                    SLog.i("Found header file on server: " + regionPath + "/" + headerFileName);
                    appendHeaderFile(sftpManager, regionPath, headerFileName, headerFile);
                }

            }
        }
        return  headerFile;

    }
    /**
     * Searches folders from the server index up to the device index and returns the first folder
     * that yields any header records. Test mode instead reads a fixed header file from external
     * storage.
     */
    private HeaderFile downloadHederFileFull(SftpManager sftpManager, SyncBiller sb,List<String> folders,int deviceIndexInFoldersList, int serverIndexInFoldersList) throws TechnicalException {

        if (!SFTPSync.mTest) {

            SLog.i("foldersize"+folders.size());
            SLog.i("folders" +folders);
            SLog.i("deviceIndexInFoldersList" + deviceIndexInFoldersList);
            SLog.i("serverIndexInFoldersList" + serverIndexInFoldersList);

            HeaderFile headerFile = new HeaderFile();

            // Records from all regions of one folder are merged before the check below, so a
            // folder counts as long as any region had a header.
            for(int folderindex =serverIndexInFoldersList; folderindex<=deviceIndexInFoldersList;folderindex++) {
                Long procNmbServer = Long.parseLong(folders.get(folderindex));

                SLog.i("Downloading FULL header file for " + sb.serverID + " biller and " + procNmbServer + " running number");
                List<String> regionsList = UserManager.getUser().getParsedRegions();
                for (String region : regionsList) {
                    String regionPath = String.format(mContext.getString(R.string.sftp_full_path), sb.serverID, procNmbServer, region);
                    List<String> allHeaderFileNames = null;
                    try {

                        allHeaderFileNames = sftpManager.ls(regionPath, ".h");

                    } catch (TechnicalException e) {
                        SLog.e(e);
                    }

                    if (allHeaderFileNames == null || allHeaderFileNames.size() == 0) {
                        SLog.i("Header file not found on server: " + regionPath);
                    } else {
                        String headerFileName = allHeaderFileNames.get(allHeaderFileNames.size() - 1);
                        SLog.i("Found header file on server: " + regionPath + "/" + headerFileName);

                        appendHeaderFile(sftpManager, regionPath, headerFileName, headerFile);
                    }

                }
                if (!headerFile.getHeaderRecords().isEmpty()) {

                    return headerFile;
                }
            }
            // No folder in the range produced records, so the biller and the run are marked failed
            // before the throw; this also happens when the device index is -1 and the loop never
            // runs.
            sb.isImportSuccessed = false;
            isImportFullySuccessed = false;
            throw new TechnicalException("Could not find header file in any folder: ");
        } else {
            return new HeaderFile(new File(Environment.getExternalStorageDirectory(), "Header_1_1_20120604_full.h"));
        }
    }
    

    /**
     * Streams one remote header file into base and returns the same object, so repeated calls
     * merge records from several regions and folders.
     */
    private HeaderFile appendHeaderFile(SftpManager sftpManager, String remoteDir, String headerFileName, HeaderFile base) throws TechnicalException {
        SLog.i("Getting header file from server: " + remoteDir + "/" + headerFileName);

        // The name is overwritten on every call, so after several appends it holds the last header
        // file read.
        base.setName(headerFileName);

        InputStream is = sftpManager.download(headerFileName, remoteDir);
        try {
            base.readContent(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                throw new TechnicalException("Error while closing sftp stream: " + remoteDir + "/" + headerFileName, e);
            }
        }

        return base;
    }

    /**
     * Does nothing without a listener.
     */
    private void notifyOnProgressChanged() {
        if (mProgress == null)
            return;

        // Values are copied into finals so the posted Runnable reports the state at posting time,
        // not whatever later steps write into the fields.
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


    /**
     * Executes the downloaded SQL zips named in each biller's header records. The total progress
     * is the sum of all transaction numbers. For each biller it takes a backup, runs every file,
     * and then either records the server running number as the device's or marks the biller failed
     * for the next run.
     */
    private void processRecievedBillFiles(SQLiteDatabase database) {
        mStatus = SFTPSyncProgress.STATUS_IMPORT_DATABASE_OPERATIONS;

        mTotalOperations = 0;
        for (SyncBiller sb : mList) {
            if (sb.header != null) {
                for (HeaderRecord record : sb.header.getHeaderRecords()) {
                    mTotalOperations += record.getTransactionNumber();
                }
            }
        }

        mCurrentOperation = 0;

        for (SyncBiller sb : mList) {

            SLog.d("Processing biller: " + sb.billerID);

            if (sb.header != null && sb.header.getHeaderRecords().size() != 0) {
                // The grow counter is rebuilt below from this header's insert and delete counts,
                // so it starts from zero for each import.
                mPref.clearDatabaseGrowForBiller(sb.billerID);

                // The backup status is posted as 0 of 1 and the import counters are put back right
                // away, so the later DB-operation notifications continue from where they were.
                int oldStatus = mStatus;
                long oldCurrent = mCurrentOperation;
                long oldTotal = mTotalOperations;
                mStatus = SFTPSyncProgress.STATUS_IMPORT_CREATING_BACKUP;
                mCurrentOperation = 0;
                mTotalOperations = 1;
                notifyOnProgressChanged();
                mStatus = oldStatus;
                mCurrentOperation = oldCurrent;
                mTotalOperations = oldTotal;


                mBackup.createBackup(sb.billerID);

                mStatus = SFTPSyncProgress.STATUS_IMPORT_DATABASE_OPERATIONS;
                notifyOnProgressChanged();

                // A full sync first removes all of the biller's existing records. In
                // big-transaction mode the open transaction is committed around this cleanup and a
                // new one is started afterwards.
                if (sb.isFULLSync||SConf.getBoolean("FORCE_FULL_IMPORT_ON_SYNC")) {
                    if (SFTPSync.mUseBigTransaction) {
                        endTransaction(database, false);
                    }
                    mBackup.cleanRecordForBiller(sb.billerID);
                    if (SFTPSync.mUseBigTransaction) {
                        beginTransaction(database);
                    }
                }
                for (HeaderRecord record : sb.header.getHeaderRecords()) {

                    if (record.getOperationType() == 'I') {
                        mPref.addDatabaseGrowForBiller(sb.billerID, record.getTransactionNumber());
                    } else if (record.getOperationType() == 'D') {
                        mPref.addDatabaseGrowForBiller(sb.billerID, -1 * record.getTransactionNumber());
                    }

                    SLog.i("Processing next file , File name: " + record.getName());

                    // Rejects records whose file name would resolve outside the biller's
                    // running-number folder.
                    if (!isSQLZIPFileInDir(record)) {
                        isImportFullySuccessed = false;
                        sb.isImportSuccessed = false;
                        SLog.e("Invalid file name of Record in Header file. Skipping., File name: " + record.getName());
                        continue;
                    }


                    File sqlZipFile = getSQLZIPFile(record);

                    // A missing file is skipped without marking the biller failed here;
                    // transferOpenBillDataFromServer already marked a failed download.
                    if (!sqlZipFile.exists()) {
                        SLog.e("File doesn't exists. Missing file to process. Skipping., Missing file: "
                                + sqlZipFile.getAbsolutePath());
                        continue;
                    }

                    // Without big-transaction mode each file gets its own transaction, and it is
                    // committed only if execSQLfile returned normally.
                    try {
                        if (!SFTPSync.mUseBigTransaction) {
                            beginTransaction(database);
                        }
                        execSQLfile(database, sqlZipFile, record);
                        if (!SFTPSync.mUseBigTransaction) {
                            database.setTransactionSuccessful();
                        }
                    } catch (TechnicalException e) {
                        isImportFullySuccessed = false;
                        sb.isImportSuccessed = false;
                        SLog.e("Error while processing file. Skipping., File: " + sqlZipFile.getAbsolutePath(), e);
                        SLog.i("Deleting " + sqlZipFile.getName() + " due to error in process.");

                        // The file that failed is deleted, so the next run downloads it again
                        // rather than reusing it.
                        if (sqlZipFile.exists()) {
                            sqlZipFile.delete();
                        }

                        // In big-transaction mode the restart commits the statements already run,
                        // including any from this file before the error, and then opens a new
                        // transaction.
                        if (SFTPSync.mUseBigTransaction) {
                            restartTransaction(database, true);
                        }
                    } finally {

                        // Per-file mode ends the transaction here. If setTransactionSuccessful was
                        // not reached because of an exception, SQLite rolls that file's statements
                        // back.
                        if (!SFTPSync.mUseBigTransaction) {
                            long start = System.nanoTime();
                            SLog.i("START ending transaction.");
                            database.endTransaction();
                            SLog.i("FINISH ending transaction: " + ((System.nanoTime() - start) / 1000000) + " ms");
                        }
                    }
                }

            }

            // After a full sync the incremental grow counter is cleared rather than kept.
            if (sb.isFULLSync) {
                mPref.clearDatabaseGrowForBiller(sb.billerID);
            }

            // Delta billers skip the bookkeeping below when RUN_IMPORT_ON_SYNC is off, so their
            // backup, failed flag and device number stay as they were.
            if (!SConf.getBoolean("RUN_IMPORT_ON_SYNC") && !sb.isFULLSync) {
                continue;
            }


            // This branch also runs for billers with no header, for example when the device and
            // server numbers are equal.
            if (sb.isImportSuccessed) {
                mBackup.removeBackup(sb.billerID);
                mPref.setBillerFaildLastTime(sb.billerID, false);
                try {
                    SLog.d("Updating Running Device, Biller: " + sb.billerID);

                    // Storing the server running number as the device's makes the next sync start
                    // its delta from this point.
                    SFTPQuery.setBillerNmbDevice(mContext, sb.billerID, sb.procNmbServer);
                } catch (TechnicalException e) {
                    isImportFullySuccessed = false;
                    SLog.e("Error while database operation, Faild to update procNmbDevice for biller: "
                            + sb.billerID);
                }
                if(sb.isFULLSync) {
                    SConf.set("FULL_IMPORT_DONE", true, 1);
                    SLog.i("Full import done:"+SConf.getBoolean("FULL_IMPORT_DONE"));
                }

            } else {
                // A failed biller is remembered, so the next prepareSync forces a full sync for it
                // and flags its backup.
                mPref.setBillerFaildLastTime(sb.billerID, true);
            }
        }
    }

    /**
     * Commits the current transaction through endTransaction and begins a new one; fail changes
     * only the log text.
     */
    private void restartTransaction(SQLiteDatabase database, boolean fail) {
        endTransaction(database, fail);
        SLog.i("START begin transaction");
        database.beginTransaction();
    }

    /**
     * fail changes only the log messages: the transaction is always marked successful before it
     * ends, so its work is committed either way.
     */
    private void endTransaction(SQLiteDatabase database, boolean fail) {
        long start = System.nanoTime();
        if (fail) {
            SLog.i("START ending transaction due to error.");
        } else {
            SLog.i("START ending transaction.");
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        if (fail) {
            SLog.i("FINISH ending transaction due to error: " + ((System.nanoTime() - start) / 1000000) + " ms");
        } else {
            SLog.i("FINISH ending transaction: " + ((System.nanoTime() - start) / 1000000) + " ms");
        }
    }

    private void beginTransaction(SQLiteDatabase database) {
        SLog.i("START begin transaction");
        database.beginTransaction();
    }

    /**
     * Opens the zip with the import password and feeds each entry to processFileFromZIP in order.
     * A zip with no entries is a TechnicalException, while errors on close are only logged.
     */
    private void execSQLfile(SQLiteDatabase database, File zip, HeaderRecord record) throws TechnicalException {

        SLog.i("Opening file, Opening zip file: " + zip.getName());

        ZipInputIterator zs = new ZipInputIterator(zip, SFTPQuery.getImportPassword(mContext));

        InputStream in = zs.next();
        if (in == null) {
            zs.close();
            throw new TechnicalException("Error while opening file ,No files in zip file: " + zip.getAbsolutePath());
        }

        try {
            do {
                processFileFromZIP(database, in, record, zs.getCurrentFileName(), zs.getCurrentFileLength());
                // Progress advances by the record's full transaction count for every entry in the
                // zip.
                mCurrentOperation += record.getTransactionNumber();
                notifyOnProgressChanged();
                in = zs.next();
            } while (in != null);
        }
        finally {
            try {
                if (zs != null) {
                    zs.close();
                }
            } catch (TechnicalException e) {
                SLog.e(e);
            }
        }
    }

    /**
     * Splits the entry's bytes into SQL statements and executes each one. A statement ends at a
     * semicolon that is immediately followed by a newline byte. Any SQL or read error becomes a
     * TechnicalException with the failing statement or file name.
     */
    private void processFileFromZIP(SQLiteDatabase database, InputStream in, HeaderRecord record,
                                    String fileName, long fileLength) throws TechnicalException {

        long start = System.nanoTime();
        if (SLog.serenityInfoEnabled)
            SLog.i("START Loading: " + record.getName() + ": " + fileName + ". File size: " + fileLength);

        BufferedInputStream bis = new BufferedInputStream(in, 64000);

        String line = null;
        try {
            //char buffer that hold sql statement, one char for each byte; the statement is decoded as UTF-8
            //every time ';' followed by '\n' is detected buffer content 'sql statement' is exec on database
            int charIter = 0;
            boolean afterSemicolon = false;
            int len;

            // 90000 chars is the starting size; the array grows as needed and the larger array is
            // kept in mCharBuf for later entries.
            if (mCharBuf == null) {
                mCharBuf = new char[90000];
            }

            if (mByteBuf == null) {
                mByteBuf = new byte[90000];
            }

            char[] charBuf = mCharBuf;
            byte[] byteBuf = mByteBuf;

            while ((len = bis.read(byteBuf)) != -1) {
                // Grows the buffer before copying a chunk, so charIter plus len always fits. For
                // example, 89000 buffered chars and a 5000-byte read grow a 90000 array to 95000.
                if (charBuf.length <= charIter + len) {
                    char[] tmp = new char[charBuf.length + len];
                    System.arraycopy(charBuf, 0, tmp, 0, charIter);
                    mCharBuf = tmp;
                    charBuf = tmp;
                    SLog.w("Char Buffer resized to " + charBuf.length);
                }

                for (int i = 0; i < len; ++i) {
                    byte b = byteBuf[i];

                    // NUL bytes are dropped before the semicolon check, so a semicolon, a NUL and
                    // then a newline still ends the statement.
                    if (b == 0) {
                        SLog.w("Illegal char '\\0' in SQL Statements in file: " + record.getName() + ":" + fileName + ". Char ignored.");
                        continue;
                    }

                    if (afterSemicolon) {
                        afterSemicolon = false;

                        // When a statement runs, the buffer holds it up to its semicolon. The
                        // newline is then stored as the first char of the next statement.
                        if (b == '\n' && charIter != 0 ) {

                            // Each byte was stored as one char from 0 to 255. Re-encoding as
                            // ISO-8859-1 gets the original bytes back, which are then decoded as
                            // UTF-8, so multi-byte characters come out right.
                            line = new String(FastString.construct(charBuf, 0, charIter).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                            charIter = 0;

                            database.execSQL(line);
                        }
                    }

                    charBuf[charIter++] = (char) (b & 0xff);

                    if (b == ';') {
                        afterSemicolon = true;
                    }
                }
            }

            // Text left after the last semicolon-newline pair runs as a final statement. A single
            // leftover char, such as the trailing newline, is skipped.
            if (charIter > 1) {
                line = new String(FastString.construct(charBuf, 0, charIter).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);

                charIter = 0;
                SLog.i("displaying line"+line);
                try {
                    SLog.i("inserting the sql statment"+line);
                    database.execSQL(line);
                    SLog.i("completed the execution of sql statement"+line);
                } catch (SQLException e) {
                    // An SQLException whose message contains "not an error" is tolerated for this
                    // final statement; any other one fails the file.
                    if (e.getMessage() == null || !e.getMessage().contains("not an error")) {
                        throw new TechnicalException("Error while operation on database, SQL statement: " + line, e);
                    }
                }
            }

        } catch (SQLException e) {
            throw new TechnicalException("Error while operation on database, SQL statement: " + line, e);
        } catch (IOException e) {
            throw new TechnicalException("Error while reading from file, File: " + record.getName() + ": " + fileName, e);
        }


        long time = ((System.nanoTime() - start) / 1000000);
        if (SLog.serenityInfoEnabled)
            SLog.i("FINISH Processing: " + fileName + " in " + time + " ms");
    }

    /**
     * Makes sure every SQL zip named in the loaded headers is present locally with a matching MD5,
     * downloading it when needed. Records with the wrong biller id, the wrong type or an unsafe
     * file name are skipped and fail their biller.
     */
    private void transferOpenBillDataFromServer(SftpManager sftpManger) {
        mStatus = SFTPSyncProgress.STATUS_IMPORT_DOWNLOADING_SQLZIP_FILES;
        mTotalOperations = 0;
        for (SyncBiller sb : mList) {
            if (sb.header != null) {
                mTotalOperations += sb.header.getHeaderRecords().size();
            }
        }

        mCurrentOperation = 0;

        for (SyncBiller sb : mList) {
            if (sb.header == null)
                continue;

            for (HeaderRecord record : sb.header.getHeaderRecords()) {
                ++mCurrentOperation;
                notifyOnProgressChanged();
                // The biller id check is skipped in test mode.
                if (!SFTPSync.mTest && sb.billerID != record.getBillerID()) {
                    isImportFullySuccessed = false;
                    sb.isImportSuccessed = false;
                    SLog.e("Wrong Biller ID of Record in Header file, BillerID: " + sb.billerID + " HeaderRecord: " + record.getName());
                    continue;
                }
                // A full-sync biller accepts only full records and a delta biller only delta
                // records.
                if (sb.isFULLSync && record.getType() != HeaderRecord.TYPE_FULL
                        || !sb.isFULLSync && record.getType() != HeaderRecord.TYPE_DELTA) {
                    isImportFullySuccessed = false;
                    sb.isImportSuccessed = false;
                    SLog.e("Wrong type of Record in Header file, sb.serverID=" + sb.serverID + " HeaderRecord: " + record.getName());
                    continue;
                }


                if (!isSQLZIPFileInDir(record)) {
                    isImportFullySuccessed = false;
                    sb.isImportSuccessed = false;
                    SLog.e("Invalid file name of Record in Header file, sb.serverID=" + sb.serverID + " HeaderRecord: " + record.getName());
                    continue;
                }

                File sqlZipFile = getSQLZIPFile(record);
                boolean sumChecked = false;
                // A file left by an earlier run is reused if its MD5 matches; otherwise it is
                // deleted and downloaded again.
                if (sqlZipFile.exists()) {
                    SLog.i("File alraedy exists not need to download: " + sqlZipFile.getName());
                    sumChecked = SFTPUtils.checkMD5ForFile(sqlZipFile, record.getChecksum());
                    if (!sumChecked) {
                        SLog.w("Wrong control sum. Downloading again., File name: " + record.getName());
                        if (sqlZipFile.exists()) {
                            sqlZipFile.delete();
                        }
                        if (!downloadSQLZIPFileViaSFTP(sftpManger, record)) {
                            isImportFullySuccessed = false;
                            sb.isImportSuccessed = false;
                        }
                    }
                } else {
                    if (!downloadSQLZIPFileViaSFTP(sftpManger, record)) {
                        isImportFullySuccessed = false;
                        sb.isImportSuccessed = false;
                    }
                }

                // Files not already verified are checked after download; a mismatch deletes the
                // file and fails the biller.
                if (!sumChecked && !SFTPUtils.checkMD5ForFile(sqlZipFile, record.getChecksum())) {
                    isImportFullySuccessed = false;
                    sb.isImportSuccessed = false;
                    SLog.e("Wrong control sum. Removing file., File path: " + sqlZipFile.getAbsolutePath());
                    if (sqlZipFile.exists()) {
                        sqlZipFile.delete();
                    }
                }


            }
        }
    }

    /**
     * Returns false and deletes any partial local file when the SFTP download fails. Test mode
     * copies the file from external storage instead and returns true even if the copy fails.
     */
    private boolean downloadSQLZIPFileViaSFTP(SftpManager sftpManger, HeaderRecord record) {
        if (!SFTPSync.mTest) {
            try {
                SLog.d("Downloading file via SFTP , Filename: " + record.getName());

                String remoteDir;
                // The remote folder is built from the full or delta path template using the
                // record's biller id, running number and region.
                if (record.getType() == HeaderRecord.TYPE_FULL) {
                    remoteDir = String.format(mContext.getString(R.string.sftp_full_path), record.getBillerID(), record
                            .getRunningNumber(), record.getRegionNumber());
                } else {
                    remoteDir = String.format(mContext.getString(R.string.sftp_delta_path), record.getBillerID(), record
                            .getRunningNumber(), record.getRegionNumber());
                }

                sftpManger.download(remoteDir, record.getName(), getSQLZIPFile(record).getAbsolutePath());
                return true;
            } catch (TechnicalException e) {
                SLog.e("Faild to download file via SFTP, Filename: " + record.getName(), e);

                File file = getSQLZIPFile(record);

                if (file.exists()) {
                    SLog.w("START Deleting corrupted file: " + record.getName());

                    file.delete();
                    SLog.w("FINISH Deleting corrupted file: " + record.getName());
                }

                return false;
            }
        } else {
            try {
                MemUtils.copyFile(new File(Environment.getExternalStorageDirectory(), record.getName()),
                        getSQLZIPFile(record));
            } catch (TechnicalException e) {
                SLog.e(e);
            }
            return true;
        }

    }

    /**
     * The local path is the record name inside the biller's running-number folder.
     */
    private File getSQLZIPFile(HeaderRecord record) {
        return new File(getSQlZipDir(record), record.getName());
    }

    /**
     * The trailing separator keeps a sibling folder with the same prefix from passing: a file in
     * .../In_12 does not start with .../In_1/. Names such as ../x resolve outside and are
     * rejected, and an IOException is treated as outside too.
     */
    private boolean isSQLZIPFileInDir(HeaderRecord record) {
        try {
            String dir = getSQlZipDir(record).getCanonicalPath() + File.separator;
            return getSQLZIPFile(record).getCanonicalPath().startsWith(dir);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The folder is Biller/<billerID>/open/In_<runningNumber> and is created on every call, so
     * callers can write into it right away.
     */
    private File getSQlZipDir(HeaderRecord record) {

        File dir = new File(getBillersDir(), record.getBillerID() + "/open/In_" + record.getRunningNumber());

        dir.mkdirs();

        return dir;
    }

    /**
     * The root is created if needed, so listFiles in removeAllTempFiles is called on an existing
     * folder.
     */
    private File getBillersDir() {
        File dir = new File(CASConf.getApplicationDir(), "Biller");
        dir.mkdirs();

        return dir;
    }

    /**
     * Per-biller state for one run: running numbers as loaded from the database, the downloaded
     * header, and flags that the import steps update.
     */
    private class SyncBiller {
        private long billerID;
        private long procNmbDevice;
        private long procNmbServer;
        private long serverID;
        /**
         * Stays null when no header was fetched; the download and processing steps then skip this
         * biller.
         */
        private HeaderFile header;
        private boolean isFULLSync = false;
        private boolean isBackupExists = false;
        /**
         * Starts true, and the import steps only ever set it to false.
         */
        private boolean isImportSuccessed = true;

        private SyncBiller(long billerID, long procNmbDevice, long procNmbServer, long serverid) {
            this.billerID = billerID;
            this.procNmbDevice = procNmbDevice;
            this.procNmbServer = procNmbServer;
            this.serverID = serverid;

            // The field gets 1 in place of a stored 0, but the classification below compares the
            // constructor argument, so a server value of 0 is compared as 0.
            if (procNmbServer == 0) {
                SLog.n("procNmbServer==0 for biller=" + procNmbServer + " using 1 instead");
                this.procNmbServer = 1;
            } else {
                this.procNmbServer =procNmbServer;
            }

            // Device 0 means a full sync. Device below server means a delta, and equal means
            // nothing to do. Device above server forces a full sync and marks the biller failed
            // until that import succeeds.
            if (procNmbDevice == 0) {
                this.isFULLSync = true;
            } else if (procNmbDevice < procNmbServer) {

                this.isFULLSync = false;
            } else if (procNmbDevice == procNmbServer) {
                //NOOP
                this.isFULLSync = false;
                SLog.d("Nothing to sync for biller: " + billerID + " procNmbDevice==oricNmbServer==" + procNmbDevice);
            } else {
                //Fatal error
                this.isFULLSync = true;
                mPref.setBillerFaildLastTime(billerID, true);
                SLog.e("Wrong Device Running Number. Downloading all record for biller: " + billerID
                        + " procNmbDevice[" + procNmbDevice + "] > oricNmbServer[" + procNmbServer + "]");
            }

        }

    }

    /**
     * Returns an estimated byte total for backups, database growth and downloaded zips. Growth is
     * raised by 20 percent before summing. For example, a delta biller with 1000 existing rows, no
     * backup and one 'I' record of 500 gives 160000 + 96000 + 14500 = 270500.
     */
    long estimateRequiredSizeToSync() {
        float recordSize = DEFAULT_RECORD_SIZE;

        SLog.d("Record size (mpay_bill_open): " + recordSize + " bytes/record");

        long requredSizeForBackup = 0;
        long requredBillOpenGrowSize = 0;
        long requredSpaceForZipFiles = 0;

        for (SyncBiller sb : mList) {
            // With backups disabled, the existing row count is not queried, so both the backup
            // size and the full-sync reduction are left out.
            if (!SFTPSync.mDisabledBackups) {
                double count = SFTPQuery.getTableCount(mContext, "mpay_bill_open" + " where biller_id=" + sb
                        .billerID);
                // A biller that already has a backup needs no new backup space.
                if (!sb.isBackupExists) {
                    requredSizeForBackup += recordSize * count;
                }
                // A full sync deletes the biller's current rows first, so their size is taken off
                // the growth.
                if (sb.isFULLSync) {
                    requredBillOpenGrowSize -= recordSize * count;
                }
            }

            // Known header records give exact insert and delete counts; without a header, the
            // defaults or the stored grow counter are used.
            if (sb.header != null && sb.header.getHeaderRecords() != null) {
                for (HeaderRecord record : sb.header.getHeaderRecords()) {
                    if (record.getOperationType() == 'I') {
                        requredBillOpenGrowSize += recordSize * record.getTransactionNumber();
                    } else if (record.getOperationType() == 'D') {
                        requredBillOpenGrowSize -= recordSize * record.getTransactionNumber();
                    }
                }
            } else {
                if (sb.isFULLSync) {
                    requredBillOpenGrowSize += DEFAULT_FULL_TABLE_COUNT_PER_BILLER * recordSize;
                } else {
                    // A stored grow of -1 means no counter is known, so the delta default is used.
                    long grow = mPref.getDatabaseGrowForBiller(sb.billerID);
                    if (grow != -1) {
                        requredBillOpenGrowSize += grow * recordSize;
                    } else {
                        requredBillOpenGrowSize += DEFAULT_DELTA_TABLE_COUNT_PER_BILLER * recordSize;
                    }
                }
            }

            // Zip space is estimated as 29 bytes per listed transaction, with the same fallbacks
            // as the growth estimate.
            if (sb.header != null && sb.header.getHeaderRecords() != null) {
                for (HeaderRecord record : sb.header.getHeaderRecords()) {
                    requredSpaceForZipFiles += DEFAULT_SIZE_SQLZIP_FILE_PER_RECORD * record.getTransactionNumber();
                }
            } else {
                if (sb.isFULLSync) {
                    requredSpaceForZipFiles += DEFAULT_FULL_TABLE_COUNT_PER_BILLER * DEFAULT_SIZE_SQLZIP_FILE_PER_RECORD;
                } else {
                    long grow = mPref.getDatabaseGrowForBiller(sb.billerID);
                    if (grow != -1) {
                        requredSpaceForZipFiles += grow * DEFAULT_SIZE_SQLZIP_FILE_PER_RECORD;
                    } else {
                        requredSpaceForZipFiles += DEFAULT_DELTA_TABLE_COUNT_PER_BILLER * DEFAULT_SIZE_SQLZIP_FILE_PER_RECORD;
                    }
                }
            }


        }


        // The compound assignment multiplies in float and casts back to long, so 80000 becomes
        // 96000.
        requredBillOpenGrowSize *= 1.2f;

        SLog.d("Required backup size: " + requredSizeForBackup + " bytes");
        SLog.d("Required database grow: " + requredBillOpenGrowSize + " bytes");
        SLog.d("Required space for SQLZip files: " + requredSpaceForZipFiles + " bytes");

        return requredBillOpenGrowSize + requredSizeForBackup + requredSpaceForZipFiles;
    }

    /**
     * Resets the success flag, reloads the biller list, and for billers that failed last time
     * forces a full sync and flags an existing backup.
     */
    void prepareSync() {
        isImportFullySuccessed = true;

        try {
            // The list is cleared first, so a failed query leaves null, which the check below
            // replaces with an empty list.
            mList = null;
            mList = getAllBillers();
        } catch (TechnicalException t) {
            SLog.c("Cannot optain billers list", t);
            isImportFullySuccessed = false;
        }

        if (mList == null || mList.size() == 0) {
            mList = new LinkedList<SyncBiller>();
        }

        // Failed billers are read from preferences; their entries are cleared after a successful
        // import or restore.
        List<Long> billers = mPref.getListOfBillersFaildLastTime();
        mLastTimeSyncFaild = billers.size() > 0;

        for (long biller : billers) {
            SyncBiller sb = getBiller(biller);

            // A failed biller that no longer exists only has its leftover backup removed.
            if (sb == null) {
                SLog.e("Biller do not exists, billerID=" + biller);
                if (mBackup.isBackupExists(biller)) {
                    mBackup.removeBackup(biller);
                }
                continue;
            }

            // Every biller that failed last time is re-imported in full, whether or not its backup
            // is still there.
            sb.isFULLSync = true;

            // Without a backup the biller still does a full sync but is not flagged, so
            // restoreBackups and isBackupAvaliavle skip it.
            if (!mBackup.isBackupExists(biller)) {
                SLog.e("Last time synchronization faild but back-up doesn't exist, Backup table  for billerID="
                        + biller + " doen't exists but it should!");
                continue;
            }

            sb.isBackupExists = true;
        }
    }

    /**
     * Any Throwable while fetching headers is logged and marks the run failed rather than reaching
     * the caller.
     */
    void downloadHeaders(SftpManager sftpManager) {
        try {
            collectAllHederFiles(sftpManager);
        } catch (Throwable t) {
            SLog.c("A exception wasn't catched and synchronization has corrupted!", t);
            isImportFullySuccessed = false;
        }
    }

}
