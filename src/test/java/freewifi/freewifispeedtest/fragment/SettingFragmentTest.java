/*
 * Opens the Details tab under each faked network and checks the six labelled fields, their Wi-Fi
 * icons and the ad banner, plus the fragment's quote-stripping and speed-text helpers. ICONS and
 * FIELDS are parallel arrays: entry i in each belongs to the same row. Both must stay in the same
 * order as the expected values.
 */
package freewifi.freewifispeedtest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import freewifi.freewifispeedtest.MainActivity;
import freewifi.freewifispeedtest.NetworkState;
import freewifi.freewifispeedtest.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private static final int[] ICONS = {R.id.ssid, R.id.bssid, R.id.ip, R.id.rssi, R.id.speed, R.id.mac};
    private static final int[] FIELDS = {R.id.ssid1, R.id.bssid1, R.id.ip1, R.id.rssi1, R.id.speed1, R.id.mac1};
    private MainActivity activity;

    @Before
    public void setUp() {
        NetworkState.resetApp();
    }

    @Test
    public void onWifiShowsTheConnectionDetails() throws Exception {
        NetworkState.wifi();
        openDetails();
        // The IP integer holds the low byte first; it reads back in order.
        String[] expected = {NetworkState.SSID, "aa:bb:cc:dd:ee:ff", "192.168.1.23", "-55", "72 Mbps",
                SettingFragment.getMacAddr()};
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(expected[i], text(FIELDS[i]));
            assertEquals(R.drawable.i_wifi, shadowOf(((ImageView) activity.findViewById(ICONS[i])).getDrawable()).getCreatedFromResId());
        }
        // The banner shows "Ad" only after loadAd runs, so this proves an ad was requested.
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
    }

    @Test
    public void offlineEveryFieldReadsNoneAndTheBannerIsRemoved() {
        NetworkState.offline();
        openDetails();
        for (int field : FIELDS) {
            assertEquals("None", text(field));
        }
        // Offline, the banner is removed from its admob1 container, not merely hidden, so
        // findViewById finds nothing.
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.admob1)).getChildCount());
        assertNull(activity.findViewById(R.id.adView));
    }

    @Test
    public void quotesAndSpeedText() throws Exception {
        NetworkState.wifi();
        openDetails();
        SettingFragment details = (SettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("Home Net", details.stripLeadingAndTrailingQuotes("\"Home Net\""));
        assertEquals("Home Net", details.stripLeadingAndTrailingQuotes("Home Net"));
        // A lone quote counts as both leading and trailing and leaves an empty string, while text
        // without quotes comes back unchanged.
        assertEquals("", details.stripLeadingAndTrailingQuotes("\""));
        assertEquals("72 Mbps", details.getConnectionSpeed(ConnectivityManager.TYPE_WIFI, 0));
        // An unknown mobile subtype gives empty text; Wi-Fi reads the 72 link speed with a space,
        // and LTE gives 10Mbps without one.
        assertEquals("", details.getConnectionSpeed(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN));
        assertEquals("10Mbps", details.getConnectionSpeed(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
    }

    @Test
    public void onEthernetWithoutMobileRadioShowsTheDetails() {
        NetworkState.ethernet();
        openDetails();
        // Ethernet gives no speed text, yet the banner still loads.
        assertEquals("", text(R.id.speed1));
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
    }

    private void openDetails() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
