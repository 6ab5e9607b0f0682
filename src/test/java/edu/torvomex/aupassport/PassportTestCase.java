package edu.torvomex.aupassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import eventsservice.EventsServer;

/**
 * Each test starts the app afresh, as a new process would, pointed at the events stand-in. A fetch
 * runs only when the test calls awaitFetch().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PassportTestCase {

    protected PausedExecutorService m_fetches = new PausedExecutorService();
    protected HttpServer m_server;
    private Path m_eventsFile;

    @Before
    public void freshProcess() throws Exception {
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationStorageManager.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(m_fetches);
        m_eventsFile = Files.createTempFile("events", ".json");
        serve();
        m_server = EventsServer.start(0, m_eventsFile);
        pointAt(m_server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        m_server.stop(0);
        m_fetches.shutdownNow();
    }

    static void pointAt(int port) {
        System.setProperty("aupassport.events.url", "http://127.0.0.1:" + port + EventsServer.PATH);
    }

    /** Makes the stand-in serve these events from now on. */
    void serve(String... events) throws Exception {
        Files.write(m_eventsFile, ("[" + String.join(",", events) + "]").getBytes("UTF-8"));
    }

    static String event(int id, String title, String category, String date, String startTime) {
        return "{\"title\":\"" + title + "\",\"POC\":\"Pat Lee\",\"date\":\"" + date + "\",\"day\":\"Friday\","
                + "\"departmentID\":3,\"departmentName\":\"" + category + "\",\"startTime\":\"" + startTime
                + "\",\"endTime\":\"11:00 PM\",\"id\":" + id + ",\"location\":\"Hall " + id + "\"}";
    }

    /** Lets the fetches asked for so far run, and hands their results to the app. */
    void awaitFetch() {
        m_fetches.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(App.get());
    }

    static String str(int id) {
        return App.get().getString(id);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Launches the home screen of an app whose intro was seen. */
    static MainActivity launchMain() {
        prefs().edit().putBoolean(str(R.string.hasIntroBeenSeen), true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Asserts that the activity opens the screen 500 ms on, not before, and returns the intent. */
    static Intent startedAfterHalfASecond(Activity from, Class<?> screen) {
        idle(400);
        assertNull(shadowOf(from).getNextStartedActivity());
        idle(100);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Drags a finger across the home screen at height y and lets the cards settle. */
    static void swipe(MainActivity main, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, y, 0));
        idle(1000);
    }

    /** The shown dialog's title, or null when none shows. */
    static String dialogTitle(FragmentActivity activity) {
        idle(10);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        if (fragment == null) {
            return null;
        }
        assertTrue(fragment.getDialog().isShowing());
        return ((TextView) fragment.getDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Presses a button of the shown dialog. */
    static void pressDialog(FragmentActivity activity, int button) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_alert");
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        idle(10);
    }
}
