/*
 * Builds the home-screen widget that shows only the suggestion grid, on the same layout as the
 * missed-call widget. onUpdate hides the missed views for each widget id and binds the grid to
 * WidgetService with list type 11. It also wires item taps to a "templatesugg" broadcast and
 * applies the sign-in state through bindSignedData. A refresh broadcast reapplies that sign-in
 * state to every instance through a partial update, and getId maps type 11 to the grid view.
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

public class SingleSuggProvider extends WidgetBaseProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		int ln = R.layout.layout_widget;
		Intent suggestAdatent = new Intent(context,
				WidgetService.class);
		suggestAdatent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				appWidgetIds);
		suggestAdatent.putExtra("list_type", 11);
		// The intent's own URI goes into its data so that intents differing only in extras stay
		// distinct under Intent.filterEquals.
		suggestAdatent.setData(Uri.parse(suggestAdatent
				.toUri(Intent.URI_INTENT_SCHEME)));

		// Sign-in state is read once and shared by every widget id in this pass.
		boolean isSigned = isSignedIn(context);
		PendingIntent signInPI = getAction(context, appWidgetIds, 303);
		PendingIntent openAppPI = getAction(context, appWidgetIds, 302);
		for (int appWidgetId : appWidgetIds) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), ln);
			rv.setViewVisibility(R.id.widget_bottombar_parent, View.GONE);
			rv.setViewVisibility(R.id.widget_bottombar_miss_container,
					View.VISIBLE);
			rv.setViewVisibility(R.id.widget_bottombar_title_sugg, View.GONE);

			rv.setViewVisibility(R.id.widget_topbar_miss_container, View.GONE);
			rv.setViewVisibility(R.id.widget_topbar_title_sugg, View.VISIBLE);

			rv.setViewVisibility(R.id.widget_button_clear, View.GONE);

			// Flipper child 0 is used here; the missed-call provider selects child 1.
			rv.setDisplayedChild(R.id.widget_flipper,
					0);
			rv.setViewVisibility(R.id.widget_list_sugg, View.GONE);
			rv.setViewVisibility(R.id.widget_list_miss, View.GONE);
			rv.setViewVisibility(R.id.widget_grid_sugg, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_empty_sugg, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_empty_miss, View.GONE);

			rv.setEmptyView(R.id.widget_grid_sugg, R.id.widget_empty_sugg);
			rv.setRemoteAdapter(R.id.widget_grid_sugg, suggestAdatent);

			Intent suggTemplate = new Intent(context,
					SingleSuggProvider.class);
			suggTemplate.setAction("templatesugg");
			suggTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			suggTemplate.setData(Uri.parse(suggTemplate
					.toUri(Intent.URI_INTENT_SCHEME)));

			// Request code 0 with FLAG_UPDATE_CURRENT; the per-widget data URI keeps each widget's
			// template separate.
			rv.setPendingIntentTemplate(R.id.widget_grid_sugg,
					PendingIntent.getBroadcast(context, 0, suggTemplate,
							PendingIntent.FLAG_UPDATE_CURRENT));
			bindSignedData(rv, context, isSigned);
			rv.setOnClickPendingIntent(R.id.widget_signin, signInPI);
			rv.setOnClickPendingIntent(R.id.widget_topbar_title_sugg, openAppPI);
			appWidgetManager.updateAppWidget(appWidgetId, rv);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	protected int getId(int type) {
		int id;
		switch (type) {
		case 11: {
			id = R.id.widget_grid_sugg;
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
				throw new IllegalAccessError(" type cant be -1");
			}
			mgr = AppWidgetManager.getInstance(context);
			cn = new ComponentName(context, getClass());
			ids = mgr.getAppWidgetIds(cn);
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.layout_widget);
			// Unlike onUpdate, sign-in state is read fresh here, so a refresh reflects the current
			// state.
			bindSignedData(rv, context, isSignedIn(context));
			// The partial update touches only the views that bindSignedData changed, so the grid
			// adapter and click intents remain.
			AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(ids,
					rv);
		}
		super.onReceive(context, intent);
	}

}
