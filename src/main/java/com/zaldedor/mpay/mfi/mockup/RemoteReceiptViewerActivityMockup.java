/*
 * Displays a receipt dialog for the id in the intent and finishes when the dialog closes. The work
 * happens in refresh: a missing id ends the activity with result code 2, while closing the dialog
 * or pressing back returns RESULT_OK.
 */
package com.zaldedor.mpay.mfi.mockup;

import android.app.Activity;

import com.zaldedor.cac.utils.baseactivities.SmopaBaseActivity;

/**
 * Shows the receipt for the receipt id passed as String extra with key "receipt_bid"
 */
public class RemoteReceiptViewerActivityMockup extends SmopaBaseActivity {

    @Override
    protected void initGui() {

    }

    @Override
    protected void loadData() throws Exception {
    }

    @Override
    public void refresh() {
        String receiptBid = getIntent().getStringExtra("receipt_bid");

        if (receiptBid == null) {
            setResult(2);
            finish();
            return;
        }

        new MfiReceiptDialogMockup(this, receiptBid) {
            @Override
            protected void onStop() {
                // Stopping the dialog counts as the viewer being done, so the activity finishes
                // along with it.
                RemoteReceiptViewerActivityMockup.this.setResult(Activity.RESULT_OK);
                RemoteReceiptViewerActivityMockup.this.finish();
            }
        }.show();
    }

    @Override
    protected boolean isAutoLoginOutEnabled() {
        return false;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

}
