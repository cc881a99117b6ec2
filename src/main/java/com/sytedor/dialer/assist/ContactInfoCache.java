/*
 * Contact cache that adds two per-entry flags: isPseudo, meaning the contact id is in the
 * TINY_CONTACTS table, and hasNotes, meaning the number has rows in DIALAPP_NOTES. Worker threads
 * reload these id lists into locked lists and post mInvalidator to the UI handler. addData reads
 * the lists whenever an entry is stored. Content observers on the call log, notes and tiny
 * contacts reload the matching list, or start the log updater service for call log changes.
 */
package com.sytedor.dialer.assist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

import com.sytedor.contactInfoCache.BaseContactInfoCache;
import com.sytedor.dialer.service.DialappIntentService;
import com.sytedor.fridaybase.provider.IProviderHelper;
import com.sytedor.fridaybase.provider.BaseProvider;
import com.sytedor.phnoutils.PhNoUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoCache extends BaseContactInfoCache<ContactInfo> {

	public static final String CONTACT_INFO_SERVICE = "cinfoservice";

	/**
	 * Contact ids found in TINY_CONTACTS; guarded by synchronizing on the list itself.
	 */
	private List<Long> mPseudos = new ArrayList<Long>(12);

	/**
	 * Number ids derived by getNumId from note phone values; guarded by synchronizing on the list
	 * itself.
	 */
	private List<Long> mHasNotes = new ArrayList<Long>(12);

	static final String[] PROJECTION_NOTES = {
		"phone"
	};

	static final String[] PROJECTION_GUEST = {
		"contact_id"
	};

	private Runnable mNotesCacher = new Runnable() {
		@Override
		public void run() {
			Cursor c = null;
			try{
				c = mContext.getContentResolver().query(mIProviderHelper.getContentUri(BaseProvider.DIALAPP_NOTES),
						PROJECTION_NOTES, null, null, null);
			}catch(Exception e){}
			synchronized(mHasNotes) {
				mHasNotes.clear();
				if(c != null && c.moveToFirst()) {
					do{
						long num_id = getNumId(c.getString(0));
						// Numbers that getNumId maps to -1 are skipped, and duplicates are added
						// only once.
						if(num_id != -1 && !mHasNotes.contains(num_id)) {
							mHasNotes.add(num_id);
						}
					}while(c.moveToNext());
				}
			}
			// Removing the pending invalidator first keeps at most one of them queued when several
			// reloads finish close together.
			mUiThreadHandler.removeCallbacks(mInvalidator);
			mUiThreadHandler.post(mInvalidator);
			if(c != null) {
				c.close();
			}
		}
	};

	private Runnable mGuestCacher = new Runnable() {
		@Override
		public void run() {
			Cursor c = null;
			try{
				c = mContext.getContentResolver().query(mIProviderHelper.getContentUri(BaseProvider.TINY_CONTACTS),
						PROJECTION_GUEST, null, null, null);
			}catch(Exception e){}
			synchronized(mPseudos) {
				mPseudos.clear();
				if(c != null && c.moveToFirst()) {
					do{
						// No duplicate check here, unlike the notes list; contains() in addData is
						// still correct with duplicates.
						mPseudos.add(c.getLong(0));
					}while(c.moveToNext());
				}
			}
			mUiThreadHandler.removeCallbacks(mInvalidator);
			mUiThreadHandler.post(mInvalidator);
			if(c != null) {
				c.close();
			}
		}
	};

	Runnable mInvalidator = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

	PhNoUtils mPhNoUtils;

	IProviderHelper mIProviderHelper;

	private ContactInfoCache(Context c, Handler handler) {
		super(c, handler, false);
		mPhNoUtils = PhNoUtils.getInstance();
		// Requires the application context to implement IProviderHelper, otherwise this cast
		// throws ClassCastException.
		mIProviderHelper = (IProviderHelper) mContext.getApplicationContext();
	}

	public static ContactInfoCache getInstance(Context context) {
		// Goes through the application's getSystemService, which builds the cache once and returns
		// it afterwards.
		return (ContactInfoCache) context.getApplicationContext().getSystemService(CONTACT_INFO_SERVICE);
	}

	public synchronized static ContactInfoCache createInstance(Context context, Handler handler) {
		// Always returns a new cache; the application keeps the single shared one.
		return new ContactInfoCache(context, handler);
	}

	@Override
	protected List<CICContentObesrver> getObservers() {
		// Sets the helper itself before use, so the result does not depend on whether the
		// constructor body has already run.
		mIProviderHelper = (IProviderHelper) mContext.getApplicationContext();
		List<CICContentObesrver> obss = new ArrayList<CICContentObesrver>(6);
		obss.add(new CICContentObesrver(CallLog.Calls.CONTENT_URI));
		obss.add(new CICContentObesrver(mIProviderHelper.getContentUri(BaseProvider.DIALAPP_NOTES)));
		obss.add(new CICContentObesrver(mIProviderHelper.getContentUri(BaseProvider.TINY_CONTACTS)));
		return obss;
	}

	@Override
	protected void onChangeUriContent(Uri uri) {
		if(uri.equals(CallLog.Calls.CONTENT_URI)) {
			// Each change notice starts its own thread or service call; there is no merging of
			// bursts here.
			mContext.startService(DialappIntentService.createDialerLogUpdater(mContext));
		}else if(uri.equals(mIProviderHelper.getContentUri(BaseProvider.TINY_CONTACTS))) {
			new Thread(mGuestCacher).start();
		}else if(uri.equals(mIProviderHelper.getContentUri(BaseProvider.DIALAPP_NOTES))){
			new Thread(mNotesCacher).start();
		}
	}

	@Override
	protected ContactInfo getInfoObject(long photo_id, String photo_URI, long contact_id, String lookup_key, String name, boolean isStarred,
			int label_type, String label, long lastContactedTsp, String number) {
		// isPseudo starts false; addData later sets both flags from the cached lists.
		return new ContactInfo(photo_id, photo_URI, contact_id, lookup_key, name, false, isStarred, label_type, label, lastContactedTsp, number);
	}

	@Override
	protected ContactInfo getBasicInfo(String number) {
		ContactInfo info = super.getBasicInfo(number);
		if(info != null) {
			boolean pse;
			try{
				pse = false;
				// Counts rows in TINY_CONTACTS for this contact id; any query error leaves the
				// entry marked as not pseudo.
				Cursor p = mContext.getContentResolver().query(mIProviderHelper.getContentUri(BaseProvider.TINY_CONTACTS), new String[]{"contact_id"},
						"contact_id" + "=" + info.contact_id, null, null);
				if(p != null) {
					pse = p.getCount() > 0 ? true : false;
				}
				if(p != null) {
					p.close();
				}
			}catch(Exception e){
				pse = false;
			}
			info.isPseudo = pse;
		}
		return info;
	}

	public boolean isPseudo(String number) {
		long key = getNumId(number);
		boolean seudo = false;
		// Answers only from cached entries: an invalid cache or an unknown number gives false,
		// with no query.
		if(mValid && mCache.containsKey(key)) {
			seudo = mCache.get(key).isPseudo;
		}
		return seudo;
	}

	public boolean hasNotes(String number) {
		long key = getNumId(number);
		boolean seudo = false;
		if(mValid && mCache.containsKey(key)) {
			seudo = mCache.get(key).hasNotes;
		}
		return seudo;
	}

	@Override
	protected void onStart() {
		//load the pseudos and notes
		new Thread(mGuestCacher).start();
		new Thread(mNotesCacher).start();
		mContext.startService(DialappIntentService.createDialerLogUpdater(mContext));
	}

	@Override
	protected void onStop() {
	}

	@Override
	protected void addData(long num_id, ContactInfo info) {
		synchronized(mPseudos) {
			// Flags are computed from the most recent list loads; an entry stored before a reload
			// keeps its old flags until the cache is rebuilt.
			info.isPseudo = mPseudos.contains(info.contact_id);
		}
		synchronized(mHasNotes) {
			info.hasNotes = mHasNotes.contains(getNumId(info.number));
		}
	}

	@Override
	protected long getNumId(String source) {
		return mPhNoUtils.getNumId(source);
	}
}
