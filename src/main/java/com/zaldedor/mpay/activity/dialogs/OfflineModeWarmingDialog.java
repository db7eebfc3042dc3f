/*
 * Shows a non-cancelable warning about how many days remain for offline mode, or that it has
 * expired. It reuses the payment confirmation layout, relabelling its receipt button as OK.
 */
package com.zaldedor.mpay.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaldedor.mpay.R;

public class OfflineModeWarmingDialog extends Dialog {
    public OfflineModeWarmingDialog(Context context, boolean sameday, int days, View.OnClickListener onClickListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The user has to press the button; the back key and outside taps do not close it.
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.payment_confirm_dialog, null);
        setContentView(view);

        TextView titleView = findViewById(R.id.titleView);
        TextView textView = findViewById(R.id.textView);
        Button viewReceiptButton = view.findViewById(R.id.viewReceiptButton);

        titleView.setText(R.string.payment_warning_dialog_title);

        // sameday takes priority, and days is then ignored.
        if (sameday)
        {
            textView.setText(R.string.payment_warning_dialog_today);
        }
        else
        {
            // A negative days value picks the expired message, and the value is passed unchanged,
            // so -3 is formatted as -3.
            if (days < 0)
            {
                textView.setText(context.getString(R.string.payment_warning_dialog_expired, days));
            }
            else
            {
                textView.setText(context.getString(R.string.payment_warning_dialog_info, days));
            }
        }

        viewReceiptButton.setText(R.string.ok);
        viewReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is optional; the dialog closes either way, after the callback
                // returns.
                if(onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
