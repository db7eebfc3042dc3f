/*
 * Drives the start screen as a small state machine over four overlaid views: refresh shows loading
 * until CACConf reports ready, then provisioning while no device id is stored, then login while no
 * user is set, then the menu. Provisioning runs on an AsyncTask, and login checks a hex SHA-256 of
 * the password against local users; both end in refresh. Menu items name public handler methods
 * taking a View, which are found by reflection. The insideApp flag tells onPause whether the next
 * screen belongs to the app.
 */
package com.zaldedor.cac.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldedor.cac.R;
import com.zaldedor.cac.configuration.CACConf;
import com.zaldedor.cac.utils.SmopaSqlQuery;
import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cac.utils.baseactivities.SmopaBaseActivity;
import com.zaldedor.cac.utils.update.UpdateDialog;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.synchronization.DeviceProvisioning;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.DateFormats;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.scheduler.SchedulerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The start screen: it waits for the application's start, asks for the backend and the device's
 * registration credentials while the device is not provisioned, then for the login, then shows the
 * menu of getMenuItems() in getMenuItemColumnsNum() columns. A menu item calls its handler, a
 * public method taking a View, by name on this activity.
 */
public abstract class SmopaStartActivity extends SmopaBaseActivity {

	public enum MenuItemType {
		NORMAL, SYNCHRONIZATION, SETTINGS, SYSTEM_TIME_INFO, RESET_USER_PASS
	}

	/**
	 * One menu entry; the title is resolved from its resource once, and toString returns it so
	 * that ArrayAdapter's default text binding shows it.
	 */
	public static class MenuItemDef {
		final String title;
		final int iconResId;
		/**
		 * Name of a public method of the activity's class with a single View parameter, invoked
		 * when the entry is clicked.
		 */
		final String handlerName;
		final MenuItemType type;

		public MenuItemDef(Activity activity, int titleResId, int iconResId, String handlerName, MenuItemType type) {
			this.title = activity.getString(titleResId);
			this.iconResId = iconResId;
			this.handlerName = handlerName;
			this.type = type;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * Request code of the sync screen; onActivityResult refreshes when it comes back.
	 */
	private static final int REQUEST_SYNC = 21;

	private boolean insideApp = false;
	private View loadingView, provisioningView, loginView, menuView;

	@Override
	protected boolean isScreenCanBeAlone() {
		return true;
	}

	@Override
	protected void initGui() {
		setContentView(R.layout.cac_start_activity);
		loadingView = findViewById(R.id.cacStartLoading);
		provisioningView = findViewById(R.id.cacStartProvisioning);
		loginView = findViewById(R.id.cacStartLogin);
		menuView = findViewById(R.id.cacStartMenu);
		findViewById(R.id.cacProvisionButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				provision();
			}
		});
		findViewById(R.id.cacLoginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.cacLogoutButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the user makes refresh fall back to the login view.
				UserManager.setUser(null);
				refresh();
			}
		});
	}

	@Override
	protected void loadData() {
		// Before the background start is done, the callback is queued and later run by CACConf on
		// the UI thread once it ends; afterwards it runs at once.
		CACConf.runWhenReady(new Runnable() {
			@Override
			public void run() {
				// The queued callback can run after the activity began finishing, and the refresh
				// is skipped then.
				if (!isFinishing()) {
					refresh();
				}
			}
		});
	}

	/** Shows the part that fits: loading, provisioning, login or the menu. */
	@Override
	public void refresh() {
		// Guards calls that come before initGui has found the views.
		if (loadingView == null) {
			return;
		}
		View shown = loadingView;
		if (CACConf.isReady()) {
			if (!SmopaSqlQuery.isDeviceProvisioned(this)) {
				shown = provisioningView;
			} else if (UserManager.getUser() == null) {
				shown = loginView;
			} else {
				shown = menuView;
				showMenu();
			}
		}
		// Exactly one of the four parts is visible; the others are GONE so they take no space.
		for (View part : new View[] { loadingView, provisioningView, loginView, menuView }) {
			part.setVisibility(part == shown ? View.VISIBLE : View.GONE);
		}
	}

	private void showMenu() {
		// Only reached when refresh found a user, so user is not null; null name parts print as
		// empty text.
		CasUser user = UserManager.getUser();
		((TextView) findViewById(R.id.cacUserName)).setText(getString(R.string.cac_start_user,
				SmopaUtils.ifNotNull(user.getFirstName()), SmopaUtils.ifNotNull(user.getLastName())));
		// The list is rebuilt on each refresh, and the click listener below indexes this same
		// list.
		final List<MenuItemDef> items = getMenuItems();
		GridView grid = (GridView) findViewById(R.id.cacMenuGrid);
		grid.setNumColumns(getMenuItemColumnsNum());
		grid.setAdapter(new ArrayAdapter<MenuItemDef>(this, R.layout.cac_menu_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				// The item's icon is drawn above its title text.
				view.setCompoundDrawablesWithIntrinsicBounds(0, getItem(position).iconResId, 0, 0);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMenuItemClicked(items.get(position), view);
			}
		});
	}

	private void onMenuItemClicked(MenuItemDef item, View view) {
		// Set first so that onPause, when the handler starts another screen, counts that screen as
		// inside the app.
		setInsideApp(true);
		try {
			// getMethod finds only public methods, inherited ones included; a missing name, a
			// wrong signature or an exception thrown by the handler all land in the catch.
			getClass().getMethod(item.handlerName, View.class).invoke(this, view);
		} catch (Exception e) {
			SLog.e("menu handler " + item.handlerName + " failed", e);
			SmopaSimpleAlert.showToastActionFailed(this);
		}
	}

	/** @return the menu's items; subclasses add theirs to the list */
	protected List<MenuItemDef> getMenuItems() {
		// The base menu is empty, and a fresh list is returned on each call, so subclasses may add
		// to it.
		return new ArrayList<MenuItemDef>();
	}

	protected int getMenuItemColumnsNum() {
		return 3;
	}

	private void provision() {
		final String url = ((EditText) findViewById(R.id.cacBackendUrl)).getText().toString();
		final String login = ((EditText) findViewById(R.id.cacRegistrationLogin)).getText().toString();
		final String password = ((EditText) findViewById(R.id.cacRegistrationPassword)).getText().toString();
		// Indeterminate and not cancelable, so the user waits for the outcome.
		final ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.cac_start_provisioning), true, false);
		new AsyncTask<Void, Void, Exception>() {
			@Override
			protected Exception doInBackground(Void... params) {
				try {
					// Runs off the UI thread; the exception is returned rather than thrown so that
					// onPostExecute can report it on the UI thread.
					DeviceProvisioning.provision(getApplicationContext(), url, login, password);
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception failure) {
				progress.dismiss();
				if (failure != null) {
					SLog.e("provisioning failed", failure);
					SmopaSimpleAlert.showError(R.string.cac_start_provisioning_title,
							getString(R.string.cac_start_provisioning_failed, failure.getMessage()), SmopaStartActivity.this);
				}
				// Runs after success and failure alike; once provisioning has stored the device
				// id, refresh moves on to login.
				refresh();
			}
		}.execute();
	}

	private void login() {
		// The username is trimmed, while the password is hashed exactly as typed.
		String username = ((EditText) findViewById(R.id.cacUsername)).getText().toString().trim();
		EditText passwordView = (EditText) findViewById(R.id.cacPassword);
		String hash = SmopaUtils.getEncryptedPassword(passwordView.getText().toString());
		CasUser user = null;
		try {
			for (CasUser candidate : getHelper().getSimpleDao(CasUser.class).queryForEq("username", username)) {
				// Stored hashes are hex and are compared ignoring case; when several users share
				// the name, the last one whose hash matches wins.
				if (hash.equalsIgnoreCase(candidate.getPasswordHash())) {
					user = candidate;
				}
			}
		} catch (Exception e) {
			// A failing query is logged and treated as no match.
			SLog.e(e);
		}
		// The password field is cleared whether or not the login succeeds.
		passwordView.setText("");
		if (user == null) {
			SmopaSimpleAlert.showToast(this, R.string.cac_start_login_failed);
			return;
		}
		SLog.i("logged in: " + username);
		UserManager.setUser(user);
		refresh();
	}

	/** Opens the sync screen for the type (21 = normal sync). */
	protected void startSync(int syncType) {
		// REQUEST_SYNC is the request code on which onActivityResult refreshes.
		startSync(syncType, REQUEST_SYNC);
	}

	/**
	 * @param insideApp true while the next screen is one of the application's own; a screen outside
	 * it (false) counts as time away for the auto logout
	 */
	protected void setInsideApp(boolean insideApp) {
		this.insideApp = insideApp;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (insideApp) {
			// Leaving for one of the app's own screens resets the timestamp to 0, so the time
			// spent there does not count as time away.
			setTimestamp(0L);
		}
	}

	@Override
	protected void onResume() {
		// Cleared before super.onResume, so each departure must set it again and a screen opened
		// any other way counts as outside.
		insideApp = false;
		super.onResume();
	}

	/**
	 * Lists the settings (the keys of the AppConf class) with their values; a tap edits one, and
	 * the scheduler's alarms follow the stored value.
	 */
	public void onSettingsButtonClicked(View target) {
		final List<String> keys = new ArrayList<String>();
		// The settings' keys are the values of the public static String fields of the AppConf
		// class, not the field names.
		for (Field field : CASConf.getAppConfClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				try {
					keys.add((String) field.get(null));
				} catch (IllegalAccessException e) {
					SLog.e(e);
				}
			}
		}
		List<String> rows = new ArrayList<String>();
		for (String key : keys) {
			// Each row reads key = value, with an unset value shown as empty.
			rows.add(key + " = " + SmopaUtils.ifNotNull(SConf.getString(key)));
		}
		new AlertDialog.Builder(this).setTitle(R.string.startSettings)
				.setItems(rows.toArray(new String[rows.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// rows and keys share their order, so the tapped index picks the key.
						editSetting(keys.get(which));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void editSetting(final String key) {
		final EditText input = new EditText(this);
		input.setText(SConf.getString(key));
		new AlertDialog.Builder(this).setTitle(getString(R.string.cac_settings_edit, key)).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = input.getText().toString().trim();
						// The type is guessed from the text: "TRUE" or "false" becomes a boolean,
						// "42" or "-7" becomes an Integer, anything else such as "12.5" stays a
						// string, and empty text clears the value as null.
						if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
							SConf.set(key, Boolean.valueOf(value), SConf.TYPE_BOOLEAN);
						} else if (value.matches("-?\\d+")) {
							SConf.set(key, Integer.valueOf(value), SConf.TYPE_INTEGER);
						} else {
							SConf.set(key, value.length() == 0 ? null : value, SConf.TYPE_STRING);
						}
						// the scheduled jobs read the settings for their cron expressions
						SchedulerManager.updateScheduler(getApplicationContext());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/** Shows the device's time, the server's time and their difference. */
	public void onSystemTimeInfoButtonClicked(View target) {
		Date device = new Date();
		Date server = new ServerDate();
		// The difference is in whole seconds, server minus device, truncated: a server 1999 ms
		// ahead shows 1, and one 3 s behind shows -3.
		new AlertDialog.Builder(this).setTitle(R.string.systemTimeInfoDialogTitle)
				.setMessage(getString(R.string.cac_system_time_text, DateFormats.getTimestamp(this, device),
						DateFormats.getTimestamp(this, server), (server.getTime() - device.getTime()) / 1000))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** The administrator picks a user and gives a new password. */
	public void onManageUsersButtonClicked(View target) {
		final List<CasUser> users;
		try {
			users = getHelper().getSimpleDao(CasUser.class).queryForAll();
		} catch (Exception e) {
			SLog.e(e);
			SmopaSimpleAlert.showToastActionFailed(this);
			return;
		}
		// names runs parallel to users, so the chosen index maps back to the entity.
		String[] names = new String[users.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = users.get(i).getUsername();
		}
		new AlertDialog.Builder(this).setTitle(R.string.startManageUsers).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetPassword(users.get(which));
			}
		}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void resetPassword(final CasUser user) {
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(getString(R.string.cac_manage_users_new_password, user.getUsername())).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stored in the same hex SHA-256 form that login compares against; empty
						// input is hashed and saved like any other.
						user.setPasswordHash(SmopaUtils.getEncryptedPassword(input.getText().toString()));
						try {
							// The update writes the whole entity; a failure is logged and shown as
							// a failed action.
							getHelper().getSimpleDao(CasUser.class).update(user);
							SmopaSimpleAlert.showToast(SmopaStartActivity.this, R.string.cac_manage_users_password_set);
						} catch (Exception e) {
							SLog.e(e);
							SmopaSimpleAlert.showToastActionFailed(SmopaStartActivity.this);
						}
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public void onAdminUpdateClicked(View target) {
		new UpdateDialog(this).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes on any result of the sync screen, success or not.
		if (requestCode == REQUEST_SYNC) {
			refresh();
		}
	}
}
