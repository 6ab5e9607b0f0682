/*
 * Tests event reminders: the calendar button on an event row toggles a saved reminder, its stored
 * flag and an alarm one hour before the event starts; a fired alarm posts a notification; a boot
 * broadcast sets coming reminders again after the next fetch; and the receiver component stays
 * enabled only while some reminder is on.
 */
package edu.torvomex.aupassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RemindersTest extends PassportTestCase {

    private static final String ART = EventsTest.ART;

    /**
     * Robolectric shadow of the alarm service, to read and fire scheduled alarms.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) App.get().getSystemService(Context.ALARM_SERVICE));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static long hourBefore(String dateAndTime) throws Exception {
        // Parses in US locale so "AM" and "PM" match, then takes off 3600000 ms; a 9:00 AM event
        // gives an 8:00 AM trigger.
        return new SimpleDateFormat("MM/dd/yyyy h:mm a", Locale.US).parse(dateAndTime).getTime() - 3600000;
    }

    /** Opens the art events and returns a row's calendar button and icon. */
    private View[] rowOfArtEvents(int index) {
        // Each call launches a fresh home screen and events screen, so a row reflects state saved
        // earlier; rows are earliest first.
        MainActivity main = launchMain();
        awaitFetch();
        EventsActivity events = EventsTest.tapCurrentCard(main);
        idle(100);
        View row = ((RecyclerView) events.findViewById(R.id.events_recycler_view)).getChildAt(index);
        return new View[]{row.findViewById(R.id.btn_mark_event), row.findViewById(R.id.btn_image_view)};
    }

    private static int icon(View image) {
        // Gives the resource id the drawable was loaded from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void calendarButtonTurnsTheReminderOnAndOff() throws Exception {
        serve(event(7, "Gallery walk", ART, "03/14/2099", "9:00 AM"));
        View[] row = rowOfArtEvents(0);
        // With no reminder the row shows the empty calendar icon.
        assertEquals(R.drawable.cal_empty, icon(row[1]));

        row[0].performClick();
        assertEquals(R.drawable.cal_full, icon(row[1]));
        assertEquals("Gallery walk", NotificationDataObject.GetSavedNotification(7).title);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(hourBefore("03/14/2099 9:00 AM"), set.get(0).getTriggerAtMs());
        Intent fired = shadowOf(set.get(0).operation).getSavedIntent();
        assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // Clearing the singleton forces a reload, showing the reminder was stored and not just
        // held in memory.
        ReflectionHelpers.setStaticField(NotificationStorageManager.class, "instance", null);
        assertTrue(NotificationStorageManager.get().DoesNotificationExist(7));

        row = rowOfArtEvents(0);
        // The reopened row shows the full icon from the stored reminder.
        assertEquals(R.drawable.cal_full, icon(row[1]));
        row[0].performClick();
        assertEquals(R.drawable.cal_empty, icon(row[1]));
        assertFalse(NotificationStorageManager.get().DoesNotificationExist(7));
        assertNull(NotificationDataObject.GetSavedNotification(7));
        // Turning the reminder off also cancels its alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void theAlarmShowsTheSavedReminder() throws Exception {
        serve(event(7, "Gallery walk", ART, "03/14/2099", "9:00 AM"), event(8, "Late show", ART, "03/14/2099", "7:30 PM"));
        rowOfArtEvents(0)[0].performClick();
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        // Lets the receiver run on the main looper after the alarm fires.
        idle(10);

        // The notification id is the event id.
        Notification shown = shadowOf(notifications()).getNotification(7);
        assertEquals("Gallery walk", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("9:00 AM", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Default", shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // Event 8 has no saved reminder, so a direct receive for it posts nothing more.
        new NotificationReceiver().onReceive(App.get(), new Intent(App.get(), NotificationReceiver.class).putExtra("NOTIFICATION_ID", 8));
        assertEquals(1, shadowOf(notifications()).size());
    }

    @Test
    public void afterBootComingRemindersAreSetAgainAndPastOnesDropped() throws Exception {
        serve(event(7, "Gallery walk", ART, "03/14/2099", "9:00 AM"), event(9, "Old opening", ART, "01/05/2020", "6:00 PM"));
        // Reminders are saved directly, so no alarm is set until boot handling runs.
        saveReminder(7, "03/14/2099", "9:00 AM");
        saveReminder(9, "01/05/2020", "6:00 PM");

        App.get().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        assertNotNull(notifications().getNotificationChannel("Default"));
        // Boot alone creates the channel but sets no alarm before events are fetched.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        awaitFetch();
        // After the fetch only the coming reminder is set; the past one is removed from storage.
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(1, set.size());
        assertEquals(hourBefore("03/14/2099 9:00 AM"), set.get(0).getTriggerAtMs());
        assertNotNull(NotificationDataObject.GetSavedNotification(7));
        assertNull(NotificationDataObject.GetSavedNotification(9));
    }

    @Test
    public void turningOneReminderOffKeepsTheOthersDelivered() throws Exception {
        serve(event(7, "Gallery walk", ART, "03/14/2099", "9:00 AM"), event(8, "Late show", ART, "03/14/2099", "7:30 PM"));
        View gallery = rowOfArtEvents(0)[0];
        gallery.performClick();
        View late = rowOfArtEvents(1)[0];
        late.performClick();
        // Two clicks turn the second reminder on and off, leaving the first on, so the receiver
        // stays enabled.
        late.performClick();
        ComponentName receiver = new ComponentName(App.get(), NotificationReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, App.get().getPackageManager().getComponentEnabledSetting(receiver));
        gallery.performClick();
        // Turning off the last reminder disables the receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, App.get().getPackageManager().getComponentEnabledSetting(receiver));
    }

    private static void saveReminder(int id, String date, String startTime) {
        // Only the fields a reminder uses are filled.
        Event event = new Event();
        event.setID(id);
        event.setTitle("Saved " + id);
        event.setDate(date);
        event.setStartTime(startTime);
        new NotificationDataObject(event).save();
    }
}
