package edu.torvomex.aupassport;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class EventsActivity extends AppCompatActivity implements Alert.AlertDialogListener {


    private EventCategory m_currentCategory;
    private String m_categoryName;
    private RecyclerView m_recyclerView;
    private RecyclerView.Adapter m_recyclerAdapter;
    private RecyclerView.LayoutManager m_layoutManager;
    private EventManager m_eventManager;

    private Handler m_timeoutHandler = new Handler();
    private int m_timeoutCounter = 8000;
    private int m_timeoutDecrementMillis = 250;
    //A runnable object that is scheduled to run every 250 milliseconds to check if the json has finished loading or
    // if it has timed out.  Ends up taking 8 seconds to time out.
    private Runnable jsonLoopChecker = new Runnable() {
        @Override
        public void run() {
            if (m_eventManager.JSONDataExists()) {
                loadEventsList();
                m_timeoutHandler.removeCallbacks(jsonLoopChecker);//Stop checking the json data.  We got what we wanted.
            } else if(m_eventManager.JSONEncounteredError()) {
                FragmentManager fm = getSupportFragmentManager();
                Alert alert = Alert.newInstance("Network Error", "There was an error retrieving the event schedule.  " +
                        "Please make sure you have a stable internet connection and try again.");
                alert.show(fm, "fragment_alert");
                // Shows the alert and starts a new fetch, but does not post this checker again.
                EventManager.get().fetchData();
            } else if (m_timeoutCounter > 0) {
                // Each run that reschedules spends one interval of the counter.
                m_timeoutCounter -= m_timeoutDecrementMillis;
                slowLoad();
            } else { //m_timeoutCounter ran out and the data hasn't finished downloading
                FragmentManager fm = getSupportFragmentManager();
                Alert alert = Alert.newInstance("Timeout", "Unable to retrieve the event schedule.  " +
                        "Please make sure you have a stable internet connection and try again.");
                alert.show(fm, "fragment_alert");
                m_timeoutHandler.removeCallbacks(jsonLoopChecker);//Stop checking the json data.  It's a lost cause.
            }
        }
    };



    /**
     * Opens the list for the category whose index the caller passed in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events);

        m_eventManager = EventManager.get();

        Intent intent = getIntent();
        // Falls back to the first category when the caller passed no index.
        int categoryIndex = intent.getIntExtra("MainCategoryIndex", 0);

        m_currentCategory = m_eventManager.categoryAtIndex(categoryIndex);

        m_categoryName = m_currentCategory.getName();

        //Setting image of the category
        ImageView filterImage = findViewById(R.id.event_badge);
        filterImage.setImageDrawable(m_currentCategory.getBadge());

        // If the manager already reports an error, the checker shows it and fetches again.
        if (!m_eventManager.JSONEncounteredError()) {
            if (m_eventManager.JSONDataExists()) {
                loadEventsList();//Data exists already
            } else {
                //Kick off the json loop checker and let it figure out if we have info, or if it's timed out.
                slowLoad();
            }
        } else {
            slowLoad();
        }

    }


    /**
     * Schedules one run of the checker; the checker calls this again to keep polling.
     */
    private void slowLoad() {
        //check if data exists yet or not.  Only checking 4 times in 1 second.
        m_timeoutHandler.postDelayed(jsonLoopChecker, m_timeoutDecrementMillis);
    }


    /**
     * Compares an event's date and start time, read in US format (e.g. "03/14/2019 6:30 PM"), with
     * the current time.
     */
    private boolean hasEventHappened(Event event) {
        boolean didHappen = false;
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
        // Created after currentDate, so if parsing fails this keeps a time no earlier than now,
        // and the event counts as not yet happened.
        Calendar eventCal = Calendar.getInstance();
        try {
            eventCal.setTime(dateTimeFormat.parse(event.getDate() + " " + event.getStartTime()));
        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        if(eventCal.getTimeInMillis() < currentDate.getTimeInMillis())
            didHappen = true;
        return didHappen;
    }

    /**
     * Hides the spinner and shows this category's upcoming events in manager order, or the
     * empty-list text when none remain.
     */
    private void loadEventsList() {

        ProgressBar progressBar = findViewById(R.id.event_loading_progress);
        progressBar.setVisibility(View.GONE);
        ArrayList<Event> al = new ArrayList<Event>();
        Event tempEvent;
        //Filtering events by category
        for (int i=0; i<m_eventManager.eventCount(); i++) {
            tempEvent = m_eventManager.eventAtIndex(i);
            // Keeps events whose department name matches the category name exactly; events already
            // started are dropped.
            if(tempEvent.getDeptName().equals(m_categoryName)) {
                if (!hasEventHappened(tempEvent)) {
                    al.add(tempEvent);
                }
            }
        }

        // The adapter is still attached below, with zero rows, so the empty text shows on its own.
        if (al.size() == 0) {
            View empty = findViewById(R.id.event_empty_list_text);
            empty.setVisibility(View.VISIBLE);
        }

        Event[] events = al.toArray(new Event[al.size()]);

        m_recyclerView = findViewById(R.id.events_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        m_recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        m_layoutManager = new LinearLayoutManager(this);
        m_recyclerView.setLayoutManager(m_layoutManager);

        // specify an adapter
        m_recyclerAdapter = new EventsAdapter(events, m_currentCategory);
        m_recyclerView.setAdapter(m_recyclerAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels the pending checks at once; onDestroy cancels them too.
        if(keyCode == KeyEvent.KEYCODE_BACK){ //Stop checking the json data when leaving
            m_timeoutHandler.removeCallbacks(jsonLoopChecker);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_timeoutHandler.removeCallbacks(jsonLoopChecker);
    }

    /**
     * Accepting either alert starts a new fetch and closes this screen.
     */
    @Override
    public void onAcceptBtnPressed() {
        EventManager.get().fetchData();
        this.finish();
    }
}
