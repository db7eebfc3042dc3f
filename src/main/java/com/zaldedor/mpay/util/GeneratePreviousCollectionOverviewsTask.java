/*
 * Runs the SqlQuery generation of previous collection overviews off the UI thread while a
 * non-cancellable progress dialog is shown. It generates for one biller when billerItem is set, or
 * for all billers otherwise. On success the calendar activity refreshes; on failure it shows an
 * action-failed toast and closes the activity.
 */
package com.zaldedor.mpay.util;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.CollectionHistoryCalendarActivity;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;

public class GeneratePreviousCollectionOverviewsTask extends AsyncTask<Void, Void, Boolean>{

	private CollectionHistoryCalendarActivity context;
	private ProgressDialog progressDialog;
	private MpayBiller billerItem;

	public GeneratePreviousCollectionOverviewsTask(CollectionHistoryCalendarActivity context, MpayBiller billerItem) {
		super();
		this.context = context;
		this.billerItem = billerItem;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.collection_history_generating_data));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			if(billerItem != null) {
				SqlQuery.generatePreviousCollectionOverviewsForBiller(context, billerItem);
			} else {
				SqlQuery.generatePreviousCollectionOverviews(context);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during generation becomes false, which leads onPostExecute to the
			// failure path.
			return false;
		}
	}


	@Override
	protected void onPostExecute(Boolean success) {

		try{
			// Errors from dismissing are ignored, for example when the dialog's window is already
			// gone.
			progressDialog.dismiss();
		}catch(Throwable t){}

		// Checks for null before unboxing the Boolean.
		if(success != null && success){
			try {
				// Errors while refreshing are swallowed, so they neither show the alert nor finish
				// the activity.
				context.refreshFirstCollectionOverviewItem();
				context.refresh();
			} catch (Exception e) {

			}

		}else{
			SmopaSimpleAlert.showToastActionFailed(context);
			context.finish();
		}
	}
}
