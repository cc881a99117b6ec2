/*
 * Shows a prompt asking the user to rate or share the dialer, and decides through showButton
 * whether that prompt is due. A background thread reads the primary email and account details,
 * then posts back to the UI thread to fill the title text and icon. When an account image URL
 * exists, GetUserImageTask downloads a size-adjusted version. Both rating targets and the content
 * text go through mClickListener, which records a "never" state and opens the store listing. The
 * later button records a "hidden" state with a timestamp, and showButton reads both against the
 * install timestamp. The PlusClient is connected in onStart and disconnected in onStop.
 */
package com.sytedor.dialer.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytedor.dialer.R;
import com.sytedor.dialer.assist.IntentHelper;
import com.sytedor.dialer.ui.assist.Icons;
import com.sytedor.fridaybase.BaseApplication;
import com.sytedor.fridaybase.db.PreferenceApp;
import com.sytedor.fridaybase.ui.BaseActivityIcsAbove;
import com.sytedor.fridaybase.utils.AppUtils;
import com.sytedor.fridaybase.utils.PrimaryAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PlayStoreReviewActivity extends BaseActivityIcsAbove implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
	
    /** The request code passed to the +1 button. */
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private static final String DIALAPP_PLAYSTORE_URL = "https://play.google.com/store/apps/details?id=com.sytedor.dialer";
    
    private PlusClient mPlusClient;
    private PlusOneButton mPlusOneSmallButton;
    private Button mMarketButton;
    private Button mLaterButton;
    /**
     * Values stored under the "spone" preference: STAT_HIDDEN by the later button, STAT_NEVER by
     * any rating click. showButton compares against them.
     */
    static int STAT_HIDDEN = 5;
	static int STAT_NEVER = 2;
	static long INTERVAL = 7 * 86400000L; // 7 DAYS
	
	ImageView mTitle_image;
	Handler mUIHandler = new Handler();
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playstore_review);

        mPlusClient = new PlusClient.Builder(this, this, this)
                .clearScopes().build();

        initVariables();
        initListeners();
        // The email and account lookup runs off the UI thread. All view updates are posted back
        // through mUIHandler, which was created with the activity.
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String mailid = ((BaseApplication)getApplication()).getPrimaryEmail();
				final PrimaryAccount mPrimaryAccount = new PrimaryAccount();
		        AppUtils.getPrimaryAccountName(mContext, mPrimaryAccount);
		        
					mUIHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Falls back to a fixed drawable when the Icons singleton has not been
							// created yet.
							mTitle_image.setImageResource(Icons.getInstance() == null? R.drawable.dapp_contact_known_lt : Icons.getInstance().CONTACT_KNOWN);
							((TextView) findViewById(R.id.pr_content_text)).setText(getString(R.string.review_message, getString(R.string.app_name_dialer)));
							// With no email, shows a generic review title over the app name. With
							// one, shows the "by" title over the account name, or over the email
							// when no name was found.
							if(mailid == null ) {
								((TextView) findViewById(R.id.pr_title_text_top)).setText(getString(R.string.sfc_review));
				    			((TextView) findViewById(R.id.pr_title_text_bottom)).setText(getString(R.string.app_name_dialer));
							} else {
								((TextView) findViewById(R.id.pr_title_text_top)).setText(R.string.sgfc_review_by);
				    			if(mPrimaryAccount.mName == null){
				    				((TextView) findViewById(R.id.pr_title_text_bottom)).setText(mailid);
				    			} else {
				    				((TextView) findViewById(R.id.pr_title_text_bottom)).setText(mPrimaryAccount.mName);
				    			}
							}
							
							if (mailid != null
									&& (mPrimaryAccount != null && mPrimaryAccount.mImageUrl != null)) {
								// Posted to the image view, so its height is read when that
								// runnable runs and is used as the requested image size.
								mTitle_image.post(new Runnable() {

									@Override
									public void run() {
										StringBuilder builder = new StringBuilder();
										// An existing "sz=" parameter and everything after it are
										// cut off; otherwise "&" or "?" is appended as needed. For
										// a height of 96, a URL ending "?sz=50" and a URL with no
										// query both end up ending "?sz=96", and one ending "?a=1"
										// ends "?a=1&sz=96".
										if (mPrimaryAccount.mImageUrl
												.contains("sz=")) {
											builder.append(mPrimaryAccount.mImageUrl
													.substring(
															0,
															mPrimaryAccount.mImageUrl
																	.indexOf("sz=")));

										} else {
											builder.append(mPrimaryAccount.mImageUrl);
											if (mPrimaryAccount.mImageUrl
													.contains("?"))
												builder.append("&");
											else
												builder.append("?");
										}
										builder.append("sz=");
										builder.append(mTitle_image
												.getHeight());
										new GetUserImageTask().execute(builder
												.toString());
									}
								});

							}
						}
					});
			}
		}).start();
    }

    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, launching when an instance is already in the task clears the
     * activities above it instead of stacking a new copy.
     */
    public static Intent getLaunchIntent(Context context) {
		Intent in = new Intent(context, PlayStoreReviewActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return in;
	}
    
    private void initVariables() {
    	mPlusOneSmallButton = (PlusOneButton) findViewById(R.id.pr_action_plusone);
    	mMarketButton = (Button) findViewById(R.id.pr_action_market);
    	mLaterButton= (Button)findViewById(R.id.pr_action_later);
    	mTitle_image=(ImageView)findViewById(R.id.pr_title_icon);
    	// Initial icon; the background thread later replaces it, and a downloaded photo may
    	// replace it again.
    	mTitle_image.setImageResource(Icons.getInstance(mContext).CONTACT_KNOWN);
	}

    private void initListeners() {
    	mMarketButton.setOnClickListener(mClickListener);
    	findViewById(R.id.pr_rating).setOnClickListener(mClickListener);
        findViewById(R.id.pr_rating).setClickable(true);
        findViewById(R.id.pr_content_text).setOnClickListener(mClickListener);
    	mLaterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Snoozes the prompt: showButton stays false until INTERVAL has passed since this
				// timestamp.
				PreferenceApp.getInstance(mContext).addPreference("spone", STAT_HIDDEN);		
				PreferenceApp.getInstance(mContext).addPreference("sponetsp", System.currentTimeMillis());
				finish();
			}
		});
    ((ImageButton) findViewById(R.id.imb_playstore_review_share)).setOnClickListener(new View.OnClickListener() {

	public void onClick(View arg0) {
	    startActivity(IntentHelper.createShareIntent(getString(R.string.appshare_subject, getString(R.string.app_name_dialer)), DIALAPP_PLAYSTORE_URL));
	}
   });
   // Returning true consumes every touch, so the rating view's normal click never fires; the
   // action runs only from ACTION_UP here.
   findViewById(R.id.pr_rating).setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
		mClickListener.onClick(v);
            } 
	    return true;
        }
    });
    }
    
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // STAT_NEVER is saved before the store is opened, so showButton returns false from
            // then on even if the launch fails.
            PreferenceApp.getInstance(mContext).addPreference("spone", STAT_NEVER);

            Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.sytedor.dialer"));
            // If no activity can handle the market intent, the exception is printed and the screen
            // still closes.
            try {
            	startActivity(goToMarket);
            } catch(Exception e){
            	e.printStackTrace();
            }
            finish();
        }
    };
    
	public static boolean showButton(Context context) {
		boolean shouldShow = false;
		// -1 marks a missing preference. Without an install timestamp the prompt is never due.
		long installtsp = PreferenceApp.getInstance(context).getLong("installtsp", -1);
		long skippedtsp = PreferenceApp.getInstance(context).getLong("sponetsp", -1);
		int key = PreferenceApp.getInstance(context).getInt(
				"spone", -1);
		if(installtsp == -1)
			return shouldShow;
		// Example with a 7-day interval: installed 10 days ago with no saved key gives true. With
		// STAT_HIDDEN and a skip 3 days ago it gives false, and after a skip 8 days ago it gives
		// true. A saved STAT_NEVER always gives false.
		if ((System.currentTimeMillis() - installtsp) > INTERVAL && key != STAT_NEVER) {
			if(key == STAT_HIDDEN){
				if((System.currentTimeMillis() - skippedtsp) > INTERVAL) {
					shouldShow = true;
				} 
			} else {
				shouldShow = true;
			}
		}
		return shouldShow;
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so the client is connected only while the activity is
        // started.
        mPlusClient.connect();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the state of the +1 button each time the activity receives focus.
        mPlusOneSmallButton.initialize(
                DIALAPP_PLAYSTORE_URL, PLUS_ONE_REQUEST_CODE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlusClient.disconnect();
    }

    /**
     * The connection callbacks are required by the interfaces and do nothing here.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onDisconnected() {
    }
    
    /**
     * Downloads the account photo for mTitle_image on a background thread and sets it on the UI
     * thread.
     */
    class GetUserImageTask extends AsyncTask<String, int[], Bitmap> {

		private DefaultHttpClient mHttpClient;

		public GetUserImageTask( ) {
			// EMPTY
		}
		
		private InputStream fetch(String urlString)
				throws MalformedURLException, IOException {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// Kept in a field so doInBackground's finally block can shut its connection manager
			// down.
			mHttpClient = httpClient;
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			return response.getEntity().getContent();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String url = params[0];
			InputStream photoInputStream = null;
			try {
				if (url != null) {
					try {

						photoInputStream = fetch(url);
					} catch (Exception exe) {
						exe.printStackTrace();
					}
				}
				if(photoInputStream == null) return null;
				Bitmap viewFromDecodedBitmap = BitmapFactory.decodeStream(
						photoInputStream, null, null);
				return viewFromDecodedBitmap;
			} finally {
				if (photoInputStream != null) {
					try {
						// The stream is closed and the connection manager shut down whether
						// decoding succeeded or not.
						photoInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (mHttpClient != null) {
					mHttpClient.getConnectionManager().shutdown();
				}
			}
		}

		protected void onPostExecute(Bitmap bitmapResult) {
			// A null result, from a missing URL, a failed fetch or an undecodable image, leaves
			// the current icon in place.
			if (bitmapResult != null) {
				mTitle_image.setImageBitmap(bitmapResult);
			}
			super.onPostExecute(bitmapResult);
		}
	}
}
