// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.asynctask.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.tordemex.konotor.common.KonotorUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures into image views off the main thread, scaled down to about imageSize pixels on the
 * longer side. content:, file: and android.resource: addresses are read through the content resolver,
 * http(s) addresses over the network. While loading, the view shows the loading image. A view that
 * was given another address meanwhile is left alone.
 */
public class ImageLoader {
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);

	private final Context mContext;
	private final int mImageSize;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private int mLoadingImage;
	private LruCache<String, Bitmap> mCache;

	public ImageLoader(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void addImageCache(ImageCacheSettings.Builder builder) {
		mCache = ImageCacheSettings.cacheFor(builder);
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null)
			return;
		final String key = url + "#" + mImageSize;
		Bitmap cached = mCache != null ? mCache.get(key) : null;
		imageView.setTag(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (mLoadingImage != 0)
			imageView.setImageResource(mLoadingImage);
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(url);
				if (bitmap == null)
					return;
				if (mCache != null)
					mCache.put(key, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private InputStream open(String url) throws IOException {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if ("http".equals(scheme) || "https".equals(scheme))
			return new URL(url).openStream();
		return mContext.getContentResolver().openInputStream(uri);
	}

	/** Decodes the picture at url, sampled down so its longer side is near mImageSize; null on failure. */
	Bitmap decode(String url) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			InputStream in = open(url);
			try {
				BitmapFactory.decodeStream(in, null, bounds);
			} finally {
				in.close();
			}
			int sample = 1;
			int longer = Math.max(bounds.outWidth, bounds.outHeight);
			while (mImageSize > 0 && longer / (sample * 2) >= mImageSize)
				sample *= 2;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = open(url);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			KonotorUtil.logException(e);
			return null;
		}
	}
}
