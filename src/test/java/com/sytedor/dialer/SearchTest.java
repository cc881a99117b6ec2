package com.sytedor.dialer;

import static com.sytedor.dialer.DialpadTest.collect;
import static com.sytedor.dialer.DialpadTest.find;
import static com.sytedor.dialer.DialpadTest.highlighted;
import static com.sytedor.dialer.DialpadTest.rows;
import static com.sytedor.dialer.DialpadTest.settle;
import static com.sytedor.dialer.DialpadTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sytedor.dialer.assist.SearchSuggestionHelper;
import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.SearchActivity;
import com.sytedor.dialer.ui.favorites.PhoneBookItem;
import com.sytedor.dialer.ui.subfeature.NotesManagerActivity;
import com.sytedor.fridaybase.db.PreferenceApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The main screen's search (empty box, results by section, shortcut bar, voice) and
 * SearchActivity's pick mode; the rules of the sections.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	DialerApplication app;

	@Before
	public void host() throws Exception {
		new DialpadTest().host();
		PhoneHost.addSampleData();
		app = (DialerApplication) RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a77c0ffee01");
		PreferenceApp.getInstance(app).addPreference("serverurl", server.LocalServer.start());
		server.LocalServer.reset();
		ContentValues note = new ContentValues();
		note.put("phone", "+16505550102");
		note.put("name", "Bob Chen");
		note.put("note", "lend him the ladder");
		note.put("modified_tsp", System.currentTimeMillis());
		app.getContentResolver().insert(app.getContentUri(125), note);
	}

	/** Waits for work the app hands to plain threads of its own, running the main looper. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			settle();
			Thread.sleep(10);
		}
		settle();
	}

	/** The texts of the shown rows; the words on a row's buttons (a notes card's Call, Message) left out. */
	static List<String> texts(KitkatActivity a) {
		List<String> out = new ArrayList<String>();
		for (TextView t : rows(a))
			if (!(t instanceof Button))
				out.add(t.getText().toString());
		return out;
	}

	/** Types into the search box; the online place search runs once typing has paused. */
	static List<String> search(final KitkatActivity a, String text) throws Exception {
		((EditText) a.findViewById(R.id.search_view)).setText(text);
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1750));
		settle();
		// the actions are listed by a thread of their own: wait for them to follow the query
		final boolean number = text.matches("[0-9*#+]+");
		waitFor(() -> texts(a).contains(a.getString(R.string.recentCalls_addToContact))
				&& texts(a).contains(a.getString(R.string.sfc_message)) == number);
		return texts(a);
	}

	/** Taps the row that shows this text (its nearest clickable parent). */
	static void tapRow(View v) {
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
		settle();
	}

	void storeLocation(double lat, double lng) {
		ContentValues loc = new ContentValues();
		loc.put("timestamp", System.currentTimeMillis() - 60000);
		loc.put("latitude", lat);
		loc.put("longitude", lng);
		app.getContentResolver().insert(app.getContentUri(106), loc);
	}

	@Test
	public void emptyBoxShowsShortcutsAndLastSearches() throws Exception {
		final SearchSuggestionHelper history = new SearchSuggestionHelper();
		history.addSuccessfulQuery("alice", app);
		history.addSuccessfulQuery("carol", app);
		history.addSuccessfulQuery("pizza", app);
		final KitkatActivity a = start(new Intent(Intent.ACTION_MAIN));
		a.findViewById(R.id.search_view).performClick();
		waitFor(() -> texts(a).contains("pizza"));
		assertEquals(Arrays.asList("Missed", "Incoming", "Outgoing", "Notes", "Guest contacts", "pizza", "carol", "alice"),
				texts(a));

		// the missed-calls shortcut opens the call log on missed calls, the cards their managers
		tapRow(find(rows(a), "Missed"));
		Intent log = shadowOf(a).getNextStartedActivity();
		assertEquals(CallLogActivity.class.getName(), log.getComponent().getClassName());
		assertEquals(CallLog.Calls.MISSED_TYPE, log.getIntExtra("filtype", 0));
		tapRow(find(rows(a), "Guest contacts"));
		assertEquals("GuestManagerActivity", shadowOf(a).getNextStartedActivity().getComponent().getShortClassName()
				.replaceAll(".*\\.", ""));
		// a last search fills the box again
		tapRow(find(rows(a), "carol"));
		assertEquals("carol", ((EditText) a.findViewById(R.id.search_view)).getText().toString());
		assertNotNull(find(rows(a), "Carol Diaz"));

		// a search that ends in a call joins the last searches; the oldest of four drops out
		search(a, "bob");
		tapRow(find(rows(a), "Bob Chen"));
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("+1 650-555-0102", call.getData().getSchemeSpecificPart());
		waitFor(() -> history.getSuggestions(app).contains("bob"));
		a.findViewById(R.id.search_view).performClick();
		waitFor(() -> texts(a).contains("bob"));
		assertEquals(Arrays.asList("bob", "pizza", "carol"), texts(a).subList(5, 8));
	}

	@Test
	public void queryFindsContactsPlacesNotesAndActions() throws Exception {
		storeLocation(37.3861, -122.0839);
		server.LocalServer.addPlace("Bobby's Pizza", "1 Castro St", "+16505550190", 37.39, -122.08, 4.5);
		server.LocalServer.addPlace("Bob's Diner", "2 Rue de Rivoli", "+33100000000", 48.85, 2.35, 4.0);
		for (int i = 0; i < 12; i++)
			PhoneHost.addContact("Bobbie " + (char) ('A' + i), "+1 650-555-02" + (10 + i), false);
		KitkatActivity a = start(new Intent(Intent.ACTION_MAIN));
		a.findViewById(R.id.search_view).performClick();
		settle();
		List<String> texts = search(a, "bob");
		List<TextView> rows = rows(a);
		// contacts
		assertEquals("Bob", highlighted(find(rows, "Bob Chen")));
		assertTrue(texts.contains("Bobbie L"));
		assertFalse(texts.contains("Alice Martin"));
		// places near the stored location, from the server, now kept in the places table
		assertTrue(texts.contains(a.getString(R.string.sgfc_nearby_places)));
		assertTrue(texts.contains("Bobby's Pizza"));
		assertFalse(texts.contains("Bob's Diner"));
		Cursor c = app.getContentResolver().query(app.getContentUri(123), new String[]{"venue_name"}, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Bobby's Pizza", c.getString(0));
		assertEquals(1, c.getCount());
		c.close();
		// notes, and only the action a name allows
		assertTrue(texts.contains("lend him the ladder"));
		assertFalse(texts.contains(a.getString(R.string.sfc_call)));

		// the shortcut bar jumps to the places
		View bar = a.findViewById(R.id.shortcuts);
		assertEquals(View.VISIBLE, bar.getVisibility());
		ListView list = (ListView) a.findViewById(R.id.frame_content).findViewById(android.R.id.list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, list.getFirstVisiblePosition());
		a.findViewById(R.id.action_2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		List<TextView> top = new ArrayList<TextView>();
		collect(list.getChildAt(list.pointToPosition(5, 5) - list.getFirstVisiblePosition()), top);
		assertEquals(a.getString(R.string.sgfc_nearby_places), top.get(0).getText().toString());
		// a place is called on its number
		tapRow(find(rows(a), "Bobby's Pizza"));
		assertEquals("+16505550190", shadowOf(a).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	@Test
	public void sectionRules() throws Exception {
		KitkatActivity a = start(new Intent(Intent.ACTION_MAIN));
		a.findViewById(R.id.search_view).performClick();
		settle();
		String places = a.getString(R.string.sgfc_nearby_places);
		// no location known: no places section
		List<String> texts = search(a, "chen");
		View bar = a.findViewById(R.id.shortcuts);
		assertTrue(texts.contains("Bob Chen"));   // a later word of the name
		assertTrue(texts.contains("lend him the ladder"));   // a note by its name
		assertFalse(texts.contains(places));
		assertEquals(View.VISIBLE, bar.getVisibility());
		texts = search(a, "hen");
		assertFalse(texts.contains(a.getString(R.string.sfc_contacts)));   // not inside a word
		assertTrue(texts.contains("lend him the ladder"));
		assertEquals(View.GONE, bar.getVisibility());   // one section only: no bar
		texts = search(a, "555-0103");
		assertTrue(texts.contains("Carol Diaz"));   // separators typed or not
		assertFalse(texts.contains(a.getString(R.string.sfc_call)));
		texts = search(a, "5550103");
		assertTrue(texts.contains("Carol Diaz"));
		assertTrue(texts.contains(a.getString(R.string.sfc_call)));   // only digits can be called
		assertTrue(texts.contains(a.getString(R.string.sfc_message)));

		// with a location: the places cached near it are found at once, far ones are not
		storeLocation(37.3861, -122.0839);
		server.LocalServer.addPlace("Pizza Castro", "1 Castro St", "+16505550190", 37.39, -122.08, 4.5);
		assertTrue(search(a, "pizza").contains("Pizza Castro"));
		server.LocalServer.reset();
		((EditText) a.findViewById(R.id.search_view)).setText("pizz");
		settle();
		assertTrue(texts(a).contains("Pizza Castro"));
		storeLocation(48.85, 2.35);
		assertFalse(search(a, "pizza").contains("Pizza Castro"));
		// nothing found: one of the no-result messages
		texts = search(a, "sushi");
		assertTrue(texts.contains(places));
		assertTrue(texts.removeAll(Arrays.asList(a.getResources().getStringArray(R.array.errormsg_noresult))));
		// one letter searches no places
		assertFalse(search(a, "b").contains(places));
		// the server out of reach: one of the no-network messages
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		free.close();
		PreferenceApp.getInstance(app).addPreference("serverurl", "http://127.0.0.1:" + free.getLocalPort() + "/api/");
		texts = search(a, "sushi bar");
		assertTrue(texts.removeAll(Arrays.asList(a.getResources().getStringArray(R.array.errormsg_nonetwork))));
	}

	@Test
	public void voiceSearchFillsTheBox() {
		KitkatActivity a = start(new Intent(Intent.ACTION_MAIN));
		a.findViewById(R.id.voice_search_button).performClick();
		Intent voice = shadowOf(a).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("carol", "carl")));
		shadowOf(a).receiveResult(voice, Activity.RESULT_OK, heard);
		settle();
		assertEquals("carol", ((EditText) a.findViewById(R.id.search_view)).getText().toString());
		assertEquals("Carol", highlighted(find(rows(a), "Carol Diaz")));
	}

	@Test
	public void pickModeReturnsContactToCaller() {
		KitkatActivity a = start(new Intent(Intent.ACTION_MAIN));
		a.findViewById(R.id.search_view).performClick();
		settle();
		tapRow(find(rows(a), "Notes"));
		NotesManagerActivity notes = Robolectric.buildActivity(NotesManagerActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		settle();
		shadowOf(notes).clickMenuItem(R.id.menu_add_note);
		settle();
		Dialog addNote = ShadowDialog.getLatestDialog();
		addNote.findViewById(R.id.action_pick).performClick();
		Intent pick = shadowOf(notes).getNextStartedActivity();

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, pick).setup().get();
		settle();
		SearchView box = (SearchView) search.getActionBar().getCustomView().findViewById(R.id.search_view);
		box.setQuery("car", false);
		settle();
		List<TextView> found = new ArrayList<TextView>();
		collect(search.findViewById(android.R.id.list), found);
		assertNull(find(found, "Bob Chen"));
		assertNull(find(found, a.getString(R.string.sfc_notes)));   // contacts only
		tapRow(find(found, "Carol Diaz"));
		assertTrue(search.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		Intent result = shadowOf(search).getResultIntent();
		PhoneBookItem item = result.getParcelableExtra(SearchActivity.EXTRA_DATA);
		assertEquals("Carol Diaz", item.name);

		shadowOf(notes).receiveResult(pick, Activity.RESULT_OK, result);
		settle();
		assertEquals("Carol Diaz(+1 650-555-0103)", ((TextView) addNote.findViewById(R.id.name)).getText().toString());
	}
}
