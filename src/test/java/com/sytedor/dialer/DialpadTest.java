package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytedor.dialer.assist.SpeedDialHelper;
import com.sytedor.dialer.ui.ErrorDialogFragment;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.assist.TNineLoader;
import com.sytedor.fridaybase.db.PreferenceApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's dialpad, from its button and from a tel: intent; the T9 matching rule.
 */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	static final PausedExecutorService LOADERS = new PausedExecutorService();

	@Before
	public void host() {
		ShadowPausedAsyncTask.overrideExecutor(LOADERS);
		PhoneHost.install();
		// not the first launch: the sign-in screen does not open by itself
		PreferenceApp.getInstance(RuntimeEnvironment.getApplication()).addPreference("newfirsttime", false);
	}

	/** Runs the loaders' background work and the main looper until both are idle. */
	static void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (LOADERS.runAll() > 0);
	}

	static ActivityController<KitkatActivity> sScreen;

	static KitkatActivity start(Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), KitkatActivity.class);
		sScreen = Robolectric.buildActivity(KitkatActivity.class, intent).setup();
		settle();
		return sScreen.get();
	}

	static void tap(KitkatActivity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** The texts of the shown list, laid out tall enough to make every row. */
	static List<TextView> rows(KitkatActivity a) {
		ListView lv = (ListView) a.findViewById(R.id.frame_content).findViewById(android.R.id.list);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 6000);
		List<TextView> out = new ArrayList<TextView>();
		collect(lv, out);
		lv.requestLayout();
		return out;
	}

	static void collect(View v, List<TextView> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	static TextView find(List<TextView> rows, String text) {
		for (TextView t : rows)
			if (t.getText().toString().equals(text))
				return t;
		return null;
	}

	/** The highlighted parts of a text, joined. */
	static String highlighted(TextView t) {
		Spanned s = (Spanned) t.getText();
		StringBuilder sb = new StringBuilder();
		for (CharacterStyle span : s.getSpans(0, s.length(), CharacterStyle.class))
			sb.append(s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)));
		return sb.toString();
	}

	static String digits(KitkatActivity a) {
		return ((EditText) a.findViewById(R.id.digits)).getText().toString();
	}

	@Test
	public void dialpadTypesMatchesAndCalls() {
		PhoneHost.addSampleData();
		Context app = RuntimeEnvironment.getApplication();
		Settings.System.putInt(app.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
		new SpeedDialHelper(app).putNumber(2, "+1 650-555-0103");
		KitkatActivity a = start(new Intent(Intent.ACTION_MAIN));
		tap(a, R.id.button_dialpad);
		assertTrue(a.isDialpadShowing());

		// nothing typed: the dial button fills in the last number of the call log, calls nothing
		tap(a, R.id.dialButton);
		assertEquals("+16505550199", digits(a));
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.deleteButton).performLongClick();
		settle();
		assertEquals("", digits(a));

		// "2": tone, buzz, the speed-dial row of key 2, every contact with a word on key 2
		tap(a, R.id.two);
		assertEquals("2", ((EditText) a.findViewById(R.id.search_view)).getText().toString());
		assertEquals(ToneGenerator.TONE_DTMF_2, ShadowToneGenerator.getPlayedTones().get(0).type());
		assertNotNull(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		List<TextView> rows = rows(a);
		assertEquals(app.getString(R.string.sgfc_speeddial), rows.get(0).getText().toString());
		assertEquals("Carol Diaz", rows.get(1).getText().toString());
		assertEquals("A", highlighted(find(rows, "Alice Martin")));
		assertEquals("B", highlighted(find(rows, "Bob Chen")));
		assertEquals("C", highlighted(find(rows.subList(2, rows.size()), "Carol Diaz")));

		// "25": only Alice ("Al"), the typed part highlighted; no speed-dial row
		tap(a, R.id.five);
		rows = rows(a);
		assertEquals("Al", highlighted(find(rows, "Alice Martin")));
		assertNull(find(rows, "Bob Chen"));
		assertNull(find(rows, "Carol Diaz"));
		assertNull(find(rows, app.getString(R.string.sgfc_speeddial)));

		// main menu, Add contact, address book: the insert form gets the typed number
		tap(a, R.id.softmenu);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_add_contact));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals("25", shadowOf(a).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.PHONE));

		// the dial button calls the typed number
		tap(a, R.id.dialButton);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:25", call.getData().toString());
	}

	@Test
	public void telIntentOpensDialpadWithNumber() {
		PhoneHost.addSampleData();
		KitkatActivity a = start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:6505550102")));
		assertTrue(a.isDialpadShowing());
		assertEquals("6505550102", digits(a));
		TextView bob = find(rows(a), "+1 650-555-0102");
		assertEquals("650-555-0102", highlighted(bob));
		// a tel: intent to the running screen
		a.findViewById(R.id.deleteButton).performLongClick();
		sScreen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:6505550101")));
		settle();
		assertEquals("6505550101", digits(a));
		assertNotNull(find(rows(a), "Alice Martin"));
	}

	@Test
	public void dialButtonAndKeyGates() {
		Context app = RuntimeEnvironment.getApplication();
		new SpeedDialHelper(app).putNumber(3, "+16505550103");
		KitkatActivity a = start(new Intent(Intent.ACTION_MAIN));
		tap(a, R.id.button_dialpad);

		// empty call log: an empty dial only sounds the refusal tone
		tap(a, R.id.dialButton);
		assertEquals("", digits(a));
		assertEquals(ToneGenerator.TONE_PROP_NACK, ShadowToneGenerator.getPlayedTones().get(0).type());

		// a prohibited number (no digit in it) is refused with a dialog, and cleared
		tap(a, R.id.star);
		tap(a, R.id.pound);
		tap(a, R.id.dialButton);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.getFragmentManager().findFragmentByTag("phone_prohibited_dialog") instanceof ErrorDialogFragment);
		assertEquals("", digits(a));

		// long press 0 types '+'; a speed-dial key types nothing while digits are there
		a.findViewById(R.id.zero).performLongClick();
		assertEquals("+", digits(a));
		assertFalse(a.findViewById(R.id.three).performLongClick());
		a.findViewById(R.id.deleteButton).performClick();
		settle();
		assertEquals("", digits(a));

		// with speed dial off, the long press does nothing; on, it calls the key's number
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pk_feature_enablespeeddial), false).commit();
		sScreen.pause().resume();
		settle();
		assertFalse(a.findViewById(R.id.three).performLongClick());
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pk_feature_enablespeeddial), true).commit();
		sScreen.pause().resume();
		settle();
		assertTrue(a.findViewById(R.id.three).performLongClick());
		assertEquals("+16505550103", shadowOf(a).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	@Test
	public void speedDialRowCalls() {
		PhoneHost.addContact("Carol Diaz", "+1 650-555-0103", false);
		new SpeedDialHelper(RuntimeEnvironment.getApplication()).putNumber(3, "+1 650-555-0103");
		KitkatActivity a = start(new Intent(Intent.ACTION_MAIN));
		tap(a, R.id.button_dialpad);
		tap(a, R.id.three);
		SearchTest.tapRow(rows(a).get(1));
		assertEquals("+1 650-555-0103", shadowOf(a).getNextStartedActivity().getData().getSchemeSpecificPart());
	}

	/** The T9 rule: keypad digits match the starts of the name's words; digits match inside numbers. */
	@Test
	public void t9MatchingRule() {
		PhoneHost.addContact("Mary Ann Smith", "+1 650-555-0111", false);
		PhoneHost.addContact("José Peña", "+34 91 555 0112", false);
		TNineLoader t9 = new TNineLoader(RuntimeEnvironment.getApplication(), null, true);
		assertEquals(List.of("Mary Ann Smith"), names(t9, "627"));     // "Mar"
		assertEquals(List.of("Mary Ann Smith"), names(t9, "266"));     // "Ann", second word
		assertEquals(List.of(), names(t9, "279"));                      // "ary" is inside a word
		assertEquals(List.of("Mary Ann Smith"), names(t9, "62076484")); // '0' joins "Ma" and "Smith"
		assertEquals(List.of(), names(t9, "62062"));                    // ... on two different words
		assertEquals(List.of("José Peña"), names(t9, "5673"));        // accents typed as plain letters
		assertEquals(List.of("José Peña"), names(t9, "7362"));
		assertEquals(List.of("José Peña", "Mary Ann Smith"), names(t9, "5550"));  // number contains
		assertEquals(List.of("Mary Ann Smith"), names(t9, "+1650555"));            // '+' only in numbers
		assertEquals(List.of(), names(t9, "*5"));
		assertNull(t9.getFilteredCursor(""));
	}

	static List<String> names(TNineLoader t9, String query) {
		List<String> out = new ArrayList<String>();
		Cursor c = t9.getFilteredCursor(query);
		while (c.moveToNext())
			out.add(c.getString(c.getColumnIndex(TNineLoader.PhoneS.DISPLAY_NAME)));
		c.close();
		return out;
	}
}
