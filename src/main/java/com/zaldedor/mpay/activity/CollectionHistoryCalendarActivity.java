/*
 * Shows a month calendar of a biller's collection history and opens the details screen for a
 * tapped day or a picked date range. loadData loads the biller from the intent and, for non-admin
 * operators, the first collection overview, then starts a background task that generates earlier
 * overviews. refresh sets the calendar's range from that first overview's date, moved forward to
 * the first of the month two months back if it is older, up to the current server date. With no
 * overview, which is always the case for admins, only the empty view shows.
 */
package com.zaldedor.mpay.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdedor.android.calendar.CalendarView;
import com.zaldedor.cas.orm.dao.ClientDaoIfc;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.ServerDate;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.dialogs.PickDateRangeDialog;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.entity.internal.MpayCollectionOverview;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.util.GeneratePreviousCollectionOverviewsTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CollectionHistoryCalendarActivity extends SMPBaseActivity implements CalendarView.OnCalendarListener {

    public static final int FIRST_DAY_OF_WEEK = Calendar.MONDAY;
    
    private TextView activityTitle;
    private View emptyView;
    private View calendarWrapper;
    private View prevArrowView;
    private TextView monthView;
    private View nextArrowView;
    private CalendarView calendarView;

    private CasUser operator;
    private ClientDaoIfc<MpayBiller> billerDao;

    private MpayBiller billerItem;

    private MpayCollectionOverview firstCollectionOverviewItem = null;

    /**
     * Formats the header as the full month name, a dash and the four-digit year.
     */
    private static final SimpleDateFormat CALENDAR_DATE_FORMAT = new SimpleDateFormat("MMMM - yyyy");
    
    private Calendar twoMonthsAgoCalendar;

    @Override
    protected void initGui() {
        setContentView(R.layout.collection_history_calendar_activity);
        
        activityTitle = (TextView) findViewById(R.id.ActivityTitle);
        emptyView = findViewById(R.id.emptyView);
        calendarWrapper = findViewById(R.id.calendarWrapper);
        prevArrowView = findViewById(R.id.prevArrowView);
        monthView = (TextView) findViewById(R.id.monthView);
        nextArrowView = findViewById(R.id.nextArrowView);
        calendarView = (CalendarView) findViewById(R.id.calendarView);
        
        twoMonthsAgoCalendar = GregorianCalendar.getInstance();
        twoMonthsAgoCalendar.setTime(new ServerDate());
        // Moves to the first of the current month, then back two months. From the 17th of May,
        // adding -17 + 1 days gives 1 May and the month step gives 1 March, keeping the time of
        // day.
        twoMonthsAgoCalendar.add(Calendar.DAY_OF_MONTH, -twoMonthsAgoCalendar.get(Calendar.DAY_OF_MONTH) + 1);
        twoMonthsAgoCalendar.add(Calendar.MONTH, -2);
    }

    @Override
    protected void loadData() throws Exception {
        billerDao = getHelper().getClientDao(MpayBiller.class);
        // A missing biller_id passes -1; refresh and both detail intents allow billerItem to be
        // null.
        billerItem = billerDao.queryForId(getIntent().getIntExtra("biller_id", -1));

        operator = UserManager.getUser();

        // Admins skip this, so the calendar stays hidden for them.
        if (!operator.getIsAdmin()) {
            refreshFirstCollectionOverviewItem();
        }
        generatePreviousCollectionOverviews();
    }

    public void refreshFirstCollectionOverviewItem() throws Exception {
        firstCollectionOverviewItem = SqlQuery.getFirstCollectionOverviewForBiller(this, billerItem);
    }

    @Override
    public void refresh() {
        activityTitle.setText(getString(R.string.collection_history_details_collection)
                + ((billerItem != null) ? " - " + billerItem.getName() : ""));

        if (firstCollectionOverviewItem != null && firstCollectionOverviewItem.getDate() != null) {
            Date firstOverviewDate = firstCollectionOverviewItem.getDate();
            // A first overview older than the two-months-ago date is clamped to that date, so the
            // calendar never starts earlier.
            if (twoMonthsAgoCalendar.getTimeInMillis() > firstOverviewDate.getTime()) {
                firstOverviewDate = twoMonthsAgoCalendar.getTime();
            }
            
            calendarView.setStartAndEndDate(
                    firstOverviewDate,
                    new ServerDate());
            // The listener is attached only when the calendar is shown.
            calendarView.setOnCalendarListener(this);
            showCalendar(true);
        } else {
            showCalendar(false);
        }
    }

    private void showCalendar(boolean show) {
        emptyView.setVisibility(show ? View.GONE : View.VISIBLE);
        calendarWrapper.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCellTouch(Date date) {
        showCollectionHistoryDetailsActivity(date);
    }

    @Override
    public void onMonthChanged(Date date, boolean previousMonthAllowed, boolean nextMonthAllowed) {
        // INVISIBLE rather than GONE keeps the arrows' space, so the month title does not shift.
        prevArrowView.setVisibility((previousMonthAllowed)? View.VISIBLE : View.INVISIBLE);
        nextArrowView.setVisibility((nextMonthAllowed)? View.VISIBLE : View.INVISIBLE);
        monthView.setText(CALENDAR_DATE_FORMAT.format(date));
    }

    public void onPrevArrowClicked(View target) {
        calendarView.previousMonth();
    }

    public void onNextArrowClicked(View target) {
        calendarView.nextMonth();
    }

    public void onSelectRangeClicked(View target) {

        new PickDateRangeDialog(this) {

            @Override
            public void onDateRamgeChoosed(Date from, Date to) {
                showCollectionHistoryDetailsActivity(from, to);
            }
        }.show();
    }

    private void showCollectionHistoryDetailsActivity(Date date) {
        Intent intent = new Intent(this, CollectionHistoryDetailsActivity.class);
        if (billerItem != null) {
            intent.putExtra("biller_id", billerItem.getId());
        }
        // A tapped day passes only from_date; the range version also adds to_date.
        intent.putExtra("from_date", date);

        startActivity(intent);
    }

    private void showCollectionHistoryDetailsActivity(Date fromDate, Date toDate) {
        Intent intent = new Intent(this, CollectionHistoryDetailsActivity.class);
        if (billerItem != null) {
            intent.putExtra("biller_id", billerItem.getId());
        }
        intent.putExtra("from_date", fromDate);
        intent.putExtra("to_date", toDate);

        startActivity(intent);
    }

    private void generatePreviousCollectionOverviews() {
        if (!operator.getIsAdmin()) {
            // Runs for non-admin operators only, matching the check in loadData.
            new GeneratePreviousCollectionOverviewsTask(this, billerItem)
                    .execute();
        }
    }
}
