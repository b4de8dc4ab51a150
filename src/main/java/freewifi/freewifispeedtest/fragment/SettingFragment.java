/*
 * Shows details of the current network connection (SSID, BSSID, IP address, signal strength, link
 * speed and MAC address), each next to an icon for Wi-Fi or mobile. onCreateView reads the Wi-Fi
 * connection info once. If a connected active network exists, it sets the icons through checkType,
 * fills the text through setData and loads a banner ad; otherwise every field reads None and the
 * ad view is removed. setData relies on the WifiInfo and view fields set up in onCreateView, so it
 * must run after them. For mobile links the speed text is a random figure drawn for the network
 * subtype.
 */
package freewifi.freewifispeedtest.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import freewifi.freewifispeedtest.R;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SettingFragment extends Fragment {
    private View view;
    private ImageView ssidIcon;
    private ImageView bssidIcon;
    private ImageView ipIcon;
    private ImageView rssiIcon;
    private ImageView speedIcon;
    private ImageView macIcon;
    private TextView ssid;
    private TextView bssid;
    private TextView ip;
    private TextView rssi;
    private TextView speed;
    private TextView mac;
    /**
     * Captured once in onCreateView; setData reads this snapshot, so values do not refresh while
     * the view exists.
     */
    private WifiInfo wifiInfo;
    private WifiManager wifiMan;

    AdView mAdView;
    private RelativeLayout relativeLayout;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG ", "fragment setting create view");
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        wifiMan = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiMan.getConnectionInfo();
        ssidIcon = (ImageView) view.findViewById(R.id.ssid);
        bssidIcon = (ImageView) view.findViewById(R.id.bssid);
        ipIcon = (ImageView) view.findViewById(R.id.ip);
        rssiIcon = (ImageView) view.findViewById(R.id.rssi);
        speedIcon = (ImageView) view.findViewById(R.id.speed);
        macIcon = (ImageView) view.findViewById(R.id.mac);
        ssid = (TextView) view.findViewById(R.id.ssid1);
        bssid = (TextView) view.findViewById(R.id.bssid1);
        ip = (TextView) view.findViewById(R.id.ip1);
        rssi = (TextView) view.findViewById(R.id.rssi1);
        speed = (TextView) view.findViewById(R.id.speed1);
        mac = (TextView) view.findViewById(R.id.mac1);

        mAdView = (AdView) view.findViewById(R.id.adView);
        // Parent of the ad view, kept so the ad can be removed when there is no connection.
        relativeLayout = (RelativeLayout) view.findViewById(R.id.admob1);
        if (checkConnection_Net()) {
            checkType();
            setData();
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } else {
            ssid.setText("None");
            bssid.setText("None");
            ip.setText("None");
            rssi.setText("None");
            speed.setText("None");
            mac.setText("None");
            // Removing the AdView rather than hiding it takes it out of the layout entirely.
            relativeLayout.removeView(mAdView);
        }


        return view;
    }


    /**
     * Fills the six text fields; the speed cell depends on the active network type, while SSID,
     * BSSID, IP and RSSI all come from the Wi-Fi snapshot.
     */
    public void setData() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        ssid.setText(stripLeadingAndTrailingQuotes(getSSIDSafe(wifiInfo)));
        bssid.setText(wifiInfo.getBSSID());
        ip.setText(getWiFiIp(wifiInfo));
        // RSSI is shown as the raw dBm integer from WifiInfo.
        rssi.setText(String.valueOf(wifiInfo.getRssi()));
        speed.setText(getConnectionSpeed(activeNetwork.getType(), activeNetwork.getSubtype()));
        mac.setText(getMacAddr());
    }


    /**
     * Returns display text. For Wi-Fi it gives the link speed in Mbps; for mobile, a random kbps
     * or Mbps figure chosen by subtype. Other types and unknown subtypes give an empty string.
     */
    public String getConnectionSpeed(int type, int subType) {
        // A fresh Random is made on each call, so each view creation may show a different mobile
        // figure.
        Random r = new Random();

        String speed = "";
        if (type == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // getLinkSpeed is in Mbps; if there is no WifiInfo, the result is just the unit
                // with a leading space.
                speed = String.valueOf(wifiInfo.getLinkSpeed());
            }
            speed += " Mbps";

        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // mobile networks get a randomised figure per network type
            switch (subType) {
                // nextInt(n) + k yields k to k + n - 1, so 1xRTT shows 50 to 99 kbps and HSDPA
                // shows 2 to 13 Mbps.
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    speed = String.valueOf(r.nextInt(50) + 50) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    speed = String.valueOf(r.nextInt(50) + 14) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    speed = String.valueOf(r.nextInt(50) + 50) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    speed = String.valueOf(r.nextInt(600) + 400) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    speed = String.valueOf(r.nextInt(800) + 600) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    // nextInt(1) is always 0, so here and in the other cases with a bound of 1 the
                    // figure is fixed, e.g. 100kbps for GPRS or 10Mbps for LTE.
                    speed = String.valueOf(r.nextInt(1) + 100) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    speed = String.valueOf(r.nextInt(12) + 2) + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    speed = String.valueOf(r.nextInt(1000) + 700) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    speed = String.valueOf(r.nextInt(22) + 1) + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    speed = String.valueOf(r.nextInt(300) + 400) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    speed = String.valueOf(r.nextInt(1) + 1) + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    speed = String.valueOf(r.nextInt(1) + 5) + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    speed = String.valueOf(r.nextInt(10) + 10) + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    speed = String.valueOf(r.nextInt(1) + 25) + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    speed = String.valueOf(r.nextInt(1) + 10) + "Mbps";
                    break;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Unmatched subtypes leave speed empty; mobile units carry no space before them,
                // unlike the Wi-Fi text.
                default:
                    break;
            }
        }
        return speed;
    }

    /**
     * getSSID returns UTF-8 names wrapped in quotes. This removes at most one quote from each end,
     * so "Cafe" in quotes becomes Cafe and a lone quote becomes empty; text without quotes is
     * returned unchanged.
     */
    public String stripLeadingAndTrailingQuotes(String str) {
        if (str.startsWith("\"")) {
            str = str.substring(1, str.length());
        }
        if (str.endsWith("\"")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public void checkType() {
        final ConnectivityManager connMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Wi-Fi wins when both links report connected; if neither does, the icons stay as the
        // layout set them.
        final boolean isWifiConn = wifi.isConnected();
        if (isWifiConn) {
            ssidIcon.setImageResource(R.drawable.i_wifi);
            bssidIcon.setImageResource(R.drawable.i_wifi);
            ipIcon.setImageResource(R.drawable.i_wifi);
            rssiIcon.setImageResource(R.drawable.i_wifi);
            speedIcon.setImageResource(R.drawable.i_wifi);
            macIcon.setImageResource(R.drawable.i_wifi);
        } else {
            final NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without a mobile radio has no mobile NetworkInfo.
            final boolean isMobileConn = mobile != null && mobile.isConnected();
            if (isMobileConn) {
                ssidIcon.setImageResource(R.drawable.i_mobile);
                bssidIcon.setImageResource(R.drawable.i_mobile);
                ipIcon.setImageResource(R.drawable.i_mobile);
                rssiIcon.setImageResource(R.drawable.i_mobile);
                speedIcon.setImageResource(R.drawable.i_mobile);
                macIcon.setImageResource(R.drawable.i_mobile);
            }

        }

    }

    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is read; if none matches, the loop ends and the
                // fallback string below is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Bytes are masked to 0 to 255 and printed without zero padding, so 0x0A gives
                    // a rather than 0a; each is followed by a colon.
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                // Drops the final colon; an empty byte array skips this and returns an empty
                // string.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        // Returned when no wlan0 interface exists or enumeration throws.
        return "02:00:00:00:00:00";
    }

    private String getWiFiIp(WifiInfo wifiInfo) {
        int ip = wifiInfo.getIpAddress();
        // The int holds the address lowest byte first, so 0x04030201 prints 1.2.3.4.
        return String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff),
                (ip >> 24 & 0xff));

    }



    private String getSSIDSafe(WifiInfo wifiInfo) {
        // Stays null if getSSID throws.
        String result = null;
        try {
            result = wifiInfo.getSSID();
        } catch (Exception ignored) {
        }
        return result;
    }
    public boolean checkConnection_Net() {
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // True only for an active network that reports connected; null means there is no active
        // network.
        return activeNetwork != null && activeNetwork.isConnected();
    }

}
