/*
 * Fakes connectivity and resets app statics for the tests. Each scenario goes through set, which
 * writes the active network plus the Wi-Fi and mobile entries into the shadow ConnectivityManager.
 * wifi also fills the shadow WifiManager's connection info, which the details screen reads. Tests
 * call resetApp and then one scenario before starting the activity, and may switch scenario later
 * while it runs.
 */
package freewifi.freewifispeedtest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import freewifi.freewifispeedtest.Util.MySQLiteHelper;
import freewifi.freewifispeedtest.Util.ToastHelper;
import freewifi.freewifispeedtest.fragment.HomeFragment;

import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Sets the network as a device would report it, through Robolectric's shadows, and resets the app's singletons. */
public final class NetworkState {
    /**
     * Shared with the tests that compare screen text against it.
     */
    public static final String SSID = "HomeNet";

    /** Connected on Wi-Fi: SSID "HomeNet", BSSID, IP 192.168.1.23, RSSI -55, 72 Mbps. */
    public static void wifi() throws Exception {
        NetworkInfo wifi = info(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED);
        // The extra info wraps the SSID in double quotes, the form Android reports, while the
        // WifiInfo below gets it bare. The tests expect the quotes gone on screen.
        shadowOf(wifi).setExtraInfo("\"" + SSID + "\"");
        set(wifi, wifi, info(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.DISCONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(SSID);
        shadowOf(wifiInfo).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(wifiInfo).setRssi(-55);
        shadowOf(wifiInfo).setLinkSpeed(72);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
    }

    /**
     * No active network, and both the Wi-Fi and the mobile entries are present but disconnected.
     */
    public static void offline() {
        set(null, info(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED),
                info(ConnectivityManager.TYPE_MOBILE, 0, NetworkInfo.State.DISCONNECTED));
    }

    /** Connected through Ethernet, on a device without a mobile radio; the network has no extra info. */
    public static void ethernet() {
        set(info(ConnectivityManager.TYPE_ETHERNET, 0, NetworkInfo.State.CONNECTED),
                info(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.DISCONNECTED), null);
    }

    /** The app keeps these across screens; a new test starts without them. */
    public static void resetApp() {
        // Clearing these statics makes the next use start as it would in a fresh process.
        ReflectionHelpers.setStaticField(MySQLiteHelper.class, "mySQLiteHelper", null);
        ToastHelper.toastHelper = null;
        ReflectionHelpers.setStaticField(HomeFragment.class, "isFindServer", false);
        HomeFragment.isCheck = false;
    }

    /**
     * The detailed state follows the plain state: CONNECTED maps to CONNECTED and anything else to
     * DISCONNECTED. The true argument marks the network as available.
     */
    private static NetworkInfo info(int type, int subType, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subType, true, state);
    }

    /**
     * A null argument leaves that slot empty. ethernet uses this for a device without a mobile
     * radio, and offline uses it for having no active network.
     */
    private static void set(NetworkInfo active, NetworkInfo wifi, NetworkInfo mobile) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(active);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    }
}
