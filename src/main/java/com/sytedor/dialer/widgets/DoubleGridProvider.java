/*
 * Home-screen widget provider with two pages in one flipper: a missed list fed by WidgetService
 * with list_type 10 and a suggestion grid fed with list_type 11. onUpdate builds the full
 * RemoteViews for each widget id and wires its taps to broadcasts sent back to this class.
 * onReceive handles those broadcasts: it swaps pages with partial updates and rebinds the sign-in
 * and unread data across every instance. The page a widget shows is stored per id by configureView
 * and read back through isSuggestionShown on the next onUpdate, so a page switch survives later
 * full updates.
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

public class DoubleGridProvider extends WidgetBaseProvider {


    public DoubleGridProvider() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // The superclass hook runs before any view is built, while super.onUpdate runs only after
        // every widget has been pushed.
        onUpdated(context, appWidgetManager, appWidgetIds);
        // The adapter intents are built once and shared by all ids in the loop. Each one carries
        // the whole id array, not a single widget id.
        Intent missedAdatent = new Intent(context, WidgetService.class);
        missedAdatent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // getId maps this same list_type back to R.id.widget_list_miss.
        missedAdatent.putExtra("list_type", 10);
        // Intent equality ignores extras, so the intent is encoded into its own data URI. That
        // makes the type-10 and type-11 adapter intents differ, and the service does not serve
        // both views from one factory.
        missedAdatent.setData(Uri.parse(missedAdatent.toUri(Intent.URI_INTENT_SCHEME)));
        Intent suggestAdatent = new Intent(context, WidgetService.class);
        suggestAdatent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        suggestAdatent.putExtra("list_type", 11);
        suggestAdatent.setData(Uri.parse(suggestAdatent.toUri(Intent.URI_INTENT_SCHEME)));
        // Sign-in state is read once per update and applied to every widget in the batch.
        final boolean isSigned = isSignedIn(context);
        PendingIntent clearIntent = getAction(context, appWidgetIds, 301);
        PendingIntent loginIntent = getAction(context, appWidgetIds, 303);
        PendingIntent openAppIntent = getAction(context, appWidgetIds, 302);

        // This one dismiss broadcast carries the full id array and is shared by all widgets. Its
        // handler never reads the ids.
        Intent t = new Intent(context, DoubleGridProvider.class);
        t.setAction("cddwadismissuinotif");
        t.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        t.setData(Uri.parse(t.toUri(Intent.URI_INTENT_SCHEME)));
        // Request code 0 is used with FLAG_UPDATE_CURRENT, so pending intents that compare equal
        // collapse into one, with extras replaced by the latest. The unique data URIs keep them
        // apart: show-sugg for widget 7 and for widget 9 differ only in the id extra, and without
        // setData a tap on 7 would act on 9.
        PendingIntent clrnotifPi = PendingIntent.getBroadcast(context, 0, t,
                PendingIntent.FLAG_UPDATE_CURRENT);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            // The grid variant hides the suggestion list and shows the grid. The lists provider
            // uses the same layout with the opposite choice.
            rv.setViewVisibility(R.id.widget_list_sugg, View.GONE);
            rv.setViewVisibility(R.id.widget_list_miss, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_grid_sugg, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_empty_sugg, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_empty_miss, View.VISIBLE);
            rv.setViewVisibility(R.id.widget_bottombar_parent, View.VISIBLE);
            // The host shows the empty view whenever the adapter reports zero items.
            rv.setEmptyView(R.id.widget_list_miss, R.id.widget_empty_miss);
            rv.setRemoteAdapter(R.id.widget_list_miss, missedAdatent);
            rv.setEmptyView(R.id.widget_grid_sugg, R.id.widget_empty_sugg);
            rv.setRemoteAdapter(R.id.widget_grid_sugg, suggestAdatent);

            rv.setOnClickPendingIntent(R.id.widget_topbar_miss_container, clrnotifPi);
            rv.setOnClickPendingIntent(R.id.widget_button_clear, clearIntent);
            rv.setOnClickPendingIntent(R.id.widget_signin, loginIntent);
            rv.setOnClickPendingIntent(R.id.widget_topbar_title_sugg, openAppIntent);

            // The page-switch broadcasts carry one widget id, so a tap only flips the widget that
            // was tapped.
            Intent sin = new Intent(context, DoubleGridProvider.class);
            sin.setAction("cddwashowsugg");
            sin.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            sin.setData(Uri.parse(sin.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setOnClickPendingIntent(R.id.widget_bottombar_title_sugg,
                    PendingIntent.getBroadcast(context, 0, sin,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            Intent min = new Intent(context, DoubleGridProvider.class);
            min.setAction("cddwashowmiss");
            min.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            min.setData(Uri.parse(min.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setOnClickPendingIntent(R.id.widget_bottombar_miss_container,
                    PendingIntent.getBroadcast(context, 0, min,
                            PendingIntent.FLAG_UPDATE_CURRENT));

            rv.setTextViewText(R.id.widget_topbar_miss_title, context.getString(
                    R.string.sfc_missed));

            // Item taps in the grid fill in this template, which arrives as a "templatesugg"
            // broadcast. No branch in onReceive matches it, so it reaches only super.onReceive.
            Intent suggTemplate = new Intent(context, DoubleGridProvider.class);
            suggTemplate.setAction("templatesugg");
            suggTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            suggTemplate.setData(Uri.parse(suggTemplate.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setPendingIntentTemplate(R.id.widget_grid_sugg,
                    PendingIntent.getBroadcast(context,
                            0, suggTemplate, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent missTemplate = new Intent(context, DoubleGridProvider.class);
            missTemplate.setAction("templatemissed");
            missTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            missTemplate.setData(Uri.parse(missTemplate.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setPendingIntentTemplate(R.id.widget_list_miss,
                    PendingIntent.getBroadcast(context,
                            0, missTemplate, PendingIntent.FLAG_UPDATE_CURRENT));
            // The saved page is restored: isSuggestionShown false gives showMissed true, and
            // configureView writes the same state back.
            configureView(rv, context, !isSuggestionShown(context, appWidgetId), appWidgetId);
            bindSignedData(rv, context, isSigned);
            bindUnreadData(rv, context);

            // A full update replaces the widget's whole view, unlike the partial updates used in
            // onReceive.
            appWidgetManager.updateAppWidget(appWidgetId, rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // Switches the flipper between the suggestion page (0) and the missed page (1).
    private void configureView(RemoteViews rv, Context context, boolean showMissed, int id) {
        // The stored flag is the opposite of showMissed, the sense that onUpdate reads back. Each
        // page hides its own bottom-bar button and shows the one for the other page, and the clear
        // button appears only on the missed page (flipper child 1).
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
     * Routes this class's custom broadcasts by action string. Page switches touch one widget id,
     * and the adapter-refresh action rebinds header data on every instance.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action.equals("cddwashowsugg")) {
            // If the id extra is missing, INVALID_APPWIDGET_ID is passed to configureView and the
            // update.
            int appwidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            configureView(rv, context, false, appwidgetID);
            // The partial update merges only the visibility and flipper changes. Adapters and
            // click intents set by onUpdate stay in place.
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appwidgetID, rv);
        } else if (action.equals("cddwashowmiss")) {
            int appwidgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            configureView(rv, context, true, appwidgetID);
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(appwidgetID, rv);
        } else if (action.equals("cddwarefreshadapters")) {
            // A missing list_type throws before any widget is touched.
            int type = intent.getIntExtra("list_type", -1);
            if (type == -1) {
                throw new IllegalAccessError(" type cant be -1");
            }
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            // getClass makes the lookup return the ids of the provider class that received the
            // broadcast.
            ComponentName cn = new ComponentName(context, getClass());
            int[] ids = mgr.getAppWidgetIds(cn);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            bindSignedData(rv, context, isSignedIn(context));
            bindUnreadData(rv, context);
            // Only the sign-in and unread bindings are pushed, to all instances at once.
            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(ids, rv);

        } else if (action.equals("cddwadismissuinotif")) {
            updateMissedUi(context, false);
        }
        // Every intent is forwarded to the superclass, including those handled above.
        super.onReceive(context, intent);

    }

    /**
     * Maps an adapter list_type to its view: 10 gives the missed list and 11 the suggestion grid.
     * Any other value gives -1.
     */
    @Override
    protected int getId(int type) {
        int id = -1;
        switch (type) {
            case 10:
                id = R.id.widget_list_miss;
                break;
            case 11:
                id = R.id.widget_grid_sugg;
                break;
            default:
                break;
        }
        return id;
    }


}
