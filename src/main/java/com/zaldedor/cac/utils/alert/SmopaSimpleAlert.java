package com.zaldedor.cac.utils.alert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zaldedor.cac.R;

/**
 * Toasts and alert dialogs. A title resource id of -1 shows no title.
 */
public class SmopaSimpleAlert {

	private static AlertDialog.Builder builder(int titleResId, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (titleResId != -1) {
			builder.setTitle(titleResId);
		}
		return builder;
	}

	/** A message with an OK button. */
	public static void showAlert(int titleResId, int messageResId, Context context) {
		builder(titleResId, context).setMessage(messageResId).setPositiveButton(android.R.string.ok, null).show();
	}

	/** A question: positive answers yes, negative no. */
	public static void showAlert(Context context, int messageResId, DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative) {
		new AlertDialog.Builder(context).setMessage(messageResId).setPositiveButton(android.R.string.yes, positive)
				.setNegativeButton(android.R.string.no, negative).show();
	}

	/** A message with an icon and one button; onCancel runs when the dialog is cancelled instead. */
	public static void showAlert(int titleResId, int iconResId, String message, int buttonTextResId, Context context,
			DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
		builder(titleResId, context).setIcon(iconResId).setMessage(message).setPositiveButton(buttonTextResId, onClick)
				.setOnCancelListener(onCancel).show();
	}

	public static void showError(int titleResId, String message, Context context) {
		builder(titleResId, context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, int textResId) {
		Toast.makeText(context, textResId, Toast.LENGTH_LONG).show();
	}

	public static void showToastActionFailed(Context context) {
		showToast(context, R.string.cac_action_failed);
	}
}
