/*
 * Offers Retry, Cancel and an optional Store Locally choice after an online payment attempt fails.
 * Store Locally is shown only when the license's DEVICE_COLLECTION_MODE is ONLINE and the
 * MPAY_LOCAL_STORAGE setting is true. Subclasses decide what a retry does by implementing
 * onRetryClicked.
 */
package com.zaldedor.mpay.activity.dialogs;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zaldedor.cac.utils.baseactivities.SmopaBaseActivity;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.mpay.R;

public abstract class PaymentConfirmOnlineModeFailDialog extends Dialog {
	public PaymentConfirmOnlineModeFailDialog(SmopaBaseActivity context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = LayoutInflater.from(context).inflate(
				R.layout.payment_confirm_online_mode_fail_dialog, null);
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView retryButton = findViewById(R.id.retryButton);
		TextView cancelButton = findViewById(R.id.cancelButton);
		TextView storeLocallyButton = findViewById(R.id.storeLocallyButton);

		// If reading the license throws, this empty default stays in place and the store-locally
		// button is hidden.
		String onlineModeSetting = "";
		try {
			onlineModeSetting = LicenseUtils.getPropertyFromLicense(CASConf.getAppContext(), "DEVICE_COLLECTION_MODE");
		} catch (TechnicalException e) {
			SLog.e(e);
		}

		// The setting is a nullable Boolean and is tested for null before unboxing.
		Boolean localStorageSetting = SConf.getBoolean("MPAY_LOCAL_STORAGE");

		if(onlineModeSetting.equals("ONLINE")
		   && localStorageSetting != null && localStorageSetting) {
			storeLocallyButton.setVisibility(View.VISIBLE);
		} else {
			storeLocallyButton.setVisibility(View.GONE);
		}

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means any dialog the callback opens appears over the screen,
				// not stacked over this one.
				dismiss();
				onRetryClicked(false);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		storeLocallyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onRetryClicked(true);
			}
		});
	}

	/**
	 * Receives false from Retry and true from Store Locally. Cancel does not call it.
	 */
	public abstract void onRetryClicked(boolean storeLocally);
}
