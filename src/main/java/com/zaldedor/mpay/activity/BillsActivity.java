/*
 * Lists a biller's bills and searches them by bill number, customer id or meter number, loading
 * results one page at a time. loadData reads the biller from the intent and runs a first search.
 * getNewBillsList starts a SearchTask whose background step calls getBillsList; the result goes to
 * setNewList for a new search, or to addNewList when the list asks for the next page. getBillsList
 * may first download matching bills and service charges into the local tables, and every path then
 * answers from a local SqlQuery. Paid bills stay hidden by the list filter until the toggle button
 * is checked, and a single remaining result opens its details at once.
 */
package com.zaldedor.mpay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask.Status;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cac.utils.baseactivities.SmopaBaseActivity;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.configuration.SConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.log.app.exception.TechnicalException;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.orm.db.databaseaccess.DbLocker;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.adapter.AutogrowingAdapter;
import com.zaldedor.mpay.adapter.BillsListAdapter;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;
import com.zaldedor.mpay.entity.BillsListItem;
import com.zaldedor.mpay.util.FilterableArrayList;
import com.zaldedor.mpay.util.SMPWebServices;
import com.zaldedor.mpay.util.SmopaUtils;
import com.zaldedor.mpay.util.TaskWithProgressDialog;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class BillsActivity extends SMPBaseActivity {

    /**
     * These are positions in the R.array.BillsSearchCriteria choice list: the dialog passes the
     * tapped position straight to onSearchCriteriaChanged, and the same values flow into
     * lastSearchCriteria and getParameterKeyforSearchCritera.
     */
    private static final int CRITERIA_BILL = 0;
    private static final int CRITERIA_CUSTOMER = 1;
    private static final int CRITERIA_METER = 2;
  
    /**
     * Used when the bills.page.size property is missing or is not a number.
     */
    private static final int DEFAULT_PAGE_SIZE  = 20; 

    private TextView activityTitle;
    private ListView listView;
    private TextView emptyView;
    private ToggleButton toggleButton;
    private CheckBox orderButton;
    private EditText searchBox;
    private View searchButton;

    private int billerId;
    private String billerName;
    private String billerServerId;
    private int pageSize;
    /**
     * Row count loaded so far for the current search. setNewList sets it to the size of the first
     * page and addNewList adds each further page, so it is the start row of the next page fetched
     * while skipping hidden rows.
     */
    private int offset = 0;
    /**
     * Text of the search the list currently shows, captured in getNewBillsList. Paging reuses it,
     * so edits in the box do not change later pages.
     */
    private String searchString = "";
    /**
     * Criteria the current list was searched with, copied from searchCriteria in getNewBillsList;
     * getBillsList and the empty-view text read this value, not the live choice.
     */
    private int lastSearchCriteria;

    private AutogrowingAdapter<BillsListItem> adapter;
    private FilterableArrayList<BillsListItem> billsList;
    private AlertDialog searchCriteriaDialog;

    private SimpleDaoIfc<MpayBillOpen> billOpenDao;

    /**
     * Bill number of the last row of the last page added; a page ending on the same bill is taken
     * as repeated data and stops paging.
     */
    private String previousBillNumber = "";

    private int searchCriteria = CRITERIA_BILL;
    
    /**
     * Read from deployment.mode.production, default true. In production an empty search box clears
     * the list instead of loading every bill, and pages ending on hidden paid rows do not trigger
     * extra loads.
     */
    private boolean deploymentModeProduction;

    /**
     * The item click, back, order and search handlers act only when this is null or FINISHED, and
     * otherwise show a toast.
     */
    private SearchTask searchTask;

    @Override
    protected void initGui() {
        setContentView(R.layout.bills_activity);

        activityTitle = (TextView) findViewById(R.id.ActivityTitle);

        orderButton = (CheckBox) findViewById(R.id.OrderButton);
        searchBox = (EditText) findViewById(R.id.SearchBox);
        searchButton = findViewById(R.id.searchButton);

        listView = (ListView) findViewById(R.id.ListView);
        emptyView  = (TextView) findViewById(R.id.emptyView);
        toggleButton = (ToggleButton) findViewById(R.id.toggleButton);

        listView.setEmptyView(emptyView);

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") calls in
                // onSearchCriteriaChanged and onActivityResult.
                if (TextUtils.isEmpty(searchBox.getText().toString()) && !deploymentModeProduction) {
                    // outside production mode an empty field reloads the whole list
                    getNewBillsList();
                }
                refreshSearchButton();
            }
        });
        
        searchBox.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is what a hardware Enter key reports, so Enter also searches. Returning
                // false lets the editor run its default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) getWindow().getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    getNewBillsList();
                }
                return false;
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a bill while a page load is running is refused with a toast.
                if (searchTask == null || searchTask.getStatus() == Status.FINISHED) {
                    showBillInfoActivity((BillsListItem) adapter.getItem(position));
                } else {
                    SmopaSimpleAlert.showToast(BillsActivity.this, "Sorry, still loading data.");
                }
            }
        });

        // With the filter enabled, paid bills are hidden because isRowVisibleAfterFilter returns
        // false for them; onToggleButtonClicked disables the filter to show all bills.
        billsList = new FilterableArrayList<BillsListItem>() {
            private static final long serialVersionUID = -5289534618381725838L;

            @Override
            public boolean isRowVisibleAfterFilter(BillsListItem item) {
                return !item.isPaid;
            }
        };
        billsList.setFilterEnabled(true);
        
       
                
        // onAutoGrowStart loads the next page with hideProgress true, which onPostExecute routes
        // to addNewList, starting at billsList.realSize(). A request made while a task is running
        // is dropped.
        adapter = new AutogrowingAdapter<BillsListItem>(new BillsListAdapter(this, billsList)) {
            @Override
            public void onAutoGrowStart() {
                if (searchTask == null || searchTask.getStatus() == Status.FINISHED) {
                    searchTask = new SearchTask(BillsActivity.this, true, false);
                    searchTask.execute(billsList.realSize());
                }
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() throws Exception {
        billOpenDao = CASConf.getDbHelper().getSimpleDao(MpayBillOpen.class);

        // A missing biller_id extra gives -1, which makes loading fail with an exception.
        billerId = getIntent().getIntExtra("biller_id", -1);
        billerName  = getIntent().getStringExtra("biller_name");
        billerServerId  = getIntent().getStringExtra("biller_serverid");
        if (billerId < 0) {
            throw new Exception();
        }
        
        try {
            // parseInt throws on a null or non-numeric property, for example "abc", and the catch
            // then falls back to 20.
            pageSize = Integer.parseInt(CASConf.getPropertyOrNull("bills.page.size"));
        } catch (Exception ex) {
            pageSize = DEFAULT_PAGE_SIZE;
        }
        
        deploymentModeProduction = CASConf.getPropertyBoolean("deployment.mode.production", true);
        refreshSearchButton();
        // Runs after deploymentModeProduction is read, because with an empty box that flag decides
        // between clearing the list and loading all bills.
        getNewBillsList();
    }

    @Override
    public void refresh() {
        activityTitle.setText(getString(R.string.bills_title, (billerName != null) ? billerName : ""));
        // Rebuilds the criteria dialog on each refresh and re-applies CRITERIA_BILL.
        // onSearchCriteriaChanged ignores this when bill is already the current criteria, so typed
        // text survives.
        checkDefaultSearchCriteria();
    }

    @Override
    protected void onDestroy() {
        if (searchTask != null) {
            // A running task is cancelled so that onCancelled frees the wake lock and database
            // locks taken in onPreExecute.
            searchTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Resets the repeat check so that a page fetched after returning is not refused as a
        // duplicate of the last page.
        previousBillNumber = "";
        super.onPause();
    }

    @Override
    protected boolean isTimeChangedManagerEnabled() {
        return false;
    }

    private void checkDefaultSearchCriteria() {
        // The dialog always opens with bill number preselected, whatever criteria is active.
        int defCriteria = CRITERIA_BILL;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.bills_dialog_title);
        builder.setSingleChoiceItems(R.array.BillsSearchCriteria, defCriteria,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int itemPos) {
                        onSearchCriteriaChanged(itemPos);
                        // searchCriteriaDialog is assigned just below, before the dialog can be
                        // shown and clicked.
                        searchCriteriaDialog.dismiss();
                    }
                });
        searchCriteriaDialog = builder.create();

        onSearchCriteriaChanged(defCriteria);
    }

    private void onSearchCriteriaChanged(int searchCriteria) {
        // Reselecting the current criteria keeps the typed text; any other choice clears the box.
        if (this.searchCriteria == searchCriteria) {
            return;
        }
        this.searchCriteria = searchCriteria;

        switch(searchCriteria) {
            case CRITERIA_BILL:
                // Phone input gives a numeric keypad for bill and customer numbers, while meter
                // ids get a text keyboard. Clearing the text fires the TextWatcher, which reloads
                // the list outside production.
                searchBox.setInputType(InputType.TYPE_CLASS_PHONE);
                searchBox.setHint(R.string.bills_searchbox_hint_bill);
                searchBox.setText("");
            break;
            case CRITERIA_CUSTOMER:
                searchBox.setInputType(InputType.TYPE_CLASS_PHONE);
                searchBox.setHint(R.string.bills_searchbox_hint_customer);
                searchBox.setText("");
            break;
            case CRITERIA_METER:
                searchBox.setInputType(InputType.TYPE_CLASS_TEXT);
                searchBox.setHint(R.string.bills_searchbox_hint_meter);
                searchBox.setText("");
            break;
        }
    }

    /************************************************* 
     *               DATA
     **************************************************/

    private void getNewBillsList() {
        // Each new search starts with the toggle unchecked and paid bills hidden.
        toggleButton.setChecked(false);
        billsList.setFilterEnabled(true);

        searchString =  searchBox.getText().toString();
        lastSearchCriteria = searchCriteria;

        if (searchString.equals("") && deploymentModeProduction) {
            // in production mode an empty search only clears the list
            clearListAndShowHint();
            return;
        }

        // Cancelling the older task keeps its late result from overwriting this search's list.
        if(searchTask != null){
            searchTask.cancel(true);
        }
        // hideProgress false shows the progress dialog and sends the result to setNewList; the
        // first page starts at row 0.
        searchTask = new SearchTask(this, false, false);
        searchTask.execute(0);
    }

    private void clearListAndShowHint() {
        refreshEmptyViewText();
        billsList.clear();
        adapter.notifyDataSetChanged();
    }

    private void setNewList(List<BillsListItem> newList) {
        billsList.setNewList(newList);
        // Passes whether a full page came back: with pageSize 20, a page of 20 rows passes true
        // and a page of 7 rows passes false.
        adapter.notifyAutoGrowFinish(newList.size() >= pageSize);
        // A new list starts the paging of its own search.
        offset = newList.size();
        previousBillNumber = "";
        
        // Outside production, if the page ends on a paid bill hidden by the filter, the next page
        // is fetched at once at row newList.size(), which gives a mostly hidden page more rows
        // that can show.
        if (newList != null && newList.size() != 0
                && billsList != null
                && !billsList.isRowVisibleAfterFilter(newList.get(newList.size() - 1))
                && !deploymentModeProduction) {
            
            addNewList(getBillsList(orderButton.isChecked(), searchString, newList.size()));
            // the last page fetched has checked for a single result
            return;
        }
        
        checkIfThereIsOnlyOneResult();
    }

    private void addNewList(List<BillsListItem> newList) {
        // A null or empty page, or one whose last bill number equals the previous page's, is not
        // added, and paging is reported finished.
        if (newList != null && newList.size() != 0 && !previousBillNumber.equals(newList.get(newList.size() - 1).billNumber)) {
            previousBillNumber = newList.get(newList.size() - 1).billNumber;
            billsList.addNewList(newList);
            adapter.notifyAutoGrowFinish(newList.size() >= pageSize);
            offset += newList.size();
            
            // Keeps fetching, outside production, while each new page ends on a hidden paid bill.
            // Each round advances offset by the page size (20, 40, 60 for pageSize 20) and stops
            // when a page is empty or repeats.
            if (billsList != null && !billsList.isRowVisibleAfterFilter(newList.get(newList.size() - 1)) && !deploymentModeProduction) {
                addNewList(getBillsList(orderButton.isChecked(), searchString, offset));
                // the last page fetched has checked for a single result
                return;
            }
        }
        else {
            adapter.notifyAutoGrowFinish(false);
        }
        
        checkIfThereIsOnlyOneResult();
    }

    /************************************************* 
     *               GUI
     **************************************************/
    
    private void refreshEmptyViewText() {
        if (TextUtils.isEmpty(searchString)) {
            emptyView.setText(R.string.bills_searchbox_hint);
        } else {
            int resId = 0;
            // Any value other than customer or meter, including bill, uses the bill-number text.
            switch(lastSearchCriteria) {
                default:
                    resId = R.string.bills_bill_no;
                break;
                case CRITERIA_CUSTOMER:
                    resId = R.string.bills_cust_id;
                break;
                case CRITERIA_METER:
                    resId = R.string.bills_mtr_id;
                break;
            }
            String searchCriteriaString = getString(resId, searchString);

            // The message is HTML formatted: with the toggle unchecked it refers to open bills,
            // and when checked it refers to all bills.
            emptyView.setText(Html.fromHtml(getString(
                    (!toggleButton.isChecked()) ? R.string.bills_empty_open : R.string.bills_empty_all,
                    searchCriteriaString)));
        }
    }

    private void checkIfThereIsOnlyOneResult() {
        // With exactly one item the bill details open without a tap; this check runs after each
        // load and each toggle.
        if (billsList.size() == 1) {
            showBillInfoActivity(billsList.get(0));
        }
    }

    private void refreshSearchButton() {
        // An empty box disables the button. The editor action still searches, and with an empty
        // box getNewBillsList then clears the list in production.
        if (TextUtils.isEmpty(searchBox.getText().toString())) {
            searchButton.setEnabled(false);
        } else {
            searchButton.setEnabled(true);
        }
    }

    /************************************************* 
     *               EVENTS
     **************************************************/

    @Override
    public void onBackPressed() {
        // Back is refused with a toast while a task is loading.
        if (searchTask == null || searchTask.getStatus() == Status.FINISHED) {
            super.onBackPressed();
        } else {
            SmopaSimpleAlert.showToast(this, "Sorry, still loading data.");
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Rebuilds the criteria dialog and resets the choice to bill number without showing the
        // dialog; returning false means no system search UI is started.
        checkDefaultSearchCriteria();
        return false;
    }

    public void onOrderButtonClicked(View target) {
        if (searchTask == null || searchTask.getStatus() == Status.FINISHED) {
            // getBillsList reads this checkbox as ascending order, so changing it reloads the list
            // from row 0.
            billsList.clear();
            adapter.notifyDataSetChanged();
            getNewBillsList();
        } else {
            SmopaSimpleAlert.showToast(this, "Sorry, still loading data.");
        }
    }

    public void onSearchCriteriaButtonClicked(View target) {
        // This dialog is built by checkDefaultSearchCriteria from refresh, which must have run
        // before this click.
        searchCriteriaDialog.show();
    }

    public void onSearchButtonClicked(View target) {
        if (searchTask == null || searchTask.getStatus() == Status.FINISHED) {
            billsList.clear();
            adapter.notifyDataSetChanged();
            getNewBillsList();
        } else {
            SmopaSimpleAlert.showToast(this, "Sorry, still previous loading data.");
        }
    }
    
    public void onToggleButtonClicked(View target) {
        // Checked means show all bills: the filter is turned off and paid bills appear.
        billsList.setFilterEnabled(!toggleButton.isChecked());
        refreshEmptyViewText();
        adapter.notifyDataSetChanged();
        checkIfThereIsOnlyOneResult();
    }

    protected void showBillInfoActivity(BillsListItem item) {
       
                showBillInfoActivityFinal(item);
            
    }  
    
    protected void showBillInfoActivityFinal(BillsListItem item) {
        Intent i = new Intent();
        i.setClass(this, BillInfoActivity.class);
        i.putExtra("bill_open_id", item.id);
        // Request code 5 is matched in onActivityResult.
        startActivityForResult(i, 5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the bill details clears the list and the box. Outside production,
        // setText("") then reloads through the TextWatcher.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                // clear the list and the search box
                clearListAndShowHint();
                searchBox.setText("");
            }
        }
    }

    /************************************************* 
     *               CLASSES
     **************************************************/
    
    private class SearchTask extends TaskWithProgressDialog<Integer, List<BillsListItem>> {

        /**
         * Both are created in onPreExecute and released in onPostExecute or onCancelled.
         */
        PowerManager.WakeLock wl;
        Object lock;

        public SearchTask(Context context, boolean hideProgress, boolean cancelable) {
            super(context, hideProgress, cancelable);
        }

        @Override
        protected void onPreExecute() {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the network and database work even
            // if the screen turns off.
            wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BILLS");
            wl.acquire();

            // The lock screen is suppressed while loading and restored in onPostExecute or
            // onCancelled.
            SmopaBaseActivity.setShowLockScreen(false);

            lock = new Object();
            // The fresh object identifies this task's hold and is passed back to
            // DbLocker.releaseLock when the task ends.
            DbLocker.lock(lock);
            super.onPreExecute();
        }

        @Override
        protected List<BillsListItem> doInBackground(Integer... offset) {

            // Reads the order checkbox and searchString from the background thread; offset[0] is
            // the first row of the page.
            return getBillsList(orderButton.isChecked(), searchString, offset[0]);
        }

        @Override
        protected void onPostExecute(List<BillsListItem> newList) {
            super.onPostExecute(newList);

            // A null result shows a failure toast and leaves the list unchanged.
            if (newList == null) {
                SmopaSimpleAlert.showToastActionFailed(BillsActivity.this);
            } else {
                refreshEmptyViewText();
                if (!hideProgress) {
                    setNewList(newList);
                } else {
                    addNewList(newList);
                }            }

            wl.release();
            DbLocker.releaseLock(lock);
            SmopaBaseActivity.setShowLockScreen(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            wl.release();
            DbLocker.releaseLock(lock);
            SmopaBaseActivity.setShowLockScreen(true);
            // Only cancellation also calls SqlQuery.unlock on the writable database.
            SqlQuery.unlock(CASConf.getDbHelper().getWritableDatabase());
        }
     }

    private List<BillsListItem> getBillsList(boolean orderAsc, String searchString, int offset) {

        List<BillsListItem> newList = null;
        // When not online, no download happens and the local tables are queried as they are.
        if (SmopaUtils.isOnlineMode()) {
            Boolean localSearchSetting = SConf.getBoolean("MPAY_LOCAL_SEARCH");
            // With MPAY_LOCAL_SEARCH set, the local table is searched by bill number whatever the
            // criteria, and nothing is downloaded.
            if (localSearchSetting != null && localSearchSetting) {
                newList = SqlQuery.getBillsListByBillNumber(this, billerId, searchString, orderAsc, offset, pageSize);
                return newList;
            }

            if (newList == null) {
                newList = new ArrayList<BillsListItem>();
            }

            // A non-empty search first downloads the matching open bills and the service charges,
            // replacing both tables. Any failure is only logged, and the local query below still
            // runs on whatever the tables hold.
            if (newList.size() == 0 && !TextUtils.isEmpty(searchString)) {
                try {

                    SQLiteDatabase db = CASConf.getDbHelper().getWritableDatabase();
                    List<MpayBillOpen> billOpenItems = SMPWebServices.getBillOpen(searchString, billerId, billerServerId,
                                    getParameterKeyforSearchCritera(lastSearchCriteria));
                    // If this insert throws, the charges are neither fetched nor stored.
                    insertBillItemsIntoDB(billOpenItems, db);

                    List<MpayCharge> charges = getServiceChargesfromServer();
                    insertServiceChargesIntoDB(charges, db);

                } catch (Exception e) {
                    SLog.e(e);
                }
            }
        }

        // offset and pageSize select one page of rows from the local query.
        switch (lastSearchCriteria) {
            case CRITERIA_CUSTOMER :
                newList = SqlQuery.getBillsListByCustomer(this, billerId, searchString, orderAsc, offset, pageSize);
            break;
            case CRITERIA_METER :
                newList = SqlQuery.getBillsListByMeterNumber(this, billerId, searchString, orderAsc, offset, pageSize);
            break;
            default :
                /*Get Bills from local DB*/
                newList = SqlQuery.getBillsListByBillNumber(this, billerId, searchString, orderAsc, offset, pageSize);
            break;
        }
        return newList;
    }

    protected List<MpayCharge> getServiceChargesfromServer() throws Exception {
        return SMPWebServices.getCharges();
    }

    protected void insertBillItemsIntoDB(List<MpayBillOpen> billItems, SQLiteDatabase db) throws TechnicalException {
        // A null or empty list leaves the table as it is, so an empty server answer keeps the old
        // bills.
        if (billItems != null && !billItems.isEmpty()) {

            try {
                db.beginTransaction();

                SLog.i("deleting records in the table mpay_bill_open");
                // The old rows are removed and the new ones inserted in one transaction, so the
                // table ends up holding either the old set or the new one.
                db.execSQL("delete from mpay_bill_open");

                for (MpayBillOpen billItem : billItems) {
                    billItem.insert(db);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                SLog.i("---------ERROR !----------\n database = " + db + "inserting bills in to mpay_bill_open table");
                // Ending without setTransactionSuccessful rolls back the delete and the inserts.
                // The error is rethrown as TechnicalException, which getBillsList catches and
                // logs.
                db.endTransaction();
                throw new TechnicalException(e);
            }
        }
    }

    protected void insertServiceChargesIntoDB(List<MpayCharge> charges, SQLiteDatabase db) throws TechnicalException {
        // Same pattern as insertBillItemsIntoDB: empty input keeps the table, and otherwise a
        // delete plus inserts run in one transaction that rolls back on failure.
        if (charges != null && !charges.isEmpty()) {

            try {
                db.beginTransaction();

                SLog.i("deleting records in the table mpay_charge");
                db.execSQL("delete from mpay_charge");

                for (MpayCharge charge : charges) {
                    charge.insert(db);
                }
                db.setTransactionSuccessful();
                db.endTransaction();

            } catch (Exception e) {
                SLog.i("---------ERROR !----------\n database = " + db + "inserting service charges into mpay_charge");
                db.endTransaction();
                throw new TechnicalException(e);

            }
        }
    }

    protected String getParameterKeyforSearchCritera(int searchCriteria) {
        SLog.i("searchcriteria:" + searchCriteria);
        
        // The key goes with the search string to SMPWebServices.getBillOpen: customer gives "cid",
        // and every other value, meter included, gives "nmb".
        switch (searchCriteria) {
            case CRITERIA_CUSTOMER :
                SLog.i("searchcriteria:  customerid");
                return "cid";
            default :
                SLog.i("searchcriteria:  billnumber");
                return "nmb";
        }
    }
}
