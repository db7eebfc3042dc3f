/*
 * Sets up the MPAY application on top of the shared base configuration: storage, logging names,
 * activities, database, encrypted tables, sync handling and scheduled jobs. Two entry points split
 * the work. initApplication only registers settings and classes, so it stays cheap on the UI
 * thread. initApplicationBackground does the slow asset copying and reports progress through the
 * listener it is given. Jobs and the export action registered here are what the background sync
 * jobs later rely on.
 */
package com.zaldedor.mpay;

import android.content.Context;

import com.zaldedor.cac.configuration.CACConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.synchronization.SynchronizationManager;
import com.zaldedor.cas.utils.AssetsCopingManager;
import com.zaldedor.cas.utils.SmopaVersion;
import com.zaldedor.cas.utils.interfaces.ProgressListener;
import com.zaldedor.cas.utils.scheduler.SchedulerManager;
import com.zaldedor.mpay.activity.BackgroudSyncJob;
import com.zaldedor.mpay.activity.ForceSyncLockJob;
import com.zaldedor.mpay.activity.ForceSyncThresholdJob;
import com.zaldedor.mpay.activity.ForceSyncWarningJob;
import com.zaldedor.mpay.activity.SMPStartActivity;
import com.zaldedor.mpay.activity.SMPSyncProcessActivity;
import com.zaldedor.mpay.db.AppConf;
import com.zaldedor.mpay.db.DaoFactory;
import com.zaldedor.mpay.db.DbCreator;
import com.zaldedor.mpay.sync.MpaySyncMessage;
import com.zaldedor.mpay.sync.SMPCustomSyncWorker;
import com.zaldedor.mpay.sync.sftpsync.SimpleExport;

import java.util.ArrayList;

/**
 * Application Configuration class.</br> 
 * Please set some properties of the application IN the method {@link SmopaAppConfiguration#initApplication(Context)}.</br>
 * NOTE: Do not do any complex IO process in the method {@link SmopaAppConfiguration#initApplication(Context)} because
 * it is executed on the UI and blocks it during loading</br>
 * For Background or complex IO process use the method {@link SmopaAppConfiguration#initApplicationBackground(Context, ProgressListener)}. 
 *
 */
public class SmopaAppConfiguration extends CACConf {
	
	@Override
	protected void initApplication(Context appContext) {
		SLog.d("initApplication");
		
		// The application directory and the database file are both put on external storage, which
		// is why a free-space requirement is set right after.
		setApplicationDirLocation(appContext, true); 
		putDatabaseOnExternal(appContext, true);
		setSDCardRequiredSpace(536870912L);// 512MB
		SLog.setApplicationName("MPAY");
		SmopaVersion.setApplicationShortName("mpay");
		SmopaVersion.setApiVersion("1.0");
		
		// define activities
		setStartActivity(SMPStartActivity.class);
		setSyncProgressActivity(SMPSyncProcessActivity.class);
		setDefaultConfigurationResource(com.zaldedor.mpay.R.xml.mpay_config_meta);
		setAppConfClass(AppConf.class);
		
		// init database
		DatabaseHelper.init(1, new DaoFactory());
		SLog.i("database version: 2");
		// The access manager gets version 2, matching the logged value, while the helper gets its
		// own number; changing the schema version means updating this call and the log line
		// together.
		DatabaseAccessManager.initDatabase(2, new DbCreator(), null);

		// These names are handed to the base configuration as the tables to encrypt; a new table
		// is only included if its exact name is added to this list.
		ArrayList<String> encryptedTables = new ArrayList<String>();
		encryptedTables.add("cas_apisetting");
		encryptedTables.add("cac_systemmessage");
		encryptedTables.add("cas_configuration");
		encryptedTables.add("cas_user");
		encryptedTables.add("cac_party");
		encryptedTables.add("mpay_biller");
		encryptedTables.add("mpay_collection_overview");
		encryptedTables.add("mpay_bill_paid");
		encryptedTables.add("mpay_billerversion");
		encryptedTables.add("mpay_collector_company");
		encryptedTables.add("mpay_collector_companyversion");
		encryptedTables.add("mpay_payment_collected");
		encryptedTables.add("mpay_receipt");
		encryptedTables.add("mpay_charge");
		encryptedTables.add("mpay_account");
		encryptedTables.add("mpay_account_movement");
		
		// The list is registered before the sync worker and jobs, so everything set up after this
		// point sees the full encrypted-table set.
		setEncryptedTablesList(encryptedTables);
		
		// register syncWorker
		SynchronizationManager.setCustomSyncWorker(SMPCustomSyncWorker.class);
		// SimpleExport handles EXPORT_PAID_BILLS, the same action both background sync jobs send
		// once bound to the sync service.
		SynchronizationManager.registerSyncServiceAction(MpaySyncMessage.EXPORT_PAID_BILLS, new SimpleExport());
		
		// register jobs
		SchedulerManager.registerJob(appContext, "ForceSyncWarning", new ForceSyncWarningJob());
		// Jobs are registered under string names, and the same names are used to remove them; the
		// retry job for failed background sync is not listed here and is only registered on
		// demand.
		SchedulerManager.registerJob(appContext, "ForceSyncLock", new ForceSyncLockJob());
		SchedulerManager.registerJob(appContext, "MpayBackgroudSync", new BackgroudSyncJob());
		SchedulerManager.registerJob(appContext, "ForceThresholdCheck", new ForceSyncThresholdJob());
		
	}
	
	/**
	 * Progress is reported as 0 of 1 before copying and 1 of 1 after, so the listener must not be
	 * null.
	 */
	@Override
	public void initApplicationBackground(Context appContext, ProgressListener listener) {
		SLog.d("initApplicationBackground");
		
		int total = 1, i = 0;
		listener.onProgressChanged(i++, total);

		// copy images and files from assets to the internal file directory
		AssetsCopingManager coping = new AssetsCopingManager();
		// Each logo density folder is queued separately; nothing is written until copy is called
		// below.
		coping.addAssetDir(appContext, "logo", 2, false);
		coping.addAssetDir(appContext, "logo-ldpi", 2, false);
		coping.addAssetDir(appContext, "logo-mdpi", 2, false);
		coping.addAssetDir(appContext, "logo-hdpi", 2, false);
		// The small database is queued only when the property reads "true", ignoring case, and it
		// is copied straight over the configured database file path.
		if (getProperty("copy.small.database").equalsIgnoreCase("true")) {
			coping.addAsset("smopa_1k.db", getDatabaseFile().getAbsolutePath(), 1, false);
		}
		coping.copy(appContext);
		listener.onProgressChanged(total, total);

	}

}
