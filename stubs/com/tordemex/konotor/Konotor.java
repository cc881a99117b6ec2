// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tordemex.konotor.common.KonotorPrefs;

import java.util.UUID;

/**
 * Entry to the support chat. The with* calls collect the user's and the screen's settings and init
 * stores them (KonotorPrefs). The chat server the SDK would register with cannot be had here: init
 * gives the user a conversation alias of its own once (the server would have assigned it), and no
 * message is sent anywhere.
 */
public class Konotor {
	private static Konotor sInstance;

	private final Context mContext;
	private String mUserName;
	private String mIdentifier;
	private String mFeedbackScreenTitle;
	private String mSupportName;
	private boolean mUsesCustomSupportImage;
	private boolean mNoGcmRegistration;
	private String mGcmProjectId;
	private boolean mUsesCustomNotificationImage;
	private String mWelcomeMessage;
	private String mUserEmail;

	private Konotor(Context appContext) {
		mContext = appContext;
	}

	/** The one instance of the running application (a new application, as in a new process, gets its own). */
	public static synchronized Konotor getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app)
			sInstance = new Konotor(app);
		return sInstance;
	}

	public Konotor withUserName(String userName) { mUserName = userName; return this; }
	public Konotor withIdentifier(String identifier) { mIdentifier = identifier; return this; }
	public Konotor withFeedbackScreenTitle(String title) { mFeedbackScreenTitle = title; return this; }
	public Konotor withSupportName(String supportName) { mSupportName = supportName; return this; }
	public Konotor withUsesCustomSupportImage(boolean uses) { mUsesCustomSupportImage = uses; return this; }
	/** True: the app registers for pushes itself and passes the id to updateGcmRegistrationId. */
	public Konotor withNoGcmRegistration(boolean noRegistration) { mNoGcmRegistration = noRegistration; return this; }
	public Konotor withGcmProjectId(String projectId) { mGcmProjectId = projectId; return this; }
	public Konotor withUsesCustomNotificationImage(boolean uses) { mUsesCustomNotificationImage = uses; return this; }
	public Konotor withWelcomeMessage(String message) { mWelcomeMessage = message; return this; }
	public Konotor withUserEmail(String email) { mUserEmail = email; return this; }

	/** Stores the app's keys and the collected settings. Settings not given keep their stored value. */
	public synchronized void init(String appId, String appKey) {
		KonotorPrefs.saveString("AppId", appId, mContext);
		KonotorPrefs.saveString("AppKey", appKey, mContext);
		if (mUserName != null) KonotorPrefs.saveString("UserName", mUserName, mContext);
		if (mIdentifier != null) KonotorPrefs.saveString("Identifier", mIdentifier, mContext);
		if (mUserEmail != null) KonotorPrefs.saveString("UserEmail", mUserEmail, mContext);
		if (mFeedbackScreenTitle != null) KonotorPrefs.saveString("FeedbackScreenTitle", mFeedbackScreenTitle, mContext);
		if (mSupportName != null) KonotorPrefs.saveString("SupportName", mSupportName, mContext);
		if (mWelcomeMessage != null) KonotorPrefs.saveString("WelcomeMessage", mWelcomeMessage, mContext);
		if (mGcmProjectId != null) KonotorPrefs.saveString("GcmProjectId", mGcmProjectId, mContext);
		KonotorPrefs.saveBoolean("UsesCustomSupportImage", mUsesCustomSupportImage, mContext);
		KonotorPrefs.saveBoolean("UsesCustomNotificationImage", mUsesCustomNotificationImage, mContext);
		KonotorPrefs.saveBoolean("NoGcmRegistration", mNoGcmRegistration, mContext);
		if (KonotorPrefs.getUserAlias(mContext) == null)
			KonotorPrefs.saveString("UserAlias", UUID.randomUUID().toString(), mContext);
	}

	/** Keeps the push registration id (the chat server would be told it). */
	public void updateGcmRegistrationId(String registrationId) {
		KonotorPrefs.saveString("GcmRegistrationId", registrationId, mContext);
	}

	/** Opens the chat screen. */
	public void launchFeedbackScreen(Activity activity) {
		activity.startActivity(new Intent(activity, KonotorFeedbackActivity.class));
	}
}
