package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytedor.dialer.ui.CallLogActivity;
import com.sytedor.dialer.ui.DialogActivity;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.subfeature.GuestContactAddActivity;
import com.sytedor.dialer.ui.subfeature.QCBDialogActivity;
import com.sytedor.dialer.ui.subfeature.TutorialActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The add-contact dialog (CustomDialog.showAddContactDialog, also in DialogActivity) and the
 * contact card (QCBDialogActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCardTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	@Before
	public void setUp() {
		ScreenSteps.holdBackgroundTasks();
		PhoneHost.install();
	}

	private static CallLogActivity openCallLog() {
		Intent calls = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.dir/calls");
		KitkatActivity main = Robolectric.buildActivity(KitkatActivity.class, calls).setup().get();
		ScreenSteps.settle();
		return ScreenSteps.open(main, CallLogActivity.class);
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addContactDialogFromAnUnknownNumber() {
		PhoneHost.addSampleData();
		CallLogActivity log = openCallLog();
		View unknown = ScreenSteps.findText(log.getWindow().getDecorView(), "+1-650-555-0199");

		// from the history header of the unknown number: add as a Guest contact
		ScreenSteps.tapText(log.getWindow().getDecorView(), "+1-650-555-0199");
		HistoryActivity h = ScreenSteps.open(log, HistoryActivity.class);
		assertEquals("Add to contacts", ((TextView) h.findViewById(R.id.header_text)).getText().toString());
		h.findViewById(R.id.main_action_push_layer).performClick();
		AlertDialog add = latestAlert();
		assertTrue(add.isShowing());
		// the "learn more" link opens the Guest contacts page of the tutorial
		TextView more = (TextView) add.findViewById(R.id.dialog_learnmore);
		ClickableSpan[] links = ((Spanned) more.getText()).getSpans(0, more.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(more);
		Intent tutorial = ScreenSteps.nextStarted(h, TutorialActivity.class);
		assertEquals(TutorialActivity.getLaunchIntent(h, 6).getExtras().toString(), tutorial.getExtras().toString());
		press(add, AlertDialog.BUTTON_POSITIVE);
		assertFalse(add.isShowing());
		Intent guest = ScreenSteps.nextStarted(h, GuestContactAddActivity.class);
		assertEquals(GuestContactAddActivity.getLaunchIntent(h, null, "+16505550199", false).getExtras().toString(),
				guest.getExtras().toString());

		// from the photo of the call-log row: add to the address book
		while (unknown.findViewById(R.id.quick_contact_photo) == null) {
			unknown = (View) unknown.getParent();
		}
		unknown.findViewById(R.id.quick_contact_photo).performClick();
		press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		Intent insert = ScreenSteps.nextStarted(log, Intent.ACTION_INSERT_OR_EDIT);
		assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, insert.getType());
		assertEquals("+16505550199", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void contactCardListsTheNumbersToCallOrMessage() {
		long zed = PhoneHost.addContact("Zed Young", "+1 650-555-0110", false);
		ContentValues work = new ContentValues();
		work.put(ContactsContract.Data.RAW_CONTACT_ID, zed);
		work.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		work.put(Phone.NUMBER, "+1 650-555-0111");
		work.put(Phone.TYPE, Phone.TYPE_WORK);
		PhoneHost.resolver().insert(ContactsContract.Data.CONTENT_URI, work);
		PhoneHost.addCall("+16505550110", CallLog.Calls.INCOMING_TYPE, 5);
		CallLogActivity log = openCallLog();
		View row = ScreenSteps.findText(log.getWindow().getDecorView(), "Zed Young");
		while (row.findViewById(R.id.quick_contact_photo) == null) {
			row = (View) row.getParent();
		}
		// the row's photo opens the card: the phone has no quick-contact screen of its own
		row.findViewById(R.id.quick_contact_photo).performClick();
		Intent card = ScreenSteps.nextStarted(log, QCBDialogActivity.class);

		QCBDialogActivity q = Robolectric.buildActivity(QCBDialogActivity.class, card).setup().get();
		ScreenSteps.layout(q);
		assertEquals("Zed Young", ((TextView) q.findViewById(R.id.header_text)).getText().toString());
		ListView numbers = (ListView) q.findViewById(R.id.list);
		assertEquals(2, numbers.getAdapter().getCount());
		assertEquals("Mobile", ((TextView) numbers.getChildAt(0).findViewById(R.id.number)).getText().toString());
		assertEquals("Work", ((TextView) numbers.getChildAt(1).findViewById(R.id.number)).getText().toString());
		numbers.getChildAt(1).findViewById(R.id.layout_primary_action_parent).performClick();
		Intent call = ScreenSteps.nextStarted(q, Intent.ACTION_CALL);
		assertEquals("+1 650-555-0111", call.getData().getSchemeSpecificPart());
		assertTrue(q.isFinishing());

		q = Robolectric.buildActivity(QCBDialogActivity.class, card).setup().get();
		ScreenSteps.layout(q);
		numbers = (ListView) q.findViewById(R.id.list);
		numbers.getChildAt(0).findViewById(R.id.secondaryaction).performClick();
		assertEquals("+1 650-555-0110", ScreenSteps.nextStarted(q, Intent.ACTION_VIEW).getData().getSchemeSpecificPart());
		assertTrue(q.isFinishing());

		// a contact that is no longer there: the card closes at once
		Uri gone = ContactsContract.Contacts.getLookupUri(zed + 50, "gone");
		q = Robolectric.buildActivity(QCBDialogActivity.class, QCBDialogActivity.getLaunchIntent(log,
				row.findViewById(R.id.quick_contact_photo), gone)).setup().get();
		assertTrue(q.isFinishing());
	}

	@Test
	public void dialogActivityOffersToAddTheNumberAndClosesWithIt() {
		Application app = RuntimeEnvironment.getApplication();
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class,
				DialogActivity.getLaunchIntent(app, -1, "+16505550199")).setup().get();
		AlertDialog add = latestAlert();
		assertTrue(add.isShowing());
		assertFalse(d.isFinishing());
		press(add, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("+16505550199",
				ScreenSteps.nextStarted(d, Intent.ACTION_INSERT_OR_EDIT).getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertTrue(d.isFinishing());

		// without a number there is nothing to offer
		d = Robolectric.buildActivity(DialogActivity.class, DialogActivity.getLaunchIntent(app, -1, null)).setup().get();
		assertTrue(d.isFinishing());
	}
}
