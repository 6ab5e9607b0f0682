package edu.torvomex.aupassport;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Lazily created singleton holding the IDs of events the user set notifications for. They are
 * persisted as a JSON list under "notificationIDList".
 */
public class NotificationStorageManager {

	// Singleton instance
	private static NotificationStorageManager instance;

	// Used to track notifications that the user has set for events within the app
	private ArrayList<Integer> m_notificationIDs = new ArrayList<>();

	// Singleton creator/access point
	public static NotificationStorageManager get() {
		if (instance == null) {
			instance = new NotificationStorageManager();
		}
		return instance;
	}

	//private constructor, loads the stored notification ID list
	private NotificationStorageManager() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.get().getApplicationContext());
		Gson gson = new Gson();

		String json = sharedPref.getString("notificationIDList", "");
			// A missing key leaves the list empty.
			if (!json.isEmpty()) {
				m_notificationIDs = gson.fromJson(json, new TypeToken<ArrayList<Integer>>() {
				}.getType());
		}
	}

	//add a notification ID to our list
	public void AddNotificationID(int id){
		// Duplicates are ignored, so each ID appears at most once.
		if(DoesNotificationExist(id))
		{
			return;
		}

		m_notificationIDs.add(id);
		UpdateSharedPrefs();
	}

	private void UpdateSharedPrefs() {
		Gson gson = new Gson();
		String json = gson.toJson(m_notificationIDs);

		//Store in shared prefs
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.get().getApplicationContext());
		SharedPreferences.Editor prefsEditor = sharedPref.edit();
		prefsEditor.putString("notificationIDList", json);
		// apply() writes in the background; the in-memory list is already current.
		prefsEditor.apply();
	}

	//remove the array item with the given ID
	public void RemoveNotificationID(int id){
		if(DoesNotificationExist(id)) {
			// Integer.valueOf selects remove(Object); a plain int would remove by position
			// instead.
			m_notificationIDs.remove(Integer.valueOf(id));
			UpdateSharedPrefs();
		}
	}

	//return true if any notification is stored
	public boolean HasNotifications(){
		return !m_notificationIDs.isEmpty();
	}

	//return true if the notification exists
	public boolean DoesNotificationExist(int id){
		for(int notificationID : m_notificationIDs){
			if(notificationID == id){
				return true;
			}
		}
		return false;
	}
}
