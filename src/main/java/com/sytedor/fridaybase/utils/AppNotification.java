/*
 * Builds status-bar notifications and posts them through the system NotificationManager.
 * Notifications passed to requestPostNotification wait in a queue and go out one at a time.
 * postNotification posts the head of the queue, sets isRunning, and schedules mFinishingRunnable
 * on a main-looper handler 500 ms later; that runnable clears the flag and posts the next entry.
 * For queued and update notifications, the notification ID comes from matching the context's
 * package name against a fixed set. Other methods build one-off notifications directly: one with a
 * caller-chosen ID, a foreground-service notification returned to the caller, and a tap-to-view
 * link notification.
 */
package com.sytedor.fridaybase.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.sytedor.fridaybase.R;

import java.util.ArrayList;

public class AppNotification {
	
	/**
	 * Stays true from a post until mFinishingRunnable runs, and while it is true new requests are
	 * only queued.
	 */
	private boolean isRunning = false;
	private NotificationManager mNotificationManager;
	protected Context mContext;
	private Handler mHandler = new Handler();
	/**
	 * The queue is first-in first-out, and index 0 is always the next notification to post.
	 */
	private ArrayList<NotificationObject> mNotificationQueue = new ArrayList<NotificationObject>();
	private Looper mLooper = Looper.getMainLooper();
	
	
	public AppNotification(Context context){
		mContext =context;
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Binding the handler to the main looper makes mFinishingRunnable run on the main thread,
		// whichever thread built this object.
		mHandler = new Handler(mLooper);
		// Loads AsyncTask on the main looper thread
		mHandler.post(new Runnable() {			
			@Override
			public void run() {
				try {
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Calling this from several places in quick succession spaces the posts out. For example,
	 * three requests made at once are posted at about 0 ms, 500 ms and 1000 ms.
	 */
	protected void requestPostNotification(NotificationObject notification){
		mNotificationQueue.add(notification);
		postNotification();
	}

	private void postNotification(){
		try {
			// A package name outside the four matched below still removes its head entry from the
			// queue without posting it.
			if(!isRunning&&mNotificationQueue.size()>0){
				isRunning = true;
				if(mContext.getPackageName().equals("com.sytedor.friday")){
					mNotificationManager.notify(14, mNotificationQueue.get(0).notification);
				}else if(mContext.getPackageName().equals("com.sytedor.trail")){
					mNotificationManager.notify(12, mNotificationQueue.get(0).notification);
				}else if(mContext.getPackageName().equals("com.sytedor.dialer")){
					mNotificationManager.notify(11, mNotificationQueue.get(0).notification);
				}else if(mContext.getPackageName().equals("com.sytedor.dejavu")){
					mNotificationManager.notify(13, mNotificationQueue.get(0).notification);
				}				
				
				mNotificationQueue.remove(0);
				// Removing any pending runnable first keeps at most one finishing runnable
				// scheduled.
				mHandler.removeCallbacks(mFinishingRunnable);
				mHandler.postDelayed(mFinishingRunnable, 500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Runnable mFinishingRunnable = new Runnable() {
		@Override
		public void run() {
			isRunning = false;
			// Each pass posts one entry and schedules the next pass, so the queue drains at one
			// post per 500 ms.
			if(mNotificationQueue.size()>0){
				postNotification();
			}
		}
	};

	/**
	 * Cancels the single ID chosen from the package name, and does nothing for an unmatched
	 * package.
	 */
	public void cancelNotification(){

		if(mContext.getPackageName().equals("com.sytedor.friday")){
			mNotificationManager.cancel(10);
		}else if(mContext.getPackageName().equals("com.sytedor.trail")){
			mNotificationManager.cancel(12);
		}else if(mContext.getPackageName().equals("com.sytedor.dialer")){
			mNotificationManager.cancel(11);
		}else if(mContext.getPackageName().equals("com.sytedor.dejavu")){
			mNotificationManager.cancel(13);
		}				
	}

	public void cancelAllNotifications() {
		mNotificationManager.cancelAll();
	}
	
	/**
	 * notificationFlags is OR'd into Notification.flags, so it must hold flag bits. A null
	 * returnPendingIntent is replaced by one wrapping an empty Intent. This method uses the
	 * context argument, not mContext.
	 */
	public void showUtilNotifications(Context context, final int notificationId,final String contentTitle,
			final String contentMessage, final int notificationFlags,
			final PendingIntent returnPendingIntent) {
		PendingIntent returnIntent = returnPendingIntent;
		if (returnIntent == null) {
			final Intent notificationIntent = new Intent();
			// Request code 0 with FLAG_UPDATE_CURRENT means a later call with an equal intent
			// updates this PendingIntent's extras rather than creating a separate one.
			returnIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);
		// Only the default lights are requested, so no default sound or vibration is added.
		final Notification Notif = mBuilder.setContentTitle(contentTitle)
				.setContentText(contentMessage)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setSmallIcon(R.drawable.ic_stat_notify_friday)
				.setContentIntent(returnIntent).build();
		Notif.flags |= notificationFlags;
		final NotificationManager notifyMngr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an ID that is already showing replaces that notification.
		notifyMngr.notify(notificationId, Notif);
	}
	
	/**
	 * The title comes from the package name and falls back to the app_name_friday string for
	 * unmatched packages. The notification is only built and returned, never posted here.
	 */
	public Notification getUtilNotification(Context context) {
		final Intent notificationIntent = new Intent();
		PendingIntent mReturnPendingIntent = PendingIntent.getActivity(
				context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context);

		String title;
		if (context.getPackageName().equals("com.sytedor.friday")) {
			title = context.getString(R.string.app_name_friday);
		} else if (context.getPackageName().equals(
				"com.sytedor.trail")) {
			title = context.getString(R.string.app_name_trails);
		} else if (context.getPackageName().equals(
				"com.sytedor.dialer")) {
			title = context.getString(R.string.app_name_dialer);
		} else if (context.getPackageName().equals(
				"com.sytedor.dejavu")) {
			title = context.getString(R.string.app_name_dejavu);
		} else {
			title = context.getString(R.string.app_name_friday);
		}
		final Notification Notif = mBuilder
				.setContentTitle(title)
				.setContentText(context.getString(R.string.initializing))
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setSmallIcon(R.drawable.ic_stat_notify_friday)
				.setContentIntent(mReturnPendingIntent).build();
		// Marks the notification with the foreground-service flag.
		Notif.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		return Notif;
	}
	
	/**
	 * linkToMarket is parsed as a URI and opened with ACTION_VIEW when the notification is tapped.
	 * Any exception while building or posting is printed and otherwise ignored, and an unmatched
	 * package posts nothing.
	 */
	public void showUtilActionNotifications(final String appHasUpdated,
			final String linkToMarket) {

		try {
			final Intent tempI = new Intent(Intent.ACTION_VIEW);
			tempI.setData(Uri.parse(linkToMarket));
			final PendingIntent returnIntent = PendingIntent.getActivity(
					mContext, 0, tempI, PendingIntent.FLAG_UPDATE_CURRENT);
			final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					mContext);
			final Notification Notif = mBuilder
					.setContentTitle(mContext.getString(R.string.app_name))
					.setContentText(appHasUpdated)
					.setDefaults(Notification.DEFAULT_LIGHTS)
					.setSmallIcon(R.drawable.ic_stat_notify_friday)
					.setContentIntent(returnIntent).build();
			// FLAG_AUTO_CANCEL removes the notification once the user taps it.
			Notif.flags |= Notification.FLAG_AUTO_CANCEL;
			if (mContext.getPackageName().equals(
					"com.sytedor.friday")) {
				mNotificationManager.notify(10, Notif);
			} else if (mContext.getPackageName().equals(
					"com.sytedor.trail")) {
				mNotificationManager.notify(12, Notif);
			} else if (mContext.getPackageName().equals(
					"com.sytedor.dialer")) {
				mNotificationManager.notify(11, Notif);
			} else if (mContext.getPackageName().equals(
					"com.sytedor.dejavu")) {
				mNotificationManager.notify(13, Notif);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Pairs a type code with a Notification; postNotification reads only the notification.
	 */
	public class NotificationObject{
		int notifitacionType;
		Notification notification;

		public NotificationObject(int action,Notification notification) {
			this.notifitacionType = action;
			this.notification = notification;
		}		
	}
}
