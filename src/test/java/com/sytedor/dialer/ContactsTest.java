package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.customviews.IndexView;
import com.sytedor.dialer.ui.AllContactsActivity;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.favorites.AllContactsFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contacts screen (AllContactsActivity with its AllContactsFragment tabs), reached from the
 * main screen's contacts button.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	@Before
	public void setUp() {
		ScreenSteps.holdBackgroundTasks();
		PhoneHost.install();
	}

	private static ActivityController<AllContactsActivity> openContacts() {
		KitkatActivity main = Robolectric.buildActivity(KitkatActivity.class).setup().get();
		ScreenSteps.settle();
		main.findViewById(R.id.button_calllog).performClick();
		ActivityController<AllContactsActivity> contacts = Robolectric.buildActivity(AllContactsActivity.class,
				ScreenSteps.nextStarted(main, AllContactsActivity.class)).setup();
		ScreenSteps.settle();
		return contacts;
	}

	private static AllContactsFragment tab(AllContactsActivity a, int which) {
		for (Fragment f : a.getFragmentManager().getFragments()) {
			if (((AllContactsFragment) f).mWhich == which) {
				return (AllContactsFragment) f;
			}
		}
		return null;
	}

	private static String calledNumber(AllContactsActivity a) {
		Intent call = ScreenSteps.nextStarted(a, Intent.ACTION_CALL);
		return call.getData().getSchemeSpecificPart();
	}

	/** Touches the letter strip on its row for the section index, and lifts. */
	private static void touchIndex(IndexView index, int section, int sections) {
		float y = (section + 0.5f) * index.getHeight() / sections;
		long t = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		index.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void theLetterStripFollowsNewSectionsAndDrawsEachLetterWhereItIsTouched() {
		AllContactsActivity a = openContacts().get();
		ScreenSteps.layout(a, 800);
		IndexView index = (IndexView) tab(a, AllContactsFragment.SHOW_ALL).getView().findViewById(R.id.indexview);
		String[] touched = new String[1];
		index.setOnIndexTouchListener(new IndexView.OnIndexTouchListener() {
			public void onDown(int position, String text) {
				touched[0] = text;
			}

			public void onMove(int position, String text) {
			}

			public void onUp(int position, String text) {
			}
		});
		index.setSections(new String[] {"A", "B", "C"});
		ScreenSteps.layout(a, 800);
		touchIndex(index, 1, 3);
		assertEquals("B", touched[0]);
		// with room below the rows, a touch just above a drawn letter picks that letter
		index.setSections("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".split(""));
		index.setPadding(0, 0, 0, 40);
		ScreenSteps.layout(a, 800);
		float[] baseline = new float[1];
		index.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.equals("M"))
					baseline[0] = y;
			}
		});
		long t = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, baseline[0] - 2, 0));
		assertEquals("M", touched[0]);
	}

	@Test
	public void allTabListsContactsAtoZWithTheLetterStrip() {
		String[] names = {"Zed Young", "7-Eleven", "Alice Martin", "Amy Stone", "Bob Chen", "Brian Lee", "Carol Diaz",
				"Chris Moore", "Dan Young", "Dora Fox", "Eve Adams", "Ed Stone", "Frank Hall", "Fay Wong", "Grace Kim",
				"Gus Bell", "Mia Lopez", "Max Ford", "Paul Reed", "Pia Long", "Quinn Ray", "Rita Moss", "Sam Hill",
				"Tia Cruz", "Uma Bose", "Vic Dale", "Walt Gray", "Xena Park", "Yara Nash"};
		for (int i = 0; i < names.length; i++) {
			PhoneHost.addContact(names[i], "+1 650-555-01" + (10 + i), false);
		}
		AllContactsActivity a = openContacts().get();
		ScreenSteps.layout(a, 800);
		AllContactsFragment all = tab(a, AllContactsFragment.SHOW_ALL);
		ListView list = all.getListView();
		assertEquals(names.length, list.getAdapter().getCount());
		// A to Z by name, each letter's first row with its letter
		View first = list.getChildAt(0);
		assertEquals("7-Eleven", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
		View alice = list.getChildAt(1);
		assertEquals("Alice Martin", ((TextView) alice.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("A", ((TextView) alice.findViewById(R.id.tv_starting_alpha)).getText().toString());
		assertEquals(View.VISIBLE, alice.findViewById(R.id.tv_starting_alpha).getVisibility());
		assertTrue(list.getChildAt(2).findViewById(R.id.tv_starting_alpha).getVisibility() != View.VISIBLE);

		// the letter strip: "#" and A to Z; a letter without contacts goes to the next one that has
		IndexView index = (IndexView) all.getView().findViewById(R.id.indexview);
		assertEquals(View.VISIBLE, index.getVisibility());
		touchIndex(index, 13, 27); // M
		ScreenSteps.layout(a, 800);
		assertEquals(15, list.getFirstVisiblePosition()); // Max Ford
		touchIndex(index, 14, 27); // N: none
		ScreenSteps.layout(a, 800);
		assertEquals(17, list.getFirstVisiblePosition()); // Paul Reed
		touchIndex(index, 0, 27); // #
		ScreenSteps.layout(a, 800);
		assertEquals(0, list.getFirstVisiblePosition());

		// a row tap calls its number
		ScreenSteps.tapText(list, "Bob Chen");
		assertEquals("+1 650-555-0114", calledNumber(a));
	}

	@Test
	public void favoritesTileCallsOrOffersTheNumberChooserAndTheTabIsRemembered() throws Exception {
		PhoneHost.addContact("Alice Martin", "+1 650-555-0101", true);
		long bob = PhoneHost.addContact("Bob Chen", "+1 650-555-0102", false);
		ContentValues often = new ContentValues();
		often.put(ContactsContract.RawContacts.TIMES_CONTACTED, 7);
		PhoneHost.resolver().update(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, bob), often,
				null, null);
		long zed = PhoneHost.addContact("Zed Young", "+1 650-555-0110", true);
		ContentValues work = new ContentValues();
		work.put(ContactsContract.Data.RAW_CONTACT_ID, zed);
		work.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		work.put(Phone.NUMBER, "+1 650-555-0111");
		work.put(Phone.TYPE, Phone.TYPE_WORK);
		PhoneHost.resolver().insert(ContactsContract.Data.CONTENT_URI, work);

		ActivityController<AllContactsActivity> contacts = openContacts();
		AllContactsActivity a = contacts.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		pager.setCurrentItem(AllContactsActivity.TAB_INDEX_FAV);
		ScreenSteps.settle();
		ScreenSteps.layout(a);
		ListView favs = tab(a, AllContactsFragment.SHOW_FAV).getListView();
		// the starred two as tiles, then the frequent list
		View tiles = favs.getChildAt(0);
		assertEquals("Alice Martin", ((TextView) tiles.findViewById(R.id.fav_tile_name_1)).getText().toString());
		assertEquals("Zed Young", ((TextView) tiles.findViewById(R.id.fav_tile_name_2)).getText().toString());
		assertNotNull(ScreenSteps.findText(favs, "Frequent contacts"));
		assertNotNull(ScreenSteps.findText(favs, "Bob Chen"));

		// one number: called at once
		tiles.findViewById(R.id.fav_tile_primary_1).performClick();
		assertEquals("+1 650-555-0101", calledNumber(a));
		// two numbers: the chooser; the chosen one is called and, with "remember", made the default
		tiles.findViewById(R.id.fav_tile_primary_2).performClick();
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView numbers = (ListView) chooser.findViewById(R.id.list_numbers);
		assertEquals(2, numbers.getAdapter().getCount());
		((CheckBox) chooser.findViewById(R.id.checkbox_remember)).setChecked(true);
		shadowOf(numbers).performItemClick(1);
		assertEquals("+1 650-555-0111", calledNumber(a));
		ScreenSteps.runService(ScreenSteps.nextService(a, "setSuperPrimary"));
		tiles.findViewById(R.id.fav_tile_primary_2).performClick();
		assertEquals("+1 650-555-0111", calledNumber(a));
		assertSame(chooser, ShadowDialog.getLatestDialog());

		// the screen opens again on the tab it was left on
		contacts.pause().stop().destroy();
		AllContactsActivity again = Robolectric.buildActivity(AllContactsActivity.class,
				AllContactsActivity.getLaunchIntent(a)).setup().get();
		assertEquals(AllContactsActivity.TAB_INDEX_FAV, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
	}
}
