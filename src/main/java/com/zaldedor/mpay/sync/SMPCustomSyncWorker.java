/*
 * Hooks the mPay steps into the generic sync worker's lifecycle for non-admin users. Before the
 * default pre-sync and blacklisted sync, callWS112 sends the user's account movements not yet
 * flagged as sent to SMPWebServices, then flags them. Pre-sync prepares the SFTPSync singleton and
 * may stop the run, either in test mode or after the user is asked about a failed previous sync.
 * Post-sync downloads and processes SFTP data, refreshes the balance and may report
 * synchronisation status. Admin users get only the default behaviour in pre- and post-sync, and
 * getRequiredFreeSpace estimates the storage a sync needs.
 */
package com.zaldedor.mpay.sync;

import android.content.Context;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.BusinessException;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.utils.DbAccess;
import com.zaldedor.cas.synchronization.CustomSyncWorker;
import com.zaldedor.cas.synchronization.SyncRequest;
import com.zaldedor.cas.synchronization.rest.RestManager;
import com.zaldedor.cas.synchronization.service.WorkerToServiceIfc;
import com.zaldedor.cas.utils.MemUtils;
import com.zaldedor.cas.utils.interfaces.SftpManager;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayAccountMovement;
import com.zaldedor.mpay.sync.sftpsync.SFTPSync;
import com.zaldedor.mpay.sync.sftpsync.SFTPSyncProgress;
import com.zaldedor.mpay.util.SMPWebServices;
import com.zaldedor.mpay.util.SmopaUtils;

import java.util.ArrayList;
import java.util.List;

public class SMPCustomSyncWorker extends CustomSyncWorker {


    /**
     * Instantiates a new custom sync worker.
     *
     * @param appContext the application context
     */
    public SMPCustomSyncWorker(Context appContext) {
        super(appContext);
    }

    @Override
    public boolean onBlacklistedSync(SyncRequest request,
                                        RestManager restM, SftpManager sftpManger,
                                        WorkerToServiceIfc serviceMessanger)
            throws BusinessException, TechnicalException
    {
        // Pending movements are sent before the default blacklisted handling runs; an exception
        // from the send propagates and the default step is skipped.
        callWS112(request, restM, sftpManger, serviceMessanger);
        return super.onBlacklistedSync(request, restM, sftpManger, serviceMessanger);
    }

    /**
     * Collects every movement of the user's account whose is_sent is not 1, sends them in one
     * call, then flags each as sent and saves it.
     */
    private void callWS112(SyncRequest request,
                                        RestManager restM, SftpManager sftpManger,
                                        WorkerToServiceIfc serviceMessanger)
            throws BusinessException, TechnicalException
    {

        // In online mode nothing is sent or flagged here.
        if (SmopaUtils.isOnlineMode()) return;
        ArrayList<SMPWebServices.SMPWS112Input> ws112Inputs = new ArrayList<SMPWebServices.SMPWS112Input>();
        Integer userId = request.getUser().getId();
        // Get all the unsent movements

        MpayAccount account = DbAccess.queryForFirst(MpayAccount.class,"agent_id",userId);
        List<MpayAccountMovement> movList = null;
        if (account != null) {
            movList = DbAccess.queryWhere(MpayAccountMovement.class, "is_sent <> 1 AND account_id = " + account.getId());

            if (movList != null && movList.size() != 0) {
                for (MpayAccountMovement mov : movList) {
                    // The referenced collection is refreshed from the database so its id and ptn
                    // are loaded before the input is built.
                    DbAccess.refresh(mov.getRefCollection());
                    ws112Inputs.add(new SMPWebServices.SMPWS112Input(mov.getAmount().doubleValue(),
                            Integer.toString(mov.getRefCollection().getId()), mov.getRefCollection()
                            .getPtn()));
                }
            }
        }
        // Call the WS112
        SMPWebServices.sendTransactions(ws112Inputs, request);
        // Flags are set only after sendTransactions returns; if it throws, this loop is skipped
        // and the movements stay unsent for the next sync.
        if (movList != null) {
            for (MpayAccountMovement mov : movList) {
                mov.setIsSent(true);
                DbAccess.update(mov);
            }
        }
    }

    @Override
    public boolean onPreSync(SyncRequest request, RestManager restM,
                                SftpManager sftpManger, WorkerToServiceIfc serviceMessanger)
            throws BusinessException, TechnicalException {
        SLog.i("Now inside the onPreSync");
        //for admin user use default sync procedure
        CasUser user = request.getUser();
        // A null user or a null admin flag falls through to the mPay path.
        if ( user != null && user.getIsAdmin() != null && user.getIsAdmin()) {
            return super.onPreSync(request, restM, sftpManger, serviceMessanger);
        }
        // Pending movements go out before the SFTP state is prepared and before the default
        // pre-sync.
        callWS112(request, restM, sftpManger, serviceMessanger);
        SFTPSync sftp = SFTPSync.getInstance(getApplicationContext());
        sftp.prepareSync();
        // A false result from the default pre-sync stops here, before any SFTP work.
        if (!super.onPreSync(request, restM, sftpManger, serviceMessanger)) {
            return false;
        }
        SLog.i("sftp sync test");
        // In test mode the whole SFTP download and processing runs now and false is returned, so
        // the normal sync does not continue.
        if (SFTPSync.mTest) {
            SLog.i("sftp sync test true");
            sftp.downloadHeaders(sftpManger);
            sftp.processSync(sftpManger, restM.getRestHttpClient(), request);
            return false;
        } else if (sftp.isLastTimeSyncFaild() && sftp.isBackupAvaliavle()) {
            // When the previous sync failed and a backup exists, the user is asked through the
            // progress status and the worker pauses; a nonzero value from getArgument after the
            // pause ends pre-sync with false.
            sftp.onSFTPSyncProgressChanged(SFTPSyncProgress.STATUS_ASK_USER, 0, 0);
            pauseSync();
            if (getArgument() != 0) {
                SLog.d("STOP SYNC");
                return false;
            }
        }
        // Reached only when no stop condition fired.
        sftp.preSync(request);
        return true;
    }

    /**
     * For non-admins, runs the SFTP download and processing, refreshes the balance, then the
     * default post-sync; returns false if either sync part fails. A null admin flag counts as
     * non-admin, as in onPreSync.
     */
    @Override
    public boolean onPostSync(SyncRequest request, RestManager restM,
                                 SftpManager sftpManger, WorkerToServiceIfc serviceMessanger)
            throws BusinessException, TechnicalException {
        //if admin user use default sync procedure
        if (Boolean.TRUE.equals(request.getUser().getIsAdmin())) {
            return super.onPostSync(request,restM,sftpManger,serviceMessanger);
        }

        SFTPSync sftp = SFTPSync.getInstance(getApplicationContext());
        sftp.prepareSync();
        sftp.downloadHeaders(sftpManger);
        // The processing result is kept in ret; the balance update and status report run whatever
        // that result is.
        boolean ret = sftp.processSync(sftpManger, restM.getRestHttpClient(), request);
        SMPWebServices.updateAccoutBalance();
        // Failures reading the configuration flags or sending the status are printed and
        // swallowed, so they do not abort post-sync.
        try{
            SLog.i("FORCE_FULL_IMPORT_ON_SYNC"+SConf.getBoolean("FORCE_FULL_IMPORT_ON_SYNC"));
            SLog.i("Full import done:"+SConf.getBoolean("FULL_IMPORT_DONE"));
            // Status is sent only when both FORCE_FULL_IMPORT_ON_SYNC and FULL_IMPORT_DONE are
            // true.
            if (SConf.getBoolean("FORCE_FULL_IMPORT_ON_SYNC") &&
                    SConf.getBoolean("FULL_IMPORT_DONE")) {
                SMPWebServices.sendSynchronisationStatus();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The default post-sync always runs for non-admins; it can turn ret false but never true.
        if (!super.onPostSync(request, restM, sftpManger, serviceMessanger)) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns the larger of the SFTP estimate and the SD card requirement minus what the
     * application directory already uses; for example, SFTP 100 MB, required 500 MB and a 200 MB
     * directory give 300 MB. When no SD card is required, the SD part is 0.
     */
    public long getRequiredFreeSpace() {
        SFTPSync.getInstance(getApplicationContext()).prepareSync();
        long sftpSize = SFTPSync.getInstance(getApplicationContext()).estimateRequiredSizeToSync();
        long sdcardSize = 0;
        if (CASConf.isSDCardIsRequired()) {
            sdcardSize = CASConf.getSDCardRequiredSpace();
            sdcardSize -= MemUtils.calculateSizeOfDirectory(CASConf.getApplicationDir());
        }
        long size = Math.max(sftpSize, sdcardSize);
        // The log shows whole megabytes plus one, so 314572800 bytes (300 MB) logs as 301 MB, and
        // anything under 1 MB logs as 1 MB.
        SLog.i("Required free size is: " + (1 + size / 1024 / 1024) + " MB");
        return size;
    }
}
