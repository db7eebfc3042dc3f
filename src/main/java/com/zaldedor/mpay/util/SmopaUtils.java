/*
 * Shared helpers for the payment screens: loading biller logos from app storage by screen density,
 * reading the collection mode from the license, computing and rounding service charges, and
 * deciding whether a payment may start. checkIfPaymentCanBePerformed is the main path. It rejects
 * a user who is missing, an admin, blacklisted or hidden. In online mode it then calls back at
 * once. In offline mode it first resets stale counters through updateAccountCollectedAmounts, then
 * checks the bill plus charges against the local account balance and its daily and weekly limits.
 * getCashSymbol is forwarded to the common SmopaUtils this class extends.
 */
package com.zaldedor.mpay.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.utils.DbAccess;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.PaymentConfirmActivity;
import com.zaldedor.mpay.activity.PaymentOptionsActivity;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

public class SmopaUtils extends com.zaldedor.cac.utils.SmopaUtils {

    /**
     * Receives control once every check passes; checkIfPaymentCanBePerformed passes its own
     * arguments through unchanged and never calls it when a check fails.
     */
    public static interface OnPaymentCanBePerformed {

        void onPaymentCanBePerformed(Context context, MpayBillOpen billOpenItem, MpayBiller billerItem, int paymentOption);
    }

    public static final String getCashSymbol(final Context context) {
        return com.zaldedor.cac.utils.SmopaUtils.getCashSymbol(context);
    }

    /**
     * Falls back in order: the logo in the density folder, then the same name in the plain logo
     * folder, then the bundled launcher logo; an empty name goes straight to the launcher logo.
     */
    public static Drawable getBillerImage(final Activity context, String imageName) {

        if (TextUtils.isEmpty(imageName)) {
            return context.getResources().getDrawable(R.drawable.cac_ic_launcher_logo);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        String logoFolderName = "logo";
        String folderSufix = "";
        // Only low, medium and high density get a suffix; any other density leaves it empty, so
        // the first attempt reads logo/<name> and the retry reads the same path again.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                folderSufix = "-ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                folderSufix = "-mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                folderSufix = "-hdpi";
                break;
            default:
                break;
        }

        BufferedInputStream buf = null;
        try {
            // A missing file makes the FileInputStream constructor throw, which moves on to the
            // next fallback.
            return getDrawableFromPath(context.getFilesDir() + "/" + logoFolderName + folderSufix + "/" + imageName, buf);
        } catch (Exception e) {
            try {
                return getDrawableFromPath(context.getFilesDir() + "/" + logoFolderName + "/" + imageName, buf);
            } catch (Exception e1) {
                SLog.e("Logo: " + imageName + " not found");
                return context.getResources().getDrawable(R.drawable.cac_ic_launcher_logo);
            }
        } finally {
            if (buf != null) {
                try {
                    buf.close();
                } catch (IOException e) {
                    SLog.e(e);
                }
            }
        }
    }

    /**
     * Opens the file at imagePath and decodes it into a BitmapDrawable, closing the stream in
     * finally whether decoding returns or throws; failures to open propagate to the caller.
     */
    private static Drawable getDrawableFromPath(String imagePath, BufferedInputStream buf) throws Exception {
        File file = new File(imagePath);
        buf = new BufferedInputStream(new FileInputStream(file));
        try {
            return new BitmapDrawable(BitmapFactory.decodeStream(buf));
        } finally {
            buf.close();
        }
    }

    /**
     * Reads DEVICE_COLLECTION_MODE from the license; a lookup failure or an empty value counts as
     * OFFLINE, and any value other than exactly OFFLINE means online, so ONLINE or a lowercase
     * offline both return true.
     */
    public static boolean isOnlineMode() {
        String onlineModeSetting = null;
        try {
            onlineModeSetting = LicenseUtils.getPropertyFromLicense(CASConf.getAppContext(), "DEVICE_COLLECTION_MODE");
        } catch (TechnicalException e) {
            SLog.e(e);
        }
        if (TextUtils.isEmpty(onlineModeSetting)) {
            onlineModeSetting = "OFFLINE";
        }
        return !onlineModeSetting.equals("OFFLINE");
    }

    /**
     * Checks run in a fixed order and the first failure shows its alert and returns without
     * calling back: not logged in or admin, then blacklisted or not visible, then in offline mode
     * account, balance, daily cash, daily total and weekly total.
     */
    public static void checkIfPaymentCanBePerformed(Context context, MpayBillOpen billOpenItem, MpayBiller billerItem, int paymentOption, OnPaymentCanBePerformed callback) {

        CasUser user = UserManager.getUser();
        if (user == null || (user.getIsAdmin() != null && user.getIsAdmin())) {
            SLog.i("User not logged or admin.");
            SmopaSimpleAlert.showAlert(-1, R.string.validationInvalid, context);
            return;
        } else if (((user.getIsBlacklisted() != null && user.getIsBlacklisted()) || (user.getIsVisible() != null && !user.getIsVisible()))) {
            SLog.i("User is remvoed or blacklisted.");
            SmopaSimpleAlert.showAlert(-1, R.string.blacklistedUser, context);
            return;
        }

        // Offline mode first resets stale day and week counters, so the limits below are compared
        // with amounts collected in the current period.
        boolean online = isOnlineMode();
        if (online) {
            callback.onPaymentCanBePerformed(context, billOpenItem, billerItem, paymentOption);
        } else {

            // OFFLINE MODE
            // CHECK LIMITS

            updateAccountCollectedAmounts();

            MpayAccount account = null;
            try {
                account = DbAccess.queryForFirst(MpayAccount.class, "agent_id", user.getId());
            } catch (TechnicalException e) {
                SLog.e(e);
            }
            // Without a local account for this agent the method returns with no alert and no
            // callback.
            if (account == null) {
                SLog.e("No mpay accoout available.");
                return;
            }

            // computeServiceCharges gives the biller's rounded charge; that charge and its
            // rounding surplus go into PaymentConfirmActivity.calculateZaldedorServiceCharge,
            // whose result plus the bill amount is the required balance.
            final double serviceCharges = computeServiceCharges(billerItem.getId(), billOpenItem.getBillAmount());
            ServiceChargeStrategyBase roundupamount = new ServiceChargeStrategyBase(billOpenItem.getBillAmount(), serviceCharges);
            double surplusamount = roundupamount.getRoundingSurplus();

            double requredBalance = billOpenItem.getBillAmount()
                    + PaymentConfirmActivity.calculateZaldedorServiceCharge(serviceCharges, billerItem.getId(), billOpenItem.getBillAmount(), surplusamount);
            // The balance must cover the whole required amount. Each later check adds that amount
            // to what was already collected and fails only when the sum goes above the limit. With
            // 400 collected, a 100 payment and a daily total limit of 500, the sum is 500, so the
            // payment passes. Only cash payments are held to the daily cash limit.
            if (account.getBalance() < requredBalance) {
                SmopaSimpleAlert.showError(R.string.dialogError, context.getString(R.string.bill_info_no_enough_balance, formatDouble(requredBalance)) + billerItem.getCurrency(), context);
                return;
            }

            // payment option 0: cash payment
            if (paymentOption == PaymentOptionsActivity.OPTION_CASH
                    && requredBalance + account.getAmntDailyCash() > account.getLimitDailyCash()) {
                SmopaSimpleAlert.showAlert(-1, R.string.payment_online_error_daily_cash_limit, context);
                return;
            }

            if (requredBalance + account.getAmntDailyTotal() > account.getLimitDailyTotal()) {
                SmopaSimpleAlert.showAlert(-1, R.string.payment_online_error_daily_total_limit, context);
                return;
            }

            if (requredBalance + account.getAmntWeeklyTotal() > account.getLimitWeeklyTotal()) {
                SmopaSimpleAlert.showAlert(-1, R.string.payment_online_error_weekly_total_limit, context);
                return;
            }

            callback.onPaymentCanBePerformed(context, billOpenItem, billerItem, paymentOption);
        }
    }

    /**
     * Looks up the charge row for the biller and amount, and anything but six fields means no
     * charge. Field 0 is a fixed fee and field 1 a percentage of the amount, e.g. 2 + 200 * 1.5 /
     * 100 = 5.0, which is then rounded per the license currency settings.
     */
    public static double computeServiceCharges(final int billerId, final double amount) {

        String[] list = SqlQuery.getCharge(CASConf.getAppContext(), billerId, amount);
        if (list == null || list.length != 6) {
            return 0.0;
        }
        double proc = Double.valueOf(list[1]);
        SLog.i("proc" + proc);
        double service = Double.valueOf(list[0]) + (amount * proc) / 100;
        try {
            String sDenominator = LicenseUtils.getPropertyFromLicense(CASConf.getAppContext(), "CURRENCY_DENOMINATOR");
            SLog.i("sdenominator" + sDenominator);
            int decimal = 0;
            int iDenominator = 0;
            // A denominator of NONE or 0 means rounding up to CURRENCY_DECIMALS places instead,
            // e.g. 5.123 with 2 decimals becomes 5.13.
            if (sDenominator.equalsIgnoreCase("NONE") || sDenominator.equalsIgnoreCase("0")) {
                decimal = Integer.valueOf(LicenseUtils.getPropertyFromLicense(CASConf.getAppContext(), "CURRENCY_DECIMALS"));
            } else {
                iDenominator = Integer.valueOf(sDenominator);
            }
            SLog.i("idenominator" + iDenominator);
            if (iDenominator == 0) {
                return Double.valueOf(BigDecimal.valueOf(service).setScale(decimal, BigDecimal.ROUND_UP).toString());
            }
            else {
                DecimalFormat dF = new DecimalFormat();
                dF.setMaximumFractionDigits(2) ;
                dF.setMinimumFractionDigits(2);
                // With a denominator the charge rounds up to the next multiple of it: for 5, a
                // charge of 5.0 stays 5; 5.2 becomes 10 through the branch below; 7.3 is cut to 7
                // and stepped up to 10 by the loop.
                int i = (int) (service);
                // Needed because a truncated value that is already a multiple would pass the loop
                // unchanged: 5.2 truncates to 5, which already divides by 5.
                if(i%iDenominator == 0 && i < service)
                {
                	SLog.i("Computer service charge in if"+i);
                	return i + iDenominator;
                }
                
                // round up to the next multiple of the denominator
                while((i%iDenominator)!= 0)
                {
                	i++;
                }
                SLog.i("Computer service charge in while"+i);
                return i;
            }
        } catch (TechnicalException e) {
        	SLog.e(e);
        }
        // Reached only when reading the license throws a TechnicalException, so the charge is
        // returned unrounded.
        return service;
    }

    /**
     * Offline only. The daily cash and daily total counters are cleared when the last collection
     * came before today's midnight. The weekly total is cleared when it came before the week's
     * Monday 00:00. The account is written back only if something changed, and a missing account
     * or last-collected date leaves everything as is.
     */
    public static void updateAccountCollectedAmounts() {

    	if (SmopaUtils.isOnlineMode()) {
            return;
        }

        try {
            // Get Current Account
            CasUser user = UserManager.getUser();
            MpayAccount account = DbAccess.queryForFirst(MpayAccount.class, "agent_id", user.getId());
            if (account == null) {
                return;
            }

            // Last Collected Date
            java.util.Date lastCollected = account.getLastCollected();
            if (lastCollected == null) {
                return;
            }

            // Now
            Calendar date = Calendar.getInstance();
            // Now is taken from ServerDate, and the day boundaries are computed in the Calendar's
            // default time zone.
            java.util.Date now = new ServerDate();
            date.setTime(now);

            // Midnight
            date.set(Calendar.HOUR_OF_DAY, 00);
            date.set(Calendar.MINUTE, 00);
            date.set(Calendar.SECOND, 00);
            date.set(Calendar.MILLISECOND, 00);
            long milisLastMidnight = date.getTimeInMillis();

            SLog.i("LastMidnight: " + milisLastMidnight + " now: " + now.getTime());

            // Monday Morning
            date.setTime(new ServerDate());
            date.set(Calendar.HOUR_OF_DAY, 00);
            date.set(Calendar.MINUTE, 00);
            date.set(Calendar.SECOND, 00);
            date.set(Calendar.MILLISECOND, 00);
            date.setFirstDayOfWeek(Calendar.MONDAY);
            date.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            long milisLastMondayMorning = date.getTimeInMillis();

            SLog.i("LastMondayMorning: " + milisLastMondayMorning + " now: " + now.getTime());

            boolean changed = false;

            // Check for midnight
            if (lastCollected.getTime() < milisLastMidnight) {
                account.setAmntDailyCash(0.0);
                account.setAmntDailyTotal(0.0);
                changed = true;
            }

            // Check for monday morning
            if (lastCollected.getTime() < milisLastMondayMorning) {
                account.setAmntWeeklyTotal(0.0);
                changed = true;
            }

            // Writing only on a reset means repeated calls within the same day leave the database
            // untouched.
            if(changed) {
                DbAccess.update(account);
            }
        } catch (TechnicalException e) {
            SLog.e(e);
        }
    }
}
