/*
 * Home screen: builds the menu grid, shows the force-sync warning on first start, and handles QR
 * receipt scans. The grid has different items for admins and other users. It wraps its layout in
 * the same balance frame as SMPBaseActivity and fills it with SMPBaseActivity.getBalanceValue on
 * each resume. A scan is started with REQUEST_CODE_SCAN, and onActivityResult decodes the returned
 * text into values that QRCodeScanDialog displays. The open dialog is kept in a field so that
 * onDestroy can dismiss it.
 */
package com.zaldedor.mpay.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldedor.cac.messages.SmopaMessagesActivity;
import com.zaldedor.cac.qrscan.ScanActivity;
import com.zaldedor.cac.start.SmopaStartActivity;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cac.utils.update.UpdateDialog;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.print.format.view.QRCodeView;
import com.zaldedor.cas.synchronization.SynchronizationManager;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.dialogs.AgentStatusDialog;
import com.zaldedor.mpay.activity.dialogs.QRCodeScanDialog;

import java.util.List;

public class SMPStartActivity extends SmopaStartActivity {

	private Dialog qrCodeDialog;

	/**
	 * Cleared after the first onStart, so the force-sync warning appears at most once per
	 * instance, not each time the user comes back from another screen.
	 */
	private boolean firstRun = true;

	@Override
	public boolean onSearchRequested() {
		// The search key acts as a shortcut to bill payment, and false stops the normal search
		// from opening.
		onPaybillButtonClicked(null);
		return false;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null),
				null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		View viewR = LayoutInflater.from(this).inflate(
				R.layout.balance_activity, null);
		// Assigns the field declared below, which onResume reads; until a layout is set it stays
		// null.
		balanceTxt = (TextView) viewR.findViewById(R.id.balanceValue);
		ViewGroup content = (ViewGroup) viewR.findViewById(R.id.contentView);

		if (params == null) {
			content.addView(view);
			setContentView(viewR);
		} else {
			content.addView(view, params);
			super.setContentView(viewR, params);
		}
	}

	private TextView balanceTxt;

	private static final int REQUEST_CODE_SCAN = 31;

	@Override
	protected void onResume() {
		if (balanceTxt != null) {
			balanceTxt.setText(SMPBaseActivity.getBalanceValue(this));
		}
		super.onResume();
	}

	@Override
	protected void onStart() {
		if (ForceSyncActivity.isFroceSyncLockPressent(this) && firstRun) {
			ForceSyncActivity.startWarning(this, ForceSyncActivity.TYPE_FORCESYNC_LOCK);
		}
		firstRun = false;

		super.onStart();
	}

	public void onPaybillButtonClicked(View target) {
		Intent intent = new Intent(this, BillersActivity.class);
		// Paybill and collection history open the same BillersActivity, and this flag is the only
		// difference between the two launches.
		intent.putExtra("go_to_bills_activity", true);
		startActivity(intent);
	}

	public void onTransferButtonClicked(View target) {
		startSync(SynchronizationManager.SYNC_TYPE_NORMAL);
	}

	public void onMessagesButtonClicked(View target) {
		startActivity(new Intent(this, SmopaMessagesActivity.class));
	}

	public void onCollectionHistoryButtonClicked(View target) {
		Intent intent = new Intent(this, BillersActivity.class);
		intent.putExtra("go_to_bills_activity", false);
		startActivity(intent);
	}

	public void onQRCodeScanButtonClicked(View target) {
		startActivityForResult(new Intent(this, ScanActivity.class),
				REQUEST_CODE_SCAN);
		setInsideApp(false);
	}

	@Override
	protected List<MenuItemDef> getMenuItems() {
		// Admins get Manage Users and no Paybill, Collection History or QR Scan; other users get
		// the reverse. The handler strings match public methods here, such as
		// onPaybillButtonClicked.
		List<MenuItemDef> items = super.getMenuItems();

		if (!UserManager.isAdmin()) {
			items.add(new MenuItemDef(this, R.string.startPaybill,
					R.drawable.ic_tab_paybill_button, "onPaybillButtonClicked",
					MenuItemType.NORMAL));
		}

		items.add(new MenuItemDef(this, R.string.startTransfer,
				R.drawable.ic_tab_sync_button, "onTransferButtonClicked",
				MenuItemType.SYNCHRONIZATION));

		items.add(new MenuItemDef(this, R.string.startSettings,
				R.drawable.ic_menu_settings_button, "onSettingsButtonClicked",
				MenuItemType.SETTINGS));

		items.add(new MenuItemDef(this, R.string.startMessages,
				R.drawable.ic_menu_message_button, "onMessagesButtonClicked",
				MenuItemType.NORMAL));

		if (!UserManager.isAdmin()) {
			items.add(new MenuItemDef(this, R.string.startCollectionHistory,
					R.drawable.ic_tab_collection_history_button,
					"onCollectionHistoryButtonClicked", MenuItemType.NORMAL));
		}

		items.add(new MenuItemDef(this, R.string.systemTimeInfoDialogTitle,
				R.drawable.cac_ic_tab_system_time_button,
				"onSystemTimeInfoButtonClicked",
				MenuItemType.SYSTEM_TIME_INFO));

		if (!UserManager.isAdmin()) {

			items.add(new MenuItemDef(this, R.string.startQRCode,
					R.drawable.cac_ic_scan_qrcode, "onQRCodeScanButtonClicked",
					MenuItemType.NORMAL));

		} else {
			items.add(new MenuItemDef(this, R.string.startManageUsers,
					R.drawable.cac_ic_menu_setting_button,
					"onManageUsersButtonClicked",
					MenuItemType.RESET_USER_PASS));
		}

		items.add(new MenuItemDef(this, R.string.startAgentStatus,
				R.drawable.ic_tab_agent_status_button,
				"onShowAgentStatusClicked", MenuItemType.NORMAL));

		// The update entry is added only when UpdateDialog.isAdminUpdate reports true for this
		// context.
		if (UpdateDialog.isAdminUpdate(this)) {
			items.add(new MenuItemDef(this, R.string.startUpdateApp,
					R.drawable.cac_ic_menu_setting_button,
					"onAdminUpdateClicked", MenuItemType.NORMAL));
		}
		return items;
	}

	public void onShowAgentStatusClicked(View target) {
		new AgentStatusDialog(this).show();
	}

	@Override
	protected int getMenuItemColumnsNum() {
		// The menu grid is laid out in two columns.
		return 2;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_SCAN) {
			// A missing intent, a missing result string or a non-OK code all count as a cancelled
			// scan.
			if (data == null || data.getStringExtra("result") == null
					|| resultCode != RESULT_OK) {
				SLog.i("QRCode scanner canncelled");
				setResult(RESULT_CANCELED);
			} else {
				try {
					String results = data.getStringExtra("result");
					SLog.i("Result: " + results);
					// Decodes the scanned text against the MpayReceiptV1 type using the shared QR
					// password and yields the receipt's values in order.
					List<String> arr = QRCodeView.readQRCodeValues(
							"MpayReceiptV1",
							QRCodeView.getQRCodePassword(), results);
					SLog.i("call to showqrcode receipt");
					showQRCodeReceipt(arr);
				} catch (Throwable t) {
					SLog.e(t);
					// A message containing "is not type" means the code is of another kind and
					// gets an error toast; any other failure still opens the dialog, with a null
					// list.
					if (t.getMessage() != null && t.getMessage().contains("is not type"))
						SmopaSimpleAlert.showToast(this, R.string.errorQRCode);
					else
						showQRCodeReceipt(null);
				}
			}
			// Runs after every scan result, whether it was cancelled, decoded or failed.
			setInsideApp(false);
		}
	}

	private void showQRCodeReceipt(List<String> arr) {
		SLog.i("In showqrcode receipt");
		// Kept in a field so that closeQRDialog can dismiss it later.
		qrCodeDialog = new QRCodeScanDialog(this, arr);
		SLog.i("showqrcode receipt dialog");
		qrCodeDialog.show();
	}

	private void closeQRDialog() {
		if (qrCodeDialog != null) {
			qrCodeDialog.dismiss();
			qrCodeDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any open receipt dialog before the activity is destroyed, so its window does
		// not outlive the activity.
		closeQRDialog();
		super.onDestroy();
	}
}
