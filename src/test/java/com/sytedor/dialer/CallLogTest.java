package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytedor.customviews.SwipeItem;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.calllog.CallLogAdapter;
import com.sytedor.dialer.ui.calllog.CallLogFragment;
import com.sytedor.dialer.ui.calllog.ComplexListLoader;
import com.sytedor.dialer.utils.DexMenuItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/**
 * The call log screen (CallLogActivity with its two CallLogFragment tabs), reached from the
 * main screen; and its grouping and filter rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	@Before
	public void setUp() {
		ScreenSteps.holdBackgroundTasks();
		PhoneHost.install();
	}

	private static ListView tab(CallLogActivity log, int index) {
		int which = index == CallLogActivity.TAB_INDEX_ALL ? CallLogFragment.SHOW_ALL : CallLogFragment.SHOW_FILTERED;
		for (Fragment f : log.getFragmentManager().getFragments()) {
			if (((CallLogFragment) f).mWhich == which) {
				return ((CallLogFragment) f).getListView();
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void callLogOpensFromCallsIntentAndActsOnRows() throws Exception {
		PhoneHost.addSampleData();
		PhoneHost.addCall("+16505550199", CallLog.Calls.MISSED_TYPE, 20);
		Intent calls = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls");
		KitkatActivity main = Robolectric.buildActivity(KitkatActivity.class, calls).setup().get();
		ScreenSteps.settle();
		CallLogActivity log = ScreenSteps.open(main, CallLogActivity.class);

		// tab All: the two missed calls of one number make one row with a count
		ListView all = tab(log, CallLogActivity.TAB_INDEX_ALL);
		assertEquals(3, all.getAdapter().getCount());
		View unknown = all.getChildAt(0);
		View alice = all.getChildAt(1);
		assertEquals("+1-650-555-0199", text(unknown, R.id.name));
		assertTrue(text(unknown, R.id.call_count_and_date).startsWith("(2) "));
		assertEquals("Alice Martin", text(alice, R.id.name));
		assertEquals("Bob Chen", text(all.getChildAt(2), R.id.name));

		// tap: the number's history
		alice.findViewById(R.id.primary_action_view).performClick();
		Intent history = ScreenSteps.nextStarted(log, HistoryActivity.class);
		assertEquals("+16505550101", history.getStringExtra("number"));
		assertEquals("Alice Martin", history.getStringExtra("name"));
		// call button
		alice.findViewById(R.id.secondary_action_icon).performClick();
		Intent call = ScreenSteps.nextStarted(log, Intent.ACTION_CALL);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("+16505550101", call.getData().getSchemeSpecificPart());

		// long press: the row turns to its menu, which the screen keeps as the open one
		long t = SystemClock.uptimeMillis();
		unknown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SwipeItem row = (SwipeItem) unknown;
		assertEquals(1, log.getSwipeViewList().size());
		ViewGroup menu = (ViewGroup) row.mBackView;
		View message = null;
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (((DexMenuItem) menu.getChildAt(i).getTag()).getItemId() == R.string.menu_message_action) {
				message = menu.getChildAt(i);
			}
		}
		message.performClick();
		Intent sms = ScreenSteps.nextStarted(log, Intent.ACTION_VIEW);
		assertEquals("+16505550199", sms.getData().getSchemeSpecificPart());
		// back first closes the open row, then leaves
		log.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(log.isFinishing());
		assertTrue(log.getSwipeViewList().isEmpty());
		log.onBackPressed();
		assertTrue(log.isFinishing());
	}

	private static int count(String where) {
		Cursor c = PhoneHost.resolver().query(CallLog.Calls.CONTENT_URI, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void filteredTabFollowsTheFilterAndClearsMissedFlags() throws Exception {
		PhoneHost.addSampleData();
		PhoneHost.addCall("+16505550102", CallLog.Calls.INCOMING_TYPE, 5);
		KitkatActivity main = Robolectric.buildActivity(KitkatActivity.class).setup().get();
		ScreenSteps.settle();
		// the search box's "incoming" shortcut
		main.findViewById(R.id.search_view).performClick();
		ScreenSteps.settle();
		ScreenSteps.layout(main);
		main.findViewById(R.id.action_2).performClick();
		CallLogActivity log = ScreenSteps.open(main, CallLogActivity.class);

		ViewPager pager = (ViewPager) log.findViewById(R.id.pager);
		assertEquals(CallLogActivity.TAB_INDEX_FILTERED, pager.getCurrentItem());
		assertEquals("INCOMING", pager.getAdapter().getPageTitle(1).toString());
		ListView filtered = tab(log, CallLogActivity.TAB_INDEX_FILTERED);
		assertEquals(2, filtered.getAdapter().getCount());
		assertEquals("Bob Chen", text(filtered.getChildAt(0), R.id.name));
		assertEquals("Alice Martin", text(filtered.getChildAt(1), R.id.name));

		// the filter menu offers the other types; missed
		log.findViewById(R.id.action_filter).performClick();
		PopupMenu filter = ShadowPopupMenu.getLatestPopupMenu();
		assertFalse(filter.getMenu().findItem(R.id.menu_filter_incoming).isVisible());
		shadowOf(filter).getOnMenuItemClickListener().onMenuItemClick(filter.getMenu().findItem(R.id.menu_filter_missed));
		ScreenSteps.settle();
		ScreenSteps.layout(log);
		assertEquals("MISSED", pager.getAdapter().getPageTitle(1).toString());
		assertEquals(1, filtered.getAdapter().getCount());
		assertEquals("+1-650-555-0199", text(filtered.getChildAt(0), R.id.name));
		// the All tab keeps every call
		assertEquals(4, tab(log, CallLogActivity.TAB_INDEX_ALL).getAdapter().getCount());

		// the filtered tab asked the service to clear the missed-call flags
		assertEquals(1, count(CallLog.Calls.NEW + " = 1"));
		Intent clear;
		do {
			// (the main screen asks for another kind, with a "dataId")
			clear = ScreenSteps.nextService(log, "clear_missed_call");
		} while (clear.hasExtra("dataId"));
		ScreenSteps.runService(clear);
		assertEquals(0, count(CallLog.Calls.NEW + " = 1"));
		assertEquals(0, count(CallLog.Calls.TYPE + " = 3 AND " + CallLog.Calls.IS_READ + " = 0"));
	}

	@Test
	public void groupingJoinsRunsOfOneNumberWrittenAnyWay() {
		PhoneHost.addContact("Alice Martin", "+1 650-555-0101", false);
		// newest first: Alice twice (two spellings), Bob, Alice again
		PhoneHost.addCall("+16505550101", CallLog.Calls.INCOMING_TYPE, 1);
		PhoneHost.addCall("(650) 555-0101", CallLog.Calls.MISSED_TYPE, 2);
		PhoneHost.addCall("+16505550102", CallLog.Calls.OUTGOING_TYPE, 3);
		PhoneHost.addCall("6505550101", CallLog.Calls.OUTGOING_TYPE, 4);
		CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class,
				CallLogActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), 0, -1)).setup().get();
		ScreenSteps.settle();
		ScreenSteps.layout(log);

		ListView all = tab(log, CallLogActivity.TAB_INDEX_ALL);
		assertEquals(3, all.getAdapter().getCount());
		assertEquals("Alice Martin", text(all.getChildAt(0), R.id.name));
		assertTrue(text(all.getChildAt(0), R.id.call_count_and_date).startsWith("(2) "));
		assertEquals("+1-650-555-0102", text(all.getChildAt(1), R.id.name));
		assertEquals("Alice Martin", text(all.getChildAt(2), R.id.name));
		assertFalse(text(all.getChildAt(2), R.id.call_count_and_date).startsWith("("));

		// not grouped: one row per number, the newest call of each
		Cursor c = PhoneHost.resolver().query(CursorBuilder.CALLLOG_CONTENT_URI, CursorBuilder.PROJECTION_CALLLOG,
				null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
		CallLogAdapter distinct = new CallLogAdapter(log, c, null, false);
		assertEquals(2, distinct.getCount());
		assertEquals("Alice Martin", distinct.getItem(0).getName(log));
		assertEquals("+16505550102", distinct.getItem(1).getNumber());
		assertFalse(distinct.getItem(1).isKnown());
		distinct.destroy();
	}

	@Test
	public void complexListsSplitRecentCallsIntoUnknownAndNamed() {
		PhoneHost.addCall("+16505550199", CallLog.Calls.MISSED_TYPE, 5);
		ContentValues named = new ContentValues();
		named.put(CallLog.Calls.CACHED_NAME, "Alice Martin");
		PhoneHost.resolver().update(PhoneHost.addCall("+16505550101", CallLog.Calls.INCOMING_TYPE, 10), named, null, null);
		ComplexListLoader.ResultHolder lists = new ComplexListLoader(RuntimeEnvironment.getApplication()).loadInBackground();
		assertEquals(2, lists.recentList.size());
		assertEquals(1, lists.unkList.size());
		assertEquals("+16505550199", lists.unkList.get(0).getNumber());
		assertEquals(1, lists.favList.size());
		assertEquals("+16505550101", lists.favList.get(0).getNumber());
	}
}
