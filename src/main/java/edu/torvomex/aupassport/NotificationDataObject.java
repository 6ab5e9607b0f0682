/*
 * Holds one event reminder's title, start-time message, ID and fire time, and saves it as JSON in
 * the default shared preferences under the key "notification_" plus the event ID. The constructor
 * works out the fire time from the event's date and start time. save and SaveNotification write
 * the record, GetSavedNotification reads it back by ID, and DeleteSavedNotification removes it.
 * The scheduler and the receiver find records through that same key.
 */
package edu.torvomex.aupassport;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

//Used to store data for notifications
public class NotificationDataObject {

	//for debugging purposes
	public static String TAG = "Notification Data Object";

	//Notification data
	public String title = "";
	public String message = "";
	public int iconID = 0;
	public int id = 0;
	public Calendar fireTime;

	public NotificationDataObject(Event event){
		this.title = event.getTitle();
		this.message = event.getStartTime();
		this.id = event.getID();
		this.iconID = 0;

		// Fire one hour before the event starts
		this.fireTime = Calendar.getInstance();
		// The pattern takes a date followed by a time such as "7:30 PM". The parsed instant is
		// moved back 3,600,000 ms, so that start gives a 6:30 PM fire time. If parsing throws,
		// fireTime keeps the moment the object was built.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
		try {
			this.fireTime.setTime(simpleDateFormat.parse(event.getDate() + " " + event.getStartTime()));
			this.fireTime.setTimeInMillis(this.fireTime.getTimeInMillis() - (1000 * 60 * 60));
		}
		catch (Exception e){
			Log.e(TAG, e.getMessage());
		}
	}

	public void save(){
		SaveNotification(this);
	}

	//save notification
	public static void SaveNotification(NotificationDataObject notify){
		// Gson writes the public instance fields, fireTime included, and skips the static TAG by
		// default.
		Gson gson = new Gson();
		String json = gson.toJson(notify);

		//Store in shared prefs
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.get().getApplicationContext());
		SharedPreferences.Editor prefsEditor = sharedPref.edit();
		prefsEditor.putString("notification_" + notify.id, json);
		prefsEditor.apply();
	}

	//return saved notification for given id
	public static NotificationDataObject GetSavedNotification(int id){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.get().getApplicationContext());
		Gson gson = new Gson();

		String json =  sharedPref.getString("notification_" + id, "");
		// A missing key returns the "" default, so an ID with no saved record gives null.
		if(json.isEmpty()){
			return null;
		}

		return gson.fromJson(json, NotificationDataObject.class);
	}

	//deleted saved notification
	public static void DeleteSavedNotification(int id){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.get().getApplicationContext());
		SharedPreferences.Editor prefsEditor = sharedPref.edit();
		prefsEditor.remove("notification_" + id);
		prefsEditor.apply();
	}
}
