/*
 * Shows sync progress on screen while an SFTP-based synchronization runs, turning each phase
 * report into a percentage on one 0–100 bar. The activity registers itself as the sync listener
 * while it is in the foreground. Each status report goes through onSFTPSyncProgressChanged, which
 * maps it to a ProgressType phase. onProgress then gives that phase its slice of the bar, and
 * onUpdateProgress records the slice's start and end. Every two seconds a timer creeps the bar
 * toward the end of the current slice, so it keeps moving between reports. A STATUS_ASK_USER
 * report opens a dialog whose buttons tell the custom sync worker how to continue.
 */
package com.zaldedor.mpay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.zaldedor.cac.utils.activity.SyncProgressActivity;
import com.zaldedor.cas.synchronization.SynchronizationManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.sync.sftpsync.SFTPSync;
import com.zaldedor.mpay.sync.sftpsync.SFTPSyncProgress;

import java.util.Timer;
import java.util.TimerTask;

public class SMPSyncProcessActivity extends SyncProgressActivity implements SFTPSyncProgress {

	/**
	 * Internal phase keys used only to choose a bar range in onProgress; each carries its own
	 * constant name as a string.
	 */
	private enum ProgressType {
		STARTED("STARTED"),
		DOWNLOADING_HEADER_FILES("DOWNLOADING_HEADER_FILES"),
		DOWNLOADING_ZIP_FILES("DOWNLOADING_ZIP_FILES"),
		DATABASE_OPERATIONS("DATABASE_OPERATIONS"),
		TRANSFER_DATA_TO_SERVER("TRANSFER_DATA_TO_SERVER"),
		CREATE_INDEX("CREATE_INDEX"),
		DROP_INDEX("DROP_INDEX"),
		ENDING("ENDING"),
		FINISHED("FINISHED"),
		IMPORT_FINISHED("IMPORT_FINISHED"),
		EXPORT_FINISHED("EXPORT_FINISHED");
		private String name;
		private ProgressType(String name){
			this.name = name;
		}
		public String getName(){
			return name;
		}
	}

	/**
	 * Set false when header downloads start and true once index creation starts; this picks the
	 * bar range used for the server-transfer phase.
	 */
	private boolean fullSync = false;
	
	/**
	 * Current, target and starting bar values, all from 0 to 100. The timer raises progress toward
	 * progressNext.
	 */
	private float progress = 0f;
	private float progressNext = 0f;
	private float progressLast = 0f;
	private long progressLastTimestamp = 0;
	/**
	 * Stays false until the first phase report, so the timer does nothing before real progress
	 * arrives.
	 */
	private boolean smoothProgressEnabled = false;
	  
	/**
	 * Single background timer; onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	
	private long start;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 Log.d("SMPSyncProcessActivity", "Start Synchronization");
		 // Taken before super.onCreate so the duration logged in onDestroy covers the whole screen
		 // lifetime.
		 start = System.currentTimeMillis();
		 super.onCreate(savedInstanceState);
		
		// timer which runs every 2 second and fake smooth progress
		TimerTask doAsynchronousTask = new TimerTask() {
		      @Override
		      public void run() {

		          // The timer runs on its own thread, so the update is posted to the main handler.
		          // That keeps both the view changes and the reads and writes of the progress
		          // fields on the UI thread.
		          getMainHandler().post(new Runnable() {
		            @Override
		            public void run() {
		              if (!smoothProgressEnabled) {
		                return;
		              }		              

		              // Adds 1 percent per tick, capped at progressNext. Example: progress 9 and
		              // next 12 gives 10, 11, 12, then no further change until a new report.
		              if (progress <= progressNext) {
		                  progress = progress + 1f;
		                  progress = Math.min(progress, progressNext);
		                  setProgressBar((int) progress);
		              }
		            }
		          });		          
		      }
		    };   
		    
	    // No initial delay, then repeats every 2000 ms until cancelled.
	    timer.schedule(doAsynchronousTask, 0, 2000);
		    
		super.setProgressBar(0);
	}
	 
	@Override
	protected void onDestroy() {
	      Log.d("SMPSyncProcessActivity", "Finish Synchronization in " + (System.currentTimeMillis() - start) + " ms");
	      // Cancelling stops further ticks, so no posts reach the handler after the activity is
	      // gone.
	      if(timer!=null){
	          timer.cancel();
	      }
	      super.onDestroy();
	}
	  
	@Override
	protected void onResume(){
		// The activity receives callbacks only while resumed; onPause clears the listener so the
		// sync singleton does not call into a paused activity.
		SFTPSync.getInstance(this).setSFTPListener(this);
		super.onResume();
	}
	
	@Override
    protected void onPause(){
		SFTPSync.getInstance(this).setSFTPListener(null);
		super.onPause();
	}
	
	@Override
	public void onSFTPSyncProgressChanged(int status, long currentOperation, long totalOperations) {
		
		switch (status){
		case STATUS_IMPORT_CREATING_BACKUP:
			break;
		case STATUS_IMPORT_RESTORING_BACKUP:
			break;
		case STATUS_EXPORT_FINISHED:
			onProgress(ProgressType.EXPORT_FINISHED, currentOperation, totalOperations);

			// A nonzero currentOperation selects the success toast and zero selects the failure
			// toast. The same convention is used for the backup-restore and import results below.
			if (currentOperation != 0)
			{
				Toast.makeText(this, R.string.syncprogress_data_export_successed, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, R.string.syncprogress_data_export_faild, Toast.LENGTH_SHORT).show();
			}
			break;
		case STATUS_EXPORT_COLLECTING_DATA:
			break;
			
		case STATUS_IMPORT_RESTORING_BACKUP_FINISHED:
			if (currentOperation != 0)
			{
				Toast.makeText(this, R.string.syncprogress_backups_restoring_successed, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, R.string.syncprogress_backups_restoring_faild, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case STATUS_IMPORT_FINISHED:
			onProgress(ProgressType.IMPORT_FINISHED, currentOperation, totalOperations);

			if (currentOperation != 0)
			{
				Toast.makeText(this, R.string.syncprogress_data_import_successed, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(this, R.string.syncprogress_data_import_faild, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case STATUS_IMPORT_DOWNLOADING_HEADER_FILES:
			onProgress(ProgressType.DOWNLOADING_HEADER_FILES, currentOperation, totalOperations);
			break;
				
		case STATUS_IMPORT_DOWNLOADING_SQLZIP_FILES:
			onProgress(ProgressType.DOWNLOADING_ZIP_FILES, currentOperation, totalOperations);
			break;
			
		case STATUS_IMPORT_DATABASE_OPERATIONS:
			onProgress(ProgressType.DATABASE_OPERATIONS, currentOperation, totalOperations);
			break;
		
		case STATUS_EXPORT_TRANSFERING_DATA_TO_SERVER:
			onProgress(ProgressType.TRANSFER_DATA_TO_SERVER, currentOperation, totalOperations);
			break;
			
		// Sync waits on the user here. The dialog is not cancelable, so one of its three buttons
		// must be pressed to continue.
		case STATUS_ASK_USER:
			showSyncDialog(getString(R.string.syncprogress_ask_previous_time_sync_faild), 
					getString(R.string.syncprogress_response_restore_backup), 
					getString(R.string.syncprogress_response_process_sync),
					getString(R.string.cancel));
			break;
	
			
		case STATUS_EXPORT_FINISH_COLLECTING_DATA:
			break;
		case STATUS_IMPORT_DATABASE_CREATING_INDEXES:
			onProgress(ProgressType.CREATE_INDEX, currentOperation, totalOperations);
			break;

		case STATUS_IMPORT_DATABASE_DROPING_INDEXES:
			onProgress(ProgressType.DROP_INDEX, currentOperation, totalOperations);
			break;
			
		case STATUS_IMPORT_ENDING_TRANSACTION :
			onProgress(ProgressType.ENDING, currentOperation, totalOperations);
			break;
			
		default: 
			// Any status not listed above puts back the status text supplied by the parent class.
			mStatus.setText(getParentStatusText());
		}
	}

	/**
	 * Each button is added only if its label is non-null. The positive button restores the backup
	 * before calling continueSync(0). The neutral button calls continueSync(0) without a restore.
	 * The negative button calls continueSync(1).
	 */
	private void showSyncDialog(String msg, String b1, String b2, String b3){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false);
		if(b1 != null){
			builder.setPositiveButton(b1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SFTPSync.getInstance(SMPSyncProcessActivity.this).restoreBackup(true);
					SynchronizationManager.getCustomSyncWorker(SMPSyncProcessActivity.this).continueSync(0);
					dialog.cancel();
				}
			});
		}
		if(b2 != null){
			builder.setNeutralButton(b2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SynchronizationManager.getCustomSyncWorker(SMPSyncProcessActivity.this).continueSync(0);
					dialog.cancel();
				}
			});
		}
		if(b3 != null){
			builder.setNegativeButton(b3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SynchronizationManager.getCustomSyncWorker(SMPSyncProcessActivity.this).continueSync(1);
					dialog.cancel();
				}
			});
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Splits the bar into fixed bands: zip download 0–30, database work 30–70, index creation
	 * 70–95, and server transfer 95–100 after indexes or 70–100 otherwise.
	 */
	private void onProgress(ProgressType phrase, long currentTask, long maxTask)  {
		
		switch (phrase){
		case DOWNLOADING_HEADER_FILES : {
			onUpdateProgress(0, 0);
			fullSync = false;
			break;
		}
		case DOWNLOADING_ZIP_FILES : {
			
			float range = 30f;
			// Each task gets an equal share of the band, and next marks the end of the current
			// task. Example: maxTask 10 and currentTask 3 give step 3, value 9, next 12.
			float step = (range / maxTask);
			
			float value = step * currentTask;
			float next = step * (currentTask+1);
			
			// When currentTask equals maxTask, next would pass the band end (33 in the example
			// above), so it is capped at 30.
			if (next > range) {
				next = range;
			}
			
			onUpdateProgress(value, next);			
			break;
		}
		case DATABASE_OPERATIONS : {
			
			float range = 40f;
			float step = (range / maxTask);
			
			// Same share calculation, shifted by 30. Example: maxTask 4 and currentTask 1 give
			// step 10, value 40, next 50.
			float value = (step * currentTask) + 30f;
			float next = (step * (currentTask+1)) + 30f;
			
			if (next > (30 + range)) {
				next = (30 + range);
			}
			
			onUpdateProgress(value, next);			
			break;
		}
		case CREATE_INDEX : {
			// Index creation has no task counts, so the timer creeps from 70 toward 95 across the
			// whole step.
			onUpdateProgress(70, 95);
			fullSync = true;
			break;			
		}
		case TRANSFER_DATA_TO_SERVER : {
			
			// When indexes were built, only the last 5 percent is left for the transfer. Otherwise
			// the transfer takes the 30 percent that index creation would have used.
			if (fullSync) {
				float range = 5f;
				float step = (range / maxTask);
				
				float value = (step * currentTask) + 95f;
				float next = (step * (currentTask+1)) + 95f;
				
				if (next > (95 + range)) {
					next = (95 + range);
				}
				
				onUpdateProgress(value, next);				
			} else {
				float range = 30f;
				float step = (range / maxTask);
				
				float value = (step * currentTask) + 70f;
				float next = (step * (currentTask+1)) + 70f;
				
				if (next > (70 + range)) {
					next = (70 + range);
				}
				
				onUpdateProgress(value, next);				
			}
			break;			
		}
		case EXPORT_FINISHED : {
			// The bar jumps straight to 100 and the timer has nowhere further to creep.
			onUpdateProgress(100, 100);
			break;
		}
		
		}

		
	}
	
	/**
	 * @param percentage def: from 0 to 100
	 * @param nextPercentage def: from 0 to 100
	 */
	private void onUpdateProgress(float percentage, float nextPercentage) {
		
		// Each report resets the start and target, so the bar may jump forward or back to the
		// reported value.
		progress = percentage;
		progressNext = nextPercentage;
		progressLast = percentage;
		progressLastTimestamp = System.currentTimeMillis();
	    smoothProgressEnabled = true;

	    // Calls the superclass version directly, so the SYNC_TYPE_NORMAL check in the override
	    // below does not block these phase-boundary updates.
	    super.setProgressBar((int) progress);
	    mStatus.setText(getString(R.string.progress, Integer.toString((int)percentage) + " %"));
	}	
	
	@Override
	protected void setProgressBar(int val) {
		// For a normal sync type, calls that go through this override are dropped. This covers the
		// timer's creeping updates.
		if(syncType == SynchronizationManager.SYNC_TYPE_NORMAL){
			return;
		}
		super.setProgressBar(val);
	}
}
