/*
 * Shows collected payment totals for one biller, or for all billers when none is found, in three
 * sections: the chosen day or range, its week and its month. initGui binds the views. loadData
 * reads the biller and dates from the intent extras. refresh uses both, queries SqlQuery once per
 * section and fills that section. A missing to_date selects single-day mode; otherwise range mode
 * widens the range and works out the covering weeks and the start date's month.
 */
package com.zaldedor.mpay.activity;

import android.widget.TextView;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.dao.ClientDaoIfc;
import com.zaldedor.cas.utils.date.DateUtils;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.SqlQuery;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.view.CollectionHistoryDetailsSection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Activity for displaying bills payments history for a given biller within the
 * given date range.
 */
public class CollectionHistoryDetailsActivity extends SMPBaseActivity {

	private static final SimpleDateFormat HISTORY_DATE_FORMAT = new SimpleDateFormat(
			"dd-MMM-yyyy");

	private static final SimpleDateFormat DAY_IN_WEEK_FORMAT = new SimpleDateFormat(
			"EEEE");

	private Date fromDate, toDate;

	private ClientDaoIfc<MpayBiller> billerDao;

	private MpayBiller billerItem;

	private String currencyString;

	// Views
	private TextView activityTitle;
	private TextView activityTitleDetail;
	private TextView billerView;
	private CollectionHistoryDetailsSection daySection;
	private CollectionHistoryDetailsSection weekSection;
	private CollectionHistoryDetailsSection monthSection;

	@Override
	protected void initGui() {
		setContentView(R.layout.collection_history_details_activity);
		activityTitle = (TextView) findViewById(R.id.ActivityTitle);
		activityTitleDetail = (TextView) findViewById(R.id.ActivityTitleDetail);
		billerView = (TextView) findViewById(R.id.billerView);
		daySection = (CollectionHistoryDetailsSection) findViewById(R.id.daySection);
		weekSection = (CollectionHistoryDetailsSection) findViewById(R.id.weekSection);
		monthSection = (CollectionHistoryDetailsSection) findViewById(R.id.monthSection);
	}

	@Override
	protected void loadData() throws Exception {
		billerDao = getHelper().getClientDao(MpayBiller.class);
		// The extra defaults to -1 when absent; when the lookup yields null, the screen reports
		// all billers.
		billerItem = billerDao.queryForId(getIntent().getIntExtra("biller_id",
				-1));
		// Without a biller, the currency of the first biller from SqlQuery is used for all three
		// sections.
		currencyString = (billerItem != null ? billerItem.getCurrency()
				: SqlQuery.getFirstBillerItemCurrency(this));
		fromDate = (Date) getIntent().getSerializableExtra("from_date");
		toDate = (Date) getIntent().getSerializableExtra("to_date");
		// from_date is required in both modes; to_date may be null, and then refresh shows a
		// single day.
		if (fromDate == null) {
			throw new NullPointerException();
		}
		SLog.i("From date: " + fromDate + "  toDate: " + toDate);
	}

	@Override
	public void refresh() {
		if (toDate != null) {
			activityTitle.setText(HISTORY_DATE_FORMAT.format(fromDate) + " - "
					+ HISTORY_DATE_FORMAT.format(toDate));
			billerView
					.setText(billerItem != null ? billerItem.getName()
							: getString(R.string.collection_history_details_billers_all));

			// increase range by one day
			toDate = new Date(toDate.getTime() + 86400000L);
			// The range query uses toDate after it was moved forward by 86,400,000 ms (24 h); the
			// field itself is replaced, so each refresh call moves it one more day.
			daySection.setContent(R.string.collection_history_details_section_range,
					SqlQuery.getCollectionHistoryItemForBiller(this, fromDate,
							toDate,
							billerItem), currencyString);

			Calendar calendarFrom = new GregorianCalendar();
			calendarFrom.setTime(fromDate);
			Calendar calendarTo = new GregorianCalendar();
			calendarTo.setTime(toDate);
			// Moves back to the Monday of the week: DAY_OF_WEEK runs Sunday=1 to Saturday=7 with
			// Monday=2, so Wednesday goes (4+7-2)%7=2 days back and Sunday goes (1+7-2)%7=6 days
			// back.
			calendarFrom.add(Calendar.DAY_OF_WEEK, -((calendarFrom.get(Calendar.DAY_OF_WEEK) + 7 - Calendar.MONDAY) % 7));
			calendarTo.add(Calendar.DAY_OF_WEEK, -((calendarTo.get(Calendar.DAY_OF_WEEK) + 7 - Calendar.MONDAY) % 7));
			// The end is the Monday after the week holding the shifted toDate; e.g. a range Wed 10
			// to Fri 12 moves toDate to Sat 13, back to Mon 8, then on to Mon 15.
			calendarTo.add(Calendar.WEEK_OF_YEAR, 1);
			weekSection.setContent(R.string.collection_history_details_section_week,
					SqlQuery.getCollectionHistoryItemForBiller(this, calendarFrom.getTime(),
							calendarTo.getTime(), billerItem), currencyString);
			calendarFrom.setTime(fromDate);
			// Both month bounds come from fromDate, so the month section covers only the start
			// date's month, from its 1st to the 1st of the next month.
			calendarTo.setTime(fromDate);
			// Adding to DAY_OF_WEEK shifts by whole days, so subtracting DAY_OF_MONTH-1 lands on
			// the 1st; the 17th goes back 16 days.
			calendarFrom.add(Calendar.DAY_OF_WEEK, -calendarFrom.get(Calendar.DAY_OF_MONTH) + 1);
			calendarTo.add(Calendar.DAY_OF_WEEK, -calendarTo.get(Calendar.DAY_OF_MONTH) + 1);
			calendarTo.add(Calendar.MONTH, 1);
			monthSection.setContent(R.string.collection_history_details_section_month,
					SqlQuery.getCollectionHistoryItemForBiller(this, calendarFrom.getTime(),
							calendarTo.getTime(), billerItem), currencyString);

			// Expands the day section
			daySection.expand();
		} else {
			activityTitle.setText(HISTORY_DATE_FORMAT.format(fromDate));
			activityTitleDetail.setText(DAY_IN_WEEK_FORMAT.format(fromDate));
			billerView
					.setText(billerItem != null ? billerItem.getName()
							: getString(R.string.collection_history_details_billers_all));

			// Single-day mode passes the same date as both bounds, after normalizing fromDate
			// through DateUtils.getDayBaseMillis.
			Date day = new Date(DateUtils.getDayBaseMillis(fromDate.getTime()));
			daySection.setContent(R.string.collection_history_details_section_day,
					SqlQuery.getCollectionHistoryItemForBiller(this, day, day,
							billerItem), currencyString);

			Calendar calendar = new GregorianCalendar();
			calendar.setTime(day);
			// This uses the same Monday rule as range mode; here the week and month sections run
			// from that Monday or the 1st up to the selected day, not to the end of the period.
			calendar.add(Calendar.DAY_OF_WEEK, -((calendar.get(Calendar.DAY_OF_WEEK) + 7 - Calendar.MONDAY) % 7));
			weekSection.setContent(R.string.collection_history_details_section_week,
					SqlQuery.getCollectionHistoryItemForBiller(this, calendar.getTime(), day, billerItem),
					currencyString);
			calendar.setTime(day);
			calendar.add(Calendar.DAY_OF_WEEK, -calendar.get(Calendar.DAY_OF_MONTH) + 1);
			monthSection.setContent(R.string.collection_history_details_section_month,
					SqlQuery.getCollectionHistoryItemForBiller(this, calendar.getTime(), day, billerItem),
					currencyString);

			// Expands the day section
			daySection.expand();
		}
	}
}
