package edu.torvomex.aupassport;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a manager that retrieves event data on the backend, controls its respective
 * data in memory, and provides convenience methods for interacting with the event data.
 * It also provides a layer of abstraction to the backend and keeps a reference to the event data
 * it previously received.
 */
public class EventManager implements JSONRetrieverCallback {
    private static final String TAG = "EventManager";

    //ID that corresponds to all retrieved events.
    private final static int ID_EVENTS = 0;

    //Holds all valid categories that AUPassport typically organizes events under.
    private EventCategory[] m_eventCats;

    private boolean m_jsonDataExists;
    private boolean m_jsonErrorExists;
    /**
     * Created lazily by get() with no locking.
     */
    private static EventManager instance;
    private ArrayList<Event> m_events;
    private List<JSONRetrieverTask> m_backgroundTasks;
    private List<EventManagerListener> m_listeners = new ArrayList<>();

    //Initializes the EventManager with necessary information. Currently,
    //this method kicks off a task that pulls data to the EventManager.
    private EventManager() {
        m_jsonDataExists = false;
        m_jsonErrorExists = false;
        // Reads string and drawable resources through App.get(), so the application must exist
        // before the first EventManager.get() call.
        initializeEventCategories();
        m_backgroundTasks = new ArrayList<>();
        m_events = new ArrayList<>();
        // Must run after m_backgroundTasks is created, because fetchData iterates over that list
        // and appends to it.
        fetchData();
    }

    /**
     * Gets the shared instance of EventManager, creating it on first use.
     * @return this static instance of EventManager class.
     */
    public static EventManager get() {
        if(instance == null) {
            // The first call also starts a network fetch through the constructor.
            instance = new EventManager();
        }

        return instance;
    }

    /**
     * Gets the category that corresponds to the provided index.
     * @param index The index (by position) of the category to retrieve.
     * @return An event category that corresponds to the provided index.
     */
    public EventCategory categoryAtIndex(int index) {
        // The index is not checked. Anything outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return m_eventCats[index];
    }

    /**
     * Gets the category directly after the provided category.
     * @param index The index (by position) of the category to retrieve a category after.
     * @return A category that corresponds directly after the indexed category.
     */
    public EventCategory categoryAfterIndex(int index) {
        return m_eventCats[nextIndex(index)];
    }

    /**
     * Computes the next index based on the provided index, wrapping around to 0
     * after the last category.
     * @param index The index used to derive the following index.
     * @return The index following the provided index.
     */
    public int nextIndex(int index) {
        // With seven categories, nextIndex(2) is 3 and nextIndex(6) is 0. Any index at or past the
        // last position gives 0.
        int finalIndex = 0;
        if(index < m_eventCats.length - 1) {
            finalIndex = index + 1;
        }
        return finalIndex;
    }

    /**
     * Retrieves the category prior to the category represented at the provided index.
     * @param index The index (by position) of the category to retrieve a category before.
     * @return A category that is represented directly before the category at the provided index.
     */
    public EventCategory categoryBeforeIndex(int index) {
        return m_eventCats[previousIndex(index)];
    }

    /**
     * Computes the previous index based on the provided index, wrapping around to the
     * last category when the index is 0.
     * @param index The index used to derive the preceding index.
     * @return The index preceding the provided index.
     */
    public int previousIndex(int index) {
        // previousIndex(3) is 2 and previousIndex(0) is 6. Only 0 wraps around, so a negative
        // index gives a negative result.
        int finalIndex = m_eventCats.length - 1;
        if(index != 0) {
            finalIndex = index - 1;
        }
        return finalIndex;
    }

    //Initializes the categories associated with this app's events and populates the
    //member categories array to hold each valid category.
    //All event categories are currently declared in this function.
    private void initializeEventCategories() {
        // The size must match the seven blocks below. Array order is the order that nextIndex and
        // previousIndex cycle through.
        m_eventCats = new EventCategory[7];
        for(int i = 0; i < m_eventCats.length; i++) {
            m_eventCats[i] = new EventCategory();
        }

        m_eventCats[0].setName("Art & Design");
        // The JSON names come from the same string resources as doesStringMatchCategory, so a
        // category added here needs a matching check there.
        m_eventCats[0].setJSONName(App.get().getString(R.string.qrArt));
        m_eventCats[0].setBadge(App.get().getDrawable(R.drawable.badge_art));
        m_eventCats[0].setColor(Color.rgb(164, 125, 221));

        m_eventCats[1].setName("Communication");
        m_eventCats[1].setJSONName(App.get().getString(R.string.qrComm));
        m_eventCats[1].setBadge(App.get().getDrawable(R.drawable.badge_communication));
        m_eventCats[1].setColor(Color.rgb(251, 142, 64));

        m_eventCats[2].setName("EFL");
        m_eventCats[2].setJSONName(App.get().getString(R.string.qrEFL));
        m_eventCats[2].setBadge(App.get().getDrawable(R.drawable.badge_efl));
        m_eventCats[2].setColor(Color.rgb(229, 185, 37));

        m_eventCats[3].setName("HAP");
        m_eventCats[3].setJSONName(App.get().getString(R.string.qrHAP));
        m_eventCats[3].setBadge(App.get().getDrawable(R.drawable.badge_history));
        m_eventCats[3].setColor(Color.rgb(49, 111, 126));

        m_eventCats[4].setName("Music");
        m_eventCats[4].setJSONName(App.get().getString(R.string.qrMusic));
        m_eventCats[4].setBadge(App.get().getDrawable(R.drawable.badge_music));
        m_eventCats[4].setColor(Color.rgb(99, 180, 165));

        m_eventCats[5].setName("Social Sciences");
        m_eventCats[5].setJSONName(App.get().getString(R.string.qrSocial));
        m_eventCats[5].setBadge(App.get().getDrawable(R.drawable.badge_social));
        m_eventCats[5].setColor(Color.rgb(244, 67, 52));

        m_eventCats[6].setName("Pamplin/SLE");
        m_eventCats[6].setJSONName(App.get().getString(R.string.qrPamplin));
        m_eventCats[6].setBadge(App.get().getDrawable(R.drawable.badge_pamplin));
        m_eventCats[6].setColor(Color.rgb(3, 47, 81));
    }

    /**
     * Performs a string comparison between the provided string and the category strings.
     * The provided string should represent a "Category" in JSON data
     * extracted from the web service.
     * @return boolean value representing whether a comparison equality was found or not.
     * Returns true if the provided string matches a category string. An invalid category string
     * will cause this method to return false.
     */
    public boolean doesStringMatchCategory(String stringToTest) {
        // stringToTest must not be null. The comparison is exact and case-sensitive.
        if(stringToTest.equals(App.get().getString(R.string.qrArt))) {
            return true;
        }
        if(stringToTest.equals(App.get().getString(R.string.qrComm))) {
            return true;
        }
        if(stringToTest.equals(App.get().getString(R.string.qrEFL))) {
            return true;
        }
        if(stringToTest.equals(App.get().getString(R.string.qrHAP))) {
            return true;
        }
        if(stringToTest.equals(App.get().getString(R.string.qrMusic))) {
            return true;
        }
        if(stringToTest.equals(App.get().getString(R.string.qrSocial))) {
            return true;
        }
        if(stringToTest.equals(App.get().getString(R.string.qrPamplin))) {
            return true;
        }

        return false;
    }

    /**
     * Gets the event at the provided index.
     * @param index The index (by position) of the event to retrieve.
     * @return an event that corresponds to the provided index.
     */
    public Event eventAtIndex(int index) {
        // m_events can be replaced when a response arrives, so an index that was valid before a
        // refresh may be out of range afterward.
        return m_events.get(index);
    }

    /**
     * Gets the total number of events stored in memory.
     * @return The total number of events stored in memory.
     */
    public int eventCount() {
        return m_events.size();
    }

    /**
     * Called when finished retrieving data from the backend.
     * Updates the associated lists and sets related boolean values accordingly.
     * @param results the JSONResults object that contain relevant details pertaining
     * to the state of the recently-finished task (such as request results, JSON data, etc.).
     * @param requestID the request ID that was passed into the JSONRetrieverTask.
     */
    @Override
    public void onJSONRetrievalCompleted(JSONRetrieverTask.JSONResults results, int requestID) {
        //make sure we have some valid data before adding it to the list
        if(results.dataString != null && !results.dataString.isEmpty()) {
            //if the list is empty, let's initialize it with the latest data
            if(m_events.isEmpty()) {
                // A response that fails to parse yields an empty list. The list then stays empty,
                // so the next response takes this branch again.
                m_events = parseData(results.dataString);

                NotificationScheduler.UpdateAllNotifications();
            }
            else {
                //if the list already had data, parse the returned data for comparison
                ArrayList<Event> tempData = parseData(results.dataString);

                //replace the stored list only when the new data is non-empty and differs
                if(!tempData.isEmpty()) {
                    // The empty check keeps the current events when a new response parses to
                    // nothing.
                    if (!tempData.equals(m_events)) {
                        m_events = tempData;

                        // Changing something means all the notifications data would
                        // need to be updated as well
                        NotificationScheduler.UpdateAllNotifications();
                    }
                }
            }

            // This is set from non-empty response text, even when parsing produced no events.
            m_jsonDataExists = true;
        }
        else {
            m_jsonDataExists = false;
        }

        // The error flag follows the task result independently of the data. Stored events and an
        // error flag can both be present at once.
        m_jsonErrorExists = !results.retrieveSuccess;

        for (EventManagerListener listener : m_listeners) {
            listener.updateData();
        }
    }

    /**
     * Gets whether JSON data has already been successfully retrieved.
     * @return A boolean representing the state of whether JSON data has been
     * successfully retrieved.
     */
    public boolean JSONDataExists() {
        return !m_events.isEmpty();
    }

    /**
     * Gets whether an error occurred during retrieval of JSON data.
     * @return A boolean representing the state of whether an error occurred during
     * retrieval of JSON data.
     */
    public boolean JSONEncounteredError() {
        return m_jsonErrorExists;
    }

    /**
     * Retrieves JSON data from the backend and stores it in an associated List.
     * Lets the performed task notify this class when complete via the JSONRetrieverTask Delegate.
     */
    public void fetchData() {
        //reset to false
        m_jsonErrorExists = false;

        //cancel any running task
        for (JSONRetrieverTask task : m_backgroundTasks) {
            task.cancel(true);
        }

        //create a new task
        m_backgroundTasks.add((JSONRetrieverTask) new JSONRetrieverTask(this, System.getProperty("aupassport.events.url", "https://events.example/api/v1.0/events"), ID_EVENTS).execute());
    }

    /**
     * Retrieves the latest data from the backend.
     */
    public void refreshData() {
        // Does nothing while a fetch is still running and no response with text has arrived. The
        // first fetch always comes from the constructor.
        if(!m_jsonDataExists && m_backgroundTasks.get(m_backgroundTasks.size() - 1).getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        fetchData();
    }

    /**
     * Converts raw JSON data into an ArrayList of Event objects. Basic error checking
     * is provided as well as sorting by event date in ascending order.
     * @param rawData Raw JSON data from the backend with data
     * representing one or more events.
     * @return An ArrayList with Event objects representing the provided
     * raw JSON data.
     */
    private ArrayList<Event> parseData(String rawData) {
        // On a JSONException the whole response is discarded and an empty list is returned.
        ArrayList<Event> newList = new ArrayList<>();

        try {
            JSONArray data = new JSONArray(rawData);

            for (int i = 0; i < data.length(); i++) {
                JSONObject record = data.getJSONObject(i);
                Event event = new Event();
                // All ten keys are required in every record. A missing key or wrong type discards
                // the whole response.
                event.setTitle(record.getString("title"));
                event.setPointOfContact(record.getString("POC"));
                event.setDate(record.getString("date"));
                event.setWeekday(record.getString("day"));
                event.setDeptID(record.getInt("departmentID"));
                event.setDeptName(record.getString("departmentName"));
                event.setStartTime(record.getString("startTime"));
                event.setEndTime(record.getString("endTime"));
                event.setID(record.getInt("id"));
                event.setLocation(record.getString("location"));
                newList.add(event);
            }

            // Sorts through Event.compareTo, ascending by date and start time.
            Collections.sort(newList);
        }
        catch(JSONException e) {
            Log.e(TAG, "JSON Parsing Error: " + e.getMessage());
            newList.clear();
        }

        return newList;
    }

    /**
     * Listeners are held until unsubscribe is called. Adding the same listener twice stores it
     * twice, and unsubscribe removes only one copy.
     */
    public void subscribe(EventManagerListener listener) {
        m_listeners.add(listener);
    }

    public void unsubscribe(EventManagerListener listener) {
        m_listeners.remove(listener);
    }

    /**
     * Called when JSON retrieval is set to begin. Nothing is done here.
     * @param requestID Request ID that corresponds to the action performed pertaining to
     * JSON retrieval.
     */
    @Override
    public void onJSONRetrievalStart(int requestID) {

    }
}
