/*
 * Builds the home-screen widget that shows only the missed-call list, on the shared widget layout.
 * onUpdate configures each widget id: it hides the suggestion views, binds the missed list to
 * WidgetService with list type 10, and wires click and item-template broadcasts back to this
 * provider. onReceive handles a refresh broadcast, which rebinds unread data on every instance
 * through a partial update, and a dismiss broadcast, which calls updateMissedUi with false. getId
 * maps list type 10 to the missed list view.
 */
package com.sytedor.dialer.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import com.sytedor.dialer.R;

public class SingleMissedProvider extends WidgetBaseProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		int ln = R.layout.layout_widget;
		Intent missedAdatent = new Intent(context, WidgetService.class);
		missedAdatent.putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		missedAdatent.putExtra("list_type", 10);
		// Putting the intent's own URI into its data makes intents with different extras distinct,
		// because Intent.filterEquals ignores extras; without this, adapters or PendingIntents for
		// different widget sets could be treated as one and reuse stale extras.
		missedAdatent.setData(Uri.parse(missedAdatent
				.toUri(Intent.URI_INTENT_SCHEME)));

		PendingIntent openItemPI = getAction(context, appWidgetIds, 301);
		getAction(context, appWidgetIds, 302);

		Intent clrnotifInten = new Intent(context, SingleMissedProvider.class);
		clrnotifInten.setAction("cddwadismissuinotif");
		clrnotifInten.putExtra(
				AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		clrnotifInten.setData(Uri.parse(clrnotifInten
				.toUri(Intent.URI_INTENT_SCHEME)));
		// Request code 0 is shared with the item template below; the differing action and data URI
		// keep the two PendingIntents apart, and FLAG_UPDATE_CURRENT replaces the extras of an
		// existing match.
		PendingIntent clrnotifPi = PendingIntent.getBroadcast(context, 0,
				clrnotifInten, PendingIntent.FLAG_UPDATE_CURRENT);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), ln);
			rv.setViewVisibility(R.id.widget_bottombar_parent, View.GONE);
			rv.setViewVisibility(R.id.widget_bottombar_miss_container,
					View.GONE);
			rv.setViewVisibility(R.id.widget_bottombar_title_sugg, View.VISIBLE);

			rv.setViewVisibility(R.id.widget_topbar_miss_container,
					View.VISIBLE);
			rv.setViewVisibility(R.id.widget_topbar_title_sugg, View.GONE);

			rv.setViewVisibility(R.id.widget_button_clear, View.VISIBLE);

			// Selects flipper child 1, whereas the suggestion provider selects child 0 of the same
			// layout.
			rv.setDisplayedChild(R.id.widget_flipper,
					1);
			rv.setViewVisibility(R.id.widget_list_sugg, View.GONE);
			rv.setViewVisibility(R.id.widget_list_miss, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_grid_sugg, View.GONE);
			rv.setViewVisibility(R.id.widget_empty_sugg, View.GONE);
			rv.setViewVisibility(R.id.widget_empty_miss, View.VISIBLE);

			// The empty view shows automatically whenever the adapter reports zero items.
			rv.setEmptyView(R.id.widget_list_miss, R.id.widget_empty_miss);
			rv.setRemoteAdapter(R.id.widget_list_miss, missedAdatent);

			rv.setOnClickPendingIntent(R.id.widget_topbar_miss_container,
					clrnotifPi);
			rv.setOnClickPendingIntent(R.id.widget_button_clear,
					openItemPI);
			Intent missedTemplate = new Intent(context,
					SingleMissedProvider.class);
			missedTemplate.setAction("templatemissed");
			missedTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			missedTemplate.setData(Uri.parse(missedTemplate
					.toUri(Intent.URI_INTENT_SCHEME)));

			// Each list item's fill-in intent is merged into this template, so a tap arrives here
			// as a "templatemissed" broadcast carrying the single widget id.
			rv.setPendingIntentTemplate(R.id.widget_list_miss,
					PendingIntent.getBroadcast(context, 0, missedTemplate,
							PendingIntent.FLAG_UPDATE_CURRENT));
			String st = context.getString(R.string.sfc_missed);

			rv.setTextViewText(R.id.widget_topbar_miss_title, st);
			// bindUnreadData runs before updateAppWidget so that the first full update already
			// carries the unread state.
			bindUnreadData(rv, context);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	protected int getId(int type) {
		int id;
		switch (type) {
		case 10: {
			id = R.id.widget_list_miss;
			break;
		}
		default: {
			id = -1;
			break;
		}
		}
		return id;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager mgr;
		ComponentName cn;
		int[] ids;
		int widgetType;
		String action = intent.getAction();
		if (action.equals("cddwarefreshadapters")) {
			widgetType = intent.getIntExtra("list_type", -1);
			if (widgetType == -1) {
				// A refresh broadcast without a list_type extra throws instead of updating.
				throw new IllegalAccessError(" type cant be -1");
			}
			mgr = AppWidgetManager.getInstance(context);
			cn = new ComponentName(context, getClass());
			// getClass() scopes the lookup to instances of this provider class only.
			ids = mgr.getAppWidgetIds(cn);

			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.layout_widget);
			bindUnreadData(rv, context);
			// A partial update changes only the views that bindUnreadData touched, so the adapter
			// and click intents set in onUpdate stay in place.
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(ids,
					rv);
		} else if (action.equals("cddwadismissuinotif")) {
			updateMissedUi(context, false);
		}
		// super.onReceive always runs, including for the two handled actions, so the base class
		// still dispatches standard widget broadcasts.
		super.onReceive(context, intent);
	}

}
