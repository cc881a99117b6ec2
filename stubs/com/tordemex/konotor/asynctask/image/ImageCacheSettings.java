// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor.asynctask.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Memory cache settings for ImageLoader. Loaders given builders with the same name share one cache.
 */
public class ImageCacheSettings {
	private static final Map<String, LruCache<String, Bitmap>> sCaches = new HashMap<String, LruCache<String, Bitmap>>();

	/** Default: a tenth of the memory the app may use. */
	private static final float DEFAULT_PERCENT = 0.1f;

	public static class Builder {
		final String uniqueName;
		int memCacheSizeKb;

		public Builder(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
			setMemCacheSizePercent(context, DEFAULT_PERCENT);
		}

		/** percent: share (0.01 to 0.8) of the memory the app may use. */
		public void setMemCacheSizePercent(Context context, float percent) {
			if (percent < 0.01f || percent > 0.8f)
				throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
			memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/** The cache of this builder's name, made with the builder's size on first use. */
	static synchronized LruCache<String, Bitmap> cacheFor(Builder builder) {
		LruCache<String, Bitmap> cache = sCaches.get(builder.uniqueName);
		if (cache == null) {
			cache = new LruCache<String, Bitmap>(Math.max(1, builder.memCacheSizeKb)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return Math.max(1, value.getByteCount() / 1024);
				}
			};
			sCaches.put(builder.uniqueName, cache);
		}
		return cache;
	}
}
