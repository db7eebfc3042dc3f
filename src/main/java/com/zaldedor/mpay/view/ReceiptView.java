/*
 * Renders a receipt as a white vertical layout: a title, a line with the receipt id and
 * verification code, and a two-column table. The constructor refreshes the receipt's biller
 * through its DAO and then builds the view, but only for a receipt with a non-null id. init hands
 * the receipt to a ReceiptParser, whose callbacks append label/value rows and dotted separators to
 * the table in the order they fire.
 */
package com.zaldedor.mpay.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.dao.ClientDaoIfc;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.util.ReceiptParser;

import java.util.List;

public class ReceiptView extends LinearLayout {

    private TextView activityTitle;
    private TextView activityTitleDetail;
    private TableLayout tableLayout;

    private MpayReceipt receiptItem;

    /**
     * Passed on to ReceiptParser, which uses it to choose which receipt content to report.
     */
    private boolean customerCopy;

    public ReceiptView(final Context context, final MpayReceipt receiptItem, boolean customerCopy) {
        super(context);

        this.receiptItem = receiptItem;
        this.customerCopy = customerCopy;

        // A null receipt or one without an id skips both the refresh and init, so the view stays
        // empty with no children inflated.
        if (receiptItem != null && receiptItem.getId() != null) {
            try {
                ClientDaoIfc<MpayBiller> billerDao = CASConf.getDbHelper().getClientDao(MpayBiller.class);
                billerDao.refresh(receiptItem.getBiller());
            } catch (Exception e) {
                // A failed refresh is only logged, and the receipt is still rendered with whatever
                // biller data it already has.
                SLog.e(e);
            }
            init(context);
        }
    }

    private void init(final Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.cac_receipt_view, this, true);
        activityTitle = (TextView) this.findViewById(R.id.ActivityTitle);
        activityTitleDetail = (TextView) this.findViewById(R.id.ActivityTitleDetail);
        tableLayout = (TableLayout) this.findViewById(R.id.tableLayout);

        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.WHITE);
        // Needs receiptItem and activityTitleDetail already set, so it must stay after the lookups
        // above.
        setReceiptId(receiptItem.getReceiptBid());
        activityTitle.setText(R.string.receipt_receipt);

        // The parser reports the receipt content through these callbacks.
        new ReceiptParser(context, receiptItem, customerCopy) {

            @Override
            public void onAddRow(int valueTitle, String value) {
                // The two-argument row callback renders the value in normal weight.
                ReceiptView.this.addRow(valueTitle, value, false);
            }

            @Override
            public void onAddStroke() {
                ReceiptView.this.addStroke();
            }

            @Override
            public void onAddRow(int valueTitle, String value, boolean strong) {
                ReceiptView.this.addRow(valueTitle, value, strong);
            }

            @Override
            public void onAddQRCode(List<String> dataToRender) {

            }
        };

    }

    /**
     * Adds one table row: the title comes from a string resource and is always bold, while the
     * value is bold only when strong is true. Only the title gets the ColumnsPadding dimension on
     * its right, which separates the two columns.
     */
    private void addRow(int valueTitle, String value, boolean strong) {
        TableRow row = new TableRow(getContext());

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.ColumnsPadding);

        TextView txtTitle = new TextView(getContext());
        txtTitle.setText(getContext().getString(valueTitle));
        txtTitle.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        txtTitle.setPadding(0, 2, padding, 2);
        txtTitle.setTextColor(Color.BLACK);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);

        TextView txtValue = new TextView(getContext());
        txtValue.setText(value);
        txtValue.setTextAppearance(getContext(), android.R.style.TextAppearance_Small);
        txtValue.setPadding(0, 2, 0, 2);
        txtValue.setTextColor(Color.BLACK);

        if (strong) {
            txtValue.setTypeface(Typeface.DEFAULT_BOLD);
        }

        row.addView(txtTitle);
        row.addView(txtValue);

        tableLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void addStroke() {
        TableRow row = new TableRow(getContext());
        // The single space gives the cell text, so it has height and the dotted background
        // drawable shows.
        TextView substituteLine = new TextView(getContext());
        substituteLine.setBackgroundResource(R.drawable.receipt_dotline);
        substituteLine.setText(" ");
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // Spanning two columns lets the separator cross both the title and value columns.
        layoutParams.span = 2;
        row.addView(substituteLine, layoutParams);
        tableLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows "receipt id label - id" and, on a second line, "verification code label - code"; the
     * code always comes from receiptItem, whatever id is passed in.
     */
    public void setReceiptId(String aReceiptId) {
        activityTitleDetail.setText(getContext().getString(R.string.receipt_receipt_id) + " - " + aReceiptId + "\n"
                + getContext().getString(R.string.receipt_verification_code) + " - "
                + receiptItem.getVerificationCode());
    }

    public void print() {

    }
}
