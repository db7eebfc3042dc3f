/*
 * Coordinates one SFTP sync run through a lazily created singleton that owns an import worker and
 * an export worker, both of which report progress back to it. A caller gets the instance and may
 * first request a backup restore or register a listener. It then calls processSync, which chooses
 * import, export or restore from the license collection mode and the configuration flags. Progress
 * callbacks are relayed to the listener on the main thread. Each processSync drops the workers, so
 * getInstance must be called again before the next run to rebuild them.
 */
package com.zaldedor.mpay.sync.sftpsync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.synchronization.SyncRequest;
import com.zaldedor.cas.synchronization.rest.RestHttpClientOld;
import com.zaldedor.cas.utils.interfaces.SftpManager;
import com.zaldedor.mpay.SmopaAppConfiguration;

public class SFTPSync implements SFTPSyncProgress {
  /** Only for testing purposes */
  public static boolean mTest = false;

  /** Only for testing purposes */
  public static boolean mUseBigTransaction = false;

  /** Only for testing purposes */
  public static boolean mDisabledBackups = true;

  /**
   * Created by the first getInstance and kept afterwards, while its workers and context are
   * replaced on each run.
   */
  private static SFTPSync mInstance;
  private SFTPImport mImport;
  private SFTPExport mExport;
  private SFTPRestManager restManger;
  private SFTPSyncProgress mListener;
  private Context mAppContext;
  private Handler mMainHandler;
  private boolean isToRestoreBackup = false;

  /**
   * The test flags are read from configuration only once, when the singleton is first built;
   * backups stay disabled unless sftpsync.backup.enabled is true.
   */
  private SFTPSync() {
    /* only for testing purposes */
    mTest = SmopaAppConfiguration.getPropertyBoolean("sftpsync.test", false);
    mUseBigTransaction = SmopaAppConfiguration.getPropertyBoolean("sftpsync.onetransaction", false);
    mDisabledBackups = !SmopaAppConfiguration.getPropertyBoolean("sftpsync.backup.enabled", false);
  }

  /**
   * The workers and the main-thread handler are recreated only when cleanup has nulled the
   * workers, which also drops a pending restore request; the context is refreshed on every call.
   */
  private void initIFNeeded(Context c) {
    this.mAppContext = c.getApplicationContext();
    if (mImport == null || mExport == null) {
      mImport = new SFTPImport(c, this);
      mExport = new SFTPExport(c, this);
      isToRestoreBackup = false;

      mMainHandler = new Handler(Looper.getMainLooper());
    }
  }

  public static SFTPSync getInstance(Context c) {
    if (mInstance == null) {
      mInstance = new SFTPSync();
    }
    mInstance.initIFNeeded(c);
    return mInstance;
  }

  public boolean isLastTimeSyncFaild() {
    return mImport.isLastTimeSyncFaild();
  }

  public boolean isBackupAvaliavle() {
    return mImport.isBackupAvaliavle();
  }

  /**
   * The next sync request will restore backups instead of doing regular sync if value is
   * set to true.
   */
  public void restoreBackup(boolean restore) {
    isToRestoreBackup = restore;
  }

  public void setSFTPListener(SFTPSyncProgress listener) {
    mListener = listener;
  }

  public void preSync(SyncRequest req) {
    mExport.doCollect(req);
  }

  /**
   * Only the open-bills property can override ONLINE mode here; unlike processSync,
   * FORCE_FULL_IMPORT_ON_SYNC is not consulted.
   */
  public void prepareSync() {
    String mode = getCollectionMode();
    boolean doImport = true;
    if (mode != null && mode.equals("ONLINE")) {
      doImport = false;
    }

    if (CASConf.getPropertyBoolean("force.to.download.open.bills.in.online.mode", false)) {
      doImport = true;
    }
    if (doImport) {
      mImport.prepareSync();
    }
  }

  /**
   * Returns OFFLINE when the license has no value, and an empty string when reading the license
   * fails, so a failed read never counts as ONLINE and imports still run.
   */
  private String getCollectionMode() {
    String mode;
    try {
      mode = LicenseUtils.getPropertyFromLicense(CASConf.getAppContext(), "DEVICE_COLLECTION_MODE");
      if (TextUtils.isEmpty(mode)) {
        mode = "OFFLINE";
      }
    } catch (TechnicalException e) {
      mode = "";
    }
    return mode;
  }

  /**
   * Imports bills to the local database and exports collected data to the server, or restores
   * backups if that was requested.
   * 
   * @param sftpManger - SFTP operator
   * @param rest - REST client used for the export
   * @param syncRequest - represents parameters for sync
   * 
   * @return true - if sync was performed without any errors.
   */
  public boolean processSync(SftpManager sftpManger, RestHttpClientOld rest, SyncRequest syncRequest) {
    // A restore request replaces the whole import/export pass, and result stays true unless
    // restoreBackups throws.
    boolean result = true;
    try {
      restManger = new SFTPRestManager(syncRequest, rest);
      if (isToRestoreBackup) {
        mImport.restoreBackups();
      } else {
        String mode = getCollectionMode();
        boolean doImport = true, doExport = true;

        // Example: in ONLINE mode with both force flags false, import and export are skipped and
        // true is returned; either force flag turns only the import back on.
        if (mode != null && mode.equals("ONLINE")) {
          doImport = false;
          doExport = false;
        }

        if (SConf.getBoolean("FORCE_FULL_IMPORT_ON_SYNC")) {
          doImport = true;
        }

        if (CASConf.getPropertyBoolean("force.to.download.open.bills.in.online.mode", false)) {
          doImport = true;
        }

        // Export still runs after a failed import; a failure in either one makes the result false.
        if (doImport && !mImport.doImport(sftpManger)) {
          result = false;
        }

        if (doExport && !mExport.doExport(sftpManger, restManger)) {
          result = false;
        }
      }
    } catch (Throwable t) {
      result = false;
      SLog.c("Unexpected error while synchronization, durining processSync", t);
    } finally {
      // Runs after an exception too, so the workers, the SFTPQuery state and the REST manager are
      // released on every path.
      cleanup();
    }

    return result;
  }

  /**
   * The workers and the context are nulled, so a later call that reaches mImport or mExport needs
   * a fresh getInstance first; the handler and the listener survive.
   */
  private void cleanup() {
    /* force to clean memory */
    mImport = null;
    mExport = null;
    isToRestoreBackup = false;
    mAppContext = null;
    SFTPQuery.clear();
    if (restManger != null) {
      restManger.close();
      restManger = null;
    }
  }

  @Override
  public void onSFTPSyncProgressChanged(final int status, final long currentOperation, final long totalOperations) {
    // Posting moves the callback onto the main thread; the listener is read only when the task
    // runs, so a listener swapped or cleared in between receives the event instead, or nobody
    // does.
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mListener != null) mListener.onSFTPSyncProgressChanged(status, currentOperation, totalOperations);
      }
    });
  }

  /**
   * Sums the import and export estimates in bytes and logs the total before returning it.
   */
  public long estimateRequiredSizeToSync() {
    long size = mImport.estimateRequiredSizeToSync();
    size += mExport.estimateRequiredSizeToSync();

    SLog.i("Required size to SFPSync: " + size + " bytes");

    return size;
  }

  public void downloadHeaders(SftpManager sftpManager) {
    mImport.downloadHeaders(sftpManager);
  }
}
