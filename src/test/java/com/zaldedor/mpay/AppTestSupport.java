package com.zaldedor.mpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zaldedor.cac.configuration.CACConf;
import com.zaldedor.cac.utils.SmopaUtils;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.license.LicenseUtils;
import com.zaldedor.cas.orm.DatabaseHelper;
import com.zaldedor.cas.orm.db.databaseaccess.DatabaseAccessManager;
import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasApiSetting;
import com.zaldedor.cas.orm.entity.versioned.CacCountry;
import com.zaldedor.cas.orm.entity.versioned.CasStatus;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.db.DaoFactory;
import com.zaldedor.mpay.db.DbCreator;
import com.zaldedor.mpay.db.Statuses;
import com.zaldedor.mpay.db.entity.internal.MpayAccount;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;
import com.zaldedor.mpay.db.entity.versioned.MpayCharge;
import com.zaldedor.mpay.db.entity.versioned.MpayCollectorCompany;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

/**
 * Does for a Robolectric test what the application's start and an administrator would: installs
 * the device licence, creates the database as SmopaAppConfiguration does, seeds master data
 * through the DAOs (statuses, Cameroon, the device id, a collector company, one biller with its
 * service charge, an agent with an account) and logs the agent in.
 */
public class AppTestSupport {

	public static final String AGENT_PASSWORD = "secret";

	public CasUser agent;
	public MpayBiller biller;
	public MpayCharge charge;
	public MpayCollectorCompany company;
	public MpayAccount account;

	/** Reaches the application's configuration as SmopaAppConfiguration does. */
	abstract static class Conf extends CACConf {
		static void startAndSyncActivities(Class<? extends Activity> start, Class<? extends Activity> sync) {
			setStartActivity(start);
			setSyncProgressActivity(sync);
		}
	}

	public static void setStartAndSyncActivities(Class<? extends Activity> start, Class<? extends Activity> sync) {
		Conf.startAndSyncActivities(start, sync);
	}

	/** Lets the application's start (its background part, then the jobs' alarms) finish first. */
	public static void waitForStart() throws InterruptedException {
		for (int i = 0; i < 3000 && !CACConf.isReady(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A new, empty database, made as the application's start makes it. */
	public static void freshDatabase() throws Exception {
		DatabaseAccessManager.closeDatabase();
		File file = CASConf.getDatabaseFile();
		file.delete();
		new File(file.getParentFile(), "smopa_plain.db").delete();
		DatabaseHelper.init(1, new DaoFactory());
		DatabaseAccessManager.initDatabase(2, new DbCreator(), null);
	}

	public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** @return the intent of the activity that the activity started last, which must be of the class */
	public static Intent next(Activity activity, Class<? extends Activity> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("nothing started from " + activity.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** @return the text of the QR code in the picture (a printed receipt) */
	public static String scan(File png) throws Exception {
		byte[] bytes = Files.readAllBytes(png.toPath());
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new MultiFormatReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
	}

	/** Installs the licence (key, value, ...), the first step of every test behind it. */
	public static void installLicence(String... keysAndValues) throws Exception {
		waitForStart();
		Properties licence = new Properties();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			licence.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		try (OutputStream out = new FileOutputStream(new File(CASConf.getApplicationDir(), LicenseUtils.LICENSE_FILE_NAME))) {
			licence.store(out, null);
		}
	}

	/**
	 * An offline device (charges rounded up to multiples of 25) with a fresh database holding the
	 * master data, the agent logged in.
	 */
	public static AppTestSupport offlineDevice() throws Exception {
		installLicence("DEVICE_COLLECTION_MODE", "OFFLINE", "CURRENCY_DENOMINATOR", "25", "CURRENCY_DECIMALS", "0",
				"CUSTOMER_ID", "4711");
		freshDatabase();

		AppTestSupport data = new AppTestSupport();
		data.seed();
		UserManager.setUser(data.agent);
		return data;
	}

	private static <T> T create(Class<T> entityClass, T entity) throws Exception {
		CASConf.getDbHelper().getSimpleDao(entityClass).create(entity);
		return entity;
	}

	private void seed() throws Exception {
		for (String serverId : new String[] { Statuses.NOTIFICATION_TYPE_MANUAL, Statuses.NOTIFICATION_TYPE_PRINTOUT,
				Statuses.NOTIFICATION_TYPE_EMAIL, Statuses.NOTIFICATION_TYPE_SMS, Statuses.RECEIPT_TYPE_DEFAULT,
				Statuses.PROVIDER_TYPE_CASH, Statuses.PROVIDER_TYPE_MFI, Statuses.PROVIDER_TYPE_BANKDEBIT,
				Statuses.PROVIDER_TYPE_ORANGE, Statuses.PROVIDER_TYPE_MTN }) {
			CasStatus status = new CasStatus();
			status.setServerId(serverId);
			status.setName("status " + serverId);
			create(CasStatus.class, status);
		}
		CacCountry cameroon = new CacCountry();
		cameroon.setServerId("120");
		cameroon.setCode("CM");
		cameroon.setPhoneIntPrefix(237);
		cameroon.setPhoneFormatMobile("/^\\d{9}$/");
		create(CacCountry.class, cameroon);
		create(CasApiSetting.class, new CasApiSetting(2, "device_id", "20001"));

		company = new MpayCollectorCompany();
		company.setServerId("3");
		company.setCompanyName("City Collect");
		company.setCompanyAddress("1 Main Street");
		company.setCompanyPhone("699000000");
		create(MpayCollectorCompany.class, company);

		agent = new CasUser();
		agent.setServerId("42");
		agent.setUsername("agent");
		agent.setPasswordHash(SmopaUtils.getEncryptedPassword(AGENT_PASSWORD));
		agent.setFirstName("Amina");
		agent.setLastName("Ngono");
		agent.setIsAdmin(false);
		create(CasUser.class, agent);

		account = new MpayAccount();
		account.setAgent(agent);
		account.setBalance(100000.0);
		account.setAmntDailyCash(0.0);
		account.setAmntDailyTotal(0.0);
		account.setAmntWeeklyTotal(0.0);
		account.setLimitDailyCash(50000.0);
		account.setLimitDailyTotal(80000.0);
		account.setLimitWeeklyTotal(200000.0);
		account.setLastSync(new Date());
		create(MpayAccount.class, account);

		biller = new MpayBiller();
		biller.setServerId("7");
		biller.setName("Power Co");
		biller.setBillerType("Electricity");
		biller.setCurrency("XAF");
		biller.setSupportPayByCash(true);
		biller.setSupportPayByBank(false);
		biller.setSupportPayByMfi(false);
		biller.setSupportPayByOrange(true);
		biller.setSupportPayByMtn(false);
		biller.setSupportNotPrint(1);
		biller.setSupportNotSms(0);
		biller.setSupportNotEmail(0);
		biller.setUsedTimes(0);
		create(MpayBiller.class, biller);

		// 100 + 1 %, rounded up to 25; of it the fixed 50 goes to the operator
		charge = new MpayCharge();
		charge.setServerId("9");
		charge.setBillerId(biller);
		charge.setRangeMin(1000.0);
		charge.setRangeMax(50000.0);
		charge.setFixValue(100.0);
		charge.setProcValue(1.0);
		charge.setIsActive(true);
		charge.setMavChargeType(Integer.valueOf(Statuses.SERVICE_CHARGE_TYPE_FIXED));
		charge.setMavChargeFixed(50);
		create(MpayCharge.class, charge);
	}

	/** An open bill of the biller, due in the given number of days. */
	public MpayBillOpen openBill(String number, double amount, int dueInDays) throws Exception {
		MpayBillOpen bill = new MpayBillOpen();
		bill.setBiller(biller);
		bill.setBillNumber(number);
		bill.setBillCustomerId("C-" + number);
		bill.setBillAccountId("A-" + number);
		bill.setMtrNumber("M-" + number);
		bill.setCustomerName("Paul Biya Street 5");
		bill.setBillAmount(amount);
		bill.setBillGendate(new Date(System.currentTimeMillis() - 20L * 24 * 3600 * 1000));
		bill.setBillDuedate(new Date(System.currentTimeMillis() + dueInDays * 24L * 3600 * 1000));
		return create(MpayBillOpen.class, bill);
	}

	/** Writes the account's changed fields. */
	public void updateAccount() throws Exception {
		CASConf.getDbHelper().getSimpleDao(MpayAccount.class).update(account);
	}
}
