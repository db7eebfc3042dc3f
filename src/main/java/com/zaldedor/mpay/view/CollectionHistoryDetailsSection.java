/*
 * Builds a collapsible summary section for collection history, with one row per payment provider
 * and totals for bill count, bill amount, commission and their sum. init inflates the layout into
 * this view, looks up its children, wires the header click and starts collapsed. setContent fills
 * the rows and totals from string arrays. A header click toggles all three expandable parts
 * together, and expand is also public.
 */
package com.zaldedor.mpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.Statuses;
import com.zaldedor.mpay.util.SmopaUtils;

import java.util.List;

public class CollectionHistoryDetailsSection extends LinearLayout implements View.OnClickListener {

    private CheckBox labelViewCheckBox;
    private TextView labelViewText;
    private TextView labelViewCount;
    private View labelContainer;
    /**
     * Holds the per-provider rows, and its visibility is read by onClick as the expanded state; it
     * is toggled together with expanderContainer2 and details.
     */
    private ViewGroup expanderContainer1;
    private ViewGroup expanderContainer2;
    private LinearLayout details;

    private TextView totalAmountView;
    private TextView comissionTotal;
    private TextView billTotal;

    public CollectionHistoryDetailsSection(Context context) {
        super(context);
        init();
    }

    public CollectionHistoryDetailsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.collection_history_details_section, this);

        setOrientation(LinearLayout.VERTICAL);

        labelContainer = findViewById(R.id.labelContainer);
        labelViewCheckBox = (CheckBox) findViewById(R.id.labelViewCheckBox);
        labelViewText = (TextView) findViewById(R.id.labelViewText);
        labelViewCount = (TextView) findViewById(R.id.labelViewCount);
        expanderContainer1 = (ViewGroup) findViewById(R.id.expanderContainer1);
        expanderContainer2 = (ViewGroup) findViewById(R.id.expanderContainer2);
        totalAmountView = (TextView) findViewById(R.id.totalAmount);
        billTotal = (TextView) findViewById(R.id.billTotal);
        comissionTotal = (TextView) findViewById(R.id.comissionTotal);
        details = (LinearLayout) findViewById(R.id.details);

        labelContainer.setOnClickListener(this);
        // Called last because it needs every view looked up above, so the section always starts
        // collapsed.
        collapse();
    }

    @Override
    public void onClick(View v) {
        if (expanderContainer1.getVisibility() == View.VISIBLE) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        labelViewCheckBox.setChecked(true);
        expanderContainer1.setVisibility(View.VISIBLE);
        expanderContainer2.setVisibility(View.VISIBLE);
        details.setVisibility(View.VISIBLE);
    }

    private void collapse() {
        labelViewCheckBox.setChecked(false);
        expanderContainer1.setVisibility(View.GONE);
        expanderContainer2.setVisibility(View.GONE);
        details.setVisibility(View.GONE);
    }

    /**
     * Each array is read as [0] provider type id, [1] amount, [2] bill count, [3] commission, so
     * every array needs at least four entries. With null contents no rows are added and every
     * total shows 0. Example: {"a","10","2","1"} and {"b","5","x","0.5"} give 2 bills, since "x"
     * is skipped, a bill total of 15, a commission of 1.5 and a total of 16.5.
     */
    public void setContent(int labelTextResId, List<String[]> contents, String currencyString) {
        labelViewText.setText(labelTextResId);
        double totalAmount = 0, commissionAmount = 0;
        double cashAmount = 0;
        int noOfBills = 0;
        if (contents != null) {
            for (String[] itemC : contents) {
                cashAmount = SmopaUtils.parseDouble(itemC[1]);
                addNewSectionRowItem(createNewSectionRowItem(itemC[0], cashAmount, currencyString));
                try {
                    // A count that cannot be parsed adds nothing, but the row's amount and
                    // commission are still counted.
                    noOfBills += Integer.valueOf(itemC[2]);
                } catch (Exception e) {
                    // Do NOTHING...
                }
                commissionAmount += SmopaUtils.parseDouble(itemC[3]);
                totalAmount += cashAmount;

            }
        }
        labelViewCount.setText(getResources().getQuantityString(R.plurals.collection_history_details_section_bills, noOfBills, noOfBills));
        // The grand total is the bill amount plus the commission, and each text is shown as the
        // formatted number, a space and the currency string.
        totalAmountView.setText(SmopaUtils.formatDouble(totalAmount + commissionAmount) + " " + currencyString);
        comissionTotal.setText(SmopaUtils.formatDouble(commissionAmount) + " " + currencyString);
        billTotal.setText(SmopaUtils.formatDouble(totalAmount) + " " + currencyString);
    }

    private View createNewSectionRowItem(String itemServerId, double amount, String currencyString) {
        // Inflated without a parent, so the row is attached only when addNewSectionRowItem adds it
        // to expanderContainer1.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.collection_history_details_section_row_item, null);
        TextView nameView = (TextView) view.findViewById(R.id.nameView);
        TextView amountView = (TextView) view.findViewById(R.id.amountView);
        nameView.setText(getProviderTypeNameByStatusServerId(itemServerId));
        amountView.setText(SmopaUtils.formatDouble(amount) + " " + currencyString);
        return view;
    }

    private void addNewSectionRowItem(View itemRowView) {
        // Inserts before the current last child so that child stays at the bottom; with three
        // children the new row goes to index 2, and an empty container takes it at index 0.
        expanderContainer1.addView(itemRowView, expanderContainer1.getChildCount() > 0 ? (expanderContainer1.getChildCount() - 1) : 0);
    }

    /**
     * Maps a provider type id to its display string resource; any id that matches none of the five
     * constants gives the unknown label.
     */
    public static int getProviderTypeNameByStatusServerId(String providerTypeServerId) {
        if (Statuses.PROVIDER_TYPE_CASH.equals(providerTypeServerId)) {
            return R.string.payment_options_cash;
        } else if (Statuses.PROVIDER_TYPE_BANKDEBIT.equals(providerTypeServerId)) {
            return R.string.payment_options_bank_debit;
        } else if (Statuses.PROVIDER_TYPE_MFI.equals(providerTypeServerId)) {
            return R.string.payment_options_microfinance;
        } else if (Statuses.PROVIDER_TYPE_MTN.equals(providerTypeServerId)) {
            return R.string.payment_options_mtn_money;
        } else if (Statuses.PROVIDER_TYPE_ORANGE.equals(providerTypeServerId)) {
            return R.string.payment_options_orange_money;
        } else {
            return R.string.payment_options_unknown;
        }
    }

}
