/*
 * Base for background tasks that show an indeterminate please-wait dialog while they run.
 * onPreExecute shows it unless hideProgress is set, and onPostExecute dismisses it. When
 * cancelable, closing the dialog also cancels the task and shows a toast.
 */
package com.zaldedor.mpay.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.mpay.R;

public abstract class TaskWithProgressDialog<A, T> extends AsyncTask<A, Void, T> {

	private ProgressDialog progressDialog;
	private Context context;
	protected boolean cancelable = true;

	protected boolean hideProgress;

	public TaskWithProgressDialog(Context context, boolean hideProgress) {
		this.context = context;
		this.hideProgress = hideProgress;
		this.cancelable = true;
	}

	public TaskWithProgressDialog(Context context, boolean hideProgress, boolean cancelable) {
		this.context = context;
		this.hideProgress = hideProgress;
		this.cancelable = cancelable;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground; with hideProgress true no dialog is
		// created, so getProgressDialog returns null.
		if (!hideProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.generic_operation_please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(cancelable);
			if (cancelable) {
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel(true) may interrupt the background thread; AsyncTask then calls
						// onCancelled instead of onPostExecute, while the dialog is already closed
						// by the cancel itself.
						TaskWithProgressDialog.this.cancel(true);
						SmopaSimpleAlert.showToast(context, R.string.generic_operation_canceled);
					}
				});
			}
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(T result) {
		// Subclasses that override this must call super, or the dialog stays open.
		if (!hideProgress) {
			progressDialog.dismiss();
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

}
