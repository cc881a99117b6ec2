package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.service.TtsService;
import com.sytedor.dialer.ui.incallheads.InCallHeadService;
import com.sytedor.dialer.ui.subfeature.ImageSharerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The floating contact head of a call (PhoneStatReceiver -> InCallHeadService).
 */
@RunWith(RobolectricTestRunner.class)
public class InCallHeadTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	static final String NUMBER = "+16505550101";

	/** The windows the service has added: the action panel, the head and the close target. */
	static List<View> windows(ServiceController<InCallHeadService> c) {
		WindowManager wm = (WindowManager) c.get().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void tap(View head) {
		touch(head, MotionEvent.ACTION_DOWN, 20, 20);
		touch(head, MotionEvent.ACTION_UP, 20, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static ServiceController<InCallHeadService> start(Intent in) {
		return Robolectric.buildService(InCallHeadService.class, in).create().startCommand(0, 1);
	}

	@Test
	public void ringingShowsHeadWhosePanelActsAndTakesNotes() {
		Application app = RuntimeEnvironment.getApplication();
		PhoneHost.install();
		PhoneHost.addPhoto(PhoneHost.addContact("Alice Martin", "+1 650-555-0101", false), Color.RED);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.42);
		here.setLongitude(-122.08);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.GPS_PROVIDER, here);

		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		List<Intent> started = PhoneHost.startedServices(2);
		Intent in = started.get(0);
		assertEquals(InCallHeadService.class.getName(), in.getComponent().getClassName());
		assertEquals(TtsService.class.getName(), started.get(1).getComponent().getClassName());
		ServiceController<InCallHeadService> c = start(in);
		List<View> w = windows(c);
		assertEquals(3, w.size());
		View panel = w.get(0), head = w.get(1), close = w.get(2);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals(View.GONE, panel.getVisibility());
		// the head shows the caller's photo
		ImageView photo = (ImageView) ((ViewGroup) head).getChildAt(0);
		assertTrue(PhoneHost.await(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120));

		// a tap on the head opens the panel with the caller
		tap(head);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(PhoneHost.await(() -> {
			TextView name = panel.findViewById(R.id.tv_name);
			return name != null && "Alice Martin".equals(name.getText().toString());
		}));
		assertEquals(NUMBER, ((TextView) panel.findViewById(R.id.tv_number)).getText().toString());

		// the actions: message, e-mail, location, image
		panel.findViewById(R.id.action_1).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms", sms.getData().getScheme());
		panel.findViewById(R.id.action_2).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
		assertEquals("text/html", ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		panel.findViewById(R.id.action_3).performClick();
		Intent loc = shadowOf(app).getNextStartedActivity();
		assertEquals("http://maps.google.com/?q=37.42,-122.08",
				((Intent) loc.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		panel.findViewById(R.id.action_4).performClick();
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageSharerActivity.class.getName(), share.getComponent().getClassName());
		// there: an image from the gallery goes to the share chooser
		ImageSharerActivity sharer = Robolectric.buildActivity(ImageSharerActivity.class, share).setup().get();
		AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(pick).clickOnItem(1);
		Intent gallery = shadowOf(sharer).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri image = Uri.parse("content://media/external/images/media/7");
		shadowOf(sharer).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
		Intent sent = shadowOf(sharer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(image, sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(sharer.isFinishing());

		// a note typed in the panel is stored for the number and listed under the caller
		EditText note = panel.findViewById(R.id.edt_note);
		note.setText("call back about the car");
		note.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Intent insert = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(DialappIntentService.class, insert).create().handleIntent();
		Cursor cur = app.getContentResolver().query(((DialerApplication) app).getContentUri(125),
				new String[]{"note"}, "phone = ?", new String[]{NUMBER}, null);
		assertTrue(cur.moveToFirst());
		assertEquals("call back about the car", cur.getString(0));
		cur.close();
		ListView list = panel.findViewById(R.id.lst_callhead);
		assertTrue(PhoneHost.await(() -> list.getAdapter().getCount() == 2));

		// the head dragged onto the close target takes all windows away
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) head.getLayoutParams();
		int x0 = p.x, y0 = p.y, half = head.getWidth() / 2;
		touch(head, MotionEvent.ACTION_DOWN, 20, 20);
		touch(head, MotionEvent.ACTION_MOVE, 0, 60);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, close.getVisibility());
		View target = ((ViewGroup) close).getChildAt(0);
		int cx = target.getLeft() + target.getWidth() / 2;
		int cy = app.getResources().getDisplayMetrics().heightPixels - close.getHeight() + target.getTop()
				+ (int) target.getTranslationY() + target.getHeight() / 2;
		touch(head, MotionEvent.ACTION_MOVE, 20 + cx - half - x0, 20 + cy - half - y0);
		touch(head, MotionEvent.ACTION_UP, 20 + cx - half - x0, 20 + cy - half - y0);
		w = windows(c);
		assertFalse(w.contains(head) || w.contains(panel) || w.contains(close));
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
	}

	@Test
	public void outgoingCallIdleUserPanelBadNumberAndSetting() {
		Application app = RuntimeEnvironment.getApplication();
		PhoneHost.install();
		// an outgoing call shows the head too (and tells the watch)
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, NUMBER));
		List<Intent> started = PhoneHost.startedServices(2);
		Intent in = started.get(0);
		assertEquals(InCallHeadService.class.getName(), in.getComponent().getClassName());
		ServiceController<InCallHeadService> c = start(in);
		ServiceController<InCallHeadService> opened = start(in);
		tap(windows(opened).get(4)); // its head (the windows of both services are listed)

		// the end of the call takes the head away, unless the user has opened its panel
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
		Intent idle = PhoneHost.startedServices(2).get(0);
		assertEquals(InCallHeadService.class.getName(), idle.getComponent().getClassName());
		c.withIntent(idle).startCommand(0, 2);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		opened.withIntent(idle).startCommand(0, 2);
		assertFalse(shadowOf(opened.get()).isStoppedBySelf());

		// a number with other than dialable characters shows no head
		ServiceController<InCallHeadService> bad = start(new Intent(app, InCallHeadService.class).putExtra(
				InCallHeadService.EXTRA_NUMBER, "12ab"));
		assertTrue(PhoneHost.await(() -> shadowOf(bad.get()).isStoppedBySelf()));

		// with the head turned off in the settings, a ringing call starts only the speech
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pk_feature_incall_actionhead), false).commit();
		PhoneHost.phoneState(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
		assertEquals(TtsService.class.getName(), PhoneHost.startedServices(1).get(0).getComponent().getClassName());
	}
}
