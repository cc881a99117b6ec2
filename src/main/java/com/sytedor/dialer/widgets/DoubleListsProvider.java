/*
 * Home-screen widget provider showing two lists in one flipper: a missed list (list_type 10) and a
 * suggestion list (list_type 12), both filled by WidgetService. onUpdate builds each widget's full
 * view, attaches the adapters and points every tap at a broadcast to this class. onReceive handles
 * those broadcasts: it flips pages by partial update and refreshes the sign-in and unread data on
 * all instances. configureView saves the chosen page per widget id, and onUpdate reads it back
 * through isSuggestionShown, so the page choice is kept across full redraws.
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

public class DoubleListsProvider extends WidgetBaseProvider {
    RemoteViews rv;

    public DoubleListsProvider() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The superclass hook runs first, and super.onUpdate runs only once every widget has been
        // updated.
        onUpdated(context, appWidgetManager, appWidgetIds);
        // The adapter intents are created once for the batch. Each holds the complete id array
        // rather than a single id.
        Intent missedAdatent = new Intent(context, WidgetService.class);
        missedAdatent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        missedAdatent.putExtra("list_type", 10);
        missedAdatent.setData(Uri.parse(missedAdatent.toUri(Intent.URI_INTENT_SCHEME)));
        Intent suggestAdatent = new Intent(context, WidgetService.class);
        suggestAdatent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Type 12 is what getId here maps to R.id.widget_list_sugg.
        suggestAdatent.putExtra("list_type", 12);
        // Extras do not count in intent equality, so the intent's own URI form is set as its data.
        // This keeps the type-10 and type-12 adapter intents distinct, so each list gets its own
        // factory.
        suggestAdatent.setData(Uri.parse(suggestAdatent.toUri(Intent.URI_INTENT_SCHEME)));
        // Sign-in state is read once and shared by every widget in this update.
        final boolean isSigned = isSignedIn(context);
        PendingIntent clearIntent = getAction(context, appWidgetIds, 301);
        PendingIntent loginIntent = getAction(context, appWidgetIds, 303);
        PendingIntent openAppIntent = getAction(context, appWidgetIds, 302);

        // This single dismiss broadcast is shared by all widgets. It carries every id, but the
        // handler ignores them.
        Intent t = new Intent(context, DoubleListsProvider.class);
        t.setAction("cddwadismissuinotif");
        t.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        t.setData(Uri.parse(t.toUri(Intent.URI_INTENT_SCHEME)));
        // With request code 0 and FLAG_UPDATE_CURRENT, equal pending intents merge and take the
        // newest extras. The unique data URI keeps them apart: show-miss for widget 3 and widget 4
        // differ only by the id extra and would otherwise share one target.
        PendingIntent clrnotifPi = PendingIntent.getBroadcast(context, 0, t,
                PendingIntent.FLAG_UPDATE_CURRENT);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            // This variant shows the suggestion list and hides the grid. It shares
            // R.layout.layout_widget with the grid provider.
            rv.setViewVisibility(R.id.widget_list_sugg, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_list_miss, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_grid_sugg, View.GONE);
            rv.setViewVisibility(R.id.widget_empty_sugg, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_empty_miss, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_bottombar_parent, View.VISIBLE);
            // The empty views appear while their adapter has no items.
            rv.setEmptyView(R.id.widget_list_miss, R.id.widget_empty_miss);
            rv.setRemoteAdapter(R.id.widget_list_miss, missedAdatent);
            rv.setEmptyView(R.id.widget_list_sugg, R.id.widget_empty_sugg);
            rv.setRemoteAdapter(R.id.widget_list_sugg, suggestAdatent);

            rv.setOnClickPendingIntent(R.id.widget_topbar_miss_container, clrnotifPi);
            rv.setOnClickPendingIntent(R.id.widget_topbar_title_sugg, openAppIntent);
            rv.setOnClickPendingIntent(R.id.widget_button_clear, clearIntent);
            rv.setOnClickPendingIntent(R.id.widget_signin, loginIntent);

            // The page-switch intents carry a single id, so only the tapped widget changes page.
            Intent sin = new Intent(context, DoubleListsProvider.class);
            sin.setAction("cddwashowsugg");
            sin.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            sin.setData(Uri.parse(sin.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setOnClickPendingIntent(R.id.widget_bottombar_title_sugg,
                    PendingIntent.getBroadcast(context, 0, sin,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            Intent min = new Intent(context, DoubleListsProvider.class);
            min.setAction("cddwashowmiss");
            min.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            min.setData(Uri.parse(min.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setOnClickPendingIntent(R.id.widget_bottombar_miss_container,
                    PendingIntent.getBroadcast(context, 0, min,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            rv.setTextViewText(R.id.widget_topbar_miss_title, context.getString(
                    R.string.sfc_missed));

            // List item taps fill in this template and arrive as "templatesugg". onReceive has no
            // branch for it, so only super.onReceive gets it.
            Intent suggTemplate = new Intent(context, DoubleListsProvider.class);
            suggTemplate.setAction("templatesugg");
            suggTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            suggTemplate.setData(Uri.parse(suggTemplate.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setPendingIntentTemplate(R.id.widget_list_sugg,
                    PendingIntent.getBroadcast(context,
                            0, suggTemplate, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent missTemplate = new Intent(context, DoubleListsProvider.class);
            missTemplate.setAction("templatemissed");
            missTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            missTemplate.setData(Uri.parse(missTemplate.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setPendingIntentTemplate(R.id.widget_list_miss,
                    PendingIntent.getBroadcast(context,
                            0, missTemplate, PendingIntent.FLAG_UPDATE_CURRENT));
            // When isSuggestionShown is false, showMissed is true. configureView then stores that
            // same choice again.
            configureView(rv, context, !isSuggestionShown(context, appWidgetId), appWidgetId);
            bindSignedData(rv, context, isSigned);
            bindUnreadData(rv, context);

            // The full update replaces the entire view. The handlers in onReceive only patch parts
            // of it.
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // Switches the flipper between the suggestion page (0) and the missed page (1).
    private void configureView(RemoteViews rv, Context context, boolean showMissed, int id) {
        // The flag is stored as the inverse of showMissed, matching how onUpdate reads it back.
        // The bottom bar offers the other page, the top bar shows the current page's header, and
        // the clear button is shown only on the missed page, which is flipper child 1.
        if (showMissed) {
            storeCurrentScreen(context, false, id);
            rv.setViewVisibility(R.id.widget_bottombar_miss_container, View.GONE);
            rv.setViewVisibility(R.id.widget_bottombar_title_sugg, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_topbar_miss_container, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_topbar_title_sugg, View.GONE);
            rv.setViewVisibility(R.id.widget_button_clear, View.VISIBLE);
            rv.setDisplayedChild(R.id.widget_flipper, 1);
        } else {
            storeCurrentScreen(context, true, id);
            rv.setViewVisibility(R.id.widget_bottombar_miss_container, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_bottombar_title_sugg, View.GONE);
            rv.setViewVisibility(R.id.widget_topbar_miss_container, View.GONE);
            rv.setViewVisibility(R.id.widget_topbar_title_sugg, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_button_clear, View.GONE);
            rv.setDisplayedChild(R.id.widget_flipper, 0);
        }
    }

    /**
     * Dispatches this class's custom broadcasts by action. Page switches update one widget, and
     * the adapter-refresh action rebinds header data across all instances of this provider.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("cddwashowsugg")) {
            // A missing id extra becomes INVALID_APPWIDGET_ID and is used as-is.
            int appwidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            configureView(rv, context, false, appwidgetID);
            // The partial update applies only these visibility and flipper changes. Adapters and
            // click intents from onUpdate are kept.
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appwidgetID, rv);
        } else if (action.equals("cddwashowmiss")) {
            int appwidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            configureView(rv, context, true, appwidgetID);
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appwidgetID, rv);
        } else if (action.equals("cddwarefreshadapters")) {
            // The refresh fails with an error when list_type is absent, before any update is sent.
            int type = intent.getIntExtra("list_type", -1);
            if (type == -1) {
                throw new IllegalAccessError(" type cant be -1");
            }
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // Through getClass, the ids looked up are those of the class that actually received
            // the broadcast.
            ComponentName cn = new ComponentName(context, getClass());
            int[] ids = mgr.getAppWidgetIds(cn);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            bindSignedData(rv, context, isSignedIn(context));
            bindUnreadData(rv, context);
            // Only the sign-in and unread bindings are sent, to every instance in one call.
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(ids, rv);

        } else if (action.equals("cddwadismissuinotif")) {
            updateMissedUi(context, false);
        }
        // Every intent, handled or not, still goes to the superclass.
        super.onReceive(context, intent);

    }

    /**
     * Maps an adapter list_type to its view: 10 gives the missed list and 12 the suggestion list.
     * Any other type gives -1.
     */
    @Override
    protected int getId(int type) {
        int id = -1;
        switch (type) {
            case 10:
                id = R.id.widget_list_miss;
                break;
            case 12:
                id = R.id.widget_list_sugg;
                break;
            default:
                break;
        }
        return id;
    }

}
