/*
 * Opens MainActivity under Robolectric on simulated Wi-Fi and checks which fragment sits in the
 * container after each tab click. App statics are reset first so state from earlier tests does not
 * leak in.
 */
package freewifi.freewifispeedtest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import freewifi.freewifispeedtest.fragment.HistoryFragment;
import freewifi.freewifispeedtest.fragment.HomeFragment;
import freewifi.freewifispeedtest.fragment.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        NetworkState.resetApp();
        NetworkState.wifi();
    }

    @Test
    public void opensOnHomeAndSwitchesToEachScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity) instanceof HomeFragment);

        activity.findViewById(R.id.tab_history).performClick();
        // The replace transaction only runs once the main looper is idled, so the container is
        // checked after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HistoryFragment);

        activity.findViewById(R.id.tab_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof SettingFragment);

        activity.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    /**
     * Whatever fragment currently occupies R.id.container, or null if there is none.
     */
    private static Object shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
