/*
 * Shows one tutorial page from arguments set by the activity's adapter. Position equal to count
 * inflates the end layout; every other position shows a title, a description and an image. Once
 * layout has run, the image is scaled to fit its container, using one aspect ratio when text is
 * shown and another when it is not. When text is shown, the image is loaded from its URL;
 * otherwise a bundled drawable is used. showText lets the adapter change the mode of a fragment it
 * reuses.
 */
package com.sytedor.dialer.ui.subfeature;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.utils.ImageUtils;
import com.sytedor.dialer.utils.LoadFonts;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

public class TutorialPagerFragment extends Fragment {
	
	public static final float IMAGE_WIDTH_PIXEL = 768f;
	public static final float IMAGE_WIDTH_PIXEL_START = 780f;

	public static final float IMAGE_HEIGHT_PIXEL = 966f;
	public static final float IMAGE_HEIGHT_PIXEL_START = 1500f;

    /**
     * About 1.258 (966/768): the height-to-width ratio used when text is shown.
     */
    public static final float HEIGHT_BY_WIDTH = IMAGE_HEIGHT_PIXEL / IMAGE_WIDTH_PIXEL;
    /**
     * About 1.923 (1500/780): the ratio used before the text is shown.
     */
    public static final float HEIGHT_BY_WIDTH_START = IMAGE_HEIGHT_PIXEL_START / IMAGE_WIDTH_PIXEL_START;

    public static final String BUNDLE_POSITION = "mPosition";
    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_CONTENT = "content";
    public static final String BUNDLE_IMAGE_ID = "imageres";
    public static final String BUNDLE_COUNT = "count";
    public static final String BUNDLE_SHOW_TEXT = "showText";
    public static final String BUNDLE_TEXT_ROWS = "textRows";
    
    
	int mPosition = 0;
	boolean mShowText = true;
	Handler mHandler = new Handler();
	private int mCount = 0;
    private String mTitle = "";
    private String mContent = "";
    private String mImageUrl;
    private int mTextRows = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
        mPosition = mBundle.getInt(BUNDLE_POSITION);
        mCount = mBundle.getInt(BUNDLE_COUNT);
        
        mTitle = mBundle.getString(BUNDLE_TITLE);
        mContent = mBundle.getString(BUNDLE_CONTENT);
        mShowText = mBundle.getBoolean(BUNDLE_SHOW_TEXT);
        mImageUrl = mBundle.getString(BUNDLE_IMAGE_ID);
        mTextRows = mBundle.getInt(BUNDLE_TEXT_ROWS, 1);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View mView = null;
        // Inflated with a null parent, so attach and measure are left to the pager.
        if (mPosition!=mCount) {
            mView = inflater.inflate(R.layout.adapter_tutorial, null, false);
        } else {
            mView = inflater.inflate(R.layout.adapter_tutorial_end, null, false);
        }
	    return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    if (mPosition!=mCount) {
	        final View view = getView();
	        
	        final View belowIcs = view.findViewById(R.id.lay_tutorial_below_ics);
	        final TextView titleTextView = (TextView) view.findViewById(R.id.txt_title_tutorial);
	        final TextView descTextView = (TextView) view.findViewById(R.id.txt_title_description);
	        // Uses the row count the activity measured, so short descriptions take the same height
	        // as long ones.
	        descTextView.setMinLines(mTextRows);
	        titleTextView.setTypeface(LoadFonts.getInstance().getLight());
	        descTextView.setTypeface(LoadFonts.getInstance().getLight());
	        final ImageView tutImageView = (ImageView) view.findViewById(R.id.img_vpager_tutorial);
	        
	        //run a post to make sure Image's height is proper when we scale
	        view.findViewById(R.id.lay_img_adapter_tutorial).post(new Runnable() {
				
				@Override
				public void run() {
					 // Any exception thrown while scaling is caught and ignored.
					 try {
						 int mHeight = view.findViewById(R.id.lay_img_adapter_tutorial).getHeight();
						 if(mShowText) {
							 ImageUtils.scaleHeightWithWidth(tutImageView, HEIGHT_BY_WIDTH, getFixedImageWidth(mHeight,HEIGHT_BY_WIDTH));
						 } else {
							 ImageUtils.scaleHeightWithWidth(tutImageView, HEIGHT_BY_WIDTH_START, getFixedImageWidth(mHeight,HEIGHT_BY_WIDTH_START));
						 }
                   	 } catch(Exception e) {

                     }
				}

			});
	   
	        
	        // The remote image is used only in text mode; otherwise the bundled placeholder is
	        // shown.
	        if(mShowText) {
                UrlImageViewHelper.setUrlDrawable((ImageView)view.findViewById(R.id.img_vpager_tutorial),
                        mImageUrl);
            } else  {
                ((ImageView)view.findViewById(R.id.img_vpager_tutorial)).setImageResource(R.drawable.tutorial);
            }
	        titleTextView.setText(mTitle);
	        descTextView.setText(mContent);
	        if(mShowText) {
	            belowIcs.setVisibility(View.VISIBLE);
	        } else {
	            belowIcs.setVisibility(View.INVISIBLE);
	        }
	    } else {
            final View view = getView();
            ((TextView)view.findViewById(R.id.txt_title_tutorial_end)).setTypeface(LoadFonts.getInstance().getMediumItalic());
            ((TextView)view.findViewById(R.id.txt_desc_tutorial_end)).setTypeface(LoadFonts.getInstance().getLightItalic());
            ((Button)view.findViewById(R.id.btn_tutorial_end)).setTypeface(LoadFonts.getInstance().getLightItalic());
        }
	    super.onActivityCreated(savedInstanceState);
	}
	
	public void showText(boolean showText) {
	    mShowText = showText;
	    // Before onCreateView there is no view, so only the flag is stored, and onActivityCreated
	    // applies it later. The null check skips layouts that have no text block.
	    if (getView()!=null) {
	        final View belowIcs = getView().findViewById(R.id.lay_tutorial_below_ics);
	        if(belowIcs != null) {
	            if(showText) {
	                belowIcs.setVisibility(View.VISIBLE);
	            } else {
	                belowIcs.setVisibility(View.INVISIBLE);
	            }
	        }
        }
	}
	
	/**
	 * Returns the full screen width unless that width times the ratio is taller than the
	 * container; in that case it returns height / ratio. For example, with width 1080, height 1200
	 * and ratio 1.258, the scaled height is 1358, which is over 1200, so the result is 954.
	 */
	private int getFixedImageWidth(int mHeight,float heightByWidth) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int mWidth = metrics.widthPixels;
		int mFixedImageWidth = ((mWidth) * (heightByWidth)) > (mHeight) ? (int) ((float) mHeight / heightByWidth)
				: (metrics.widthPixels);
		return mFixedImageWidth;
	}

}
