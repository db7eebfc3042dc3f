/*
 * Static helpers run the app's database reads and writes for countries, billers, open bills,
 * charges, receipts and per-day collection overviews. They reach the database through
 * CASConf.getDbHelper() DAOs or raw SQL cursors. Most methods catch their own exceptions, log
 * them, often show a failure toast, and return null, an empty string or a fallback value, so
 * callers must handle these. The collection-overview methods work together: recording a payment
 * first back-fills zero rows for each day since the current user's latest overview for the biller.
 * It then adds the payment to the row for its day and provider type, making sure every other
 * provider type also has a row that day.
 */
package com.zaldedor.mpay.db;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.zaldedor.cac.utils.SmopaSqlQuery;
import com.zaldedor.cac.utils.alert.SmopaSimpleAlert;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.orm.dao.ClientDaoIfc;
import com.zaldedor.cas.orm.dao.SimpleDaoIfc;
import com.zaldedor.cas.orm.dao.SyncDaoIfc;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.orm.entity.versioned.CacCountry;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.cas.utils.date.DateUtils;
import com.zaldedor.cas.utils.date.DbDateFormat;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.internal.MpayCollectionOverview;
import com.zaldedor.mpay.db.entity.internal.MpayReceipt;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;
import com.zaldedor.mpay.entity.BillsListItem;
import com.zaldedor.mpay.util.ItemListFromCursorFactory;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SqlQuery extends SmopaSqlQuery {

	/**
	 * Reloads the given status through the sync DAO so its server id is current, then returns it;
	 * a null server id or any thrown error gives an empty string rather than null.
	 */
	public static String getStatusServerIdFromCasStatues(CasStatus casStatus) {
		try {
			// We get a non Clientside DAO
			SyncDaoIfc<CasStatus, ?> casStatusDao = CASConf.getDbHelper().getSyncDao(CasStatus.class);

			casStatusDao.refresh(casStatus);

			String ret = casStatus.getServerId();
			if (ret == null) {
				ret = "";
			}
			SLog.d("Statue1 = " + ret);
			return ret;
		} catch (Throwable e) {
			SLog.e(e);
			return "";
		}
	}

	/**
	 * Looks up the first country whose code column equals countryCode and returns its integer
	 * phone prefix. Null means no such country, or a failed query, which also shows a failure
	 * toast.
	 */
	public static Integer getPhonePrefixByCountryCode(Context context, String countryCode) {
		try {
			ClientDaoIfc<CacCountry> countryDao = CASConf.getDbHelper().getClientDao(CacCountry.class);
			QueryBuilder<CacCountry, Integer> queryBuilder = countryDao.queryBuilder();
			// Select code=countryCode
			Where<CacCountry, Integer> where = queryBuilder.where();
			where.eq("code", countryCode);
			CacCountry countryItem = countryDao.queryForFirst(queryBuilder.prepare());
			if (countryItem == null) {
				return null;
			}
			else {
				return countryItem.getPhoneIntPrefix();
			}
		} catch (Exception e) {
			SmopaSimpleAlert.showToastActionFailed(context);
			SLog.e(e);
			return null;
		}
	}

	/**
	 * Same lookup as getPhonePrefixByCountryCode, but returns the country's mobile phone format
	 * string.
	 */
	public static String getPhoneFormatMobileByCountryCode(Context context, String countryCode) {
		try {
			ClientDaoIfc<CacCountry> countryDao = CASConf.getDbHelper().getClientDao(CacCountry.class);
			QueryBuilder<CacCountry, Integer> queryBuilder = countryDao.queryBuilder();
			// Select code=countryCode
			Where<CacCountry, Integer> where = queryBuilder.where();
			where.eq("code", countryCode);
			CacCountry countryItem = countryDao.queryForFirst(queryBuilder.prepare());
			if (countryItem == null) {
				return null;
			}
			else {
				return countryItem.getPhoneFormatMobile();
			}
		} catch (Exception e) {
			SmopaSimpleAlert.showToastActionFailed(context);
			SLog.e(e);
			return null;
		}
	}

	/**
	 * Raw cursor over every biller with columns in the order id (aliased to _id), name, logo,
	 * serverid, which getBillers reads by index. The caller owns and must close it; null after a
	 * toast on failure.
	 */
	private static Cursor getBillersCursor(Context context) {
		try {
			String query = "SELECT mpay_biller.id AS _id, mpay_biller.name, mpay_biller.logo, mpay_biller.serverid "
					+ "FROM mpay_biller";

			return CASConf.getDbHelper().getWritableDatabase().rawQuery(query, null);
		} catch (Exception e) {
			SmopaSimpleAlert.showToastActionFailed(context);
			SLog.e(e);
			return null;
		}
	}

	/**
	 * Turns each cursor row into a {id, name, logo, serverid} string array; a null cursor gives an
	 * empty list.
	 */
	public static final ArrayList<String[]> getBillers(Context context, boolean addAllBillersRecord) {
		ArrayList<String[]> list = new ArrayList<String[]>();

		Cursor cursor = getBillersCursor(context);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					list.add(new String[] { cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3) });
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// The extra "all billers" row with id -1 goes first only when at least two real billers
		// were read. Three billers give four rows, the first with id -1; one biller gets no extra
		// row.
		if (addAllBillersRecord && list.size() > 1) {
			list.add(0, new String[] { "-1", context.getString(R.string.collection_history_details_billers_all), "null", "" });
		}

		return list;
	}

	/**
	 * Pages through one biller's open bills, ordered by bill number and optionally filtered.
	 * searchCriteria is a column-and-operator fragment spliced into the SQL, and only searchValue
	 * is bound. Example: billerId 7, empty searchValue, pageSize 20, offset 40 gives "WHERE
	 * mpay_bill_open.biller_id = ? ORDER BY mpay_bill_open.bill_number ASC LIMIT 20 OFFSET 40"
	 * with args {"7"}. Returns null on any error.
	 */
	private static List<BillsListItem> getBillsListQuery(Context context, int billerId, String searchCriteria, String searchValue, boolean orderAsc, int offset, int pageSize) {
		try {
			// The search value is bound as a parameter
			String searchString = (TextUtils.isEmpty(searchValue)) ? "" : "AND " + searchCriteria + " ? ";
			// The argument array must match the placeholders: always the biller id, plus the
			// search value only when the AND clause was added.
			String[] queryArgs = (TextUtils.isEmpty(searchValue)) ? new String[] { String.valueOf(billerId) }
					: new String[] { String.valueOf(billerId), searchValue };

			// Prepare query
			String query = "SELECT mpay_bill_open.id AS _id, mpay_bill_open.bill_number, mpay_bill_open.bill_customer_id, mpay_bill_open.mtr_number, COALESCE(mpay_bill_open.bill_paid_id, -1) "
					+ "FROM mpay_bill_open "
					+ "WHERE mpay_bill_open.biller_id = ? " + searchString
					+ "ORDER BY mpay_bill_open.bill_number "
					+ ((orderAsc) ? "ASC" : "DESC") + " "
					+ "LIMIT "
					+ pageSize
					+ " "
					+ "OFFSET "
					+ offset;

			// The paid-id column is coalesced to -1, so an unpaid bill reads as -1 rather than SQL
			// NULL. The anonymous factory builds one BillsListItem per cursor row.
			Cursor cursor = CASConf.getDbHelper().getWritableDatabase()
					.rawQuery(query, queryArgs);
			return new ItemListFromCursorFactory<BillsListItem>() {
				@Override
				public BillsListItem createItemFromCursor(Cursor cursor) {
					return BillsListItem.createFromCursor(cursor);
				}
			}.getListFrom(cursor);
		} catch (Exception e) {
			SLog.e(e);
			return null;
		}
		finally {
			CASConf.getDbHelper().getWritableDatabase().isDbLockedByCurrentThread();
		}
	}

	/**
	 * Looks up SQLiteDatabase's declared no-argument unlock method and invokes it by reflection on
	 * the given database; any failure is caught and logged, never thrown.
	 */
	public static void unlock(SQLiteDatabase database) {
		Method m;
		try {
			// Calls the package method through reflection
			m = SQLiteDatabase.class.getDeclaredMethod("unlock"); //$NON-NLS-1$
			m.invoke(database);
		} catch (Throwable e) {
			SLog.c("accessing package method: unlock", e); //$NON-NLS-1$
		}
	}

	/**
	 * Exact-match search on bill number; paging and ordering come from getBillsListQuery.
	 */
	public static List<BillsListItem> getBillsListByBillNumber(Context context, int billerId, String billNumberString, boolean orderAsc, int offset, int pageSize) {
		return getBillsListQuery(context, billerId, "mpay_bill_open.bill_number =", billNumberString, orderAsc, offset, pageSize);
	}

	/**
	 * Exact-match search on customer id; paging and ordering come from getBillsListQuery.
	 */
	public static List<BillsListItem> getBillsListByCustomer(Context context, int billerId, String customerIdString, boolean orderAsc, int offset, int pageSize) {
		return getBillsListQuery(context, billerId, "mpay_bill_open.bill_customer_id =", customerIdString, orderAsc, offset, pageSize);
	}

	/**
	 * Exact-match search on meter number; paging and ordering come from getBillsListQuery.
	 */
	public static List<BillsListItem> getBillsListByMeterNumber(Context context, int billerId, String meterNumberString, boolean orderAsc, int offset, int pageSize) {
		return getBillsListQuery(context, billerId, "mpay_bill_open.mtr_number =", meterNumberString, orderAsc, offset, pageSize);
	}

	/**
	 * Returns the first collector company row, or null when the table is empty; DAO errors
	 * propagate to the caller.
	 */
	public static MpayCollectorCompany getCollectorCompany(Context context) throws Exception {
		ClientDaoIfc<MpayCollectorCompany> collectorCompanyDao = CASConf.getDbHelper().getClientDao(MpayCollectorCompany.class);
		List<MpayCollectorCompany> list = collectorCompanyDao.queryForAll();
		if (list == null || list.size() == 0) {
			return null;
		}

		return list.get(0);
	}

	/**
	 * Computes the next receipt id as one more than the highest existing id. COALESCE makes an
	 * empty table give 0+1 = "1", and a max id of 41 returns "42". An empty result also returns
	 * "1", and so does a failure, after a toast.
	 */
	public static String getNextReceiptId(Context context) {
		try {
			SimpleDaoIfc<MpayReceipt> receiptDao = CASConf.getDbHelper().getSimpleDao(MpayReceipt.class);

			// Query
			String query = "SELECT COALESCE(max(mpay_receipt.id),0)+1 "
					+ "FROM mpay_receipt";

			// Execute query
			List<String[]> list = receiptDao.queryRaw(query, new String[] {

			}).getResults();

			// Get result
			if (list != null && list.size() > 0 && list.get(0) != null && list.get(0).length > 0) {
				return list.get(0)[0];
			}
			else {
				return "1";
			}
		} catch (Exception e) {
			SmopaSimpleAlert.showToastActionFailed(context);
			SLog.e(e);
			return "1";
		}
	}

	/**
	 * Earliest overview by date for the current user, limited to the biller when it is non-null.
	 */
	public static MpayCollectionOverview getFirstCollectionOverviewForBiller(Context context, MpayBiller billerItem) throws Exception {
		return getCollectionOverviewForBiller(context, billerItem, true);
	}

	/**
	 * Latest overview by date for the current user; back-filling uses it as its starting point.
	 */
	public static MpayCollectionOverview getLastCollectionOverviewForBiller(Context context, MpayBiller billerItem) throws Exception {
		return getCollectionOverviewForBiller(context, billerItem, false);
	}

	/**
	 * Matches rows of the current user, and of the biller when one is given. It then returns the
	 * first by date in the requested direction, so true gives the earliest row and false the
	 * latest; null when nothing matches.
	 */
	private static MpayCollectionOverview getCollectionOverviewForBiller(Context context, MpayBiller billerItem, boolean asc) throws Exception {
		SimpleDaoIfc<MpayCollectionOverview> collectionOverviewDao = CASConf.getDbHelper().getSimpleDao(MpayCollectionOverview.class);

		QueryBuilder<MpayCollectionOverview, Integer> queryBuilder = collectionOverviewDao.queryBuilder();
		Where<MpayCollectionOverview, Integer> where = queryBuilder.where();
		where.eq("agent_id", UserManager.getUser().getId());

		if (billerItem != null) {
			where.and().eq("biller_id", billerItem.getId());
		}

		return collectionOverviewDao.queryForFirst(queryBuilder
				.orderBy("date", asc)
				.prepare());
	}

	/**
	 * Back-filling must run first because it starts after the latest existing overview. If the
	 * payment's row were created first for today, it would become the latest, and the days before
	 * it would stay unfilled.
	 */
	public static void generatePreviousCollectionOverviewsAndUpdateNewForBillerForPaymentType(Activity context, Date date, MpayBiller billerItem,
			String providerTypeServerId, double amountPaid, double comissionPaid) throws Exception {
		generatePreviousCollectionOverviewsForBiller(context, billerItem);
		updateOrCreateCollectionHistoryItemForBiller(context, date, billerItem, providerTypeServerId, amountPaid, comissionPaid);
	}

	private static void updateOrCreateCollectionHistoryItemForBiller(Activity context, Date date, MpayBiller billerItem, String providerTypeServerId,
			double amountPaid,
			double comissionPaid)
			throws Exception {
		// Truncates the payment time to its day base, so all payments on one day match the same
		// row by date equality.
		Date dayBaseDate = new Date(DateUtils.getDayBaseMillis(date.getTime()));

		// Touches one row per provider type. The payment's type gets its amount, commission and a
		// bill count of 1, and every other type gets zero additions so its row exists for that
		// day. With five types, one cash payment updates or creates five rows.
		for (String tmpProviderTypeServerId : Statuses.PROVIDER_TYPES) {
			if (tmpProviderTypeServerId.equals(providerTypeServerId)) {
				updateOrCreateCollectionHistoryItemForBillerForPaymentType(context, dayBaseDate, billerItem, providerTypeServerId,
						amountPaid, comissionPaid, 1);
			}
			else {
				updateOrCreateCollectionHistoryItemForBillerForPaymentType(context, dayBaseDate, billerItem, tmpProviderTypeServerId,
						0, 0, 0);
			}
		}
	}

	/**
	 * Finds the row for this day, current user, biller and provider type. If there is none, it
	 * creates one with the given values; otherwise it adds them to the stored totals, treating a
	 * null total as zero. Example: a stored collected total of 150.0 plus amountUpdated 50.0
	 * stores 200.0.
	 */
	private static void updateOrCreateCollectionHistoryItemForBillerForPaymentType(Activity context, Date dayBaseDate, MpayBiller billerItem,
			String providerTypeServerId, double amountUpdated, double comissionUpdated, int billsUpdated) throws Exception {
		// Check whether the data exists
		SimpleDaoIfc<MpayCollectionOverview> collectionOverviewDao = CASConf.getDbHelper().getSimpleDao(MpayCollectionOverview.class);
		QueryBuilder<MpayCollectionOverview, Integer> queryBuilder = collectionOverviewDao.queryBuilder();
		Where<MpayCollectionOverview, Integer> where = queryBuilder.where();
		where.eq("date", dayBaseDate).and();
		where.eq("agent_id", UserManager.getUser().getId()).and();
		where.eq("biller_id", billerItem.getId()).and();
		where.eq("payment_provider_type_id", providerTypeServerId);

		MpayCollectionOverview collectionOverview = collectionOverviewDao.queryForFirst(queryBuilder.prepare());
		if (collectionOverview == null) {
			// create collection overview
			createCollectionHistoryItemForBillerForPaymentType(context, dayBaseDate, billerItem, providerTypeServerId,
					amountUpdated, comissionUpdated, billsUpdated, collectionOverviewDao);
		}
		else {
			// update only the amount and list
			collectionOverview.setBillsTotal((collectionOverview.getBillsTotal() == null) ? (billsUpdated) : (collectionOverview
					.getBillsTotal() + billsUpdated));
			collectionOverview.setCollectedTotal((collectionOverview.getCollectedTotal() == null) ? (amountUpdated) : (collectionOverview
					.getCollectedTotal() + amountUpdated));
			collectionOverview.setComissionTotal((collectionOverview.getComissionTotal() == null) ? (comissionUpdated) : (collectionOverview
					.getComissionTotal() + comissionUpdated));
			collectionOverviewDao.update(collectionOverview);
		}
	}

	/**
	 * Creates a zero-valued row for every provider type on the given day, giving a day without
	 * activity a complete set of rows.
	 */
	private static void createCollectionHistoryItemForBiller(Activity context, Date date, MpayBiller billerItem,
			SimpleDaoIfc<MpayCollectionOverview> collectionOverviewDao)
			throws Exception {
		for (String providerTypeServerId : Statuses.PROVIDER_TYPES) {
			createCollectionHistoryItemForBillerForPaymentType(context, date, billerItem, providerTypeServerId, 0, 0, 0, collectionOverviewDao);
		}
	}

	/**
	 * Inserts a new row owned by the current user without checking for an existing one, so callers
	 * must already know none exists for this day, biller and type.
	 */
	private static void createCollectionHistoryItemForBillerForPaymentType(Activity context, Date dayBaseDate, MpayBiller billerItem,
			String providerTypeServerId, double amountUpdated, double comissionUpdated, int billsUpdated, SimpleDaoIfc<MpayCollectionOverview> collectionOverviewDao) throws Exception {
		MpayCollectionOverview collectionOverview = new MpayCollectionOverview();
		collectionOverview.setDate(dayBaseDate);
		collectionOverview.setAgent(UserManager.getUser());
		collectionOverview.setBiller(billerItem);
		collectionOverview.setPaymentProviderType(providerTypeServerId);
		collectionOverview.setCollectedTotal(amountUpdated);
		collectionOverview.setBillsTotal(billsUpdated);
		collectionOverview.setComissionTotal(comissionUpdated);
		collectionOverviewDao.create(collectionOverview);
	}

	/**
	 * Back-fills missing days for every biller in the table, one biller at a time.
	 */
	public static void generatePreviousCollectionOverviews(Activity context) throws Exception {
		SimpleDaoIfc<MpayBiller> billerDao = CASConf.getDbHelper().getSimpleDao(MpayBiller.class);
		QueryBuilder<MpayBiller, Integer> queryBuilder = billerDao.queryBuilder();

		List<MpayBiller> billerItems = billerDao.query(queryBuilder.prepare());
		for (MpayBiller billerItem : billerItems) {
			generatePreviousCollectionOverviewsForBiller(context, billerItem);
		}
	}

	/**
	 * Starting the day after the biller's latest overview for the current user, creates zero rows
	 * for each day up to and including today. Example: a latest row dated three days ago creates
	 * rows for two days ago, yesterday and today. Nothing is created when no overview exists or
	 * the latest is already today.
	 */
	public static void generatePreviousCollectionOverviewsForBiller(Activity context, MpayBiller billerItem) throws Exception {
		Calendar todayCalendar = new GregorianCalendar();
		Calendar tomorrowCalendar = new GregorianCalendar();

		// Both bounds come from today's day base, so looping while before tomorrow's start
		// includes today.
		todayCalendar.setTimeInMillis(DateUtils.getTodayBaseMillis());
		tomorrowCalendar.setTimeInMillis(todayCalendar.getTimeInMillis());
		tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);

		// get the last item and generate all missing items up to now
		MpayCollectionOverview lastCollectionOverview = getLastCollectionOverviewForBiller(context, billerItem);

		// create the collection history
		SimpleDaoIfc<MpayCollectionOverview> collectionOverviewDao = CASConf.getDbHelper().getSimpleDao(MpayCollectionOverview.class);

		Calendar lastItemCalendar = new GregorianCalendar();

		// If the item is null, there is nothing to report
		if (lastCollectionOverview == null) {
			return;
		}

		// Normalised to its day base so the back-filled dates match the day-base dates that
		// payment updates look up.
		lastItemCalendar.setTimeInMillis(DateUtils.getDayBaseMillis(lastCollectionOverview.getDate().getTime()));
		lastItemCalendar.add(Calendar.DAY_OF_MONTH, 1);

		while (lastItemCalendar.before(tomorrowCalendar)) {
			createCollectionHistoryItemForBiller(context, lastItemCalendar.getTime(), billerItem, collectionOverviewDao);
			lastItemCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Currency of whichever biller an unfiltered, unordered query returns first; DAO errors
	 * propagate.
	 */
	public static String getFirstBillerItemCurrency(Context context) throws Exception {
		SimpleDaoIfc<MpayBiller> billerDao = CASConf.getDbHelper().getSimpleDao(MpayBiller.class);
		QueryBuilder<MpayBiller, Integer> queryBuilder = billerDao.queryBuilder();

		return billerDao.queryForFirst(queryBuilder.prepare()).getCurrency();
	}

	/**
	 * Sums collected amount, bill count and commission per provider type for the current user, for
	 * dates from startDate to endDate inclusive, both formatted by DbDateFormat. With a biller the
	 * sums cover only it; otherwise all billers are combined. Each row is {provider type id,
	 * collected sum, bills sum, commission sum}; null after a toast on failure.
	 */
	public static List<String[]> getCollectionHistoryItemForBiller(Context context, Date startDate, Date endDate, MpayBiller billerItem) {
		try {
			// Format date to database format
			String startDateString = DbDateFormat.formatDateToDb(startDate);
			String endDateString = DbDateFormat.formatDateToDb(endDate);

			// Get database
			SimpleDaoIfc<MpayCollectionOverview> collectionOverviewDao = CASConf.getDbHelper().getSimpleDao(MpayCollectionOverview.class);

			// Query
			String query = new StringBuilder()
					.append("SELECT mpay_collection_overview.payment_provider_type_id, SUM(mpay_collection_overview.collected_total), SUM(mpay_collection_overview.bills_total), SUM(mpay_collection_overview.comission_total) ")
					.append("FROM mpay_collection_overview ")
					.append("WHERE mpay_collection_overview.agent_id = ? ")
					.append((billerItem != null) ? "AND mpay_collection_overview.biller_id = " + billerItem.getId() + " " : "")
					.append("AND mpay_collection_overview.date >= ? ")
					.append("AND mpay_collection_overview.date <= ? ")
					.append("GROUP BY mpay_collection_overview.payment_provider_type_id")
					.toString();

			// Execute query
			return collectionOverviewDao.queryRaw(query, new String[] {
					String.valueOf(UserManager.getUser().getId()),
					startDateString,
					endDateString
			}).getResults();
		} catch (Exception e) {
			SmopaSimpleAlert.showToastActionFailed(context);
			SLog.e(e);
			return null;
		}
	}

	/**
	 * Deactivates the charge with the given id by setting is_active to 0, which takes it out of
	 * getCharge's results; failures show a toast and are logged.
	 */
	public static void updateCharge(Context context, int id) {
		try {
			SimpleDaoIfc<MpayCharge> chargeDao = CASConf.getDbHelper().getSimpleDao(MpayCharge.class);

			// Update query
			String query = "UPDATE mpay_charge "
					+ "SET is_active=0 "
					+ "WHERE mpay_charge.id=?";

			// Execute query
			chargeDao.updateRaw(query, new String[] {
					String.valueOf(id)
			});
		} catch (Exception e) {
			SmopaSimpleAlert.showToastActionFailed(context);
			SLog.e(e);
		}
	}

	/**
	 * Picks an active charge rule of the biller whose range holds amount: strictly above
	 * range_min, and at most range_max unless range_max is 0 or null, which leaves no upper bound.
	 * Returns the first matching row's columns in select-list order. Example: amount 500 matches
	 * range_min 100 with range_max 0, but not range_min 500. No match or an error returns null.
	 */
	public static String[] getCharge(Context context, int billerId, double amount) {
		try {
			SimpleDaoIfc<MpayCharge> chargeDao = CASConf.getDbHelper().getSimpleDao(MpayCharge.class);

			// Query
			String query = "SELECT range_f_value,range_p_value,id,mav_charge_type,mav_charge_fixed,mav_charge_perc "
					+ "FROM mpay_charge "
					+ "WHERE mpay_charge.biller_id=? "
					+ "AND mpay_charge.is_active=1 "
					+ "AND mpay_charge.range_min<? "
					+ "AND (mpay_charge.range_max>=? OR mpay_charge.range_max=0 OR mpay_charge.range_max IS NULL)";

			// Execute query
			List<String[]> list = chargeDao.queryRaw(query, new String[] {
					String.valueOf(billerId),
					String.valueOf(amount),
					String.valueOf(amount)
			}).getResults();

			// Get result
			if (list.isEmpty()) {
				// Thrown only to reach the catch below, so an empty match is logged as a warning
				// with the no-charges message and yields null.
				throw new Exception(context.getString(R.string.bill_info_no_service_charges_warning));
			}
			else {
				return list.get(0);
			}

		} catch (Exception e) {
			SLog.w(e);
			return null;
		}
	}

	/**
	 * Returns the first entity of the given class whose serverid column equals serverid; null when
	 * none exists or the query fails.
	 */
	public static <T> T getRecordByServerId(Class<T> entityClass, String serverid) {
		try {
			List<T> list = CASConf.getDbHelper().getSimpleDao(entityClass).queryForEq("serverid", serverid);
			if (list == null || list.size() == 0) {
				return null;
			}

			return list.get(0);
		} catch (SQLException e) {
			SLog.e(e);
			return null;
		}
	}

	/**
	 * Counts paid bills whose sync_id is null and reports whether there is at least one; any error
	 * is logged and yields false.
	 */
	public static boolean isPaidBillsHasToBeExported(Context appContext) {
		boolean ret = false;

		try {
			String sql = "SELECT count(id) FROM mpay_bill_paid WHERE sync_id IS NULL";

			SQLiteDatabase db = DatabaseAccessManager.getSqLiteDatabase();
			Cursor c = db.rawQuery(sql, null);

			if (c != null) {
				// A count query returns exactly one row, so its first column is read; a count of 0
				// leaves the result false.
				if (c.getCount() == 1) {
					if (c.moveToFirst()) {
						if (c.getLong(0) > 0) {
							ret = true;
						}
					}
				}
			}
			c.close();
		} catch (Throwable t) {
			SLog.e(t);
		}

		return ret;
	}

}
