/*
 * Runnable that the adapter's loadThumbnail posts to the UI thread. It shows the photo view and
 * starts loading the given URL into it through the adapter's pictureImageLoader.
 */
package com.tordemex.konotor.chat;

import android.view.View;
import android.widget.ImageView;

 final class ThumbnailLoader implements Runnable{
	 private MessageListAdapter adapter;
	        private final ImageView imageView;
	        private final String url;
	        
	        ThumbnailLoader(MessageListAdapter messageListAdapter,ImageView view, String imageUrl)
	        {
	            adapter = messageListAdapter;
	            imageView = view;
	            url = imageUrl;
	        }

	        @Override
	        public final void run()
	        {
	        	// Made visible first, so the loader's placeholder image appears while the picture
	        	// is fetched.
	        	imageView.setVisibility(View.VISIBLE);
	        	adapter.pictureImageLoader.loadImage(url, imageView);
	        }
	    }
