package com.sytedor.fridaybase.constants;

import android.os.Environment;

/**
 * Constants shared by the apps built on this library; the dialer extends the nested classes in DialerConstants.
 */
public class BaseConstants {

	public static class NotificationBaseConstants {
	}

	public static class SharedPrefBaseConstants {
	}

	public static class ProviderBaseConstants {
	}

	public static class ActivityRequestBaseConstants {
	}

	public static class TimeConstants {
		public static final long ONE_HOUR_IN_MILLI = 60L * 60 * 1000;
		public static final long ONE_DAY_IN_MILLI = 24 * ONE_HOUR_IN_MILLI;
	}

	public static class AnalyticsBaseConstants {
		public static final Long EVENT_VALUE = 1L;
		public static final int ERROR = 1;

		public static final String CAT_CALL = "Call";
		public static final String CAT_SUGG = "Suggestion";
		public static final String CAT_SEARCH = "Search";
		public static final String CAT_ISLOGIN = "Is login";
		public static final String CAT_THEME = "Theme";
		public static final String CAT_TEXT = "Text";
		public static final String CAT_SHARE = "Share";
		public static final String CAT_WIDGET = "Widget";
		public static final String CAT_BLACK_LIST = "Black list";
		public static final String CAT_BLOCK_CONTACT = "Block contact";
		public static final String CAT_EDIT_NUMBER = "Edit number";
		public static final String CAT_SHOW_PROFILE = "Show profile";
		public static final String CAT_DELETE_USER = "Delete user";
		public static final String CAT_LOGIN = "Login";
		public static final String CAT_DATA_FETCH = "Data fetch";
		public static final String CAT_FRIYDAY_SYNC = "Sync";

		public static final String ACT_CALL_DIALPAD = "Dialpad";
		public static final String ACT_CALL_HIST = "History";
		public static final String ACT_CALL_LOG = "Call log";
		public static final String ACT_CONTACT = "Contact";
		public static final String ACT_FAV_LOCAL = "Favourite local";
		public static final String ACT_FAV_SERVER = "Favourite server";
		public static final String ACT_PATTERN = "Pattern";
		public static final String ACT_RESULTS = "Results";
		public static final String ACT_SEARCH_BAR = "Search bar";
		public static final String ACT_SOURCE = "Source";
		public static final String ACT_SUGGESTION = "Suggestion";
		public static final String ACT_VOICE_SEARCH = "Voice search";
		public static final String ACTION_BUTTON_CLICK = "Button click";
		public static final String ACTION_DIALER_CALL = "Dialer call";
		public static final String ACTION_ON_SYNC = "On sync";

		public static final String LAB_APPLY = "Apply";
		public static final String LAB_BUY = "Buy";
		public static final String LAB_CALL_SUGG = "Call suggestion";
		public static final String LAB_CLICK = "Click";
		public static final String LAB_CONTACT = "Contact";
		public static final String LAB_MENU_LONG_CLICK = "Menu long click";
		public static final String LAB_PLACE = "Place";
		public static final String LAB_SWIPE = "Swipe";
		public static final String LABEL_SIGNIN = "Sign in";
		public static final String NAME_PUSH_DATA_CLOUD = "Push data to cloud";
	}

	public static class AuthenticationBaseConstants {
		public static final String SCOPE_ID_TOKEN = "audience:server:client_id:dialer";
	}

	public static class ExtractJsonBaseConstants {
		public static final String USER_MESSAGE = "user_message";
		public static final String COMMUTES = "commutes";
		public static final String INSTINCTS = "instincts";
		public static final String TOTAL_DISTANCE = "total_distance";
	}

	public static class PathBaseConstants {
		public static final String FRIDAY_PARENT_PATH = Environment.getExternalStorageDirectory() + "/.Friday/";
		public static final String DEJAVU_PARENT_PATH = Environment.getExternalStorageDirectory() + "/.Dejavu/";
		public static final String TRAIL_PARENT_PATH = Environment.getExternalStorageDirectory() + "/.Trail/";
	}

	public static class ThirdPartyConstants {
		public static final String GOOGLE = "google";
		public static final String FACEBOOK = "facebook";
		public static final String FOURESQUARE = "foursquare";
		public static final String TWITTER = "twitter";
		public static final String LASTFM = "lastfm";
	}
}
