/*
 * Schedules, cancels and posts event reminders through the platform alarm and notification
 * services. setReminder parses an event's date and start time, enables the receiving component,
 * and sets an exact wake-up alarm one hour earlier whose broadcast carries the event ID. When the
 * alarm fires, the receiver calls showNotification on the "Default" channel that initChannels
 * creates. cancelReminder rebuilds the matching pending intent to drop the alarm.
 * UpdateAllNotifications walks every loaded event, clearing each stored reminder and re-saving
 * only those still ahead.
 */
package edu.torvomex.aupassport;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public class NotificationScheduler {

	public static final String TAG = "Notification Scheduler";


	//set up notification reminders with the alarm manager for the event
	public static void setReminder(Context context, Class<?> cls, Event event)
	{
		int notificationId = event.getID();

		//get calendar entry for notification, one hour before the event starts
		Calendar calendar = Calendar.getInstance();
		// Uses the same format and one-hour offset as NotificationDataObject, so the alarm time
		// matches the saved fireTime. An unparseable date returns before anything is scheduled.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
		try {
			calendar.setTime(simpleDateFormat.parse(event.getDate() + " " + event.getStartTime()));
			calendar.setTimeInMillis(calendar.getTimeInMillis() - (1000 * 60 * 60));
		}
		catch (Exception e){
			Log.e("", e.getMessage());
			return;
		}

		ComponentName receiver = new ComponentName(context, cls);
		PackageManager pm = context.getPackageManager();

		// Enabling the receiver component at runtime lets it receive the alarm broadcast;
		// cancelReminder may disable it again.
		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);

		Intent alarmIntent = new Intent(context, cls);
		alarmIntent.putExtra("NOTIFICATION_ID", notificationId);
		// The event ID is the request code, so each event gets its own pending intent.
		// FLAG_UPDATE_CURRENT refreshes the extra, and setting an alarm with an equal pending
		// intent replaces the earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		Objects.requireNonNull(alarmManager).setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

	}

	//cancel a reminder
	public static void cancelReminder(Context context, Class<?> cls, int notificationID)
	{
		// Disable a receiver once no other reminder is stored
		ComponentName receiver = new ComponentName(context, cls);
		PackageManager pm = context.getPackageManager();

		// Checked before the cancel, so whether the receiver is turned off depends on the stored
		// ID list as it stands at call time.
		if (!NotificationStorageManager.get().HasNotifications()) {
			pm.setComponentEnabledSetting(receiver,
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
					PackageManager.DONT_KILL_APP);
		}

		// No extra is needed here because pending-intent matching ignores extras; the same
		// component and request code find the alarm that setReminder set.
		Intent alarmIntent = new Intent(context, cls);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Objects.requireNonNull(alarmManager).cancel(pendingIntent);
		pendingIntent.cancel();
	}

	//show the notification
	public static void showNotification(Context context, Class<?> cls, int notificationId, String title, String message) {
		Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Intent notificationIntent = new Intent(context, cls);
		// CLEAR_TOP together with the parent stack from TaskStackBuilder gives a normal back stack
		// when the notification is tapped.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(cls);
		stackBuilder.addNextIntent(notificationIntent);
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
		// The "Default" channel ID must match the one initChannels creates for the notification to
		// appear on Android O and later.
		Notification notification = new NotificationCompat.Builder(context, "Default")
				.setContentTitle(title)
				.setContentText(message).setAutoCancel(true)
				.setSound(notificationSound)
				.setSmallIcon(R.drawable.btn_stamp)
				.setContentIntent(pendingIntent).build();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under the event ID replaces any notification already shown for that event.
		Objects.requireNonNull(notificationManager).notify(notificationId, notification);
	}

	//init channel
	public static void initChannels(Context context) {
		// Notification channels exist only from Android O, so older versions need nothing here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		NotificationManager notificationManager = Objects.requireNonNull((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		NotificationChannel channel = new NotificationChannel(
				"Default",
				"Upcoming Events",
				NotificationManager.IMPORTANCE_DEFAULT);
		channel.setDescription("Notifications for upcoming events that you have marked.");
		notificationManager.createNotificationChannel(channel);
	}

	//reschedule all saved notifications
	public static void UpdateAllNotifications(){
		for(int i = 0; i < EventManager.get().eventCount(); ++i) {

			Event event = EventManager.get().eventAtIndex(i);
			int notificationID = event.getID();

			NotificationDataObject obj = NotificationDataObject.GetSavedNotification(notificationID);
			//reschedule the notification if one was saved
			if(obj != null) {
				// The old alarm and record are cleared first, so a past or unparseable event ends
				// with neither.
				cancelReminder(App.get().getApplicationContext(), NotificationReceiver.class, notificationID);
				NotificationDataObject.DeleteSavedNotification(notificationID);

				//get calendar entry for notification
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
				try {
					calendar.setTime(simpleDateFormat.parse(event.getDate() + " " + event.getStartTime()));
					calendar.setTimeInMillis(calendar.getTimeInMillis() - (1000 * 60 * 60));
					//we need to ignore old events
					if (calendar.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()){
						NotificationDataObject newNotify = new NotificationDataObject(event);
						newNotify.save();

						setReminder(App.get().getApplicationContext(), NotificationReceiver.class, event);
						Log.e("TESTING   ", "Updating notification");
					}
					else
						Log.e("test   ", "notification dleted");

				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}
}
