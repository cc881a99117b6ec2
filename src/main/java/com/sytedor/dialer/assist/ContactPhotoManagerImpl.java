package com.sytedor.dialer.assist;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.sytedor.contactphotomanager.ContactPhotoManager;
import com.sytedor.contactphotomanager.DefaultImageProvider;
import com.sytedor.dialer.R;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads contact photos off the UI thread and keeps them in a memory cache sized by the device's
 * memory. A view gets the default picture at once, and its photo when it has been read, unless the
 * view has been asked for another photo meanwhile.
 */
public class ContactPhotoManagerImpl extends ContactPhotoManager {

	private static final long BIG_DEVICE_MEMORY = 640L * 1024 * 1024;

	private final Context mContext;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mLoader = Executors.newSingleThreadExecutor();
	private final LruCache<Object, Bitmap> mCache;
	/** The photo each view waits for. */
	private final Map<ImageView, Object> mPending = new WeakHashMap<ImageView, Object>();
	/** Loads held back while paused, queued on resume. */
	private final Map<ImageView, Runnable> mSkipped = new WeakHashMap<ImageView, Runnable>();
	private boolean mPaused;

	private final DefaultImageProvider mDefaultProvider = new DefaultImageProvider() {
		@Override
		public void applyDefaultImage(ImageView view, boolean isCircular, boolean fullSize) {
			view.setImageResource(fullSize ? R.drawable.ic_contact_picture_180_holo_light : R.drawable.ic_contact_picture_holo_light);
		}
	};

	private ContactPhotoManagerImpl(Context context) {
		mContext = context.getApplicationContext();
		int size = MemoryUtils.getTotalMemorySize() >= BIG_DEVICE_MEMORY ? 2 * 1024 * 1024 : 1024 * 1024;
		mCache = new LruCache<Object, Bitmap>(size) {
			@Override
			protected int sizeOf(Object key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static ContactPhotoManagerImpl createInstance(Context context) {
		return new ContactPhotoManagerImpl(context);
	}

	@Override
	public void loadPhoto(ImageView imageView, Uri photoUri, boolean isCircular, boolean darkTheme) {
		loadPhoto(imageView, photoUri, isCircular, darkTheme, mDefaultProvider);
	}

	@Override
	public void loadPhoto(ImageView imageView, Uri photoUri, boolean isCircular, boolean darkTheme,
			DefaultImageProvider defaultProvider) {
		load(imageView, photoUri, isCircular, defaultProvider);
	}

	@Override
	public void loadPhotoFromContactUri(ImageView imageView, Uri contactUri, boolean isCircular, boolean darkTheme) {
		load(imageView, contactUri == null ? null : Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY), isCircular, mDefaultProvider);
	}

	@Override
	public void loadPhoto(ImageView imageView, long photoId, boolean isCircular, boolean darkTheme) {
		loadPhoto(imageView, photoId, isCircular, darkTheme, mDefaultProvider);
	}

	@Override
	public void loadPhoto(ImageView imageView, long photoId, boolean isCircular, boolean darkTheme,
			DefaultImageProvider defaultProvider) {
		load(imageView, photoId > 0 ? Long.valueOf(photoId) : null, isCircular, defaultProvider);
	}

	private void load(final ImageView view, final Object key, final boolean isCircular, DefaultImageProvider defaultProvider) {
		synchronized (mPending) {
			mPending.put(view, key);
			mSkipped.remove(view);
		}
		Bitmap cached = key == null ? null : mCache.get(key);
		if (cached != null) {
			show(view, cached, isCircular);
			return;
		}
		(defaultProvider == null ? mDefaultProvider : defaultProvider).applyDefaultImage(view, isCircular, false);
		if (key == null) {
			return;
		}
		Runnable task = new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = read(key);
				if (bitmap == null) {
					return;
				}
				mCache.put(key, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (mPending) {
							if (!key.equals(mPending.get(view))) {
								return;
							}
						}
						show(view, bitmap, isCircular);
					}
				});
			}
		};
		if (mPaused) {
			synchronized (mPending) {
				mSkipped.put(view, task);
			}
			return;
		}
		mLoader.execute(task);
	}

	private void show(ImageView view, Bitmap bitmap, boolean isCircular) {
		if (isCircular) {
			RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
			d.setCircular(true);
			view.setImageDrawable(d);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	/** Reads a photo by its data row id or by its uri. */
	private Bitmap read(Object key) {
		try {
			if (key instanceof Uri) {
				InputStream in = mContext.getContentResolver().openInputStream((Uri) key);
				if (in == null) {
					return null;
				}
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
			Cursor c = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, ContactsContract.Data._ID + " = ?",
					new String[]{String.valueOf(key)}, null);
			if (c == null) {
				return null;
			}
			try {
				byte[] data = c.moveToFirst() ? c.getBlob(0) : null;
				return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				c.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void removePhoto(ImageView imageView) {
		synchronized (mPending) {
			mPending.remove(imageView);
		}
		imageView.setImageDrawable(null);
	}

	@Override
	public void refreshCache() {
		mCache.evictAll();
	}

	@Override
	public void pause() {
		mPaused = true;
	}

	@Override
	public void resume() {
		mPaused = false;
		synchronized (mPending) {
			for (Runnable task : mSkipped.values()) {
				mLoader.execute(task);
			}
			mSkipped.clear();
		}
	}

	/** Reads the photos of the starred contacts into the cache, off the UI thread, unless paused. */
	@Override
	public void preloadPhotosInBackground() {
		mLoader.execute(new Runnable() {
			@Override
			public void run() {
				Cursor c = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
						new String[]{ContactsContract.Contacts.PHOTO_ID}, ContactsContract.Contacts.STARRED
						+ " = 1 AND " + ContactsContract.Contacts.PHOTO_ID + " > 0", null, null);
				while (c != null && !mPaused && c.moveToNext()) {
					Long key = Long.valueOf(c.getLong(0));
					Bitmap bitmap = mCache.get(key) == null ? read(key) : null;
					if (bitmap != null) {
						mCache.put(key, bitmap);
					}
				}
				if (c != null) {
					c.close();
				}
			}
		});
	}

	@Override
	public void onTrimMemory(int level) {
		if (level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			mCache.evictAll();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onLowMemory() {
		mCache.evictAll();
	}
}
