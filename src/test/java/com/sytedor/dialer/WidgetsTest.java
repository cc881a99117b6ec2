package com.sytedor.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.DialogActivity;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.subfeature.QCBDialogActivity;
import com.sytedor.dialer.widgets.DoubleGridProvider;
import com.sytedor.dialer.widgets.DoubleListsProvider;
import com.sytedor.dialer.widgets.SingleMissedProvider;
import com.sytedor.dialer.widgets.SingleSuggProvider;
import com.sytedor.dialer.widgets.WidgetService;
import com.sytedor.fridaybase.BaseApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Home-screen widgets, added through Robolectric's app-widget host: missed calls "Name x N",
 * suggestions or the sign-in card, page flip, clear, row taps, refresh on unlock. The rows come
 * from WidgetService's factories, applied into the widget's lists as a launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	@Rule
	public final TestRule settle = PhoneHost.settle();

	Application app;
	ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PhoneHost.install();
		PhoneHost.addSampleData();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@Test
	public void missedCallsShowNameTimesCountAndRowTapsFollowTheSetting() {
		PhoneHost.addCall("+16505550101", Calls.MISSED_TYPE, 4);
		PhoneHost.addCall("+16505550101", Calls.MISSED_TYPE, 2);
		int id = widgets.createWidget(DoubleListsProvider.class, R.layout.layout_widget);
		View w = widgets.getViewFor(id);
		// signed out: the suggestion page holds the sign-in card; the other tab counts the missed
		assertEquals(0, ((ViewFlipper) w.findViewById(R.id.widget_flipper)).getDisplayedChild());
		assertEquals(View.VISIBLE, w.findViewById(R.id.widget_signin).getVisibility());
		assertEquals("3", text(w, R.id.widget_bottombar_miss_count));

		// the missed tab flips the page (Robolectric's host drops partial updates: the next update shows it)
		w.findViewById(R.id.widget_bottombar_miss_container).performClick();
		ShadowLooper.idleMainLooper();
		w = update(id);
		assertEquals(1, ((ViewFlipper) w.findViewById(R.id.widget_flipper)).getDisplayedChild());
		assertEquals(View.VISIBLE, w.findViewById(R.id.widget_button_clear).getVisibility());

		View[] rows = rows((AbsListView) w.findViewById(R.id.widget_list_miss), w, WidgetService.ADAPTER_MISSED);
		assertEquals(2, rows.length);
		assertEquals("Alice Martin x 2", text(rows[0], R.id.txt_widget_list_row_name));
		assertEquals("+16505550199 x 1", text(rows[1], R.id.txt_widget_list_row_name));
		assertEquals(app.getString(R.string.sfc_unsaved), text(rows[1], R.id.txt_widget_list_row_num));

		assertEquals(HistoryActivity.class.getName(), tap(rows[0], R.id.widget_primary_action_view).getComponent().getClassName());
		// the phone has no quick-contact screen of its own: the app's contact card opens
		QCBDialogActivity card = Robolectric.buildActivity(QCBDialogActivity.class,
				tap(rows[0], R.id.widget_contact_action_view)).setup().get();
		assertEquals("Alice Martin", text(card.findViewById(R.id.main), R.id.header_text));
		assertEquals(DialogActivity.class.getName(), tap(rows[1], R.id.widget_contact_action_view).getComponent().getClassName());
		Intent call = tap(rows[1], R.id.widget_secondary_action_view);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("+16505550199", call.getData().getSchemeSpecificPart());
		// the advanced setting turns the action button into a text message
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pk_behaviour_widget_customaction), "2").commit();
		rows = rows((AbsListView) w.findViewById(R.id.widget_list_miss), w, WidgetService.ADAPTER_MISSED);
		assertEquals("sms", tap(rows[1], R.id.widget_secondary_action_view).getData().getScheme());
	}

	@Test
	public void clearDismissAndRefreshOnUnlock() {
		int id = widgets.createWidget(SingleMissedProvider.class, R.layout.layout_widget);
		View w = widgets.getViewFor(id);
		assertEquals(1, ((ViewFlipper) w.findViewById(R.id.widget_flipper)).getDisplayedChild());
		assertEquals("1", text(w, R.id.widget_topbar_miss_count));
		// a tap on the title dismisses the count until a newer missed call
		w.findViewById(R.id.widget_topbar_miss_container).performClick();
		ShadowLooper.idleMainLooper();
		w = update(id);
		assertEquals(View.GONE, w.findViewById(R.id.widget_topbar_miss_count).getVisibility());
		// Clear marks the missed calls read, and the list empties
		assertEquals(1, rows((AbsListView) w.findViewById(R.id.widget_list_miss), w, WidgetService.ADAPTER_MISSED).length);
		w.findViewById(R.id.widget_button_clear).performClick();
		assertTrue(PhoneHost.runJobService().contains("clear_missed_call"));
		assertEquals(0, rows((AbsListView) w.findViewById(R.id.widget_list_miss), w, WidgetService.ADAPTER_MISSED).length);

		// unlocking cleans the missed calls and refreshes the widget's list, at most every two minutes
		int before = refreshes(SingleMissedProvider.class);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertTrue(PhoneHost.runJobService().contains("clear_missed_call"));
		assertEquals(before + 1, refreshes(SingleMissedProvider.class));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, refreshes(SingleMissedProvider.class));
	}

	@Test
	public void signedInSuggestionGridReplacesTheSignInCard() {
		// signed in: the account row a sign-in leaves in table 108; recents made by the service job
		ContentValues account = new ContentValues();
		account.put("account", "me@gmail.com");
		app.getContentResolver().insert(((BaseApplication) app).getContentUri(108), account);
		app.startService(DialappIntentService.createDialerLogUpdater(app));
		PhoneHost.runJobService();
		View single = widgets.getViewFor(widgets.createWidget(SingleSuggProvider.class, R.layout.layout_widget));
		assertEquals(View.GONE, single.findViewById(R.id.widget_signin).getVisibility());
		assertEquals(View.VISIBLE, single.findViewById(R.id.widget_suggestion_container).getVisibility());
		View w = widgets.getViewFor(widgets.createWidget(DoubleGridProvider.class, R.layout.layout_widget));
		assertEquals(0, ((ViewFlipper) w.findViewById(R.id.widget_flipper)).getDisplayedChild());
		assertEquals(View.GONE, w.findViewById(R.id.widget_signin).getVisibility());

		View[] cells = rows((AbsListView) w.findViewById(R.id.widget_grid_sugg), w, WidgetService.ADAPTER_SUGGESTION_GRID);
		assertEquals(3, cells.length);
		View alice = null;
		for (View c : cells)
			if ("Alice Martin".equals(text(c, R.id.txt_widget_grid_item_name)))
				alice = c;
		assertEquals(Intent.ACTION_CALL, tap(alice, R.id.lin_widget_grid_item).getAction());
		assertEquals(QCBDialogActivity.class.getName(), tap(alice, R.id.img_widget_grid_item_overlay).getComponent().getClassName());
	}

	/** The home screen updates the widget, as it does every half hour. */
	View update(int id) {
		widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] { id });
		return widgets.getViewFor(id);
	}

	/**
	 * The factory's rows, applied as collection items into the widget's list (as the launcher's
	 * collection adapter does), laid out so that they can be tapped.
	 */
	View[] rows(AbsListView list, View widget, int type) {
		RemoteViewsFactory f = Robolectric.buildService(WidgetService.class).create().get()
				.onGetViewFactory(new Intent(app, WidgetService.class).putExtra(WidgetService.TYPE, type));
		f.onCreate();
		final View[] rows = new View[f.getCount()];
		for (int i = 0; i < rows.length; i++) {
			RemoteViews rv = f.getViewAt(i);
			ReflectionHelpers.callInstanceMethod(rv, "addFlags", ClassParameter.from(int.class, 2));
			rows[i] = rv.apply(app, list);
		}
		((AdapterView<ListAdapter>) list).setAdapter(new BaseAdapter() {
			public int getCount() {
				return rows.length;
			}

			public Object getItem(int p) {
				return null;
			}

			public long getItemId(int p) {
				return p;
			}

			public View getView(int p, View convert, ViewGroup parent) {
				return rows[p];
			}
		});
		widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 480, 800);
		return rows;
	}

	/** Taps a part of a row; returns the activity that the widget's broadcast started. */
	Intent tap(View row, int part) {
		shadowOf(app).clearNextStartedActivities();
		row.findViewById(part).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertTrue(started != null);
		return started;
	}

	int refreshes(Class<?> provider) {
		int n = 0;
		for (Intent in : shadowOf(app).getBroadcastIntents())
			if ("cddwarefreshadapters".equals(in.getAction()) && in.getComponent().getClassName().equals(provider.getName()))
				n++;
		return n;
	}

	static String text(View v, int id) {
		View t = v.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? ((TextView) t).getText().toString() : null;
	}
}
