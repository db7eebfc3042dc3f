package com.zaldedor.cac.utils.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.zaldedor.cac.R;
import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.entity.core.CasUser;

/**
 * Asks for a secret before an action goes on and reports the outcome.
 */
public class AuthManager {

	public enum AuthTypes {
		/** the logged-in user, with the password of the login */
		USER
	}

	/**
	 * Asks the user for the login password; the answer is compared with the user's stored password
	 * hash. A wrong password is shown and reported as failed, and so is a cancelled question.
	 */
	public static void authenticateUser(final Activity activity, final CasUser user, final AuthenticationInterface callback) {
		final EditText passwordView = new EditText(activity);
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.cac_auth_user_title)
				.setView(passwordView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = passwordView.getText().toString();
						boolean succeeded = user != null && user.getPasswordHash() != null
								&& user.getPasswordHash().equalsIgnoreCase(SmopaUtils.getEncryptedPassword(password));
						if (!succeeded) {
							SLog.w("wrong password given for user " + (user != null ? user.getServerId() : null));
							SmopaSimpleAlert.showToast(activity, R.string.cac_auth_wrong_password);
						}
						callback.onAuthenticated(null, null, AuthTypes.USER, succeeded);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.create();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onAuthenticated(null, null, AuthTypes.USER, false);
			}
		});
		dialog.show();
	}
}
