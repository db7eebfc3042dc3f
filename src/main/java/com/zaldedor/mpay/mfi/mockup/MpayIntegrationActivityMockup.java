package com.zaldedor.mpay.mfi.mockup;

import android.app.Activity;
import android.content.Intent;

import com.zaldedor.cac.utils.baseactivities.SmopaBaseActivity;
import com.zaldedor.cas.log.app.exception.TechnicalException;

/**
 * Mockup of the MFI integration activity. Expects the following input
 * <ul>
 * <li>String extra ("mfi_username"), mandatory</li>
 * <li>String extra ("mfi_encrypted_password"), mandatory</li>
 * <li>String extra ("mpay_biller_id"), mandatory</li>
 * <li>String extra ("mpay_bill_number"), mandatory</li>
 * </ul>
 * Without a double extra ("amount") it returns:
 * <ul>
 * <li>String extra ("mfi_username") the username given in input</li>
 * <li>String extra ("mfi_encrypted_password") the password given in input</li>
 * <li>String extra ("mfi_account_bid") a fixed mockup account id</li>
 * </ul>
 * With a double extra ("amount"), which additionally requires the String extras
 * ("mfi_account_bid") and ("mpay_reference"), it returns:
 * <ul>
 * <li>String extra ("mfi_transaction_id") a fixed mockup transaction id</li>
 * <li>String extra ("mfi_receipt_bid") a fixed mockup receipt id</li>
 * </ul>
 */
public class MpayIntegrationActivityMockup extends SmopaBaseActivity {

    private String         username;
    private String         encryptedPassword;

    /**
     * Returned as mfi_account_bid and always shown on the mockup receipt, whatever account id the
     * caller sends.
     */
    public static final String accountBid = "234343344";
    /**
     * Static so MfiReceiptParserMockup can read them after this activity has finished. They keep
     * the last transaction's values for the process lifetime.
     */
    public static String mpayRef;
    public static double amount;

    @Override
    protected void initGui() {
    }

    @Override
    protected void loadData() throws Exception {

        // All four extras are required up front, although mpay_biller_id and mpay_bill_number are
        // never read.
        if (!getIntent().hasExtra("mfi_username")) {
            throw new TechnicalException("No mfi_username provided"); 
        }

        if (!getIntent().hasExtra("mfi_encrypted_password")) {
            throw new TechnicalException("No mfi_encrypted_password provided");
        }

        if (!getIntent().hasExtra("mpay_biller_id")) {
            throw new TechnicalException("No mpay_biller_id provided");
        }

        if (!getIntent().hasExtra("mpay_bill_number")) {
            throw new TechnicalException("No mpay_bill_number provided");
        }

        username = getIntent().getStringExtra("mfi_username");
        encryptedPassword = getIntent().getStringExtra("mfi_encrypted_password");

        // The presence of amount selects the mode: without it the account id is returned, with it
        // a transaction id.
        if (!getIntent().hasExtra("amount")) {
            returnAccountBid();
        } else {
            if (!getIntent().hasExtra("mfi_account_bid")) {
                throw new TechnicalException("No mfi_account_bid provided");
            }
            if (!getIntent().hasExtra("mpay_reference")) {
                throw new TechnicalException("No mpay_reference provided");
            }

            // mfi_account_bid is checked but not read. The receipt shows the fixed accountBid
            // instead.
            mpayRef = getIntent().getStringExtra("mpay_reference");
            // If the amount extra exists but is not a double, getDoubleExtra yields -1, and the
            // receipt shows that.
            amount = getIntent().getDoubleExtra("amount", -1);

            returnTransactionId();
        }
    }

    @Override
    public void refresh() {
    }

    private void returnAccountBid() {
        Intent intent = new Intent();
        intent.putExtra("mfi_username", username);
        intent.putExtra("mfi_encrypted_password", encryptedPassword);
        intent.putExtra("mfi_account_bid", accountBid);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void returnTransactionId() {
        Intent intent = new Intent();
        // Fixed ids: every transaction returns the same transaction and receipt ids.
        intent.putExtra("mfi_transaction_id", "987654321");
        intent.putExtra("mfi_receipt_bid", "123456789");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isAutoLoginOutEnabled() {
        return false;
    }

    // back navigation is disabled while the mockup runs
    @Override
    public void onBackPressed() {
    	
    }

}
