/*
 * Presents the force-sync warning and lock screens and holds the static checks that the scheduler
 * jobs use to decide whether to show them. The type passed by startWarning in EXTRA_WARNING_TYPE
 * picks the screen: types 1 and 3 show a dismissable text with the time the lock or threshold is
 * due, and any other value shows ForceSyncLockDialog over a hidden window. Sending from the dialog
 * starts a paid-bill export sync. Its success clears the persistent FORCE_SYNC_LOCK_PRESENT flag
 * in SConf and offers a normal sync, whose success closes the screen. The checks read SConf
 * settings, the license mode and pending bills.
 */
package com.zaldedor.mpay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldedor.cac.utils.SmopaSqlQuery;
import com.zaldedor.cac.utils.activity.SyncProgressActivity;
import com.zaldedor.cac.utils.baseactivities.SmopaBaseActivity;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.synchronization.SynchronizationManager;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.DateFormats;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.scheduler.SchedulerManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.dialogs.ForceSyncLockDialog;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.sync.MpaySyncMessage;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Force Sync Activity
 *
 */

public class ForceSyncActivity extends SmopaBaseActivity {

    /**
     * These are the types passed as EXTRA_WARNING_TYPE; the two WARNING types share one text
     * layout and the two LOCK types share the lock dialog.
     */
    public static final int TYPE_FORCESYNC_WARNING = 1;
    public static final int TYPE_FORCESYNC_LOCK = 2;
    public static final int TYPE_FORCESYNC_THRESHOLD_WARNING = 3;
    public static final int TYPE_FORCESYNC_THRESHOLD_LOCK = 4;
    public static String EXTRA_WARNING_TYPE = "extra_warning_type";
    /**
     * These are the request codes for startSync; onActivityResult tells the export sync from the
     * normal sync by them.
     */
    public static final int SEND_BILL_REQUEST_CODE = 10001;
    public static final int PERFORM_NORMAL_SYNC = 10002;

    /**
     * mainDialog is only created for lock types; askDialgo holds the current normal-sync question
     * so it can be replaced or dismissed.
     */
    private Dialog mainDialog;
    private Dialog askDialgo;

    @Override
    protected void initGui() {
        // one of the TYPE_FORCESYNC_WARNING || TYPE_FORCESYNC_THRESHOLD_WARNING
        if (getWarningType() == TYPE_FORCESYNC_WARNING || getWarningType() == TYPE_FORCESYNC_THRESHOLD_WARNING) {
            setContentView(R.layout.warning_forcesync_activity);
            TextView txt = (TextView) findViewById(R.id.text);

            if (getWarningType() != TYPE_FORCESYNC_THRESHOLD_WARNING) {
                // For the daily warning, the lock time is the next server date matching the
                // FORCE_SYNC_DAILY_LOCK cron expression.
                String cronExpLockTime = SConf.getString("FORCE_SYNC_DAILY_LOCK");
                ServerDate lockTime = SchedulerManager.getNextServerDateAfterCronExpression(
                        cronExpLockTime, new ServerDate());
                txt.setText(getString(R.string.forcesync_warning_txt,
                        new Object[]{DateFormats.getTimestamp(this, lockTime)}));
            } else {
                Integer thresholdValue = SConf.getInteger("FORCE_SYNC_THRESHOLD");
                Date lastSyncDate = UserManager.getUser().getLastSynchronizationDate();
                // For the threshold warning, the due time is the last sync plus
                // FORCE_SYNC_THRESHOLD hours; e.g. a last sync at 08:00 with a threshold of 24
                // gives 08:00 the next day.
                Date nextSynDate = new ServerDate(
                        lastSyncDate.getTime() + TimeUnit.HOURS.toMillis(thresholdValue));
                txt.setText(getString(R.string.forcesync_warning_txt,
                        new Object[]{DateFormats.getTimestamp(this, nextSynDate)}));
            }

            Button btnOk = (Button) findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            // Lock types and any unknown type (getWarningType returns -1) get an empty full-size
            // layout with the activity hidden, so only the dialog is visible.
            LinearLayout v = new LinearLayout(this);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            setContentView(v);
            setVisible(false);

            mainDialog = new ForceSyncLockDialog(this) {

                @Override
                public void onSendClicked() {
                    // Starts the export of paid bills; the result arrives in onActivityResult
                    // under SEND_BILL_REQUEST_CODE.
                    ForceSyncActivity.this.startSync(MpaySyncMessage.EXPORT_PAID_BILLS, SEND_BILL_REQUEST_CODE);
                }

                @Override
                public void onExitClicked() {
                    ForceSyncActivity.this.closeApplication();
                }
            };
            mainDialog.show();
        }
    }

    /**
     * Returns -1 when there is no intent or the extra is missing, and initGui treats that as a
     * lock.
     */
    private int getWarningType() {
        if (getIntent() == null) {
            return -1;
        }

        return getIntent().getIntExtra(EXTRA_WARNING_TYPE, -1);

    }

    @Override
    protected void loadData() throws Exception {
    }

    @Override
    public void refresh() {
    }

    @Override
    protected void onDestroy() {
        // Releases the database helper and dismisses any dialog still showing, so no dialog window
        // outlives the activity.
        CASConf.releaseDatabaseHelper();
        if (mainDialog != null) {
            if (mainDialog.isShowing()) {
                mainDialog.dismiss();
            }
            mainDialog = null;
        }

        if (askDialgo != null) {
            if (askDialgo.isShowing()) {
                askDialgo.dismiss();
            }
            askDialgo = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored only for the daily lock; the threshold lock and both warnings can be
        // left with back.
        if (getWarningType() != TYPE_FORCESYNC_LOCK) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Suppresses the search key on this screen.
        return false;
    }

    @Override
    protected boolean isAutoLoginOutEnabled() {
        return false;
    }

    @Override
    protected boolean isScreenCanBeAlone() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful export clears the lock flag; a failed or cancelled export, or a failed
        // normal sync, falls to the last branch and shows the normal-sync question again.
        if (requestCode == SEND_BILL_REQUEST_CODE && resultCode == SyncProgressActivity.RESULT_SYNC_SUCCESS) {
            // make sure that all paid bills were successfully exported
            SLog.i("ForceSync: bills was exported successfully");
            // allow application to start
            SConf.set("FORCE_SYNC_LOCK_PRESENT", Boolean.FALSE, SConf.TYPE_BOOLEAN);
            mainDialog.dismiss();
            showNormalSyncDialog();
        } else if (requestCode == PERFORM_NORMAL_SYNC && resultCode == SyncProgressActivity.RESULT_SYNC_SUCCESS) {
            // The normal sync succeeded after the lock was lifted, so the screen closes.
            finish();
        } else {
            showNormalSyncDialog();
        }
    }

    private void showNormalSyncDialog() {
        // Drops any previous question dialog so that at most one is shown.
        if (askDialgo != null) {
            if (askDialgo.isShowing()) {
                askDialgo.dismiss();
            }
            askDialgo = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.forcesync_perfrom_normal_sync);
        builder.setIcon(R.drawable.cac_ic_alert_info);

        builder.setNeutralButton(R.string.yes, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Yes starts a normal sync, and its result returns under PERFORM_NORMAL_SYNC.
                startSync(SynchronizationManager.SYNC_TYPE_NORMAL, PERFORM_NORMAL_SYNC);
            }
        });
        builder.setNegativeButton(R.string.no, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling instead of dismissing routes No through the cancel listener, which
                // finishes the activity; pressing back on the dialog takes the same path.
                dialog.cancel();
            }
        });

        askDialgo = builder.create();

        askDialgo.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        askDialgo.show();
    }

    // StartWarning

    public static void startWarning(Context context, int type) {

        // Can be called from a scheduler job with the application context.
        Intent intent = new Intent(context, ForceSyncActivity.class);
        intent.putExtra(EXTRA_WARNING_TYPE, type);

        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
        // context; SINGLE_TOP reuses an instance already on top.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        context.startActivity(intent);
    }

    // Checkers

    public static boolean isForceSyncThresholdEnabled(Context context) {
        // Threshold force sync needs a provisioned device in offline mode with paid bills left to
        // export, daily force sync off and a non-zero threshold. It requires FORCE_SYNC_DAILY to
        // be false while isForceSyncEnabled requires it to be true, so at most one of the two
        // checks holds at a time.
        SLog.i("Checking ForceSyncThreshold Enabled started");
        if (!SmopaSqlQuery.isDeviceProvisioned(context)) {
            SLog.i("ForceSyncThresholdWarning: Device is not provisioned");
            return false;
        }
        if (isOnlineMode(context)) {
            SLog.i("ForceSyncThresholdWarning: Force Sync Threshold is only for offline mode");
            return false;
        }
        if (!SqlQuery.isPaidBillsHasToBeExported(context)) {
            SLog.i("ForceSyncThresholdWarning: there is nothing to export");
            return false;
        }
        if (getForceSyncDailyValue(context).equals(Boolean.TRUE)) {
            SLog.i("ForceSyncThresholdWarning: Daily Force Sync is enabled");
            return false;
        }
        Integer thresholdValue = SConf.getInteger("FORCE_SYNC_THRESHOLD");
        if (thresholdValue == null || thresholdValue == 0) {
            return false;
        }
        return true;
    }

    public static boolean isForceSyncEnabled(Context context) {
        // Daily force sync needs the same device, mode and export conditions as the threshold
        // check, plus FORCE_SYNC_DAILY set to true.
        SLog.i("Checking Force Sync Enabled started");
        if (!SmopaSqlQuery.isDeviceProvisioned(context)) {
            SLog.i("ForceSyncWarning: Device is not provisioned");
            return false;
        }
        if (isOnlineMode(context)) {
            SLog.i("ForceSyncWarning: Force Sync is only for offline mode");
            return false;
        }
        if (!SqlQuery.isPaidBillsHasToBeExported(context)) {
            SLog.i("ForceSyncWarning: there is nothing to export");
            return false;
        }
        if (getForceSyncDailyValue(context).equals(Boolean.FALSE)) {
            SLog.i("ForceSyncWarning: Force close is disabled");
            return false;
        }
        return true;
    }

    public static Boolean getForceSyncDailyValue(Context context) {
        // A missing setting counts as false, so this never returns null and callers can call
        // equals on the result.
        Boolean forceLock = SConf.getBoolean("FORCE_SYNC_DAILY");
        if (forceLock == null) {
            forceLock = Boolean.FALSE;
        }
        return forceLock;
    }

    public static boolean isOnlineMode(Context context) {
        // An empty license value or a TechnicalException counts as offline; every other value,
        // compared case-sensitively with "OFFLINE", counts as online.
        String onlineMode = "";
        try {
            onlineMode = LicenseUtils.getPropertyFromLicense(CASConf.getAppContext(), "DEVICE_COLLECTION_MODE");
            if (TextUtils.isEmpty(onlineMode)) {
                onlineMode = "OFFLINE";
            }
        } catch (TechnicalException ex) {
            onlineMode = "OFFLINE";
        }
        if (onlineMode.equals("OFFLINE")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The lock flag is persistent. When it is set but neither the daily nor the threshold force
     * sync applies any more (bills exported, online mode), it is cleared here and no lock is
     * reported.
     */
    public static boolean isFroceSyncLockPressent(Context context) {
        // check if force sync needed
        Boolean forceSyncLockPresent = SConf.getBoolean("FORCE_SYNC_LOCK_PRESENT");
        // A null flag counts as no lock.
        if (forceSyncLockPresent != null && forceSyncLockPresent) {
            // check if force sync is enabled if it is disabled -> then reset
            // lock
            if (!isForceSyncEnabled(context) && !isForceSyncThresholdEnabled(context)) {
                // reset lock
                SConf.set("FORCE_SYNC_LOCK_PRESENT", Boolean.FALSE, SConf.TYPE_BOOLEAN);
                return false;
            }
            // if a force sync is enabled then lock present
            SLog.i("Checking Force Sync Enabled finished");
            // The lock stays while either daily or threshold force sync still applies.
            return true;
        }
        return false;
    }

}
