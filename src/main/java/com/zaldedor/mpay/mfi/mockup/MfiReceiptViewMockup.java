/*
 * Builds the receipt body as a two-column table. init inflates the shared receipt layout and
 * styles its header, then lets an anonymous MfiReceiptParserMockup push rows and separators into
 * addRow and addStroke. The parser does all its work in its constructor, so the table is complete
 * once init returns and the parser object is not kept. With a null receipt id nothing is inflated
 * and the view stays empty.
 */
package com.zaldedor.mpay.mfi.mockup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zaldedor.mpay.R;

public class MfiReceiptViewMockup extends LinearLayout {

    private TextView         activityTitleDetail;
    private TableLayout      tableLayout;
    private LinearLayout     layout;
    private String           receiptBid;

    @SuppressWarnings("deprecation")
	public MfiReceiptViewMockup(Context context, String receiptBid) {
        super(context);
        this.receiptBid = receiptBid;

        // A null id leaves activityTitleDetail and tableLayout unset, so setReceiptId needs a
        // non-null id at construction.
        if (this.receiptBid != null) {
            init(context);
        }
    }

    @SuppressWarnings("deprecation")
    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.cac_receipt_view, this, true);
        activityTitleDetail = (TextView) findViewById(R.id.ActivityTitleDetail);
        tableLayout = (TableLayout) findViewById(R.id.tableLayout);

        // The header container, not the title text, gets zero padding and the gradient background.
        layout = (LinearLayout) activityTitleDetail.getParent();
        layout.setPadding(0, 0, 0, 0);
        layout.refreshDrawableState();

        int[] colors = { 0xffdc291e, 0xffed8e78 };
        GradientDrawable g = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        layout.setBackgroundDrawable(g);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);

        // The header shows the receipt id label, a spaced dash, then the id.
        activityTitleDetail.setText(context.getString(R.string.receipt_receipt_id) + " - " + this.receiptBid);

        new MfiReceiptParserMockup(context) {
            @Override
            public void onAddRow(int label, String value) {
                MfiReceiptViewMockup.this.addRow(label, value);

            }

            @Override
            public void onAddStroke() {
                MfiReceiptViewMockup.this.addStroke();
            }

        };

    }

    @SuppressWarnings("deprecation")
    private void addRow(int titleStringId, String titleValue) {
        TableRow tableRow = new TableRow(getContext());

        // Right padding in pixels separates the label column from the value column.
        int columnsPaddingPx = getContext().getResources().getDimensionPixelSize(R.dimen.ColumnsPadding);

        TextView titleView = new TextView(getContext());
        titleView.setText(getContext().getString(titleStringId));
        titleView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        titleView.setPadding(0, 2, columnsPaddingPx, 2);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);

        TextView textView = new TextView(getContext());
        textView.setText(titleValue);
        textView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
        textView.setPadding(0, 2, 0, 2);
        textView.setTextColor(Color.BLACK);

        tableRow.addView(titleView);
        tableRow.addView(textView);
        // Each row is appended below the earlier ones, so rows appear in the order the parser
        // emits them.
        tableLayout.addView(tableRow, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @SuppressWarnings("deprecation")
    private void addStroke() {
        TableRow tableRow = new TableRow(getContext());

        TextView strokeView = new TextView(getContext());
        strokeView.setBackgroundResource(R.drawable.receipt_dotline);
        strokeView.setText(" ");

        TableRow.LayoutParams lp = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Spanning both columns lets the dotted line run under both label and value.
        lp.span = 2;
        tableRow.addView(strokeView, lp);
        tableLayout.addView(tableRow, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the header text set in init, joining label and id with a space instead of a dash.
     */
    public void setReceiptId(String receiptId) {
        activityTitleDetail.setText(getContext().getString(R.string.receipt_receipt_id) + " " + receiptId);
    }

}
