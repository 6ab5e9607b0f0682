package edu.torvomex.aupassport;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Each test starts the app afresh: its singletons are dropped, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PassportTestCase {

    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(EventManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationStorageManager.class, "instance", null);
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
}
