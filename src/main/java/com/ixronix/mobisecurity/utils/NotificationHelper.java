package com.ixronix.mobisecurity.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * @Class NotificationHelper
 * @info This class used for show notification.
 */

public class NotificationHelper {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	/**
	 * Stays 1 until createNotification replaces it with newtask.
	 */
	private int NOTIFICATION_ID = 1;
	int icon;
	CharSequence tickerText;
	private PendingIntent mContentIntent;
	private CharSequence mContentTitle;
	private String title;

	/**
	 * The manager and notification are created only in createNotification. completed, failed and
	 * clearNotification use the manager outside a try, so calling them first throws
	 * NullPointerException.
	 */
	public NotificationHelper(Context context,String title) {
		this.mContext = context;
		this.title = title;
	}

	/**
	 * @param newtask id used for the notification
	 * @Description Create Notations and add them to the notification bar.
	 */
	public void createNotification(int newtask) {
		try {
			mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);

			// All later updates, completion and cancel calls reuse this ID, so they replace the
			// same status-bar entry.
			NOTIFICATION_ID = newtask;

			icon = android.R.drawable.stat_sys_download;
			tickerText = "Uploading...";
			long when = System.currentTimeMillis();

			mNotification = new Notification(icon, tickerText, when);
			String appName = title;
			String statusText = "Collecting data...";
			Intent fakeintent = new Intent();
			mContentTitle = appName;

			// Wraps an empty Intent with request code 0 and flags 0.
			mContentIntent = PendingIntent.getActivity(mContext, 0, fakeintent,
					0);
			// Set the info for the views that show in the notification panel.
			mNotification.setLatestEventInfo(mContext, mContentTitle,
					statusText, mContentIntent);
			// 0x00000002 is Notification.FLAG_ONGOING_EVENT. The user cannot swipe it away, so
			// completed, failed or clearNotification must cancel it.
			mNotification.flags = 0x00000002; // When set, this flag indicates
												// that
												// the
												// notification is in reference
												// to
												// something that
												// is ongoing, like a phone call.
												// It should not be set if this
												// notification in any way
												// refers to something that is
												// looking for user attention,
												// like a missed call.
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void progressUpdate(int currentImageCount, int totalImages) {
		try {
			
			String statusText = currentImageCount + " of " + totalImages
					+ " completed.";
			
			// Reuses mNotification and the same ID, so the entry is updated in place rather than
			// stacked.
			mNotification.setLatestEventInfo(mContext, mContentTitle,
					statusText, mContentIntent);
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void completed(int totalImages) {
		// Cancel first, then post a fresh Notification under the same ID. This drops the ongoing
		// flag set in createNotification.
		mNotificationManager.cancel(NOTIFICATION_ID);
		// icon and tickerText come from createNotification. Before that they are 0 and null.
		Notification completeNotification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		try {
			mContext.getPackageManager();
			Intent notificationIntent = new Intent();
			PendingIntent cIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, 0);
			completeNotification.setLatestEventInfo(mContext,
					"Upload Complete", totalImages + " Image(s) Uploaded.",
					cIntent);
			// Only FLAG_AUTO_CANCEL is set, so the entry is dismissible and clears on tap.
			completeNotification.flags = 0x00000010; // Setting the flag for making
														// the
														// notification Auto
														// cancel
			mNotificationManager.notify(NOTIFICATION_ID, completeNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description For notify server is failed.
	 */
	public void failed() {
		mNotificationManager.cancel(NOTIFICATION_ID);
		Notification completeNotification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		try {
			mContext.getPackageManager();
			Intent notificationIntent = new Intent();
			PendingIntent cIntent = PendingIntent.getActivity(mContext, 0,
					notificationIntent, 0);
			completeNotification
					.setLatestEventInfo(mContext, "Upload Failed",
							"Failed to upload to the server.", cIntent);
			completeNotification.flags = 0x00000010; // Setting the flag for making
														// the
														// notification Auto
														// cancel
			mNotificationManager.notify(NOTIFICATION_ID, completeNotification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

}
