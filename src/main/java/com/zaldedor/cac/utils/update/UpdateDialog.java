/*
 * Checks, for a logged-in administrator, whether the backend offers a newer version of the
 * application, then downloads that package and opens the system installer on it. isAdminUpdate
 * fetches the offer on a worker thread and stores it in the static offer field. The dialog built
 * afterwards reads the offer's version for its message and its url for the download, so
 * isAdminUpdate has to run first. The download runs in an AsyncTask and writes the package into
 * the application directory.
 */
package com.zaldedor.cac.utils.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.zaldedor.cac.R;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.utils.MemUtils;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.webservices.RestHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * The administrator's update of the application: the backend offers a newer version (its
 * "version" above the installed version code, its package at "url"); the dialog downloads it into
 * the application directory and hands it to the system's installer.
 */
public class UpdateDialog extends AlertDialog {

	private static final String UPDATE_URL = "/core/update";
	private static final String UPDATE_FILE = "update.apk";

	/**
	 * Set by isAdminUpdate only when the offered version is newer, otherwise null; the constructor
	 * and download read it.
	 */
	private static Map<String, String> offer;

	public UpdateDialog(final Context context) {
		super(context);
		setTitle(R.string.cac_update_title);
		setMessage(context.getString(R.string.cac_update_text, offer == null ? "" : offer.get("version")));
		setButton(BUTTON_POSITIVE, context.getString(R.string.cac_update_install), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				download(context);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
	}

	/**
	 * @return true when an administrator is logged in and the backend offers a version newer than
	 * the installed one
	 */
	public static boolean isAdminUpdate(Context context) {
		// Cleared first, so an offer from an earlier check does not outlive a later failed or
		// negative check.
		offer = null;
		if (!UserManager.isAdmin()) {
			return false;
		}
		final Map<String, String>[] answer = new Map[1];
		Thread request = new Thread(new Runnable() {
			@Override
			public void run() {
				RestHttpClient client = new RestHttpClient();
				try {
					List<Map<String, String>> list = client.getData(UPDATE_URL);
					answer[0] = list.isEmpty() ? null : list.get(0);
				} catch (Exception e) {
					SLog.w("No update information: " + e.getMessage());
				} finally {
					client.destroy();
				}
			}
		});
		request.start();
		try {
			// Waits at most 5 s; if the request is still running then, answer[0] is still null and
			// the method answers false.
			request.join(5000);
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Example: an offered "42" against installed 41 stores the offer; "41", or a version
			// that is not a number (the parse error is caught below), leaves offer null.
			if (answer[0] != null && answer[0].get("version") != null && Integer.parseInt(answer[0].get("version")) > installed) {
				offer = answer[0];
			}
		} catch (Exception e) {
			SLog.w("Update information cannot be read: " + e.getMessage());
		}
		return offer != null;
	}

	private static void download(final Context context) {
		final String url = offer == null ? null : offer.get("url");
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				File file = new File(CASConf.getApplicationDir(), UPDATE_FILE);
				try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
					MemUtils.copy(in, out);
					return file;
				} catch (Exception e) {
					SLog.e("Update cannot be downloaded from " + url, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file == null) {
					SmopaSimpleAlert.showToastActionFailed(context);
					return;
				}
				// The authority (package name plus ".files") must match a FileProvider that the
				// application declares.
				Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".files", file);
				Intent install = new Intent(Intent.ACTION_INSTALL_PACKAGE, uri);
				// The read grant lets the installer open the content URI; NEW_TASK is needed
				// because the context need not be an Activity.
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			}
		}.execute();
	}
}
