/*
 * Gives the widget host a RemoteViewsFactory chosen by the binding intent's TYPE extra: a
 * MissedFactory, or a SuggestionFactory in grid or list form. Its constants are shared with
 * WidgetBaseProvider: adapter types 10 to 12 travel in refresh broadcasts, and action codes 2
 * (call) through 6 (custom) travel in item-click intents.
 */
package com.sytedor.dialer.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.sytedor.dialer.DialerApplication;
import com.sytedor.dialer.utils.L;

public class WidgetService extends RemoteViewsService {
	public static final int ADAPTER_MISSED = 10;
	public static final int ADAPTER_SUGGESTION_GRID = 11;
	public static final int ADAPTER_SUGGESTION_LIST = 12;
	public static final int ACTION_CALL = 2;
	public static final int ACTION_QUICKCONTACT = ACTION_CALL+1;
	public static final int ACTION_VIEW_HISTORY = ACTION_QUICKCONTACT+1;
	public static final int ACTION_SIGNIN = ACTION_VIEW_HISTORY+1;
	public static final int ACTION_CUSTOM = ACTION_SIGNIN + 1;
	public static final String TYPE = "list_type";//int
	public final String TAG = getClass().getSimpleName();
	
	@Override
	public void onCreate() {
		// The theme is set before super.onCreate so that factories built on this service context
		// use it.
		setTheme(((DialerApplication)getApplication()).getBaseTheme());
		super.onCreate();
	}

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent in) {
		BaseFactory factory = null;
		// A missing TYPE reads as 0, which matches no case and throws.
		switch (in.getIntExtra(TYPE, 0)) {
		case ADAPTER_MISSED :
			L.d(TAG, "onGetViewFactory() ADAPTER_MISSED");
			factory =  new MissedFactory(this);
			break;
			
		case ADAPTER_SUGGESTION_GRID :
			L.d(TAG, "onGetViewFactory() ADAPTER_SUGGESTION_GRID");
			factory =  new SuggestionFactory(this, true);
			break;
			
		case ADAPTER_SUGGESTION_LIST :
			L.d(TAG, "onGetViewFactory() ADAPTER_SUGGESTION_LIST");
			factory =  new SuggestionFactory(this, false);
			break;
		default:
			throw new IllegalAccessError("undefined adapter type "+in.getIntExtra(TYPE, 0));
		}
		return factory;
	}
}
