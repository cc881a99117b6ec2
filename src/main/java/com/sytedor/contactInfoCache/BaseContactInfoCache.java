package com.sytedor.contactInfoCache;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * A process-wide cache from phone number to what the phone book holds for it. Numbers are keyed by
 * getNumId, so one number written in several ways shares an entry. Numbers the phone book does not
 * hold are remembered apart, so they are not looked up again. The cache empties itself when the phone book changes and then tells its listeners on
 * the UI thread.
 */
public abstract class BaseContactInfoCache<T extends CInfo> {

	public interface ContactCacheListener {
		void onCacheChanged();
	}

	private static final String[] PROJECTION_LOOKUP = {
		PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_ID, PhoneLookup.PHOTO_URI, PhoneLookup.LOOKUP_KEY,
		PhoneLookup.STARRED, PhoneLookup.TYPE, PhoneLookup.LABEL, PhoneLookup.LAST_TIME_CONTACTED
	};

	protected final Context mContext;
	protected final Handler mUiThreadHandler;
	protected final HashMap<Long, T> mCache = new HashMap<Long, T>();
	private final HashSet<Long> mUnknown = new HashSet<Long>();
	private final ThreadLocal<Boolean> mLookupFailed = new ThreadLocal<Boolean>();
	protected boolean mValid;

	private final List<ContactCacheListener> mListeners = new ArrayList<ContactCacheListener>();
	private List<CICContentObesrver> mObservers;
	private int mStarts;

	/**
	 * Watches one uri and reports its changes to onChangeUriContent.
	 */
	protected class CICContentObesrver extends ContentObserver {
		final Uri mUri;

		public CICContentObesrver(Uri uri) {
			super(mUiThreadHandler);
			mUri = uri;
		}

		@Override
		public void onChange(boolean selfChange) {
			onChangeUriContent(mUri);
		}
	}

	/**
	 * @param startNow starts watching at once instead of at the first start()
	 */
	protected BaseContactInfoCache(Context context, Handler uiThreadHandler, boolean startNow) {
		mContext = context;
		mUiThreadHandler = uiThreadHandler;
		if (startNow) {
			start();
		}
	}

	/** The uris to watch besides the phone book. */
	protected abstract List<CICContentObesrver> getObservers();

	protected abstract void onChangeUriContent(Uri uri);

	protected abstract T getInfoObject(long photo_id, String photo_URI, long contact_id, String lookup_key, String name,
			boolean isStarred, int label_type, String label, long lastContactedTsp, String number);

	protected abstract void onStart();

	protected abstract void onStop();

	/** Called for each entry put in the cache, to fill what the subclass adds. */
	protected abstract void addData(long num_id, T info);

	/** A key that is the same for all the ways one number is written, -1 for no number. */
	protected abstract long getNumId(String number);

	/**
	 * Starts watching; each start() needs its stop().
	 */
	public synchronized void start() {
		if (mStarts++ == 0) {
			mObservers = getObservers();
			mObservers.add(new CICContentObesrver(ContactsContract.Contacts.CONTENT_URI));
			for (CICContentObesrver o : mObservers) {
				mContext.getContentResolver().registerContentObserver(o.mUri, true, o);
			}
			mValid = true;
			onStart();
		}
	}

	public synchronized void stop() {
		if (mStarts > 0 && --mStarts == 0) {
			for (CICContentObesrver o : mObservers) {
				mContext.getContentResolver().unregisterContentObserver(o);
			}
			mValid = false;
			onStop();
		}
	}

	public void registerCacheListeners(ContactCacheListener listener) {
		synchronized (mListeners) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unRegisterCacheListeners(ContactCacheListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Empties the cache and tells the listeners, on the UI thread.
	 */
	public void invalidate() {
		synchronized (mCache) {
			mCache.clear();
			mUnknown.clear();
		}
		mUiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				List<ContactCacheListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<ContactCacheListener>(mListeners);
				}
				for (ContactCacheListener l : listeners) {
					l.onCacheChanged();
				}
			}
		});
	}

	public T getContactInfo(String number) {
		return getContactInfo(number, true);
	}

	/**
	 * @param lookup looks the number up in the phone book when it is not cached yet; without it an
	 *               uncached number gives null
	 * @return the number's contact, or null for a number the phone book does not hold
	 */
	public T getContactInfo(String number, boolean lookup) {
		long key = getNumId(number);
		synchronized (mCache) {
			if (mCache.containsKey(key) || mUnknown.contains(key)) {
				return mCache.get(key);
			}
		}
		if (!lookup || number == null) {
			return null;
		}
		mLookupFailed.set(false);
		T info = getBasicInfo(number);
		synchronized (mCache) {
			if (info != null) {
				addData(key, info);
				mCache.put(key, info);
			} else if (!Boolean.TRUE.equals(mLookupFailed.get())) {
				mUnknown.add(key);
			}
		}
		return info;
	}

	/**
	 * Reads the number's contact from the phone book, or null when there is none.
	 */
	protected T getBasicInfo(String number) {
		T info = null;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
					PROJECTION_LOOKUP, null, null, null);
			if (c != null && c.moveToFirst()) {
				info = getInfoObject(c.getLong(2), c.getString(3), c.getLong(0), c.getString(4), c.getString(1),
						c.getInt(5) == 1, c.getInt(6), c.getString(7), c.getLong(8), number);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mLookupFailed.set(true);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return info;
	}

	public boolean isKnown(String number) {
		return getContactInfo(number) != null;
	}

	public String getName(String number) {
		T info = getContactInfo(number);
		return info == null ? null : info.name;
	}

	public long getPhotoId(String number) {
		T info = getContactInfo(number);
		return info == null ? -1 : info.photo_id;
	}

	public long getContactId(String number, long def) {
		T info = getContactInfo(number);
		return info == null ? def : info.contact_id;
	}

	public boolean isStarred(String number) {
		T info = getContactInfo(number);
		return info != null && info.isStarred;
	}

	public boolean isStarred(long contactId) {
		boolean starred = false;
		Cursor c = mContext.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId)),
				new String[]{ContactsContract.Contacts.STARRED}, null, null, null);
		if (c != null) {
			starred = c.moveToFirst() && c.getInt(0) == 1;
			c.close();
		}
		return starred;
	}

	/**
	 * Takes the date of each number's latest call as its last-contacted time.
	 */
	public void updateCache(List<ContactExtraData> datas) {
		for (ContactExtraData data : datas) {
			T info = getContactInfo(data.number, false);
			if (info != null && data.lastContactedTsp > info.lastContactedTsp) {
				info.lastContactedTsp = data.lastContactedTsp;
			}
		}
	}
}
