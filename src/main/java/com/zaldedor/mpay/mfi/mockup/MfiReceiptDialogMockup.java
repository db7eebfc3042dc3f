/*
 * Shows a sample MFI receipt in the shared print dialog. The constructor restyles the dialog
 * header with a vertical gradient and the MFI app name, then fills the body with an
 * MfiReceiptViewMockup for the given receipt id. Printing is replaced by a toast.
 */
package com.zaldedor.mpay.mfi.mockup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cac.utils.print.PrintDialog;
import com.zaldedor.mpay.R;

public class MfiReceiptDialogMockup extends PrintDialog {

    private TextView  title;
    private LinearLayout layout;
    private Context   context;

    @SuppressWarnings("deprecation")
	public MfiReceiptDialogMockup(Context context, String receiptBid) {
        super(context);
        this.context = context;
        title = (TextView) findViewById(R.id.ActivityTitle);
        // The header's container, not the title text itself, receives the zero padding and
        // gradient background.
        layout = (LinearLayout) title.getParent();
        layout.setPadding(0, 0, 0, 0);
        int[] colors = { 0xffdc291e, 0xffed8e78 };
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        layout.setBackgroundDrawable(g);
        title.setText(R.string.mfi_app_name);

        initViews(new MfiReceiptViewMockup(context, receiptBid), "Example Company Ltd");
    }

    @Override
    public void onPrint(View v) {
        // Context is kept from the constructor because this callback only receives the tapped
        // view.
        SmopaSimpleAlert.showToast(context, R.string.mfi_print_not_supported);
    }

}
