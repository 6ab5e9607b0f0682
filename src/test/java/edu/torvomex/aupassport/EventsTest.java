/*
 * Tests the events flow against a local HTTP server serving a JSON file: tapping a category card
 * opens the events screen, which lists that category's coming events; failed or silent fetches
 * show error dialogs; and EventManager keeps, replaces or refetches its data. Fetches run only
 * when a test drains m_fetches, so runAll's return value counts how many fetches were queued since
 * the last drain.
 */
package edu.torvomex.aupassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventsTest extends PassportTestCase {

    static final String ART = "Art & Design";

    /** Taps the middle of the current card and opens the screen that the tap starts. */
    static EventsActivity tapCurrentCard(MainActivity main) {
        // The card's window position plus half its size gives its centre; a swipe with equal start
        // and end x acts as a tap there.
        View card = main.findViewById(R.id.currentCard);
        int[] at = new int[2];
        card.getLocationInWindow(at);
        float x = at[0] + card.getWidth() / 2f;
        swipe(main, x, x, at[1] + card.getHeight() / 2f);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Null when the tap started no screen, as when the fetch failed.
        return intent == null ? null : Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
    }

    static List<String> titles(EventsActivity events) {
        // Lets the list lay out its rows before they are read.
        idle(100);
        RecyclerView list = events.findViewById(R.id.events_recycler_view);
        List<String> titles = new ArrayList<>();
        // Reads only the laid-out child rows, so this counts rows shown, not items held.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aCategoryListsItsComingEventsEarliestFirst() throws Exception {
        // Two art events on the same future day in reverse time order, one past art event and one
        // music event; only the two future art events should list, the 9:00 AM one first.
        serve(event(1, "Late show", ART, "03/14/2099", "7:30 PM"),
                event(2, "Gallery walk", ART, "03/14/2099", "9:00 AM"),
                event(3, "Old opening", ART, "01/05/2020", "6:00 PM"),
                event(4, "Concert", "Music", "03/13/2099", "8:00 AM"));
        MainActivity main = launchMain();
        EventsActivity events = tapCurrentCard(main);
        assertSame(EventManager.get().categoryAtIndex(0).getBadge(), ((ImageView) events.findViewById(R.id.event_badge)).getDrawable());
        // The spinner shows while no fetch has finished.
        assertEquals(View.VISIBLE, events.findViewById(R.id.event_loading_progress).getVisibility());

        awaitFetch();
        idle(250);
        assertEquals(View.GONE, events.findViewById(R.id.event_loading_progress).getVisibility());
        assertEquals(Arrays.asList("Gallery walk", "Late show"), titles(events));
        assertEquals(View.GONE, events.findViewById(R.id.event_empty_list_text).getVisibility());

        int width = main.getResources().getDisplayMetrics().widthPixels;
        // A leftward drag of 40% of the width moves the home screen to the next category.
        swipe(main, width * 0.9f, width * 0.5f, 300);
        EventsActivity communication = tapCurrentCard(main);
        assertSame(EventManager.get().categoryAtIndex(1).getBadge(), ((ImageView) communication.findViewById(R.id.event_badge)).getDrawable());
        // None of the served events belongs to the category at index 1, so the list is empty and
        // the empty text shows.
        assertEquals(0, titles(communication).size());
        assertEquals(View.VISIBLE, communication.findViewById(R.id.event_empty_list_text).getVisibility());
    }

    @Test
    public void withNoServiceTheTapShowsNetworkErrorAndFetchesAgain() {
        // With the server stopped each fetch fails to connect.
        m_server.stop(0);
        MainActivity main = launchMain();
        awaitFetch();
        // After a failed fetch the tap opens no screen and shows the error dialog instead.
        assertNull(tapCurrentCard(main));
        assertEquals("Network Error", dialogTitle(main));
        // One fetch is queued after the failure, and accepting the dialog queues one more.
        assertEquals(1, m_fetches.runAll());
        pressDialog(main, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, m_fetches.runAll());
    }

    @Test
    public void eventsScreenShowsTheErrorAndAcceptingClosesIt() {
        m_server.stop(0);
        EventsActivity events = tapCurrentCard(launchMain());
        awaitFetch();
        idle(250);
        assertEquals("Network Error", dialogTitle(events));
        assertEquals(1, m_fetches.runAll());
        pressDialog(events, DialogInterface.BUTTON_POSITIVE);
        // On the events screen, accepting the error closes the screen and still queues a fetch.
        assertTrue(events.isFinishing());
        assertEquals(1, m_fetches.runAll());
    }

    @Test
    public void aServiceThatNeverAnswersTimesOutAfterEightSeconds() throws Exception {
        // A socket that accepts connections but never writes, so the request waits for an answer.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            pointAt(silent.getLocalPort());
            EventsActivity events = tapCurrentCard(launchMain());
            // The fetch blocks on the silent socket, so it runs on its own thread while this
            // thread moves the main looper's clock.
            new Thread(m_fetches::runAll).start();
            idle(7900);
            assertNull(dialogTitle(events));
            // No dialog at 7.9 s but a "Timeout" dialog by 8.4 s; unlike a network error, this
            // leaves the screen open.
            idle(500);
            assertEquals("Timeout", dialogTitle(events));
            assertFalse(events.isFinishing());
        }
    }

    @Test
    public void eventsScreenOpenedAfterAFailedFetchShowsTheError() {
        m_server.stop(0);
        // Creating the manager queues a fetch, which fails before any events screen exists; a
        // screen opened afterwards still shows the error.
        EventManager.get();
        awaitFetch();
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        idle(250);
        assertEquals("Network Error", dialogTitle(events));
        assertEquals(1, m_fetches.runAll());
    }

    @Test
    public void aClosedEventsScreenStopsChecking() {
        m_server.stop(0);
        // The screen goes through its whole life before the failure arrives; afterwards no fetch
        // is queued, even 8.5 s later.
        Robolectric.buildActivity(EventsActivity.class).setup().pause().stop().destroy();
        awaitFetch();
        idle(8500);
        assertEquals(0, m_fetches.runAll());
    }

    @Test
    public void aMalformedRecordSpoilsTheWholeResponse() throws Exception {
        // The middle record lacks most fields, and one such record leaves zero events from the
        // whole response.
        serve(event(1, "Kept", ART, "03/14/2099", "7:30 PM"),
                "{\"title\":\"No contact\",\"id\":2}",
                event(3, "After the fault", ART, "03/15/2099", "7:30 PM"));
        EventManager manager = EventManager.get();
        awaitFetch();
        assertEquals(0, manager.eventCount());
    }

    @Test
    public void laterDataReplacesTheEventsUnlessItParsesToNothing() throws Exception {
        serve(event(1, "First", ART, "03/14/2099", "7:30 PM"), event(2, "Second", ART, "03/15/2099", "7:30 PM"));
        EventManager manager = EventManager.get();
        awaitFetch();
        assertEquals(2, manager.eventCount());

        serve(event(3, "Replacement", "Music", "03/16/2099", "7:30 PM"));
        manager.fetchData();
        awaitFetch();
        assertEquals(1, manager.eventCount());
        assertEquals("Replacement", manager.eventAtIndex(0).getTitle());

        // An empty array parses to no events, so the earlier data is kept and still counts as
        // present.
        serve();
        manager.fetchData();
        awaitFetch();
        assertEquals("Replacement", manager.eventAtIndex(0).getTitle());
        assertTrue(manager.JSONDataExists());
    }

    @Test
    public void refreshFetchesOnlyOnceDataHasCome() throws Exception {
        serve(event(1, "Only", ART, "03/14/2099", "7:30 PM"));
        EventManager manager = EventManager.get();
        // While no data has come, creating the manager and refreshing together queue only one
        // fetch; once the result is delivered, a refresh queues a new one.
        manager.refreshData();
        assertEquals(1, m_fetches.runAll());
        idle(0);
        manager.refreshData();
        assertEquals(1, m_fetches.runAll());
    }

    @Test
    public void theHomeScreenFetchesAgainWhenShownAfterAFailedFetch() throws Exception {
        serve(event(1, "Only", ART, "03/14/2099", "7:30 PM"));
        // Opening and closing a socket yields a port with nothing listening, so the first fetch is
        // refused.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            pointAt(gone.getLocalPort());
        }
        launchMain();
        awaitFetch();
        assertTrue(EventManager.get().JSONEncounteredError());
        // A new home screen after an error fetches again, this time from the working server.
        pointAt(m_server.getAddress().getPort());
        launchMain();
        awaitFetch();
        assertEquals(1, EventManager.get().eventCount());
    }

    @Test
    public void subscribersHearWhenAFetchEnds() {
        int[] heard = {0};
        // The subscriber is called once when the fetch ends.
        EventManager.get().subscribe(() -> heard[0]++);
        awaitFetch();
        assertEquals(1, heard[0]);
    }
}
