package com.zaldedor.mpay.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zaldedor.mpay.R;

/**
 * The force-sync lock: the application stays locked until the paid bills are sent. The agent can
 * only send them or leave the application; back does not close the lock.
 */
public abstract class ForceSyncLockDialog extends Dialog {

	public ForceSyncLockDialog(Context context) {
		super(context);
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.force_sync_lock_dialog);
		findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendClicked();
			}
		});
		findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onExitClicked();
			}
		});
	}

	/** Sends the paid bills that wait for export. */
	public abstract void onSendClicked();

	/** Leaves the application. */
	public abstract void onExitClicked();
}
