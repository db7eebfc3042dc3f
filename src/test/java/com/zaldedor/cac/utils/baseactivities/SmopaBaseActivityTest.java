/*
 * Robolectric tests of SmopaBaseActivity, run through the billers, bills and bill info screens.
 * setUp prepares an offline device, points the start screen at the local StartScreen class so a
 * redirect can be recognised, and creates an open bill. Each test builds a screen from an explicit
 * intent. It then checks whether the screen finished, which activity it started next, which toast
 * it showed, or who is logged in after the simulated clock moves.
 */
package com.zaldedor.cac.utils.baseactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zaldedor.cac.R;
import com.zaldedor.cas.configuration.CASConf;
import com.zaldedor.cas.utils.UserManager;
import com.zaldedor.mpay.AppTestSupport;
import com.zaldedor.mpay.activity.BillInfoActivity;
import com.zaldedor.mpay.activity.BillersActivity;
import com.zaldedor.mpay.activity.BillsActivity;
import com.zaldedor.mpay.db.entity.internal.MpayBillOpen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The base of the application's screens, through the biller, bills and bill screens: the login guard,
 * a failed load and the logout after a time away.
 */
@RunWith(RobolectricTestRunner.class)
public class SmopaBaseActivityTest {

	/** Stands in for the start screen. */
	public static class StartScreen extends Activity {
	}

	private AppTestSupport data;
	private MpayBillOpen bill;

	@Before
	public void setUp() throws Exception {
		data = AppTestSupport.offlineDevice();
		AppTestSupport.setStartAndSyncActivities(StartScreen.class, null);
		// The bill's id goes into the bill_open_id extra in the timeout test.
		bill = data.openBill("B-1", 2000, 10);
	}

	/**
	 * Expects both a started StartScreen and a finishing activity; if nothing was started, next is
	 * null and this fails with NullPointerException rather than an assertion message.
	 */
	private static void assertSentToStart(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screenNeedingAUserSendsToTheStartWithoutLoading() {
		// With no logged-in user, the login guard must redirect.
		UserManager.setUser(null);
		BillersActivity billers = Robolectric.buildActivity(BillersActivity.class,
				new Intent(CASConf.getAppContext(), BillersActivity.class)).setup().get();

		assertSentToStart(billers);
		// A null ListView means the screen's layout was never set, which is how the test sees that
		// nothing was loaded.
		assertNull(billers.findViewById(com.zaldedor.mpay.R.id.ListView));
	}

	@Test
	public void failingLoadIsShownAndClosesTheScreen() {
		// BillsActivity refuses to load without a biller
		BillsActivity bills = Robolectric.buildActivity(BillsActivity.class,
				new Intent(CASConf.getAppContext(), BillsActivity.class)).setup().get();

		assertTrue(bills.isFinishing());
		// The toast text is compared with the cac_action_failed string resource.
		assertEquals(bills.getString(R.string.cac_action_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userAwayLongerThanFiveMinutesIsLoggedOutUnlessTheLockScreenIsHeldOff() {
		ActivityController<BillInfoActivity> controller = Robolectric.buildActivity(BillInfoActivity.class,
				new Intent(CASConf.getAppContext(), BillInfoActivity.class).putExtra("bill_open_id", bill.getId())).setup();
		BillInfoActivity info = controller.get();

		// Stopping and restarting around a clock jump stands for the agent leaving the app; four
		// minutes is short enough that the same user stays and the screen stays open.
		controller.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
		controller.restart().start().resume();
		assertSame(data.agent, UserManager.getUser());
		assertFalse(info.isFinishing());

		// With the lock screen held off, six minutes away still keeps the agent logged in.
		SmopaBaseActivity.setShowLockScreen(false);
		controller.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		controller.restart().start().resume();
		assertSame(data.agent, UserManager.getUser());

		// The flag is static, so it is set back to true; six minutes away now logs the user out
		// and sends the screen to the start.
		SmopaBaseActivity.setShowLockScreen(true);
		controller.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
		controller.restart().start().resume();
		assertNull(UserManager.getUser());
		assertSentToStart(info);
	}
}
