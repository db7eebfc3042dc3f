/*
 * Builds a no-title dialog that shows the logged-in agent's account balance plus daily cash, daily
 * total and weekly total amounts, each beside its limit. It first refreshes the collected amounts,
 * then reads the account row for the current user. If the lookup fails or finds nothing, every
 * figure shows as zero.
 */
package com.zaldedor.mpay.activity.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.utils.DbAccess;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.util.SmopaUtils;

public class AgentStatusDialog extends Dialog {
    public AgentStatusDialog(final Activity context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.agent_status_dialog, null);
        setContentView(view);

        TextView balanceText = findViewById(R.id.balanceText);
        TextView messageText = findViewById(R.id.messageText);

        Button closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Defaults used when no account row is found, so the dialog still shows zeros rather than
        // failing.
        double amntDailyCash = 0.0;
        double amntDailyTotal = 0.0;
        double amntWeeklyTotal = 0.0;
        double limitDailyCash = 0.0;
        double limitDailyTotal = 0.0;
        double limitWeeklyTotal = 0.0;
        double balance = 0.0;

        CasUser user = UserManager.getUser();
        Integer userID = user.getId();

        // Runs before the query so the amounts read below include the latest collected values.
        SmopaUtils.updateAccountCollectedAmounts();
        MpayAccount account = null;
        try {
            // Takes the first MpayAccount whose agent_id equals the current user's id. A lookup
            // error is only logged and leaves account null.
            account = DbAccess.queryForFirst(MpayAccount.class, "agent_id", userID);
        } catch (TechnicalException e) {
            SLog.e(e);
        }

        if (account != null) {
            balance = account.getBalance();
            amntDailyTotal = account.getAmntDailyTotal();
            amntDailyCash = account.getAmntDailyCash();
            amntWeeklyTotal = account.getAmntWeeklyTotal();
            limitDailyTotal = account.getLimitDailyTotal();
            limitDailyCash = account.getLimitDailyCash();
            limitWeeklyTotal = account.getLimitWeeklyTotal();
        }

        // Formatting uses the cac.utils SmopaUtils, which must be written out in full because the
        // imported SmopaUtils is a different class with the same simple name.
        balanceText.setText(context.getString(R.string.startAgentStatusBalanceText, com.zaldedor.cac.utils.SmopaUtils.formatDouble(balance)));
        messageText.setText(context.getString(R.string.startAgentStatusText,
                com.zaldedor.cac.utils.SmopaUtils.formatDouble(amntDailyCash),
                com.zaldedor.cac.utils.SmopaUtils.formatDouble(limitDailyCash),
                com.zaldedor.cac.utils.SmopaUtils.formatDouble(amntDailyTotal),
                com.zaldedor.cac.utils.SmopaUtils.formatDouble(limitDailyTotal),
                com.zaldedor.cac.utils.SmopaUtils.formatDouble(amntWeeklyTotal),
                com.zaldedor.cac.utils.SmopaUtils.formatDouble(limitWeeklyTotal)
                ));
    }
}
