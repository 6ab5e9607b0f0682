package edu.torvomex.aupassport;

import android.support.annotation.NonNull;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class represents an AUPassport event, which includes various instance details for credit
 * towards the AUPassport. This class stores event data such as event title and department, as well
 * as more specific information such as timeframe and point of contact.
 */
public class Event implements Comparable<Event> {
    private static final String TAG = "Event";

    private String m_title;
    private int m_ID;
    private String m_pointOfContact;
    private String m_location;
    private String m_deptName;
    private int m_deptID;
    private String m_weekday;
    /**
     * Must be in MM/dd/yyyy form for compareTo to parse it, e.g. 03/14/2018. The weekday field is
     * stored separately and never checked against this date.
     */
    private String m_date;
    /**
     * Expected as 12-hour time with an AM/PM marker, e.g. 7:30 PM, because compareTo parses it
     * with the pattern h:mm a.
     */
    private String m_startTime;
    private String m_endTime;

    /**
     * Gets the title of the event.
     * @return String representing the event's title.
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * Sets the title of the event.
     * @param title String value representing the event's name.
     */
    public void setTitle(String title) {
        m_title = title;
    }

    /**
     * Gets this event's unique ID.
     * @return The numerical ID of the event.
     */
    public int getID() {
        return m_ID;
    }

    /**
     * Sets this event's unique ID.
     * @param ID The numerical ID of the event.
     */
    public void setID(int ID) {
        m_ID = ID;
    }

    /**
     * Gets the pointOfContact node's value of this event.
     * @return String representing the pointOfContact node's value of the event.
     */
    public String getPointOfContact() {
        return m_pointOfContact;
    }

    /**
     * Sets the pointOfContact node's value of this event.
     * @param pointOfContact String representing the event's POC to be set.
     */
    public void setPointOfContact(String pointOfContact) {
        m_pointOfContact = pointOfContact;
    }

    /**
     * Gets the location where this event is held.
     * @return String representing the event's location.
     */
    public String getLocation() {
        return m_location;
    }

    /**
     * Sets the location where this event is held.
     * @param location String value representing the event's location name.
     */
    public void setLocation(String location) {
        m_location = location;
    }

    /**
     * Gets the name of the department this event belongs to.
     * @return String representing the name of the event's department.
     */
    public String getDeptName() {
        return m_deptName;
    }

    /**
     * Sets the name of the department this event belongs to.
     * @param deptName String representing the name of the event's department.
     */
    public void setDeptName(String deptName) {
        m_deptName = deptName;
    }

    /**
     * Gets the numerical ID of the department this event belongs to.
     * @return Integer representing the ID of the event's department.
     */
    public int getDeptID() {
        return m_deptID;
    }

    /**
     * Sets the numerical ID of the department this event belongs to.
     * @param deptID Integer representing the ID of the event's department.
     */
    public void setDeptID(int deptID) {
        m_deptID = deptID;
    }

    /**
     * Gets the day of the week this event occurs (e.g. Monday, Tuesday, etc.).
     * @return String day of the week this event occurs.
     */
    public String getWeekday() {
        return m_weekday;
    }

    /**
     * Sets the day of the week this event occurs (e.g. Monday, Tuesday, etc.).
     * @param weekday String day of the week this event occurs.
     */
    public void setWeekday(String weekday) {
        m_weekday = weekday;
    }

    /**
     * Gets the date this event occurs.
     * @return String representing the date this event occurs.
     */
    public String getDate() {
        return m_date;
    }

    /**
     * Sets the date this event occurs.
     * @param date String representing the date this event occurs.
     */
    public void setDate(String date) {
        m_date = date;
    }

    /**
     * Gets the time this event starts.
     * @return String representing the time this event begins.
     */
    public String getStartTime() {
        return m_startTime;
    }

    /**
     * Sets the time this event starts.
     * @param time String representing the time this event begins.
     */
    public void setStartTime(String time) {
        m_startTime = time;
    }

    /**
     * Gets the time this event ends.
     * @return String representing the time this event ends.
     */
    public String getEndTime() {
        return m_endTime;
    }

    /**
     * Sets the time this event ends.
     * @param time String representing the time this event ends.
     */
    public void setEndTime(String time) {
        m_endTime = time;
    }

    /**
     * Orders events by date and start time together, earliest first.
     */
    @Override
    public int compareTo(@NonNull Event eventToCompare) {
        // A new formatter is made on every call because SimpleDateFormat is not safe to share
        // across threads. Locale.US keeps the AM/PM marker in English whatever the device locale
        // is. Example input: "03/14/2018 7:30 PM".
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US);
        try {
            Date firstEventDate = df.parse(m_date + " " + m_startTime);
            Date secondEventDate = df.parse(eventToCompare.getDate() + " " + eventToCompare.getStartTime());
            return firstEventDate.compareTo(secondEventDate);
        }
        catch(Exception e) {
            // If either event's date or time does not parse, the failure is logged and the two
            // events compare as equal. A sort then keeps their existing relative order.
            Log.e(TAG, e.getMessage());
        }
        return 0;
    }
}
