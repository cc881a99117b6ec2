// Stand-in for the Konotor in-app chat SDK, which cannot be had here.
package com.tordemex.konotor;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.tordemex.konotor.access.K;
import com.tordemex.konotor.asynctask.image.ImageCacheSettings;
import com.tordemex.konotor.asynctask.image.ImageLoader;

/**
 * Shows one chat photo full screen; extra "kon_m" is its address. The close button ends the screen.
 */
public class KonotorPhotoViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(K.layout.konotor_photo_view);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		ImageLoader loader = new ImageLoader(getApplicationContext(), Math.max(dm.widthPixels, dm.heightPixels));
		loader.addImageCache(new ImageCacheSettings.Builder(getApplicationContext(), "k_cache"));
		loader.setLoadingImage(K.drawable.content_picture);
		loader.loadImage(getIntent().getStringExtra("kon_m"), (ImageView) findViewById(K.id.konotor_photo));

		findViewById(K.id.konotor_photo_close).setOnClickListener(new CloseClickListener(this));
	}
}
