/*
 * Manages a wallpaper picture for a host view: an ImageView that fills a FrameLayout and crops its
 * picture to fit. The constructor puts a default wallpaper drawable, index 0 of the Wallpaper
 * styled attributes, into that ImageView and sets a background drawable, index 1, on the host
 * view. setWallPaper later swaps the picture, restoring the default on null or loading a path or
 * URL through UrlImageViewHelper. The host must add getImageView() to its layout for the picture
 * to appear.
 */
package com.sytedor.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sytedor.dialer.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.io.File;

public class WallPaperHelper {

    Context mContext;

    Drawable mWallPaper;

    String mLocalUrl;

    /**
     * Created on the first call to getImageView and reused after that; setWallPaper loads a URL
     * only once it exists.
     */
    ImageView mIv;

    /**
     * When attrs is null, neither drawable is read and the image view is not created here.
     */
    public WallPaperHelper(Context context, AttributeSet attrs, int defStyle, View v) {
        this.mContext = context;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.Wallpaper, defStyle, 0);
            mWallPaper = a.getDrawable(0);
            if (mWallPaper != null) {
                // This first call creates the image view, so mIv is non-null whenever mWallPaper
                // is.
                getImageView().setImageDrawable(mWallPaper);
            }
            Drawable background = a.getDrawable(1);
            if (background != null) {
                v.setBackgroundDrawable(background);
            }
            a.recycle();
        }
    }

    /**
     * The layout params are FrameLayout params, so the view is meant to be added to a FrameLayout.
     */
    ImageView getImageView() {
        if (mIv == null) {
            mIv = new ImageView(mContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mIv.setLayoutParams(lp);
            mIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return mIv;
    }

    public void setWallPaper(final String localUrl) {
        mLocalUrl = localUrl;
        // A null path restores the XML default, and mIv exists in that case because it was created
        // along with mWallPaper; with no default, the current picture stays.
        if (localUrl == null) {
            if (mWallPaper != null) {
                mIv.setImageDrawable(mWallPaper);
            }
        } else if (mIv != null) {
            // The image is loaded without a target view. The result is copied onto mIv, and a null
            // bitmap leaves the current image in place. A plain file path is loaded as a file: URL.
            UrlImageViewHelper.loadUrlDrawable(mContext,
                    localUrl.startsWith("/") ? Uri.fromFile(new File(localUrl)).toString() : localUrl,
                    new UrlImageViewCallback() {

                        @Override
                        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url,
                                boolean loadedFromCache) {
                            if (loadedBitmap != null) {
                                mIv.setImageBitmap(loadedBitmap);
                            }

                        }
                    });
        }
    }
}
