/*
 * Drives a BillersListFragment subclass inside a bare support activity and checks its paging,
 * category filter, text search and item tap. The subclass hands the fragment 13 generated billers.
 * After each filter change the helpers read the pager's page count. Each UI action is followed by
 * idling the main looper, so posted list updates apply before the assertions read them.
 */
package com.zaldedor.mpay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldedor.mpay.AppTestSupport;
import com.zaldedor.mpay.R;
import com.zaldedor.mpay.db.entity.versioned.MpayBiller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged biller chooser as a caller uses it: a subclass supplies 13 billers (6 of electricity
 * coded EL.., 7 of water spelled in two cases) and opens bills on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class BillersListFragmentTest {

	/**
	 * Empty host activity; setUp adds the fragment to its content view.
	 */
	public static class Host extends FragmentActivity {
	}

	/**
	 * Fixes the fragment's data and its tap behaviour by overriding its two hooks.
	 */
	public static class Billers extends BillersListFragment {
		@Override
		public boolean isGoToBillsActivity() {
			// True makes a tap start BillsActivity, which the tap test checks.
			return true;
		}

		@Override
		public List<MpayBiller> getBillersAllToShow() {
			List<MpayBiller> billers = new ArrayList<MpayBiller>();
			// Ids 1 to 6 get codes EL1..EL6 and names Power Co n; ids 7 to 13 get WA7..WA13 and
			// names Water Board n.
			for (int i = 1; i <= 13; i++) {
				MpayBiller b = new MpayBiller();
				b.setId(i);
				b.setServerId("S" + i);
				b.setCode((i <= 6 ? "EL" : "WA") + i);
				b.setName(i <= 6 ? "Power Co " + i : "Water Board " + i);
				// Even water ids (8, 10, 12) are typed 'Water' and odd ones (7, 9, 11, 13)
				// 'water', so the category list has to merge the two spellings into one.
				b.setBillerType(i <= 6 ? "Electricity" : (i % 2 == 0 ? "Water" : "water"));
				billers.add(b);
			}
			return billers;
		}
	}

	private Host host;
	private Billers fragment;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.offlineDevice();
		host = Robolectric.buildActivity(Host.class).setup().get();
		fragment = new Billers();
		// commitNow attaches the fragment synchronously, so getView() is non-null when the tests
		// start.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int pages() {
		// The first page holds six billers, so 13 billers give pages of 6, 6 and 1, i.e. 3 pages.
		return ((ViewPager) fragment.getView().findViewById(R.id.view_pager)).getAdapter().getCount();
	}

	/**
	 * Types into the search box and presses the button; the text filter applies on top of
	 * whichever category is chosen.
	 */
	private void search(String text) {
		((EditText) fragment.getView().findViewById(R.id.SearchBox)).setText(text);
		fragment.getView().findViewById(R.id.searchButton).performClick();
		idle();
	}

	@Test
	public void categoryAndCaseInsensitiveSearchNarrowThePages() {
		assertEquals(3, pages());

		// categories from the billers' types, "ALL" first, one "Water" for both spellings
		fragment.getView().findViewById(R.id.categoryButton).performClick();
		ShadowAlertDialog categories = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals(3, categories.getItems().length);
		assertEquals("ALL", categories.getItems()[0].toString());
		// Item 2 picks water: its 7 billers fill 2 pages.
		categories.clickOnItem(2);
		idle();
		assertEquals(2, pages());

		// No water biller matches 'power', so the pager is empty.
		search("power");
		assertEquals(0, pages());

		fragment.getView().findViewById(R.id.categoryButton).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		// Back to ALL, but the 'power' text still holds: the 6 Power Co billers make 1 page.
		assertEquals(1, pages());
		// Lower-case 'el1' still matches code EL1, so the search ignores case.
		search("el1");
		assertEquals(1, pages());
		// An empty search drops the text filter, restoring all 13 billers in 3 pages.
		search("");
		assertEquals(3, pages());
	}

	@Test
	public void tapOpensTheBillsOfTheBiller() {
		ListView firstPage = fragment.getView().findViewById(R.id.ListView);
		assertEquals(6, firstPage.getAdapter().getCount());

		// Position 1 is the second biller, id 2; the intent must carry its id, name and server id.
		firstPage.performItemClick(null, 1, 1);

		Intent bills = shadowOf(host).getNextStartedActivity();
		assertEquals(BillsActivity.class.getName(), bills.getComponent().getClassName());
		assertEquals(2, bills.getIntExtra("biller_id", -1));
		assertEquals("Power Co 2", bills.getStringExtra("biller_name"));
		assertEquals("S2", bills.getStringExtra("biller_serverid"));
	}
}
