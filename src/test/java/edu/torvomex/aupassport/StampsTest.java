/*
 * Checks how StampsActivity shows the seven category stamps, its reset dialog and the raffle form
 * reached once every stamp is earned. openWith stores a true flag in shared preferences under each
 * chosen category string before it builds the activity. The activity therefore starts from that
 * state. assertStamps compares each badge's drawable with the earned or grey image at the same
 * position. The four arrays share one order, so index i names the same category in each, and the
 * tests' mask strings follow that order.
 */
package edu.torvomex.aupassport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StampsTest extends PassportTestCase {

    /**
     * The category strings double as preference keys, the same keys a scan sets in ScanTest.
     */
    private static final int[] FLAGS = {R.string.qrArt, R.string.qrComm, R.string.qrEFL, R.string.qrHAP,
            R.string.qrMusic, R.string.qrSocial, R.string.qrPamplin};
    private static final int[] VIEWS = {R.id.badge_view_art, R.id.badge_view_comm, R.id.badge_view_efl,
            R.id.badge_view_hap, R.id.badge_view_music, R.id.badge_view_social, R.id.badge_view_pamplin};
    private static final int[] EARNED = {R.drawable.badge_art, R.drawable.badge_communication, R.drawable.badge_efl,
            R.drawable.badge_history, R.drawable.badge_music, R.drawable.badge_social, R.drawable.badge_pamplin};
    private static final int[] GREY = {R.drawable.grey_badge_art, R.drawable.grey_badge_communication,
            R.drawable.grey_badge_efl, R.drawable.grey_badge_history, R.drawable.grey_badge_music,
            R.drawable.grey_badge_social, R.drawable.grey_badge_pamplin};

    private static StampsActivity openWith(int... earned) {
        SharedPreferences.Editor editor = prefs().edit();
        for (int flag : earned) {
            editor.putBoolean(str(flag), true);
        }
        // Committed synchronously before the activity is built, so the flags are already stored
        // when it reads them.
        editor.commit();
        return Robolectric.buildActivity(StampsActivity.class).setup().get();
    }

    /** Asserts each stamp's image: earned where the mask has a 1, grey elsewhere. */
    private static void assertStamps(StampsActivity stamps, String mask) {
        for (int i = 0; i < VIEWS.length; i++) {
            ImageView view = stamps.findViewById(VIEWS[i]);
            // Character i of the mask chooses the image; with "1000100", only art (index 0) and
            // music (index 4) are expected in colour. The mask needs at least seven characters.
            int expected = mask.charAt(i) == '1' ? EARNED[i] : GREY[i];
            assertEquals("stamp " + i, expected, shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }

    /** Opens the reset dialog from the Reset button and presses one of its buttons. */
    private static void pressInResetDialog(StampsActivity stamps, int button) {
        stamps.findViewById(R.id.resetButton).performClick();
        // Checking the title makes sure the button is pressed in the reset dialog and not in some
        // other dialog.
        assertEquals("Reset Collection", dialogTitle(stamps));
        pressDialog(stamps, button);
    }

    @Test
    public void earnedStampsShowInColourWithReset() {
        StampsActivity stamps = openWith(R.string.qrArt, R.string.qrMusic);
        assertStamps(stamps, "1000100");
        assertEquals(View.VISIBLE, stamps.findViewById(R.id.resetButton).getVisibility());

        // Clears the earlier flags, so openWith with no arguments opens an activity with nothing
        // earned.
        prefs().edit().clear().commit();
        StampsActivity none = openWith();
        assertStamps(none, "0000000");
        assertEquals(View.GONE, none.findViewById(R.id.resetButton).getVisibility());
    }

    @Test
    public void acceptingResetClearsEveryStamp() {
        StampsActivity stamps = openWith(FLAGS);
        pressInResetDialog(stamps, DialogInterface.BUTTON_POSITIVE);
        for (int flag : FLAGS) {
            // The default of true means this check passes only if each key is stored as false; a
            // removed key would fail it.
            assertFalse(prefs().getBoolean(str(flag), true));
        }
        // The open activity must refresh its badges and hide Reset without being reopened.
        assertStamps(stamps, "0000000");
        assertEquals(View.GONE, stamps.findViewById(R.id.resetButton).getVisibility());
    }

    @Test
    public void cancellingResetKeepsTheStamps() {
        StampsActivity stamps = openWith(R.string.qrEFL, R.string.qrPamplin);
        pressInResetDialog(stamps, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean(str(R.string.qrEFL), false));
        assertTrue(prefs().getBoolean(str(R.string.qrPamplin), false));
        assertStamps(stamps, "0010001");
        assertEquals(View.VISIBLE, stamps.findViewById(R.id.resetButton).getVisibility());
    }

    @Test
    public void allSevenStampsOpenTheRaffleFormUntilItIsEntered() {
        StampsActivity stamps = openWith(FLAGS);
        // With all seven flags set, opening the stamps screen is expected to start the raffle
        // form.
        Intent form = startedAfterHalfASecond(stamps, RaffleFormActivity.class);

        RaffleFormActivity raffle = Robolectric.buildActivity(RaffleFormActivity.class, form).setup().get();
        WebView web = raffle.findViewById(R.id.raffle_web_view);
        String formUrl = shadowOf(web).getLastLoadedUrl();
        assertTrue(formUrl.startsWith("https://"));
        // A finished page whose URL differs only in case does not count as a submission, so the
        // entry flag stays unset.
        shadowOf(web).getWebViewClient().onPageFinished(web, formUrl.toUpperCase());
        assertFalse(prefs().getBoolean(str(R.string.hasRaffleBeenEntered), false));
        // Only a finished page at the form URL followed by formResponse marks the raffle as
        // entered.
        shadowOf(web).getWebViewClient().onPageFinished(web, formUrl + "formResponse");
        assertTrue(prefs().getBoolean(str(R.string.hasRaffleBeenEntered), false));

        StampsActivity again = Robolectric.buildActivity(StampsActivity.class).setup().get();
        // Once the raffle is entered, a fresh stamps screen with all seven flags still set starts
        // nothing, even after a full second.
        idle(1000);
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
