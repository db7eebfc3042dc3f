/*
 * Base activity that wraps each screen's layout in a shared frame showing the agent's balance.
 * Both setContentView overrides inflate balance_activity, put the screen's own view into its
 * contentView container and keep the balance text view. onResume then refills that text from
 * getBalanceValue, which reads the current user's account record.
 */
package com.zaldedor.mpay.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.cac.utils.baseactivities.SmopaBaseActivity;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.utils.DbAccess;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;

public abstract class SMPBaseActivity extends SmopaBaseActivity {

	/** The in-tree mockups stand in for the microfinance application while this is a debug build. */
	protected static final boolean mfiMockup = com.zaldedor.mpay.BuildConfig.DEBUG;

	private TextView balanceTxt;

	@Override
	public void setContentView(int layoutResID) {
		// Passes null params so that the one-argument form also goes through the wrapping below.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null),
				null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		View viewR = LayoutInflater.from(this).inflate(
				R.layout.balance_activity, null);
		balanceTxt = (TextView) viewR.findViewById(R.id.balanceValue);
		ViewGroup content = (ViewGroup) viewR.findViewById(R.id.contentView);

		// With null params the wrapper goes to the single-View overload, which this class does not
		// override, so the wrapping is not repeated.
		if (params == null) {
			content.addView(view);
			setContentView(viewR);
		} else {
			content.addView(view, params);
			super.setContentView(viewR, params);
		}
	}

	/**
	 * A missing account or any exception yields the 0.00 text; a null balance is formatted as 0.0
	 * followed by the first biller's currency.
	 */
	public static String getBalanceValue(Context context) {
		try {
			Integer userID = UserManager.getUser().getId();
			MpayAccount account = DbAccess.queryForFirst(MpayAccount.class,
					"agent_id", userID);

			if (account == null) {
				return context.getString(R.string.balance_txt, "0.00");
			}

			return context.getString(
					R.string.balance_txt,
					SmopaUtils.formatDouble(account.getBalance() != null ? account
							.getBalance() : 0.0)
							+ " "
							+ SqlQuery.getFirstBillerItemCurrency(context));
		} catch (Exception e) {
			SLog.e(e);
			return context.getString(R.string.balance_txt, "0.00");
		}
	}

	@Override
	protected void onResume() {
		// Stays null until a layout has been set, so screens without one skip the balance update.
		if (balanceTxt != null) {
			balanceTxt.setText(getBalanceValue(this));
		}
		super.onResume();
	}
}
