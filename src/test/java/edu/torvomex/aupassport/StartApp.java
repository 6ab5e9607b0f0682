package edu.torvomex.aupassport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import eventsservice.EventsServer;

/**
 * Starts the app in its host, Robolectric, as the launcher does: the events stand-in serves
 * stubs/events.json, the app is pointed at it and MainActivity is launched. Prints what it shows.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = EventsServer.start(0, Paths.get("stubs/events.json"));
        PassportTestCase.pointAt(server.getAddress().getPort());
        Robolectric.buildActivity(MainActivity.class).setup();
        EventManager manager = EventManager.get();
        for (int i = 0; i < 200 && !manager.JSONDataExists() && !manager.JSONEncounteredError(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("MainActivity started on " + manager.categoryAtIndex(0).getName() + "; events from the stand-in:");
        for (int i = 0; i < manager.eventCount(); i++) {
            Event event = manager.eventAtIndex(i);
            System.out.println("  " + event.getDate() + " " + event.getStartTime() + "  " + event.getDeptName() + ": " + event.getTitle());
        }
        server.stop(0);
    }
}
