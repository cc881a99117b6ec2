/*
 * Application object that, on startup, schedules a repeating broadcast alarm, builds the shared
 * contact info cache, turns on bitmap scaling for URL images and creates the image directory. Two
 * custom service names ("contactPhotos" and the contact info name) are answered by
 * getSystemService with lazily built singletons, and any other name goes to the platform. Fonts
 * load on a worker thread, and the result is posted through mHandler to the registered theme and
 * font listeners. Theme ids are kept in the app preference store. migrateLocalToApp moves settings
 * from the local store into that store before the base class runs its own migration.
 */
package com.sytedor.dialer;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.sytedor.contactphotomanager.IContactPhotoManager;
import com.sytedor.dialer.assist.ContactInfoCache;
import com.sytedor.dialer.assist.ContactPhotoManagerImpl;
import com.sytedor.dialer.constants.DialerConstants;
import com.sytedor.dialer.constants.Themes;
import com.sytedor.dialer.interfaces.IThemeHelper;
import com.sytedor.dialer.interfaces.ThemeAndFontListener;
import com.sytedor.dialer.receiver.AlarmReciever;
import com.sytedor.dialer.utils.LoadFonts;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.db.PreferenceLocal;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.dialer.utils.L;
import com.sytedor.fridaybase.utils.TypeFaceInterface;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialerApplication extends BaseApplication implements IThemeHelper {

	public static final boolean MODE_DIALAPP = true;

	/**
	 * Built once by getSystemService with mHandler, so every caller that goes through the service
	 * name shares this cache.
	 */
	ContactInfoCache mContactInfoCache;

	IContactPhotoManager mContactPhotoManager;

	/**
	 * Created while the application object is constructed, which Android does on the main thread,
	 * so runnables posted here run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Listeners are notified of font loads and theme changes, on the handler's thread in initFonts
	 * and on the caller's thread in changeTheme.
	 */
	List<ThemeAndFontListener> mTListeners = new ArrayList<ThemeAndFontListener>(7);

	/**
	 * True while a font loader thread runs, so a second initFonts call starts nothing; reset on
	 * success and on exception.
	 */
	public boolean mFontRunning = false;

	@Override
	public void onCreate() {
		super.onCreate();
		initAlarm();
		// Called only for its side effect: the lookup goes through getSystemService, which builds
		// and keeps the cache.
		ContactInfoCache.getInstance(getApplicationContext());
		UrlImageViewHelper.setUseBitmapScaling(true);
		initPaths();
	}

	public static void initPaths() {
		File imageDirectory = new File(DialerConstants.PathConstants.IMAGE_PATH);
		imageDirectory.mkdirs(); 
	}

	private void initAlarm() {
		Intent intent = new Intent(this, AlarmReciever.class);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent for the same receiver, so each
		// start replaces the schedule instead of adding another.
		PendingIntent pi = PendingIntent.getBroadcast(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The first broadcast is due now, then every 4 hours (4 x 3,600,000 = 14,400,000 ms); RTC
		// alarms do not wake a sleeping device.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR *4, pi);
	}

	public void initFonts(){
		if(!mFontRunning) {
			mFontRunning = true;
			Thread t = new Thread(){
				public void run() {
					try{
						final LoadFonts f  = LoadFonts.createInstance(getApplicationContext());
						// Listener callbacks are sent back to the handler's thread, so they never
						// run on the loader thread.
						mHandler.post(new Runnable() {
							public void run() {
								for (ThemeAndFontListener lis : mTListeners) {
									lis.onFontInitialized(f);
								}
							}
						});
						mFontRunning = false;
					}catch (Exception e){
						e.printStackTrace();
						mFontRunning = false;
					}
				}
			};
			t.start();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public Object getSystemService(String name) {
		Object result = null;
		// The photo manager is built on first request; later requests return the same object.
		if ("contactPhotos".equals(name)) {
			if (mContactPhotoManager == null) {
				mContactPhotoManager = ContactPhotoManagerImpl.createInstance(this);
				// Registration, available from API 14, lets the manager receive memory and
				// configuration callbacks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					registerComponentCallbacks(mContactPhotoManager);
				mContactPhotoManager.preloadPhotosInBackground();
			}
			result = mContactPhotoManager;
		}else if(ContactInfoCache.CONTACT_INFO_SERVICE.equals(name)) {
			if(mContactInfoCache == null) {
				mContactInfoCache = ContactInfoCache.createInstance(getApplicationContext(), mHandler);
			}
			result = mContactInfoCache;
		}
		else {
			// Names this class does not handle fall through to the normal platform services.
			result = super.getSystemService(name);
		}
		return result;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public String getAuthority() {
		return "com.sytedor.dialer.dialerprovider";
	}

	@Override
	public Uri getContentUri(int category) {
		// For example, a category whose table name is "logs" yields CONTENT_URI followed by
		// "/logs".
		return DialerConstants.DialerProviderConstants.CONTENT_URI.buildUpon()
				.appendPath(BaseProvider.getTableName(category)).build();
	}

	@Override
	public String getContentType(int category) {
		StringBuilder sbr = new StringBuilder();
		// For the same "logs" table, the type is "vnd.android.cursor.dir/vnd.Dialer.logs".
		sbr.append("vnd.android.cursor.dir/vnd.Dialer.").append(BaseProvider.getTableName(category));
		return sbr.toString();
	}

	@Override
	public TypeFaceInterface getTypeFace() {
		return LoadFonts.getInstance();
	}

	@Override
	public int getBaseThemeId() {
		// Themes.DEFAULT applies when no theme has been stored yet.
		return PreferenceApp.getInstance(getApplicationContext()).getInt("upthemsss", Themes.DEFAULT);
	}

	@Override
	public int getBaseTheme() {
		int id = getBaseThemeId();
		return Themes.getTheme(id);
	}

	@Override
	public void changeTheme(int themeid) {
		// Invalid ids are ignored, with no store or notify step.
		if(Themes.isValid(themeid)) {
			PreferenceApp pref = PreferenceApp.getInstance(getApplicationContext());
			// The old id passed to listeners reads 0, not Themes.DEFAULT, when no theme was stored
			// before.
			int old = pref.getInt("upthemsss", 0);
			pref.addPreference("upthemsss", themeid);
			pref.removePreference("walpaploc");
			setTheme(Themes.getTheme(themeid));
			// Fonts are rebuilt on the calling thread here, unlike initFonts; each listener then
			// gets the theme change followed by the new fonts.
			LoadFonts f  = LoadFonts.createInstance(getApplicationContext());
			for (ThemeAndFontListener lis : mTListeners) {
				lis.onThemeChanged(old, themeid);
				lis.onFontInitialized(f);
			}
		}
	}

	@Override
	public void migrateLocalToApp() {
		PreferenceApp app = PreferenceApp.getInstance(getApplicationContext());
		PreferenceLocal pref = PreferenceLocal.getInstance(getApplicationContext());
		// For numeric keys, a default the stored value cannot equal (-1 here, -2 below) marks an
		// absent key, so only values really present are copied; for example, a stored "spone" of 3
		// reads back as 3, is copied and is then removed.
		if(pref.getInt("upcondef", -1) != -1) {
			app.addPreference("upcondef", pref.getInt("upcondef", 0));
		}
		pref.removePreference("upcondef");
		// Boolean keys are copied every time, using their default when absent, so the app store
		// always ends up with a value.
		app.addPreference("ftguest", pref.getBoolean("ftguest", true));
		pref.removePreference("ftguest");
		// These keys are removed without being copied.
		pref.removePreference("editthis");
		pref.removePreference("tabmemory");
		if(pref.getLong("sponetsp", -2) != -2) {
			app.addPreference("sponetsp", pref.getLong("sponetsp", -1));
		}
		pref.removePreference("sponetsp");
		if(pref.getInt("spone", -2) != -2) {
			app.addPreference("spone", pref.getInt("spone", -1));
		}
		pref.removePreference("spone");
		if(pref.getLong("installtsp", -2) != -2) {
			app.addPreference("installtsp", pref.getLong("installtsp", -1));
		}
		pref.removePreference("installtsp");
		app.addPreference("newfirsttime", pref.getBoolean("newfirsttime", true));
		pref.removePreference("newfirsttime");
		app.addPreference("newsecondd", pref.getBoolean("newsecondd", true));
		pref.removePreference("newsecondd");
		if(pref.getLong("lutspphotab", -2) != -2) {
			app.addPreference("lutspphotab", pref.getLong("lutspphotab", 0));
		}
		pref.removePreference("lutspphotab");
		if(pref.getLong("widmisnotctsp", -2) != -2) {
			app.addPreference("widmisnotctsp", pref.getLong("widmisnotctsp", -1));
		}
		pref.removePreference("widmisnotctsp");
		if(pref.getLong("widsugref", -2) != -2) {
			app.addPreference("widsugref", pref.getLong("widsugref", -1));
		}
		pref.removePreference("widsugref");
		if(pref.getInt("gupinterval", -2) != -2) {
			app.addPreference("gupinterval", pref.getInt("gupinterval", 0));
		}
		pref.removePreference("gupinterval");
		if(pref.getInt("gupaccounts", -2) != -2) {
			app.addPreference("gupaccounts", pref.getInt("gupaccounts", 0));
		}
		pref.removePreference("gupaccounts");
		app.addPreference("tableformatbug", pref.getBoolean("tableformatbug", false));
		pref.removePreference("tableformatbug");
		L.i("migration from local to app preference done");
		// The base migration runs only after this class's keys have moved.
		super.migrateLocalToApp();
	}

}
