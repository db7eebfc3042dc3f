/*
 * Each test starts from AppTestSupport.offlineDevice, which gives a new database seeded with one
 * biller, charge, company and agent account. It then drives an activity through Robolectric and
 * reads its views by id. Helpers create bills and collection overviews through the DAOs, start
 * activities with one extra, and tap calendar cells, so each test builds its data directly and
 * checks the screen against it. Tests that change the default time zone, locale or configuration
 * properties restore them in finally, because these are process-wide and would otherwise carry
 * into later tests.
 */
package com.zaldedor.mpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdedor.android.calendar.CalendarView;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.print.printer.ReceiptPrinter;
import com.zaldedor.cas.utils.date.DateUtils;
import com.zaldedor.cas.utils.date.SmopaDate;
import com.zaldedor.mpay.AppTestSupport;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.activity.dialogs.AgentStatusDialog;
import com.zaldedor.mpay.db.Statuses;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.internal.MpayBillPaid;
import com.zaldedor.mpay.db.entity.internal.MpayCollectionOverview;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.entity.BillsListItem;
import com.zaldedor.mpay.util.ReceiptFactory;
import com.zaldedor.mpay.util.ReceiptParser;
import com.zaldedor.mpay.util.SmopaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The bill list's paging, the bill screen (due-date warning, receipt of a paid bill), the collection
 * history's calendar and day and the agent status.
 */
@RunWith(RobolectricTestRunner.class)
public class BillAndHistoryScreensTest {

	private AppTestSupport data;

	@Before
	public void setUp() throws Exception {
		data = AppTestSupport.offlineDevice();
	}

	/**
	 * Only Integer and Date extras are handled: an Integer is put as an int extra, and any other
	 * value is cast to Date, so another type throws ClassCastException.
	 */
	private static <T extends Activity> T start(Class<T> activityClass, String key, Object value) {
		Intent intent = new Intent(CASConf.getAppContext(), activityClass);
		if (value instanceof Integer) {
			intent.putExtra(key, (Integer) value);
		} else {
			intent.putExtra(key, (Date) value);
		}
		// setup takes the activity through create, start and resume, and idling the main looper
		// then runs the work it posted.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void billDueInUnderTwoDaysWarnsBeforeThePaymentOptions() throws Exception {
		// The bill is created due in 0 days, then its due date is moved to 36 hours ahead and
		// written back, which places it under two days away.
		MpayBillOpen bill = data.openBill("B-10", 3000, 0);
		bill.setBillDuedate(new Date(System.currentTimeMillis() + 36 * 3600 * 1000L));
		CASConf.getDbHelper().getSimpleDao(MpayBillOpen.class).update(bill);
		BillInfoActivity info = start(BillInfoActivity.class, "bill_open_id", bill.getId());

		info.findViewById(R.id.buttonView).performClick();

		// Tapping pay starts nothing yet: the warning dialog comes first, and only its button
		// starts PaymentOptionsActivity.
		assertNull(shadowOf(info).getNextStartedActivity());
		Dialog warning = ShadowDialog.getLatestDialog();
		// The expected text is the resource string formatted with 1, so the 36 hours left count as
		// one day.
		assertEquals(info.getString(R.string.payment_warning_dialog_info, 1), text(warning.getWindow().getDecorView(), R.id.textView));
		warning.findViewById(R.id.viewReceiptButton).performClick();
		assertEquals(PaymentOptionsActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void paidBillShowsItsReceiptWhichPrintsAgain() throws Exception {
		MpayBillOpen bill = data.openBill("B-20", 3000, 10);
		MpayBillPaid paid = new MpayBillPaid();
		paid.setBillNumber(bill.getBillNumber());
		paid.setDatePaid(new Date());
		paid.setBiller(data.biller);
		// A cash receipt is made for the 3000 bill with 125 as the last argument, and the printed
		// total checked below is 3125.00.
		MpayReceipt receipt = ReceiptFactory.createCashReceipt(CASConf.getAppContext(), Statuses.NOTIFICATION_TYPE_PRINTOUT, null, null,
				data.company, data.biller, bill, paid, 125);
		receipt.setPayMode(Statuses.PAYMENT_MODE_OFFLINE);
		ReceiptFactory.saveReceipt(CASConf.getAppContext(), receipt);
		paid.setReceipt(receipt);
		CASConf.getDbHelper().getSimpleDao(MpayBillPaid.class).create(paid);
		bill.setBillPaid(paid);
		CASConf.getDbHelper().getSimpleDao(MpayBillOpen.class).update(bill);

		BillInfoActivity info = start(BillInfoActivity.class, "bill_open_id", bill.getId());
		View screen = info.getWindow().getDecorView();
		assertEquals(info.getString(R.string.bill_info_paid), text(screen, R.id.statusView));
		assertEquals("20001421", text(screen, R.id.receiptView));
		info.findViewById(R.id.buttonView).performClick();

		Dialog receiptDialog = ShadowDialog.getLatestDialog();
		assertTrue(text(receiptDialog.getWindow().getDecorView(), R.id.ActivityTitleDetail).contains("20001421"));
		receiptDialog.findViewById(R.id.print).performClick();
		// Printing writes .txt files into the printer folder under the application directory, and
		// the first one found is read as the customer copy.
		File[] printed = new File(CASConf.getApplicationDir(), ReceiptPrinter.FOLDER).listFiles((dir, name) -> name.endsWith(".txt"));
		String customerCopy = new String(Files.readAllBytes(printed[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(customerCopy, customerCopy.contains("20001421"));
		assertTrue(customerCopy, customerCopy.contains("XAF 3125.00"));
	}

	@Test
	public void cashReceiptWhoseContentDoesNotParseShowsWithoutItsRowsAndQrCode() throws Exception {
		MpayBillPaid paid = new MpayBillPaid();
		paid.setDatePaid(new Date());
		MpayReceipt receipt = ReceiptFactory.createCashReceipt(CASConf.getAppContext(), Statuses.NOTIFICATION_TYPE_PRINTOUT, null, null,
				data.company, data.biller, data.openBill("B-30", 3000, 10), paid, 125);
		receipt.setPayMode(Statuses.PAYMENT_MODE_OFFLINE);
		// An empty content is what the parser cannot read, yet the other rows must still be
		// reported.
		receipt.setContent("");
		final StringBuilder shown = new StringBuilder();
		// The callbacks run while the parser is being constructed, since the instance is never
		// used afterwards. The expected ending rules out a QR marker after the last rows.
		new ReceiptParser(CASConf.getAppContext(), receipt, false) {
			public void onAddRow(int labelRedId, String value) { shown.append(value).append(';'); }
			public void onAddRow(int labelRedId, String value, boolean highlited) { shown.append(value).append(';'); }
			public void onAddStroke() { }
			public void onAddQRCode(List<String> qrCodeList) { shown.append("QR"); }
		};
		assertTrue(shown.toString(), shown.toString().endsWith(";A. Ngono;42-20001-1;"));
	}

	/** Bills of the biller numbered B-first down to B-last, of the customer, open or paid. */
	private void bills(int first, int last, String customer, boolean paid) throws Exception {
		SimpleDaoIfc<MpayBillOpen> dao = CASConf.getDbHelper().getSimpleDao(MpayBillOpen.class);
		// Counts down from first to last, so bills(40, 20, ...) creates 21 bills, B-40 through
		// B-20, in that order.
		for (int number = first; number >= last; number--) {
			MpayBillOpen bill = data.openBill("B-" + number, 3000, 10);
			bill.setBillCustomerId(customer);
			dao.update(bill);
			if (paid) {
				// Setting bill_paid_id directly marks the bill as paid without creating an
				// MpayBillPaid row.
				dao.updateRaw("UPDATE mpay_bill_open SET bill_paid_id=0 WHERE id=?", new String[] { String.valueOf(bill.getId()) });
			}
		}
	}

	/** The bill list of the biller, in pages of the size, in production or not. */
	private BillsActivity billList(int pageSize, boolean production) {
		// Runs AsyncTasks inline on the calling thread, so each page has loaded before the list is
		// read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Both properties are set only for the activity's start and cleared in finally, so later
		// tests see the defaults.
		CASConf.setProperty("bills.page.size", String.valueOf(pageSize));
		CASConf.setProperty("deployment.mode.production", String.valueOf(production));
		try {
			return start(BillsActivity.class, "biller_id", data.biller.getId());
		} finally {
			CASConf.setProperty("bills.page.size", null);
			CASConf.setProperty("deployment.mode.production", null);
		}
	}

	/** The bill numbers the list shows. */
	private static String shown(BillsActivity bills) {
		ListView list = bills.findViewById(R.id.ListView);
		StringBuilder numbers = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A row of view type -1 is not a bill and is shown as "...".
			boolean more = list.getAdapter().getItemViewType(i) == -1;
			numbers.append(more ? "..." : ((BillsListItem) list.getAdapter().getItem(i)).billNumber).append(' ');
		}
		return numbers.toString().trim();
	}

	private static void chooseCriterion(BillsActivity bills, int criterion) {
		bills.onSearchCriteriaButtonClicked(null);
		// Clicks the item at that position in the criteria dialog. In these tests criterion 1 is
		// the one under which searching C-1 finds that customer's bills.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(criterion);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void search(BillsActivity bills, String text) {
		((EditText) bills.findViewById(R.id.SearchBox)).setText(text);
		bills.findViewById(R.id.searchButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In production the list stays when another criterion is chosen; its next page is still the search's. */
	@Test
	public void nextPageKeepsTheCriterionOfItsSearch() throws Exception {
		bills(40, 20, "C-1", false);
		BillsActivity bills = billList(15, true);
		chooseCriterion(bills, 1);
		search(bills, "C-1");
		// With pages of 15, the first page holds B-40 down to B-26, followed by the "..." row.
		assertTrue(shown(bills).endsWith("B-27 B-26 ..."));

		chooseCriterion(bills, 0);
		ListView list = bills.findViewById(R.id.ListView);
		// Building the view of the last row, the "..." row, loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		shadowOf(Looper.getMainLooper()).idle();
		// The second page goes on from B-25 with the six bills left, down to B-20, and ends
		// without a "..." row.
		assertTrue(shown(bills), shown(bills).endsWith("B-26 B-25 B-24 B-23 B-22 B-21 B-20"));
	}

	/** Outside production each new search pages on from its own rows, past its hidden paid bill. */
	@Test
	public void newSearchPagesOnFromItsOwnRows() throws Exception {
		// B-99 and B-98 belong to C-9, and B-25 to B-18 belong to C-1. B-98 and B-22 are marked
		// paid.
		bills(99, 99, "C-9", false);
		bills(98, 98, "C-9", true);
		bills(25, 23, "C-1", false);
		bills(22, 22, "C-1", true);
		bills(21, 18, "C-1", false);
		BillsActivity bills = billList(2, false);
		// The paid B-98 is hidden from the list.
		assertEquals("B-99 B-25 B-24 ...", shown(bills));

		// the emptied box lists all bills again
		chooseCriterion(bills, 1);
		assertEquals("B-99 B-25 B-24 ...", shown(bills));
		search(bills, "C-1");
		// The paid B-22 is skipped, so the search shows B-25, B-24, B-23, B-21 and B-20 before the
		// "..." row.
		assertEquals("B-25 B-24 B-23 B-21 B-20 ...", shown(bills));
	}

	private void overview(Date day, String providerType, double collected, int bills, double commission) throws Exception {
		MpayCollectionOverview overview = new MpayCollectionOverview();
		overview.setDate(day);
		overview.setAgent(data.agent);
		overview.setBiller(data.biller);
		overview.setPaymentProviderType(providerType);
		overview.setCollectedTotal(collected);
		overview.setBillsTotal(bills);
		overview.setComissionTotal(commission);
		SimpleDaoIfc<MpayCollectionOverview> dao = CASConf.getDbHelper().getSimpleDao(MpayCollectionOverview.class);
		dao.create(overview);
	}

	@Test
	public void dayOfTheCollectionHistoryShowsTheTotalsPerProvider() throws Exception {
		// Today's overviews use the day's base millis. The third overview lies 40 days back and
		// must not count for today.
		Date today = new Date(DateUtils.getTodayBaseMillis());
		overview(today, Statuses.PROVIDER_TYPE_CASH, 10010, 1, 240);
		overview(today, Statuses.PROVIDER_TYPE_ORANGE, 5000, 1, 125);
		overview(new Date(today.getTime() - 40L * 24 * 3600 * 1000), Statuses.PROVIDER_TYPE_CASH, 700, 1, 25);

		Intent intent = new Intent(CASConf.getAppContext(), CollectionHistoryDetailsActivity.class);
		intent.putExtra("biller_id", data.biller.getId());
		// from_date is the current time rather than the start of the day, and the screen must
		// still pick out today's overviews.
		intent.putExtra("from_date", new Date());
		CollectionHistoryDetailsActivity details = Robolectric.buildActivity(CollectionHistoryDetailsActivity.class, intent).setup().get();

		View day = details.findViewById(R.id.daySection);
		// Worked totals: 10010 + 5000 = 15010 collected, 240 + 125 = 365 commission, and 15010 +
		// 365 = 15375 in all. The row from 40 days back adds nothing.
		assertEquals("2 bills", text(day, R.id.labelViewCount));
		assertEquals("15010.00 XAF", text(day, R.id.billTotal));
		assertEquals("365.00 XAF", text(day, R.id.comissionTotal));
		assertEquals("15375.00 XAF", text(day, R.id.totalAmount));
		ViewGroup rows = day.findViewById(R.id.expanderContainer1);
		StringBuilder perProvider = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Only rows with a name view are provider rows, so the container's other children are
			// skipped.
			if (row.findViewById(R.id.nameView) != null) {
				perProvider.append(text(row, R.id.nameView)).append('=').append(text(row, R.id.amountView)).append(';');
			}
		}
		assertEquals("Cash=10010.00 XAF;Orange Money=5000.00 XAF;", perProvider.toString());
	}

	/** The collection calendar of the biller, its first collection long ago. */
	private CollectionHistoryCalendarActivity calendarScreen() throws Exception {
		// One overview 100 days back gives the biller a first collection long before the current
		// and the previous month.
		overview(new Date(DateUtils.getTodayBaseMillis() - 100L * 24 * 3600 * 1000), Statuses.PROVIDER_TYPE_CASH, 700, 1, 25);
		return start(CollectionHistoryCalendarActivity.class, "biller_id", data.biller.getId());
	}

	/** Taps the calendar's cell in the week row and column; returns the day whose details open. */
	private static Date tap(CollectionHistoryCalendarActivity screen, int row, int column) {
		CalendarView view = screen.findViewById(R.id.calendarView);
		// Columns are width/7 wide. Rows are height/7 tall with one row height left above week row
		// 0, so row 1, for example, is centred at 2.5/7 of the height.
		float x = (column + 0.5f) * view.getWidth() / 7;
		float y = (row + 1.5f) * view.getHeight() / 7;
		// Only ACTION_DOWN is sent. The from_date extra of the started details activity is
		// returned, or null if nothing started.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		Intent details = shadowOf(screen).getNextStartedActivity();
		return details == null ? null : (Date) details.getSerializableExtra("from_date");
	}

	/** The day shown in the week row and column of the month of the calendar, weeks starting on Monday. */
	private static Date day(Calendar month, int row, int column) {
		// With Monday as the first day, row 1 always lies wholly inside the month, because row 0
		// already holds day 1.
		MonthDisplayHelper helper = new MonthDisplayHelper(month.get(Calendar.YEAR), month.get(Calendar.MONTH), Calendar.MONDAY);
		return new GregorianCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH), helper.getDigitsForRow(row)[column]).getTime();
	}

	@Test
	public void calendarSetToATimeOrBackFromTodayShowsThatMonthInMondayFirstWeeks() throws Exception {
		CollectionHistoryCalendarActivity screen = calendarScreen();
		CalendarView view = screen.findViewById(R.id.calendarView);
		Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);

		// Setting last month's time directly, and going to today and then back one month, must
		// both show the same grid.
		view.setTimeInMillis(lastMonth.getTimeInMillis());
		assertEquals(day(lastMonth, 1, 0), tap(screen, 1, 0));
		view.goToday();
		view.previousMonth();
		assertEquals(day(lastMonth, 1, 0), tap(screen, 1, 0));
	}

	/** West of GMT the tapped day of the calendar is the day whose collections open. */
	@Test
	public void calendarWestOfGmtOpensTheTappedDay() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// New York lies west of GMT, so local midnight differs from GMT midnight, and the tap must
		// still open today's day start.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Calendar today = Calendar.getInstance();
			CollectionHistoryCalendarActivity screen = calendarScreen();
			MonthDisplayHelper month = new MonthDisplayHelper(today.get(Calendar.YEAR), today.get(Calendar.MONTH), Calendar.MONDAY);
			int day = today.get(Calendar.DAY_OF_MONTH);
			assertEquals(new Date(DateUtils.getTodayBaseMillis()), tap(screen, month.getRowOf(day), month.getColumnOf(day)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void agentStatusShowsBalanceAndLimitsWithYesterdaysDailyTotalsCleared() throws Exception {
		// The daily amounts are not zero, but the last collection lies an hour before today's
		// start, so both daily totals show as 0.00.
		data.account.setAmntDailyCash(5000.0);
		data.account.setAmntDailyTotal(7000.0);
		data.account.setLastCollected(new Date(DateUtils.getTodayBaseMillis() - 3600 * 1000L));
		data.updateAccount();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		AgentStatusDialog dialog = new AgentStatusDialog(activity);
		dialog.show();

		assertEquals("Balance: 100000.00", text(dialog.getWindow().getDecorView(), R.id.balanceText));
		String message = text(dialog.getWindow().getDecorView(), R.id.messageText);
		assertTrue(message, message.startsWith("Daily cash: 0.00 of 50000.00\nDaily total: 0.00 of 80000.00\nWeekly total: "));
		// Only the weekly limit is checked, since whether yesterday falls in the current week
		// depends on the day the test runs.
		assertTrue(message, message.endsWith(" of 200000.00"));
	}

	@Test
	public void weeklyTotalStaysOnASundayWhenTheLocaleStartsTheWeekOnSunday() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			// The server time is fixed at noon on a Sunday. With Locale.US weeks start on Sunday,
			// so the collection an hour earlier falls in the same week, and the weekly total must
			// stay 150000.
			Calendar sunday = new GregorianCalendar(2024, Calendar.JUNE, 16, 12, 0);
			SmopaDate.setServerTime(sunday.getTimeInMillis());
			data.account.setAmntWeeklyTotal(150000.0);
			data.account.setLastCollected(new Date(sunday.getTimeInMillis() - 3600 * 1000L));
			data.updateAccount();

			SmopaUtils.updateAccountCollectedAmounts();

			// The account is reread from the database by id, so the check sees what
			// updateAccountCollectedAmounts wrote, not the in-memory object.
			MpayAccount account = CASConf.getDbHelper().getSimpleDao(MpayAccount.class).queryForId(data.account.getId());
			assertEquals(150000.0, account.getAmntWeeklyTotal(), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
