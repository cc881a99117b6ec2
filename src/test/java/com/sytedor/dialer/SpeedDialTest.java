package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import com.sytedor.dialer.assist.SpeedDialHelper;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.SearchActivity;
import com.sytedor.dialer.ui.subfeature.SpeedialManagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Speed dial: keys 2-9 assigned in SpeedialManagerActivity (typed or picked), cleared one by
 * one or all at once; the dialpad's long press and the search's speed-dial row use them.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	Application app;
	KitkatActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneHost.install();
		PhoneHost.addSampleData();
		GuestContactsTest.loadersAnswerAtOnce();
	}

	void startWithDialpad() {
		main = GuestContactsTest.launch(app);
		main.findViewById(R.id.button_dialpad).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void keyAssignedFromDialpadCallsFromDialpadAndShowsInSearch() {
		startWithDialpad();
		// an empty key opens the manager on that key's dialog
		main.findViewById(R.id.two).performLongClick();
		SpeedialManagerActivity sd = Robolectric.buildActivity(SpeedialManagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(options.isShowing());
		shadowOf(options).clickOnItem(1);
		AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(typed).getView()).setText("+1 650-555-0102");
		typed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Bob Chen", tileText(sd, R.id.two, R.id.sd_name));

		// the dialpad calls it
		main.findViewById(R.id.two).performLongClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("+1 650-555-0102", call.getData().getSchemeSpecificPart());

		// typing the key shows the speed-dial row
		((EditText) main.findViewById(R.id.search_view)).setText("2");
		ShadowLooper.idleMainLooper();
		View heading = GuestContactsTest.find(main, app.getString(R.string.sgfc_speeddial));
		assertNotNull(heading);
		assertNotNull(GuestContactsTest.find(main, "Bob Chen"));
	}

	@Test
	public void pickedContactClearOneClearAllAndSpeedDialSwitchedOff() {
		SpeedialManagerActivity sd = Robolectric.buildActivity(SpeedialManagerActivity.class,
				SpeedialManagerActivity.getlaunchIntent(app, -1)).setup().get();
		// key 3 from the contact picker (SearchActivity in pick mode)
		sd.findViewById(R.id.three).findViewById(R.id.sd_primary_action).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(sd).getNextStartedActivityForResult();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, pick.intent).setup().get();
		((SearchView) search.getActionBar().getCustomView().findViewById(R.id.search_view)).setQuery("Carol", false);
		ShadowLooper.idleMainLooper();
		GuestContactsTest.clickable(GuestContactsTest.find(search, "Carol Diaz")).performClick();
		assertTrue(search.isFinishing());
		shadowOf(sd).receiveResult(pick.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		SpeedDialHelper keys = new SpeedDialHelper(app);
		assertEquals("+1 650-555-0103", keys.getNumber(3));
		assertEquals("Carol Diaz", tileText(sd, R.id.three, R.id.sd_name));
		keys.putNumber(5, "+16505550101");
		assertEquals("Alice Martin", tileText(sd, R.id.five, R.id.sd_name));

		// clear one, then all
		sd.findViewById(R.id.three).findViewById(R.id.sd_secondary_action).performClick();
		assertNull(keys.getNumber(3));
		assertEquals(View.INVISIBLE, sd.findViewById(R.id.three).findViewById(R.id.sd_name).getVisibility());
		assertEquals("+16505550101", keys.getNumber(5));
		shadowOf(sd).clickMenuItem(R.id.menu_speed_clearall);
		assertNull(keys.getNumber(5));
		assertEquals(View.INVISIBLE, sd.findViewById(R.id.five).findViewById(R.id.sd_name).getVisibility());

		// with speed dial switched off in the settings, a long press does nothing
		keys.putNumber(4, "+16505550101");
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pk_feature_enablespeeddial), false).commit();
		startWithDialpad();
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.four).performLongClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	static String tileText(android.app.Activity a, int tile, int id) {
		return ((TextView) a.findViewById(tile).findViewById(id)).getText().toString();
	}
}
