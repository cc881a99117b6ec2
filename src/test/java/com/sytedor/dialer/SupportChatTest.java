package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.sytedor.dialer.ui.KitkatActivity;
import com.sytedor.dialer.ui.settings.AboutFragment;
import com.sytedor.dialer.ui.settings.SettingsActivity;
import com.tordemex.konotor.KonotorFeedbackActivity;
import com.tordemex.konotor.common.KonotorPrefs;
import com.tordemex.konotor.common.KonotorUtil;
import com.tordemex.konotor.db.MessageDao;
import com.tordemex.konotor.model.Message;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/**
 * The support chat. About -> "chat with us" opens the chat, a typed message is listed; the
 * main screen starts the chat SDK; a chat push is stored and notified.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	private static final String PUSH = "com.google.android.c2dm.intent.RECEIVE";

	@Test
	public void chatWithUsInAboutOpensChatAndListsTypedMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PhoneHost.install();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		KitkatActivity main = Robolectric.buildActivity(KitkatActivity.class, launch).setup().get();
		// initKonotor runs on a plain thread of its own (GCM registration blocks), which no looper
		// or scheduler of the host runs: wait, bounded, for the settings it stores
		long deadline = System.currentTimeMillis() + 10000;
		while (KonotorPrefs.getUserAlias(app) == null && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		assertEquals("Guest", KonotorPrefs.getString("UserName", app));
		assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
				KonotorPrefs.getString("Identifier", app));
		assertEquals(app.getString(R.string.konotor_support_name), KonotorPrefs.getContactName(app));

		// main menu -> settings
		main.findViewById(R.id.softmenu).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_settings));
		Intent settingsIntent = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		// the About header -> the About page, shown in the settings screen
		ListView headers = settings.getListView();
		clickRow(headers, findRow(headers, R.id.header_about));
		ShadowLooper.idleMainLooper();
		AboutFragment about = null;
		for (android.app.Fragment f : settings.getFragmentManager().getFragments())
			if (f instanceof AboutFragment)
				about = (AboutFragment) f;
		assertNotNull(about);
		// "chat with us"
		ListView prefs = (ListView) about.getView().findViewById(android.R.id.list);
		clickRow(prefs, findRow(prefs, app.getString(R.string.pk_about_chatwithus)));
		Intent chatIntent = shadowOf(settings).getNextStartedActivity();
		assertEquals(KonotorFeedbackActivity.class.getName(), chatIntent.getComponent().getClassName());
		KonotorFeedbackActivity chat = Robolectric.buildActivity(KonotorFeedbackActivity.class, chatIntent).setup().get();
		// the welcome line given by initKonotor
		assertEquals(app.getString(R.string.konotor_welcome_message),
				((TextView) chat.findViewById(R.id.konotor_placeholder)).getText().toString());

		// type and send
		EditText input = (EditText) chat.findViewById(R.id.konotor_input);
		View send = chat.findViewById(R.id.konotor_send);
		assertEquals(View.INVISIBLE, send.getVisibility());
		input.requestFocus();
		assertEquals(View.VISIBLE, send.getVisibility());
		input.setText("  Can I back up my notes?  ");
		send.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", input.getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.konotor_message_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Can I back up my notes?", ((TextView) row.findViewById(R.id.messageText)).getText().toString());
		assertEquals("You", ((TextView) row.findViewById(R.id.user_m_name)).getText().toString());
		List<Message> stored = new MessageDao(app).getMessages();
		assertEquals(1, stored.size());
		assertEquals(KonotorPrefs.getUserAlias(app), stored.get(0).getMessageUserAlias());
		assertEquals(0, stored.get(0).getUploadState());
	}

	@Test
	public void chatPushIsStoredNotifiedAndListed() {
		Application app = RuntimeEnvironment.getApplication();
		// the host's part: the phone knows the app's icon (support rows show it)
		shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.ic_launcher));
		app.sendBroadcast(push("m1", "Your backup is ready"));
		ShadowLooper.idleMainLooper();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, nm.size());
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("DialApp support", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your backup is ready", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		List<Message> stored = new MessageDao(app).getMessages();
		assertEquals(1, stored.size());
		assertEquals("conv-7", stored.get(0).getHostConversationAlias());

		// a tap opens the chat on that conversation, which lists the message
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(KonotorFeedbackActivity.class.getName(), tap.getComponent().getClassName());
		KonotorFeedbackActivity chat = Robolectric.buildActivity(KonotorFeedbackActivity.class, tap).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.konotor_message_list);
		assertEquals(1, list.getAdapter().getCount());
		// a second message while the chat is open: listed at once; it replaces the notification
		app.sendBroadcast(push("m2", "Anything else?"));
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Anything else?", ((TextView) row.findViewById(R.id.messageText)).getText().toString());
		assertEquals(1, nm.size());
		// the user's reply goes into the same conversation
		EditText input = (EditText) chat.findViewById(R.id.konotor_input);
		input.setText("Thanks");
		chat.findViewById(R.id.konotor_send).performClick();
		stored = new MessageDao(app).getMessages();
		assertEquals(3, stored.size());
		assertEquals("conv-7", stored.get(2).getHostConversationAlias());
		// an HTML message whose body renders to nothing is still notified, and the open chat reloads
		app.sendBroadcast(push("m3", "").putExtra("kon_message_type", "4"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, nm.size());
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void marketingPushesAreNotifiedOnceAndUnsavedOnesOpenTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// the same marketing message sent twice
		app.sendBroadcast(push("mk1", "New themes are out").putExtra("kon_message_marketingid", "42"));
		app.sendBroadcast(push("mk2", "New themes are out").putExtra("kon_message_marketingid", "42"));
		ShadowLooper.idleMainLooper();
		assertEquals(1, nm.size());
		assertEquals(1, new MessageDao(app).getMessages().size());
		Intent tap = shadowOf(nm.getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(42L, tap.getLongExtra("konotor_marketing_id", -1));
		// a push marked not to be saved is only notified, and its tap opens the app
		app.sendBroadcast(push("n1", "We are offline tonight").putExtra("konotor_no_save", "true"));
		ShadowLooper.idleMainLooper();
		assertEquals(2, nm.size());
		assertEquals(1, new MessageDao(app).getMessages().size());
		Notification n = nm.getNotification(KonotorUtil.getNotificationId("conv-7"));
		assertEquals(KitkatActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** A chat push from the support in conversation conv-7, as the push service delivers it. */
	static Intent push(String alias, String text) {
		return new Intent(PUSH).addCategory("com.sytedor.dialer").putExtra("kon_c", "conv-7").putExtra("kon_m", alias)
				.putExtra("kon_m_he", "DialApp support").putExtra("kon_m_bo", text).putExtra("kon_m_text", text)
				.putExtra("kon_message_userid", "support").putExtra("kon_message_type", "1")
				.putExtra("kon_created_mill", String.valueOf(System.currentTimeMillis()));
	}

	/** Position of the row whose item is a header with this id or a preference with this key. */
	static int findRow(ListView list, Object idOrKey) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof PreferenceActivity.Header && idOrKey.equals((int) ((PreferenceActivity.Header) o).id))
				return i;
			if (o instanceof Preference && idOrKey.equals(((Preference) o).getKey()))
				return i;
		}
		throw new AssertionError("no row " + idOrKey);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}
}
