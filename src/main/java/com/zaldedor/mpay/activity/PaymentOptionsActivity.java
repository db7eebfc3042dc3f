/*
 * Lets the user choose how to pay one open bill, using only the payment options its biller
 * supports. loadData looks up the bill and the biller from the ids in the intent extras. refresh
 * marks each option view selected when the biller supports it, and the click handlers read that
 * selected state. For a supported option, SmopaUtils.checkIfPaymentCanBePerformed decides whether
 * to continue. Microfinance then goes through a login dialog and the microfinance app, and every
 * other option opens PaymentConfirmActivity directly. onActivityResult either closes this screen
 * after a confirmed payment or turns the microfinance app's reply into a confirm-screen launch.
 */
package com.zaldedor.mpay.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.dao.ClientDaoIfc;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.mfi.MfiLoginDialog;
import com.zaldedor.mpay.mfi.mockup.MpayIntegrationActivityMockup;
import com.zaldedor.mpay.util.SmopaUtils;

public class PaymentOptionsActivity extends SMPBaseActivity
{
	/**
	 * These option codes travel as the payment_option extra and go to SmopaUtils;
	 * getPaymentTypeImage and getPaymentTypeName map them back to resources.
	 */
	public static final int OPTION_CASH = 0;
	
	public static final int OPTION_BAND_DEBIT = 1;
	
	public static final int OPTION_MICROFINANCE = 2;
	
	public static final int OPTION_ORANGE_MONEY = 3;
	
	public static final int OPTION_MTN_MONEY = 4;
	
	private TextView cashView;
	
	private TextView bankDebitView;

	private TextView microfinanceView;
	
	private TextView orangeMoneyView;
	
	private TextView mtnMoneyView;
	
	private SimpleDaoIfc<MpayBillOpen> billOpenDao;
	
	/**
	 * Set by loadData and non-null once it returns normally; refresh, the click path and both
	 * confirm launches dereference it without a check.
	 */
	private MpayBillOpen billOpenItem;
	
	private ClientDaoIfc<MpayBiller> billerDao;
	
	private MpayBiller billerItem;
	
	@Override
	protected void initGui()
	{
		setContentView(R.layout.payment_options_activity);
		
		cashView = (TextView) findViewById(R.id.cashView);
		bankDebitView = (TextView) findViewById(R.id.bankDebitView);
		microfinanceView = (TextView) findViewById(R.id.microfinanceView);
		orangeMoneyView = (TextView) findViewById(R.id.orangeMoneyView);
		mtnMoneyView = (TextView) findViewById(R.id.mtnMoneyView);
	}

	@Override
	protected void loadData() throws Exception
	{
		billOpenDao = getHelper().getSimpleDao(MpayBillOpen.class);
		// When the extra is absent the lookup uses id -1; if no row is found, the null check below
		// rejects the screen.
		billOpenItem = billOpenDao.queryForId(getIntent().getIntExtra("bill_open_id", -1));
		
		billerDao = getHelper().getClientDao(MpayBiller.class);
		billerItem = billerDao.get(getIntent().getIntExtra("biller_id", -1));
		
		if (billOpenItem == null || billerItem == null)
		{
			// Thrown when either the bill or the biller is missing, so that no later step works
			// with a null item.
			throw new Exception();
		}
	}
	
	public void refresh()
	{
		// The selected state doubles as the "supported" flag that onClicked tests, so each view's
		// highlight and its clickability always agree.
		cashView.setSelected(billerItem.getSupportPayByCash());
		bankDebitView.setSelected(billerItem.getSupportPayByBank());
		microfinanceView.setSelected(billerItem.getSupportPayByMfi());
		orangeMoneyView.setSelected(billerItem.getSupportPayByOrange());
		mtnMoneyView.setSelected(billerItem.getSupportPayByMtn());
	}
	
	private void showInactiveError(TextView paymentOptionButton)
	{
		SmopaSimpleAlert.showToast(this, getString(R.string.payment_options_error, paymentOptionButton.getText(), billerItem.getName()));
	}
	
	@Override
	public boolean onSearchRequested()
	{
		return false;
	}
	
	private void onClicked(View target, int option, TextView paymentOptionButton)
	{
		// Example: for a biller that supports cash but not MTN, the MTN view is unselected, so
		// tapping it shows a toast with that button's text and the biller's name instead of
		// starting a payment.
		if (target.isSelected())
		{
			// The callback runs only if SmopaUtils allows the payment; its parameters shadow the
			// fields, and paymentOptio carries the option passed in here.
			SmopaUtils.checkIfPaymentCanBePerformed(this, billOpenItem, billerItem, option, new SmopaUtils.OnPaymentCanBePerformed()
			{
				@Override
				public void onPaymentCanBePerformed(Context context, MpayBillOpen billOpenItem, MpayBiller billerItem, int paymentOptio)
				{
					if (paymentOptio == PaymentOptionsActivity.OPTION_MICROFINANCE)
					{
						// Microfinance needs credentials before any confirm screen, so it detours
						// through the login dialog and the microfinance app.
						showMicrofinanceLoginDialog();
					}
					else
					{
						showPaymentConfirmActivity(paymentOptio);
					}	
				}
			});
			
			
		}
		else
		{
			showInactiveError(paymentOptionButton);
		}
	}
	
	public void onCashButtonClicked(View target)
	{
		onClicked(target, OPTION_CASH, cashView);
	}
	
	public void onBankDebitButtonClicked(View target)
	{
		onClicked(target, OPTION_BAND_DEBIT, bankDebitView);
	}
	
	public void onMicrofinanceButtonClicked(View target)
	{
		onClicked(target, OPTION_MICROFINANCE, microfinanceView);
	}
	
	public void onOrangeMoneyButtonClicked(View target)
	{
		onClicked(target, OPTION_ORANGE_MONEY, orangeMoneyView);
	}
	
	public void onMtnMoneyButtonClicked(View target)
	{
		onClicked(target, OPTION_MTN_MONEY, mtnMoneyView);
	}	
	
	private void showPaymentConfirmActivity(int paymentOption)
	{
		// Non-microfinance payments carry null MFI credentials and a null account id.
		showPaymentConfirmActivity(paymentOption, null, null, null);
	}
	
	/**
	 * Account form, used when the microfinance app returned no transaction and receipt ids.
	 */
	private void showPaymentConfirmActivity(int paymentOption, String mfiUsername, String mfiEncryptedPassword, String mfiAccountBid)
	{
		Intent intent = new Intent(this, PaymentConfirmActivity.class);
		intent.putExtra("payment_option", paymentOption);
		intent.putExtra("bill_open_id", billOpenItem.getId());
		intent.putExtra("mfi_username", mfiUsername);
		intent.putExtra("mfi_encrypted_password", mfiEncryptedPassword);
		intent.putExtra("mfi_account_bid", mfiAccountBid);
		
		if (getIntent().hasExtra("bill_amount"))
		{
			intent.putExtra("bill_amount", 0);
		}
		
		// request code of the payment confirmation screen
		startActivityForResult(intent, 5);
	}

	/**
	 * Transaction form, used when the microfinance app returned both a transaction id and a
	 * receipt id.
	 */
	private void showPaymentConfirmActivity(int paymentOption, String mfiUsername, String mfiEncryptedPassword, String mfiTransactionId, String mfiReceiptBid)
	{
		Intent intent = new Intent(this, PaymentConfirmActivity.class);
		intent.putExtra("payment_option", paymentOption);
		intent.putExtra("bill_open_id", billOpenItem.getId());
		intent.putExtra("mfi_username", mfiUsername);
		intent.putExtra("mfi_encrypted_password", mfiEncryptedPassword);
		intent.putExtra("mfi_transaction_id", mfiTransactionId);
		intent.putExtra("mfi_receipt_bid", mfiReceiptBid);
		
		if (getIntent().hasExtra("bill_amount"))
		{
			intent.putExtra("bill_amount", 0);
		}
		
		// Same request code 5 as the other overload, so a successful confirmation closes this
		// screen either way.
		startActivityForResult(intent, 5);
	}
	
	private void showMicrofinanceLoginDialog()
	{
		new MfiLoginDialog(this)
		{
			@Override
			public void onOk(String mfiUsername, String mfiEncryptedPassword)
			{
				// Only the credentials from a confirmed login reach the microfinance launch.
				showMicrofinanceActivity(mfiUsername, mfiEncryptedPassword);
			}
		}.show();
	}
	
	private void showMicrofinanceActivity(String mfiUsername, String mfiEncryptedPassword)
	{
		try
		{
			Intent intent;
			// mfiMockup comes from SMPBaseActivity; otherwise an implicit action intent is used,
			// which another installed app must handle.
			if (!mfiMockup)
			{
				intent = new Intent("com.zaldedor.microfinance.remote.mpay");
			}
			else
			{
				intent = new Intent(this, MpayIntegrationActivityMockup.class);
			}
			intent.putExtra("mfi_username", mfiUsername);
			intent.putExtra("mfi_encrypted_password", mfiEncryptedPassword);
			// The biller's server id and the bill number tell the microfinance app which bill is
			// being paid.
			intent.putExtra("mpay_biller_id", billerItem.getServerId());
			intent.putExtra("mpay_bill_number", billOpenItem.getBillNumber());
			// request code of the microfinance app
			startActivityForResult(intent, PaymentConfirmActivity.REQ_MFI_REMOTE_MPAY);
		}
		catch (ActivityNotFoundException e)
		{
			// startActivityForResult throws this when no installed app handles the action; the
			// user sees a toast and stays on this screen.
			SLog.e(e);
			SmopaSimpleAlert.showToast(this, R.string.mfi_not_found);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		setTimestamp(0l);
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code, such as a cancel, leaves this screen open and does nothing.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 5:
				{
					// Passes success back to whoever opened the options screen, then closes it so
					// the user does not return to a paid bill.
					setResult(RESULT_OK);
					finish();
				}
				break;
				case PaymentConfirmActivity.REQ_MFI_REMOTE_MPAY:
				{
					// Both extras must be present to use the transaction form; with either
					// missing, the account form is used with mfi_account_bid.
					if (data.hasExtra("mfi_transaction_id") && data.hasExtra("mfi_receipt_bid"))
					{
						showPaymentConfirmActivity(
							OPTION_MICROFINANCE,
							data.getStringExtra("mfi_username"), data.getStringExtra("mfi_encrypted_password"),
							data.getStringExtra("mfi_transaction_id"), data.getStringExtra("mfi_receipt_bid"));
					}
					else
					{
						showPaymentConfirmActivity(
							OPTION_MICROFINANCE,
							data.getStringExtra("mfi_username"), data.getStringExtra("mfi_encrypted_password"),
							data.getStringExtra("mfi_account_bid"));
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Unknown codes fall back to the cash icon, and Orange and MTN share the mobile icon; for
	 * example, code 4 gives ic_tab_mobile_option.
	 */
	public static final int getPaymentTypeImage(Context context, int paymentType)
	{
		switch (paymentType)
		{
			case PaymentOptionsActivity.OPTION_CASH:
			{
				return R.drawable.ic_tab_cash_option;
			}
			case PaymentOptionsActivity.OPTION_BAND_DEBIT:
			{
				return R.drawable.ic_tab_bank_option;
			}
			case PaymentOptionsActivity.OPTION_MICROFINANCE:
			{
				return R.drawable.ic_launcher_logo_mfi;
			}
			case PaymentOptionsActivity.OPTION_ORANGE_MONEY:
			{
				return R.drawable.ic_tab_mobile_option;	
			}
			case PaymentOptionsActivity.OPTION_MTN_MONEY:
			{
				return R.drawable.ic_tab_mobile_option;	
			}
		}
		
		return R.drawable.ic_tab_cash_option;
	}
	
	/**
	 * Unknown codes fall back to the cash label; for example, code 9 hits default and returns the
	 * payment_options_cash string.
	 */
	public static final String getPaymentTypeName(Context context, int paymentType)
	{
		int nameResId;
		switch (paymentType)
		{
			case PaymentOptionsActivity.OPTION_CASH:
			{
				nameResId = R.string.payment_options_cash;
			}
			break;
			case PaymentOptionsActivity.OPTION_BAND_DEBIT:
			{
				nameResId = R.string.payment_options_bank_debit;
			}
			break;
			case PaymentOptionsActivity.OPTION_MICROFINANCE:
			{
				nameResId = R.string.payment_options_microfinance;
			}
			break;
			case PaymentOptionsActivity.OPTION_ORANGE_MONEY:
			{
				nameResId = R.string.payment_options_orange_money;
			}
			break;
			case PaymentOptionsActivity.OPTION_MTN_MONEY:
			{
				nameResId = R.string.payment_options_mtn_money;
			}
			break;
			default:
			{
				nameResId = R.string.payment_options_cash;
			}
			break;
		}
		
		return context.getString(nameResId);
	}
}
