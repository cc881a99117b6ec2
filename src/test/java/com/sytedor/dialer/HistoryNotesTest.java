package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.SearchActivity;
import com.sytedor.dialer.ui.calllog.HistoryLogFragment;
import com.sytedor.dialer.ui.calllog.HistoryNoteFragment;
import com.sytedor.dialer.ui.subfeature.NoteGroup;
import com.sytedor.dialer.ui.subfeature.NotesLoader;
import com.sytedor.dialer.ui.subfeature.NotesManagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * The history of one number (HistoryActivity with its calls and notes tabs), reached from a
 * call-log row; the notes manager (NotesManagerActivity), reached from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryNotesTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	@Before
	public void setUp() {
		ScreenSteps.holdBackgroundTasks();
		PhoneHost.install();
	}

	private static Uri notesUri() {
		return ((DialerApplication) RuntimeEnvironment.getApplication()).getContentUri(125);
	}

	private static int notes() {
		Cursor c = PhoneHost.resolver().query(notesUri(), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int calls(String number) {
		Cursor c = PhoneHost.resolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + " = ?",
				new String[]{number}, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static ListView page(HistoryActivity h, Class<?> cls) {
		for (Fragment f : h.getFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return ((android.app.ListFragment) f).getListView();
			}
		}
		return null;
	}

	private static Menu menu(HistoryActivity h) {
		RoboMenu menu = new RoboMenu(h);
		h.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Taps a row and picks an item of the popup menu it opens. */
	private static void popup(View row, int item) {
		row.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
	}

	private static void writeNote(Dialog dialog, String text) {
		((TextView) dialog.findViewById(R.id.note)).setText(text);
		dialog.findViewById(R.id.action_done).performClick();
	}

	@Test
	public void historyFromACallLogRowShowsCallsAndNotes() throws Exception {
		PhoneHost.addSampleData();
		PhoneHost.addCall("+16505550101", CallLog.Calls.OUTGOING_TYPE, 60);
		PhoneHost.addCall("+16505550101", CallLog.Calls.MISSED_TYPE, 100);
		Intent calls = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls");
		KitkatActivity main = Robolectric.buildActivity(KitkatActivity.class, calls).setup().get();
		ScreenSteps.settle();
		CallLogActivity log = ScreenSteps.open(main, CallLogActivity.class);
		ScreenSteps.tapText(log.getWindow().getDecorView(), "Alice Martin");
		HistoryActivity h = ScreenSteps.open(log, HistoryActivity.class);

		// header: name, call and message
		assertEquals("Alice Martin", ((TextView) h.findViewById(R.id.header_text)).getText().toString());
		assertEquals("Call +16505550101", ((TextView) h.findViewById(R.id.call_and_sms_text)).getText().toString());
		assertEquals("Mobile", ((TextView) h.findViewById(R.id.call_and_sms_label)).getText().toString());
		h.findViewById(R.id.call_and_sms_main_action).performClick();
		Intent call = ScreenSteps.nextStarted(h, Intent.ACTION_CALL);
		assertEquals("+16505550101", call.getData().getSchemeSpecificPart());
		h.findViewById(R.id.call_and_sms_icon).performClick();
		assertEquals("+16505550101", ScreenSteps.nextStarted(h, Intent.ACTION_VIEW).getData().getSchemeSpecificPart());

		// tab Calls: this number's three calls, newest first; remove one
		ListView callsPage = page(h, HistoryLogFragment.class);
		assertEquals(4, callsPage.getAdapter().getCount()); // the pinned header and three calls
		View outgoing = ScreenSteps.findText(callsPage, "Outgoing Call");
		while (!outgoing.hasOnClickListeners()) {
			outgoing = (View) outgoing.getParent();
		}
		assertEquals(2, callsPage.indexOfChild(outgoing));
		popup(outgoing, 123);
		ScreenSteps.runService(ScreenSteps.nextService(h, "cllog"));
		assertEquals(2, calls("+16505550101"));
		ScreenSteps.settle();
		assertEquals(3, callsPage.getAdapter().getCount());

		// menu of the calls tab: edit the number before calling; clear this number's log
		Menu menu = menu(h);
		assertFalse(menu.findItem(R.id.menu_history_add_note).isVisible());
		h.onOptionsItemSelected(menu.findItem(R.id.menu_history_edit_action));
		Intent dial = ScreenSteps.nextStarted(h, Intent.ACTION_DIAL);
		assertEquals("+16505550101", dial.getData().getSchemeSpecificPart());
		h.onOptionsItemSelected(menu.findItem(R.id.menu_history_clear_intercation));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ScreenSteps.runService(ScreenSteps.nextService(h, "cllog"));
		assertEquals(0, calls("+16505550101"));
		assertEquals(1, calls("+16505550102"));

		// tab Notes: add a note, edit it, delete it
		((ViewPager) h.findViewById(R.id.pager_history)).setCurrentItem(HistoryActivity.SCREEN_NOTES);
		ScreenSteps.settle();
		menu = menu(h);
		assertTrue(menu.findItem(R.id.menu_history_add_note).isVisible());
		h.onOptionsItemSelected(menu.findItem(R.id.menu_history_add_note));
		writeNote(ShadowDialog.getLatestDialog(), "Call back about the car");
		ScreenSteps.runService(ScreenSteps.nextService(h, "actdbinsert"));
		ScreenSteps.settle();
		ScreenSteps.layout(h);
		ListView notesPage = page(h, HistoryNoteFragment.class);
		View note = ScreenSteps.findText(notesPage, "Call back about the car");
		assertNotNull(note);
		while (!note.hasOnClickListeners()) {
			note = (View) note.getParent();
		}
		popup(note, 122);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Call back about the car", ((TextView) edit.findViewById(R.id.note)).getText().toString());
		assertTrue(edit.findViewById(R.id.action_done).isEnabled());
		writeNote(edit, "Call back about the red car");
		ScreenSteps.settle();
		ScreenSteps.layout(h);
		assertEquals(1, notes());
		assertNotNull(ScreenSteps.findText(notesPage, "Call back about the red car"));
		popup(note, 123);
		// the note is deleted on a thread of its own
		for (int i = 0; i < 500 && notes() > 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(0, notes());
		ScreenSteps.settle();
		ScreenSteps.layout(h);
		assertNull(ScreenSteps.findText(notesPage, "Call back about the red car"));
	}

	@Test
	public void headerScrollsAwayWithTheCallsUpToTheNameBar() {
		PhoneHost.addContact("Alice Martin", "+1 650-555-0101", false);
		for (int i = 0; i < 20; i++) {
			PhoneHost.addCall("+16505550101", CallLog.Calls.INCOMING_TYPE, 10 + i);
		}
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class,
				HistoryActivity.getLaunchIntent("+16505550101", null, false, RuntimeEnvironment.getApplication()))
				.setup().get();
		ScreenSteps.settle();
		ScreenSteps.layout(h, 800);
		ListView callsPage = page(h, HistoryLogFragment.class);
		View controls = h.findViewById(R.id.controls);
		assertEquals(0f, controls.getY(), 0f);
		callsPage.scrollListBy(100);
		assertEquals(-100f, controls.getY(), 0f);
		callsPage.scrollListBy(600);
		int max = h.findViewById(R.id.contact_background_sizer).getHeight() - h.findViewById(R.id.photo_text_bar).getHeight();
		assertTrue(max > 100);
		assertEquals(-max, controls.getY(), 0f);
	}

	@Test
	public void notesManagerAddsNotesForTypedAndPickedNumbers() throws Exception {
		PhoneHost.addSampleData();
		// a note kept from before, for a contact with no calls
		ContentValues kept = new ContentValues();
		kept.put("phone", "+16505550103");
		kept.put("note", "Lunch on Friday");
		kept.put("created_tsp", 1L);
		kept.put("modified_tsp", 1L);
		PhoneHost.resolver().insert(notesUri(), kept);
		KitkatActivity main = Robolectric.buildActivity(KitkatActivity.class).setup().get();
		ScreenSteps.settle();
		ScreenSteps.layout(main);
		ScreenSteps.tapText(main.getWindow().getDecorView(), "Notes");
		NotesManagerActivity notes = ScreenSteps.open(main, NotesManagerActivity.class);
		assertNotNull(ScreenSteps.findText(notes.getWindow().getDecorView(), "Carol Diaz"));
		assertNotNull(ScreenSteps.findText(notes.getWindow().getDecorView(), "Lunch on Friday"));
		RoboMenu menu = new RoboMenu(notes);
		notes.onCreateOptionsMenu(menu);

		// a name typed, its number chosen from the suggestions; three more notes for Carol
		for (String text : new String[]{"Bring the book", "Call at six", "Send the photos"}) {
			notes.onOptionsItemSelected(menu.findItem(R.id.menu_add_note));
			Dialog add = ShadowDialog.getLatestDialog();
			AutoCompleteTextView name = (AutoCompleteTextView) add.findViewById(R.id.name);
			name.setText("Car");
			ScreenSteps.settle();
			assertEquals(1, name.getAdapter().getCount());
			ListView suggestions = new ListView(notes);
			suggestions.setAdapter(name.getAdapter());
			name.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
			assertEquals("Carol Diaz(+1 650-555-0103)", name.getText().toString());
			writeNote(add, text);
			assertFalse(add.isShowing());
			ScreenSteps.runService(ScreenSteps.nextService(notes, "actdbinsert"));
		}

		// a number picked through the search screen
		notes.onOptionsItemSelected(menu.findItem(R.id.menu_add_note));
		Dialog add = ShadowDialog.getLatestDialog();
		add.findViewById(R.id.action_pick).performClick();
		Intent pick;
		do {
			pick = shadowOf(notes).getNextStartedActivityForResult().intent;
		} while (!pick.getComponent().getClassName().equals(SearchActivity.class.getName()));
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, pick).setup().get();
		ScreenSteps.settle();
		((SearchView) search.findViewById(R.id.search_view)).setQuery("Ali", false);
		ScreenSteps.settle();
		ScreenSteps.layout(search);
		ScreenSteps.tapText(search.getWindow().getDecorView(), "Alice Martin");
		assertTrue(search.isFinishing());
		shadowOf(notes).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("Alice Martin(+1 650-555-0101)", ((TextView) add.findViewById(R.id.name)).getText().toString());
		writeNote(add, "Ask about the trip");
		ScreenSteps.runService(ScreenSteps.nextService(notes, "actdbinsert"));
		assertEquals(5, notes());

		// one card per number with its first two notes and "show N more"; call, message, open
		ScreenSteps.settle();
		ScreenSteps.layout(notes);
		View root = notes.getWindow().getDecorView();
		assertNotNull(ScreenSteps.findText(root, "Alice Martin"));
		assertNotNull(ScreenSteps.findText(root, "Ask about the trip"));
		assertNotNull(ScreenSteps.findText(root, " show 2 more"));
		View carol = ScreenSteps.findText(root, "Carol Diaz");
		while (carol.findViewById(R.id.action_call) == null) {
			carol = (View) carol.getParent();
		}
		carol.findViewById(R.id.action_call).performClick();
		Intent call = ScreenSteps.nextStarted(notes, Intent.ACTION_CALL);
		assertEquals("+16505550103", call.getData().getSchemeSpecificPart());
		carol.findViewById(R.id.action_message).performClick();
		assertEquals("+16505550103", ScreenSteps.nextStarted(notes, Intent.ACTION_VIEW).getData().getSchemeSpecificPart());
		ScreenSteps.tapText(root, "Carol Diaz");
		Intent history = ScreenSteps.nextStarted(notes, HistoryActivity.class);
		assertEquals("+16505550103", history.getStringExtra("number"));
		assertEquals(HistoryActivity.SCREEN_NOTES, history.getIntExtra("screen", -1));
	}

	@Test
	public void notesGroupByNumberWrittenAnyWay() {
		String[][] rows = {{"+1 650-555-0102", "a", "3"}, {"6505550102", "b", "1"}, {"(650) 555-0102", "c", "2"},
				{"+16505550101", "d", "5"}, {"no number", "e", "4"}};
		for (String[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("phone", r[0]);
			v.put("note", r[1]);
			v.put("created_tsp", Long.parseLong(r[2]));
			v.put("modified_tsp", Long.parseLong(r[2]));
			PhoneHost.resolver().insert(notesUri(), v);
		}
		List<NoteGroup> groups = new NotesLoader(RuntimeEnvironment.getApplication()).loadInBackground();
		assertEquals(2, groups.size());
		NoteGroup bob = groups.get(0).getNoteCount() == 3 ? groups.get(0) : groups.get(1);
		assertEquals(3, bob.getNoteCount());
		// in each group by time of the last edit
		assertEquals("b", bob.getNotes().get(0).note);
		assertEquals("c", bob.getNotes().get(1).note);
		assertEquals("a", bob.getNotes().get(2).note);
	}
}
