/*
 * Tests the home screen: three category cards that wrap around seven categories, a background
 * colour that follows the current category, the notification channel, an intro shown once, the
 * swipe threshold and the instructions page.
 */
package edu.torvomex.aupassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Scanner;

public class HomeTest extends PassportTestCase {

    private static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Badges are compared by drawable identity, and the root background colour must match the
     * current category.
     */
    private static void assertCards(MainActivity main, int prev, int current, int next) {
        EventManager manager = EventManager.get();
        assertSame(manager.categoryAtIndex(prev).getBadge(), ((ImageView) main.findViewById(R.id.prevImage)).getDrawable());
        assertSame(manager.categoryAtIndex(current).getBadge(), ((ImageView) main.findViewById(R.id.currentImage)).getDrawable());
        assertSame(manager.categoryAtIndex(next).getBadge(), ((ImageView) main.findViewById(R.id.nextImage)).getDrawable());
        assertEquals(manager.categoryAtIndex(current).getColor(),
                ((ColorDrawable) main.findViewById(R.id.main_activity_root).getBackground()).getColor());
    }

    @Test
    public void homeShowsThreeCardsOnTheCurrentColourAndMakesTheChannel() {
        MainActivity main = launch();
        // With category 0 current, the previous card wraps to 6, so indices run 0 to 6.
        assertCards(main, 6, 0, 1);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("Default"));
    }

    @Test
    public void introOpensOnceAfterHalfASecondUntilBeginIsPressed() {
        MainActivity main = launch();
        // launch() leaves the intro flag unset, so the intro opens 500 ms after start.
        Intent intro = startedAfterHalfASecond(main, IntroActivity.class);

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.beginButton).performClick();
        assertTrue(introActivity.isFinishing());
        // Pressing Begin stores the flag and closes the intro.
        assertTrue(prefs().getBoolean(str(R.string.hasIntroBeenSeen), false));

        MainActivity again = launch();
        // With the flag stored, a new home screen starts nothing within a second.
        idle(1000);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void dragPastAQuarterChangesCategoryAndShortDragSnapsBack() {
        MainActivity main = launchMain();
        int width = main.getResources().getDisplayMetrics().widthPixels;

        // A drag of 10% of the width stays under a quarter and snaps back; a drag of 30% moves to
        // the next category.
        swipe(main, width * 0.9f, width * 0.8f, 300);
        assertCards(main, 6, 0, 1);
        swipe(main, width * 0.9f, width * 0.6f, 300);
        assertCards(main, 0, 1, 2);
        // Two rightward drags step back from 1 to 0 and then wrap around to 6.
        swipe(main, width * 0.1f, width * 0.4f, 300);
        swipe(main, width * 0.1f, width * 0.4f, 300);
        assertCards(main, 5, 6, 0);
        // Drags alone never open another screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void instructionsButtonShowsTheBundledPage() throws Exception {
        MainActivity main = launchMain();
        ((ViewGroup) main.findViewById(R.id.buttonBar)).getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        InstructionsActivity instructions = Robolectric.buildActivity(InstructionsActivity.class, intent).setup().get();

        WebView page = instructions.findViewById(R.id.instruction_view);
        assertEquals("file:///android_asset/info.html", shadowOf(page).getLastLoadedUrl());
        // With "\A" as delimiter the scanner returns the whole asset as one token.
        String html = new Scanner(instructions.getAssets().open("info.html")).useDelimiter("\\A").next();
        assertTrue(html.contains("stamp"));
        assertFalse(instructions.isFinishing());
    }
}
