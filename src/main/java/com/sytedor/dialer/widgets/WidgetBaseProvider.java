/*
 * Serves as the shared base for the dialer's home-screen widget providers. It handles taps on
 * widget list items, refresh requests and the enable, disable and delete broadcasts, and it binds
 * the missed-call badge and the sign-in prompt onto RemoteViews. Each provider keeps its state in
 * PreferenceLocal under the subclass's simple name, as a JSON object mapping each widget id to a
 * boolean that storeCurrentScreen writes and isSuggestionShown reads. onEnabled and onUpdated fill
 * that map, and onDeleted and onDisabled shrink or drop it. The static update methods broadcast
 * ACTION_REFRESH_ADAPTERS to each placed provider, whose onReceive maps the adapter type through
 * getId and tells the manager to reload that collection.
 */
package com.sytedor.dialer.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.QuickContact;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.CursorBuilder;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.constants.DialerConstants.AnalyticsConstants;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.dialer.ui.DialogActivity;
import com.sytedor.dialer.ui.HistoryActivity;
import com.sytedor.dialer.ui.LoginActivity;
import com.sytedor.dialer.ui.settings.SettingsActivity;
import com.sytedor.dialer.ui.subfeature.QCBDialogActivity;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.constants.BaseConstants;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.utils.AppUtils;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class WidgetBaseProvider extends AppWidgetProvider {
	public static final String ACTION_SHOW_MISSED         = "cddwashowmiss";
	public static final String ACTION_REFRESH_ADAPTERS    = "cddwarefreshadapters";
	public static final String ACTION_SHOW_SUGGESTIONS    = "cddwashowsugg";
	public static final String ACTION_DISMISS_MISSEDUI_NOTIFICATION  = "cddwadismissuinotif";
	public static final String EXTRA_NUMBER = "cddwnumber";
	public static final String EXTRA_CONTACT_ID = "cddwcid";
	public static final String ACTION_MISSED = "templatemissed";
	public static final String ACTION_SUGGESTION = "templatesugg";
	public static final int ACTION_TYPE_CLEAR_MISSED = 301;
	public static final int ACTION_TYPE_OPEN_APP     = 302;
	public static final int ACTION_TYPE_SHOW_SIGNIN = 303;
	public static final int ACTION_TYPE_SHOW_SETTINGS = 304;
	/**
	 * True only on SDK level 15 or lower for the one manufacturer checked; quick-contact taps then
	 * show an unsupported-action toast instead of the badge.
	 */
	static final boolean QCBBUG = Build.VERSION.SDK_INT <= 15 && Build.MANUFACTURER.equalsIgnoreCase("sony");

	@Override
	public void onReceive(Context ctxt, Intent intent) {
		// Applies the application's base theme to this receiver context before any toast or
		// started activity uses it.
		ctxt.setTheme(((DialerApplication)ctxt.getApplicationContext()).getBaseTheme());
		String act = intent.getAction();
		// Item clicks arrive with one of the two template actions; the TYPE extra holds a
		// WidgetService action code that picks what happens, and EXTRA_NUMBER and EXTRA_CONTACT_ID
		// carry the row's data.
		if(act.equals(ACTION_MISSED) || act.equals(ACTION_SUGGESTION)) {
			//Item click handling
			String number = intent.getStringExtra(EXTRA_NUMBER);
			// -1 marks a row with no contact id, which the quick-contact branch sends to
			// DialogActivity instead.
			long cid = intent.getLongExtra(EXTRA_CONTACT_ID, -1);
			int type = intent.getIntExtra(WidgetService.TYPE, -1);
			if(type == WidgetService.ACTION_CALL) {
				ctxt.startActivity(IntentHelper.call(ctxt, number));
				try {
					// Analytics failures are printed and ignored, so the call that was already
					// started is not affected.
					EasyTracker.getInstance().setContext(ctxt);
					EasyTracker
					.getTracker()
					.trackEvent(AnalyticsConstants.CAT_CALL,
								AnalyticsConstants.CAT_WIDGET, 
								null,
								BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}else if(type == WidgetService.ACTION_QUICKCONTACT) {
				if(cid != -1) {
					Uri curi = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(cid));
					if(curi != null) {
						if(QCBBUG) {
							Toast.makeText(ctxt, ctxt.getString(R.string.toast_unspported_action), Toast.LENGTH_SHORT).show();
						}else {
							try {
								// The platform toasts instead of throwing when nothing shows it.
								if (!AppUtils.isIntentOpenable(ctxt,
										new Intent(QuickContact.ACTION_QUICK_CONTACT, curi))) {
									// Throwing sends control into the catch below, so a
									// quick-contact intent that nothing can resolve opens
									// QCBDialogActivity anchored to the tapped bounds.
									throw new ActivityNotFoundException();
								}
								QuickContact.showQuickContact(ctxt, intent.getSourceBounds(), curi,
										QuickContact.MODE_SMALL, null);
							}catch (Exception e) {
								//Fall back to QCBDialogActivity.
								Intent in = QCBDialogActivity.getLaunchIntent(ctxt, 
								intent.getSourceBounds(),
								curi);
								// A receiver context has no task of its own, so NEW_TASK is needed
								// to start an activity from here; CLEAR_TASK replaces whatever
								// that task already held.
								in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								ctxt.startActivity(in);
							}
						}
						
					}
				}else {
					//Show Dialog activity.
					Intent in = DialogActivity
					.getLaunchIntent(ctxt, cid, number);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					ctxt.startActivity(in);
				}
			}else if(type == WidgetService.ACTION_VIEW_HISTORY) {
				Intent in = HistoryActivity.getLaunchIntent(number, null, false, ctxt);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctxt.startActivity(in);
			}else if(type == WidgetService.ACTION_SIGNIN) {
				Intent in = new Intent(ctxt, LoginActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctxt.startActivity(in);
			}else if(type == WidgetService.ACTION_CUSTOM) {
				// The preference holds "1" for calling, which is also the default, or "2" for
				// opening the message UI; any other value makes the tap do nothing.
				String action = PreferenceManager.getDefaultSharedPreferences(ctxt)
				.getString(ctxt.getString(R.string.pk_behaviour_widget_customaction), "1");
				if(action.equals("1")) {
					//Do call
					Intent in = IntentHelper.call(ctxt, number);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctxt.startActivity(in);
					try {
						EasyTracker.getInstance().setContext(ctxt);
						EasyTracker
						.getTracker()
						.trackEvent(AnalyticsConstants.CAT_CALL,
									AnalyticsConstants.CAT_WIDGET, 
									null,
									BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(action.equals("2")) {
					//Show text message UI
					Intent in = IntentHelper.message(ctxt, number);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctxt.startActivity(in);
					try {
						EasyTracker.getInstance().setContext(ctxt);
						EasyTracker
						.getTracker()
						.trackEvent(AnalyticsConstants.CAT_TEXT,
									AnalyticsConstants.CAT_WIDGET, 
									null,
									BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else if(act.equals(ACTION_REFRESH_ADAPTERS)) {
			int type = intent.getIntExtra(WidgetService.TYPE, -1);
			// A refresh broadcast must name an adapter type, because getId needs it to choose the
			// view to reload.
			if(type == -1)
				throw new IllegalAccessError(" type cant be -1");
			AppWidgetManager mgr = AppWidgetManager.getInstance(ctxt);
			ComponentName cn = new ComponentName(ctxt, getClass());
			// getId maps the WidgetService.ADAPTER_* type to this subclass's collection view id,
			// and the manager then makes that view's factory reload for every widget of this
			// provider.
			mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), getId(type));
		}else if(act.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED) ||
				act.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED) ||
				act.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
			AppWidgetManager mgr = AppWidgetManager.getInstance(ctxt);
			ComponentName cn = new ComponentName(ctxt, getClass());
			int[] ids = mgr.getAppWidgetIds(cn);
			String key = getClass().getSimpleName();
			PreferenceLocal pref = PreferenceLocal.getInstance(ctxt);
			// This branch marks every current id true. super.onReceive below then calls onEnabled,
			// which rewrites the same key with per-class defaults.
			if(act.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
				//Add Key into pref
				JSONObject obj = new JSONObject();
				try {
					for(int id : ids) {
						obj.put(Integer.toString(id), true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pref.addPreference(key, obj.toString());
			}else if(act.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
				//Remove Key
				pref.removePreference(key);
			}else if(act.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)){
				//Done individually in onDeleted()
			}
			
		}else if(act.equals(ACTION_SHOW_MISSED)) {
			// Passing true stores nothing, because updateMissedUi acts only when show is false.
			updateMissedUi(ctxt, true);
		}
		// Runs after the branches above, so the standard dispatch to onUpdate, onEnabled,
		// onDisabled and onDeleted still happens for system widget broadcasts.
		super.onReceive(ctxt, intent);
	}
	/**
	 * If the stored map is missing or cannot be parsed, nothing is written; otherwise each valid
	 * deleted id is removed and the remaining ids keep their values.
	 */
	@Override
	/**
	 * removes the deleted widget ids from the stored state
	 */
	public void onDeleted(Context context, int[] appWidgetIds) {
		PreferenceLocal pref = PreferenceLocal.getInstance(context);
		JSONObject obj = null;
		try {
			obj = new JSONObject(pref.getString(getKey(), null));
		}catch (Exception e) {
		}
		if(obj != null) {
			for(int id : appWidgetIds) {
				if(id != AppWidgetManager.INVALID_APPWIDGET_ID) {
					obj.remove(Integer.toString(id));
				}
			}
			pref.addPreference(getKey(), obj.toString());
		}
		super.onDeleted(context, appWidgetIds);
	}
	/**
	 * Rebuilds the map from scratch with the ids the manager reports and discards any existing
	 * entries. Each id defaults to true, except in SingleMissedProvider, where it starts false. It
	 * then logs a widget event named after the subclass.
	 */
	@Override
	public void onEnabled(Context context) {
		/**
		 * callback to this will happen only for each "type" of widget,
		 * once widget is added from home screen.
		 */
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		ComponentName cn = new ComponentName(context, getClass());
		JSONObject obj = new JSONObject();
		try {
			for(int id : mgr.getAppWidgetIds(cn)) {
				if(id != AppWidgetManager.INVALID_APPWIDGET_ID) {
					obj.put(Integer.toString(id), getClass().equals(SingleMissedProvider.class) ? false : true);
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		PreferenceLocal.getInstance(context).addPreference(getKey(), obj.toString());
		try {
			EasyTracker.getInstance().setContext(context);
			EasyTracker
			.getTracker()
			.trackEvent(AnalyticsConstants.CAT_WIDGET,
						getClass().getSimpleName(), 
						null,
						BaseConstants.AnalyticsBaseConstants.EVENT_VALUE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onEnabled(context);
	}
	@Override
	/**
	 * callback to this will happen only when there is no widget for this provider
	 */
	public void onDisabled(Context context) {
		// Drops the whole map; the DISABLED branch in onReceive has already removed the same key
		// before this runs.
		PreferenceLocal.getInstance(context).removePreference(getKey());
		super.onDisabled(context);
	}
	/**
	 * Writes the default for each valid id and overwrites any value already there: false for
	 * SingleMissedProvider, true for every other class.
	 */
	private void addIdWitDefValues(Context context, AppWidgetManager mgr, int[] appWidgetIds, JSONObject obj) {
		for(int id : appWidgetIds) {
			if(id != AppWidgetManager.INVALID_APPWIDGET_ID) {
				try {
					obj.put(Integer.toString(id), !getClass().equals(SingleMissedProvider.class));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Adds the given ids to the stored map without touching existing choices. If nothing usable is
	 * stored, the map is first rebuilt with defaults for every id the manager reports. For
	 * example, in a class other than SingleMissedProvider, stored {"5":false} with ids [5,7] is
	 * saved as {"5":false,"7":true}.
	 */
	protected void onUpdated(Context context, AppWidgetManager mgr, int[] appWidgetIds) {
		PreferenceLocal pref = PreferenceLocal.getInstance(context);
		String json = pref.getString(getKey(), null);
		JSONObject obj = null;
		if(json != null) {
			try {
				obj = new JSONObject(json);//existing
			}catch (JSONException e) {
			}
		}
		if(obj == null) {
			obj = new JSONObject();
			ComponentName cn = new ComponentName(context, getClass());
			addIdWitDefValues(context, mgr, mgr.getAppWidgetIds(cn), obj);
		}
		if(obj != null) {
			for(int id : appWidgetIds) {
				if(id != AppWidgetManager.INVALID_APPWIDGET_ID) {
					if(!obj.has(Integer.toString(id))) {
						try {
							obj.put(Integer.toString(id), !getClass().equals(SingleMissedProvider.class));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
			pref.addPreference(getKey(), obj.toString());
		}
	}
	/**
	 * Maps a WidgetService.ADAPTER_* type to the view id of the collection that shows it in the
	 * subclass's layout; the refresh branch of onReceive uses it.
	 */
	protected abstract int getId(int type);
	/**
	 * Because this uses the runtime subclass's simple name, each provider type keeps its own id
	 * map.
	 */
	protected String getKey() {
		return getClass().getSimpleName();
	}
	/**
	 * Returns the unread cursor's row count and the DATE of its first row. Both stay 0 when the
	 * cursor is empty or any step throws, so callers read that as no unread calls.
	 */
	protected final long[] getUnreadMissedCount(Context ctxt) {
		
		
		long[] data = new long[2];
		try {
			Cursor c = CursorBuilder.getUnreadCursor(ctxt);
			data[0] = c.getCount();
			if(c.moveToFirst()) {
				data[1] = c.getLong(c.getColumnIndex(CallLog.Calls.DATE));
			}
			if(c != null)
				c.close();
			
		}catch (Exception e) {
		}
		return data;
	}
	/**
	 * Records which screen a widget shows. An id missing from the map first gets its class
	 * default, and then sugg overwrites it. For example, map {"4":true} with id 9 and sugg false
	 * gives {"4":true,"9":false}. INVALID_APPWIDGET_ID is never added, but the map is still saved.
	 */
	protected final void storeCurrentScreen(Context ctxt, boolean sugg, int appWidgetId) {
		JSONObject obj = null;
		String json = PreferenceLocal.getInstance(ctxt).getString(getKey(), null);
		if(json != null) {
			try {
				obj = new JSONObject(PreferenceLocal.getInstance(ctxt).getString(getKey(), null));
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(obj == null || !obj.has(Integer.toString(appWidgetId))) {
			//Init
			if(obj == null)
				obj = new JSONObject();
			addIdWitDefValues(ctxt
			, AppWidgetManager.getInstance(ctxt)
			, new int[] {appWidgetId}
			, obj);
		}
		if(obj != null) {
			if(appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)  {
				if(obj.has(Integer.toString(appWidgetId))) {
					try {
						obj.put(Integer.toString(appWidgetId), sugg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			PreferenceLocal.getInstance(ctxt).addPreference(getKey(), obj.toString());
		}
	}
	/**
	 * Returns the stored flag for the id. It returns true whenever the key is missing, fails to
	 * parse, lacks the id or holds a non-boolean value.
	 */
	protected final boolean isSuggestionShown(Context ctxt, int appWidgetId) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(PreferenceLocal.getInstance(ctxt).getString(getKey(), null));
		}catch (Exception e) {
			
		}
		if(obj != null) {
			if(obj.has(Integer.toString(appWidgetId))) {
				try {
					return obj.getBoolean(Integer.toString(appWidgetId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	protected boolean isSignedIn(Context ctxt) {
		return ((BaseApplication)ctxt
				.getApplicationContext()).isSignedIn();
	}
	/**
	 * returns a PendingIntent which can be added to the remoteviews
	 * @param ctxt
	 * @param appWidgetIds
	 * @param action
	 */
	protected PendingIntent getAction(Context ctxt, int[] appWidgetIds, int action) {
		// Returns null for any action code other than the four ACTION_TYPE_* values, and for
		// OPEN_APP when the package manager has no launch intent for the package. Every
		// PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT, so repeated calls for the
		// same target reuse one PendingIntent with refreshed extras.
		PendingIntent p = null;
		if(action == WidgetBaseProvider.ACTION_TYPE_CLEAR_MISSED) {
			Intent in = DialappIntentService.createClearMissedCall(ctxt);
			p = PendingIntent.getService(ctxt, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		}else if(action == WidgetBaseProvider.ACTION_TYPE_SHOW_SIGNIN) {
			Intent in = new Intent(ctxt, LoginActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			p = PendingIntent.getActivity(ctxt, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		}else if(action == WidgetBaseProvider.ACTION_TYPE_OPEN_APP) {
			Intent in = ctxt.getPackageManager().getLaunchIntentForPackage("com.sytedor.dialer");
			if(in != null)
				p = PendingIntent.getActivity(ctxt, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		}else if(action == WidgetBaseProvider.ACTION_TYPE_SHOW_SETTINGS) {
			Intent in = SettingsActivity.getLaunchIntent(ctxt, R.id.header_advanced);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			p = PendingIntent.getActivity(ctxt, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
		}
			
		return p;
	}
	/**
	 * shows the suggestions or the sign in prompt based on if its signed in
	 **/
	protected final void bindSignedData(RemoteViews rv, Context ctxt, boolean signed) {
		// Only the signed-out branch writes text, and it writes into the title and content views.
		if(signed) {
			rv.setViewVisibility(R.id.widget_suggestion_container, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_signin, View.GONE);
		}else {
			rv.setViewVisibility(R.id.widget_suggestion_container, View.GONE);
			rv.setViewVisibility(R.id.widget_signin, View.VISIBLE);
			rv.setTextViewText(R.id.text_title, ctxt.getString(R.string.sign_in));
			rv.setTextViewText(R.id.text_content, ctxt.getString(R.string.signin_desc, ctxt.getString(R.string.app_name_dialer)));
		}
	}
	protected final void bindUnreadData(RemoteViews rv, Context ctxt) {
		long[] data = getUnreadMissedCount(ctxt);
		// The badges show only when there is at least one unread call and its time is later than
		// the last dismissal. For example, 3 unread with the newest at 1000 and a dismissal at 900
		// shows "3" on both bars; a dismissal at 1200 hides them until a call after 1200. The
		// default of -1 lets any real timestamp count.
		long lastTsp = PreferenceApp.getInstance(ctxt).getLong("widmisnotctsp"
				, -1);
		//data[1] timestamp of last missedCall.
		//lastTsp timestamp of last dismissed notification
		boolean  unRead  =  data[0] > 0 && data[1] > lastTsp;
		if(unRead) {
			rv.setViewVisibility(R.id.widget_bottombar_miss_count, View.VISIBLE);
			rv.setViewVisibility(R.id.widget_topbar_miss_count, View.VISIBLE);
			rv.setTextViewText(R.id.widget_bottombar_miss_count, Long.toString(data[0]));
			rv.setTextViewText(R.id.widget_topbar_miss_count, Long.toString(data[0]));
		}else {
			rv.setViewVisibility(R.id.widget_bottombar_miss_count, View.GONE);
			rv.setViewVisibility(R.id.widget_topbar_miss_count, View.GONE);
		}
		
	}
	/**
	 * show false (a tap on the missed top bar) dismisses the unread badge: the time stored here is
	 * what bindUnreadData compares the newest missed call with.
	 */
	public void updateMissedUi(Context ctxt, boolean show) {
		if(!show) {
			// Saving the current time as the dismissal time hides the badge in bindUnreadData
			// until a newer missed call arrives. The missed adapters are then refreshed so the
			// widgets rebind.
			PreferenceApp.getInstance(ctxt).addPreference("widmisnotctsp", System.currentTimeMillis());
			updateMissedAdapter(ctxt);
		}
	}
	/**
	 * Sends an explicit ACTION_REFRESH_ADAPTERS broadcast to each of the three suggestion-bearing
	 * providers that has at least one placed widget. grid selects ADAPTER_SUGGESTION_GRID,
	 * otherwise ADAPTER_SUGGESTION_LIST, and each provider's getId picks the view to reload.
	 */
	static void updateSuggestionAdapter(Context ctxt, boolean grid) {
		AppWidgetManager mgr = AppWidgetManager.getInstance(ctxt);
		ComponentName cn = new ComponentName(ctxt, DoubleListsProvider.class);
		int ids[] = mgr.getAppWidgetIds(cn);
		if(ids != null && ids.length > 0) {
			Intent in = new Intent(ctxt, DoubleListsProvider.class);
			in.setAction(WidgetBaseProvider.ACTION_REFRESH_ADAPTERS);
			in.putExtra(WidgetService.TYPE, grid ? WidgetService.ADAPTER_SUGGESTION_GRID : WidgetService.ADAPTER_SUGGESTION_LIST);
			ctxt.sendBroadcast(in);
		}
		cn = new ComponentName(ctxt, SingleSuggProvider.class);
		ids = mgr.getAppWidgetIds(cn);
		if(ids != null && ids.length > 0 ) {
			Intent in = new Intent(ctxt, SingleSuggProvider.class);
			in.setAction(WidgetBaseProvider.ACTION_REFRESH_ADAPTERS);
			in.putExtra(WidgetService.TYPE, grid ? WidgetService.ADAPTER_SUGGESTION_GRID : WidgetService.ADAPTER_SUGGESTION_LIST);
			ctxt.sendBroadcast(in);
		}
		cn = new ComponentName(ctxt, DoubleGridProvider.class);
		ids = mgr.getAppWidgetIds(cn);
		if(ids != null && ids.length > 0) {
			Intent in = new Intent(ctxt, DoubleGridProvider.class);
			in.setAction(WidgetBaseProvider.ACTION_REFRESH_ADAPTERS);
			in.putExtra(WidgetService.TYPE, grid ? WidgetService.ADAPTER_SUGGESTION_GRID :
				WidgetService.ADAPTER_SUGGESTION_LIST);
			ctxt.sendBroadcast(in);
		}
	}
	/**
	 * Follows the same pattern as updateSuggestionAdapter, but sends ADAPTER_MISSED to the three
	 * providers that show missed calls; a provider with no placed widgets gets no broadcast.
	 */
	static void updateMissedAdapter(Context ctxt) {
		AppWidgetManager mgr = AppWidgetManager.getInstance(ctxt);
		ComponentName cn = new ComponentName(ctxt, DoubleListsProvider.class);
		int ids[] = mgr.getAppWidgetIds(cn);
		if(ids != null && ids.length > 0) {
			Intent in = new Intent(ctxt, DoubleListsProvider.class);
			in.setAction(WidgetBaseProvider.ACTION_REFRESH_ADAPTERS);
			in.putExtra(WidgetService.TYPE, WidgetService.ADAPTER_MISSED);
			ctxt.sendBroadcast(in);
		}
		cn = new ComponentName(ctxt, DoubleGridProvider.class);
		ids = mgr.getAppWidgetIds(cn);
		if(ids != null && ids.length > 0) {
			Intent in = new Intent(ctxt, DoubleGridProvider.class);
			in.setAction(WidgetBaseProvider.ACTION_REFRESH_ADAPTERS);
			in.putExtra(WidgetService.TYPE, WidgetService.ADAPTER_MISSED);
			ctxt.sendBroadcast(in);
		}
		cn = new ComponentName(ctxt, SingleMissedProvider.class);
		ids = mgr.getAppWidgetIds(cn);
		if(ids != null && ids.length > 0) {
			Intent in = new Intent(ctxt, SingleMissedProvider.class);
			in.setAction(WidgetBaseProvider.ACTION_REFRESH_ADAPTERS);
			in.putExtra(WidgetService.TYPE, WidgetService.ADAPTER_MISSED);
			ctxt.sendBroadcast(in);
		}
	}
	/**
	 * Sends one missed refresh and both suggestion refreshes, so each suggestion provider receives
	 * both a grid request and a list request.
	 */
	public static final void updateAdapters(Context ctxt) {
		updateMissedAdapter(ctxt);
		updateSuggestionAdapter(ctxt, true);
		updateSuggestionAdapter(ctxt, false);
	}
}
