package com.zaldedor.mpay.entity;

import android.database.Cursor;

import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;

/**
 * Entity class for Entity: Item to manage bills in list view but with String object instead of
 * using cursor The reason of this class is that cursors are treated like singletons while row is
 * changed in list then calling refresh in onSelect action cursor is called multiple times and each
 * time has different data
 */
public class BillsListItem {
    public int id;
    public String billNumber;
    public String billCustomerId;
    public String mtrNumber;
    public boolean isPaid;

    /**
     * Private, so items come only from the two factory methods below.
     */
    private BillsListItem() {

    }

    /**
     * Reads columns by position: the query behind the cursor must select id, bill number, customer
     * id, mtrNumber and the paid marker in exactly this order.
     */
    public static BillsListItem createFromCursor(Cursor cursor) {
        BillsListItem billsListItem = new BillsListItem();
        billsListItem.id = cursor.getInt(0);
        billsListItem.billNumber = cursor.getString(1);
        billsListItem.billCustomerId = cursor.getString(2);
        billsListItem.mtrNumber = cursor.getString(3);
        // Only "-1" in column 4 means unpaid, and any other value counts as paid. A null in that
        // column throws NullPointerException.
        billsListItem.isPaid = !cursor.getString(4).equals("-1");

        return billsListItem;
    }

    public static BillsListItem createFromBillOpenItem(MpayBillOpen billOpenItem) {
        BillsListItem billsListItem = new BillsListItem();
        billsListItem.id = billOpenItem.getId();
        billsListItem.billNumber = billOpenItem.getBillNumber();
        billsListItem.billCustomerId = billOpenItem.getBillCustomerId();
        billsListItem.mtrNumber = billOpenItem.getMtrNumber();
        // Items built from an open bill always start unpaid.
        billsListItem.isPaid = false;

        return billsListItem;
    }
}
