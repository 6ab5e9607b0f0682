/*
 * Handles two kinds of broadcast. After a boot it recreates the notification channel and
 * reschedules every saved reminder. For an alarm set by NotificationScheduler.setReminder, it
 * looks up the saved record by the NOTIFICATION_ID extra and shows it.
 */
package edu.torvomex.aupassport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {


	static final String TAG = "Notification Receiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction() != null && context != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
		{
			// Boot up event for this app received, recreate all alarms from scratch
			Log.d(TAG, "BOOT COMPLETED");

			NotificationScheduler.initChannels(App.get().getApplicationContext());
			NotificationScheduler.UpdateAllNotifications();

		} else {
			// Show the saved notification for the alarm's ID
			int notificationID = intent.getIntExtra("NOTIFICATION_ID", 0);
			NotificationDataObject savedNotification = NotificationDataObject.GetSavedNotification(notificationID);
			if(savedNotification != null) {
				NotificationScheduler.showNotification(context, MainActivity.class,
						notificationID, savedNotification.title, savedNotification.message);
			}
		}
	}
}
