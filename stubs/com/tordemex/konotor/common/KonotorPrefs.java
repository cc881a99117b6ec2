// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordemex.konotor.model.MarketingMessageStatus;

/**
 * The chat's settings, kept in the shared preferences file "konotor_prefs". Konotor.init writes the
 * user and support settings; the chat screen and NotificationHelper read them.
 */
public class KonotorPrefs {
	static final String PREFS = "konotor_prefs";

	/** True when voice messages play through the speaker, false for the ear piece. */
	public static boolean speakerPhoneEnabled = true;
	/** Alias of the voice message now playing, or null. */
	public static String playingAlias = null;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveBoolean(String key, boolean value, Context context) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue, Context context) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void saveString(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getString(String key, Context context) {
		return prefs(context).getString(key, null);
	}

	public static void saveInt(String key, int value, Context context) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(String key, int defValue, Context context) {
		return prefs(context).getInt(key, defValue);
	}

	/** Keep the send view shown after the text box loses focus. */
	public static boolean isFocusedViewAlwaysShown(Context context) {
		return getBoolean("FocusedViewAlwaysShown", false, context);
	}

	/** Keep the welcome placeholder hidden. */
	public static boolean isPlaceholderHidden(Context context) {
		return getBoolean("PlaceholderHidden", false, context);
	}

	/** Chat notifications use the bundled chat icon unless the app asked for its own icon. */
	public static boolean useDefaultChatIcon(Context context) {
		return !getBoolean("UsesCustomNotificationImage", false, context);
	}

	public static boolean isSoundDisabled(Context context) {
		return getBoolean("SoundDisabled", false, context);
	}

	/** Records the delivered and clicked values the status carries, per marketing id. */
	public static void updateMarketingMessageStatus(Context context, MarketingMessageStatus status) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (status.getDelivered() >= 0)
			editor.putInt("MarketingDelivered_" + status.getMarketingId(), status.getDelivered());
		if (status.getClicked() >= 0)
			editor.putInt("MarketingClicked_" + status.getMarketingId(), status.getClicked());
		editor.commit();
	}

	/** The name shown on the support's messages. */
	public static String getContactName(Context context) {
		return getString("SupportName", context);
	}

	/** The user's own alias in the conversation, or null before Konotor.init. */
	public static String getUserAlias(Context context) {
		return getString("UserAlias", context);
	}

	/** True when the app supplies the support's picture (the row layout's image) instead of its icon. */
	public static boolean hasContactImage(Context context) {
		return getBoolean("UsesCustomSupportImage", false, context);
	}

	/** Extra pattern to make clickable in messages, with getLinkScheme; null when none is set. */
	public static String getLinkRegex(Context context) {
		return getString("LinkRegex", context);
	}

	public static String getLinkScheme(Context context) {
		return getString("LinkScheme", context);
	}
}
