package com.zaldedor.mpay.mfi.mockup;

import android.content.Context;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.entity.internal.CasApiSetting;
import com.zaldedor.cas.utils.date.DateFormats;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.cas.utils.webservices.ApiSettings;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.util.SmopaUtils;

import java.sql.SQLException;

/**
 * Emits a fixed sample receipt as a series of callbacks, and subclasses decide how each labelled
 * row and each separator is drawn. The constructor runs setReceipt at once, so the callbacks fire
 * before a subclass constructor body runs; an anonymous subclass that only forwards to an outer
 * object is unaffected. Reference and amount come from static fields of
 * MpayIntegrationActivityMockup, which are set when that activity was started with an amount.
 */
public abstract class MfiReceiptParserMockup {

    private Context context;

    public MfiReceiptParserMockup(Context context) {
        this.context = context;

        setReceipt();
    }

    public abstract void onAddRow(int title, String value);

    public abstract void onAddStroke();

    public void setReceipt() {

        String deviceId;

        try {
            // setting id 2 holds the device id
            deviceId = CASConf.getDbHelper().getSimpleDao(CasApiSetting.class).queryForId(ApiSettings.DEVICE_ID).getValue();
        } catch (SQLException e) {
            // A failed settings query puts this message on the receipt instead of aborting it.
            deviceId = "Could not read deviceId";
            SLog.e(e);
        }

        /*
         * first part of receipt
         */
        onAddRow(R.string.receipt_date, DateFormats.getTimestamp(context, new ServerDate()));
        onAddRow(R.string.receipt_customer, "Siegfried\n(Kriemhild)");
        onAddRow(R.string.receipt_device_id, deviceId);
        onAddRow(R.string.receipt_operator_id, "208");
        onAddRow(R.string.receipt_verification_code, "6801d6");

        // stroke
        onAddStroke();

        /*
         * second part of receipt
         */
        onAddRow(R.string.mfi_receipt_type, "Withdrawal");
        onAddRow(R.string.mfi_receipt_account_id, MpayIntegrationActivityMockup.accountBid);
        // Breaks the reference after each dash separator, for example "A - B" becomes "A -" and
        // "B" on two lines.
        onAddRow(R.string.mfi_receipt_reference_movement, MpayIntegrationActivityMockup.mpayRef.replaceAll(" - ", " -\n"));

        // stroke
        onAddStroke();

        /*
         * 3rd part of receipt
         */
        onAddRow(R.string.mfi_receipt_amount, SmopaUtils.getCashSymbol(context) + " " + SmopaUtils.formatDouble(MpayIntegrationActivityMockup.amount));
    }
}
