/*
 * Drives HomeFragment through MainActivity against a local StubServer and the faked network
 * states. It covers a full run from the start button and its saved history row, pauses during a
 * run, offline behaviour, the status header, the rate button, and the helpers that format dates
 * and speeds. Overriding the AsyncTask executor holds back the background measurement, so each
 * test decides when it runs, and idle moves main-looper time by hand. setUp points the three
 * endpoints at the stub through system properties, and tearDown stops it.
 */
package freewifi.freewifispeedtest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import freewifi.freewifispeedtest.MainActivity;
import freewifi.freewifispeedtest.Model.History;
import freewifi.freewifispeedtest.NetworkState;
import freewifi.freewifispeedtest.R;
import freewifi.freewifispeedtest.Util.MySQLiteHelper;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private StubServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        NetworkState.resetApp();
        server = new StubServer(500_000, 0);
        System.setProperty("freewifi.ping.host", "127.0.0.1");
        System.setProperty("freewifi.download.url", server.url());
        System.setProperty("freewifi.upload.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startMeasuresSavesAndPlaysPingUploadDownload() throws Exception {
        NetworkState.wifi();
        List<Runnable> measurements = new ArrayList<>();
        // Queued AsyncTask work is captured instead of executed, so the measurement runs only when
        // the test calls run on it.
        ShadowPausedAsyncTask.overrideExecutor(measurements::add);
        start();
        click(R.id.begin);
        // The thank toast comes straight from the click, before any measurement.
        assertEquals(activity.getString(R.string.thank), ShadowToast.getTextOfLatestToast());

        // The wave fades and the finding-server shimmer starts while the measurements run.
        idle(1000);
        assertEquals(1, measurements.size());
        // Runs the queued measurement on the test thread. The idles that follow play the results
        // out on screen.
        measurements.get(0).run();

        List<Integer> shown = new ArrayList<>();
        // Polls up to 400 steps of 100 ms and records each result field the first time it leaves
        // its "-- --" placeholder, stopping at the Rating toast. The recorded order proves ping,
        // then upload, then download are revealed.
        for (int i = 0; i < 400 && !activity.getString(R.string.Rating).equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(100);
            for (int id : new int[] {R.id.result_ping, R.id.result_upload, R.id.result_download}) {
                if (!shown.contains(id) && !"-- --".equals(text(id))) {
                    shown.add(id);
                }
            }
        }
        assertEquals(List.of(R.id.result_ping, R.id.result_upload, R.id.result_download), shown);
        assertEquals(activity.getString(R.string.Rating), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.begin).getVisibility());

        // The upload is checked through what the stub server received, the posted form fields, and
        // not through the figure shown.
        Map<String, String> posted = server.posts.get(0);
        assertEquals(1024, posted.get("content").length());
        assertEquals("default", posted.get("guestbookName"));

        List<History> histories = MySQLiteHelper.newInstance(activity).getAllHistories();
        assertEquals(1, histories.size());
        History saved = histories.get(0);
        assertEquals("wifi", saved.getType());
        // The ping is stored as a number plus a trailing space, and the screen appends ms
        // directly: "12.3 " shows as "12.3 ms".
        assertTrue(saved.getPing(), saved.getPing().matches("\\d+(\\.\\d+)? "));
        assertEquals(saved.getPing() + "ms", text(R.id.result_ping));
        // Upload and download appear exactly as saved.
        assertEquals(saved.getUpload(), text(R.id.result_upload));
        assertEquals(saved.getDownload(), text(R.id.result_download));
    }

    @Test
    public void pauseAndResumeRestartTheLoopsAndDestroyStopsThem() throws Exception {
        NetworkState.wifi();
        List<Runnable> measurements = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(measurements::add);
        // A controller lets pause, resume, stop and destroy be driven one at a time.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        controller.pause().resume();
        // Going offline after a pause and resume must still show on the next idle by hiding the
        // start button, so the status updates carry on after resume.
        NetworkState.offline();
        idle(1000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.begin).getVisibility());

        // Paused and resumed while the ring plays the results: it goes on to the end.
        NetworkState.wifi();
        idle(1000);
        click(R.id.begin);
        idle(1000);
        measurements.get(0).run();
        // Waits for the ping result to appear, so the pause below falls while the results are
        // being played.
        for (int i = 0; i < 100 && "-- --".equals(text(R.id.result_ping)); i++) {
            idle(100);
        }
        controller.pause().resume();
        for (int i = 0; i < 400 && !activity.getString(R.string.Rating).equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle(100);
        }
        assertEquals(activity.getString(R.string.Rating), ShadowToast.getTextOfLatestToast());

        // The measurements end while paused, and then the screen is destroyed: the ring stops.
        click(R.id.begin);
        idle(1000);
        controller.pause();
        // Index 1 is the second press's task, run while the activity is paused.
        measurements.get(1).run();
        idle(100);
        controller.stop().destroy();
        // Clears the log so only messages after destroy count. Thirty seconds of looper time must
        // then pass with no "run process" line under the "DEBUG " tag, meaning no repeating work
        // outlives destroy.
        ShadowLog.clear();
        idle(30_000);
        assertTrue(ShadowLog.getLogsForTag("DEBUG ").stream().noneMatch(log -> log.msg.equals("run process")));
    }

    @Test
    public void startOfflineSaysNoConnectionAndSavesNothing() {
        NetworkState.offline();
        start();
        click(R.id.begin);
        // Five seconds of looper time allows for any delayed work, yet nothing may reach the
        // server or the database.
        idle(5000);
        assertEquals("No Connection !", ShadowToast.getTextOfLatestToast());
        assertTrue(server.posts.isEmpty());
        assertTrue(MySQLiteHelper.newInstance(activity).getAllHistories().isEmpty());
    }

    @Test
    public void statusOnWifiShowsTypeNameAndSpeed() throws Exception {
        NetworkState.wifi();
        start();
        assertEquals(R.drawable.i_wifi, shadowOf(((ImageView) activity.findViewById(R.id.type)).getDrawable()).getCreatedFromResId());
        assertEquals("Wi-Fi", text(R.id.name_type));
        WaveLoadingView wave = activity.findViewById(R.id.waveLoadingView);
        assertEquals(NetworkState.SSID, wave.getCenterTitle());
        // Speed, a newline, then the 72 link speed from NetworkState; the wave view draws each
        // line on its own.
        assertEquals("Speed\n72 Mbps", wave.getBottomTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.begin).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rating).getVisibility());
        // The mobile text comes from the subtype alone: LTE gives 10Mbps, with no space, unlike
        // the Wi-Fi text.
        assertEquals("10Mbps", HomeFragment.newInstance().getConnectionSpeed(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
    }

    @Test
    public void statusWithoutExtraInfoOrMobileRadio() {
        NetworkState.ethernet();
        start();
        idle(1000);
        // Ethernet has no extra info and no mobile entry, so the centre title stays empty while
        // the start button still shows.
        assertEquals("", ((WaveLoadingView) activity.findViewById(R.id.waveLoadingView)).getCenterTitle());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.begin).getVisibility());
    }

    @Test
    public void statusOfflineShowsPlaceholdersAndHidesButtons() {
        NetworkState.offline();
        start();
        assertEquals(R.drawable.not_found, shadowOf(((ImageView) activity.findViewById(R.id.type)).getDrawable()).getCreatedFromResId());
        assertEquals("none", text(R.id.name_type));
        assertEquals("-- --", text(R.id.result_ping));
        assertEquals("-- --", text(R.id.result_upload));
        assertEquals("-- --", text(R.id.result_download));
        WaveLoadingView wave = activity.findViewById(R.id.waveLoadingView);
        assertEquals(activity.getString(R.string.not_connection), wave.getCenterTitle());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.begin).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rating).getVisibility());
    }

    @Test
    public void rateOpensTheStorePageOnlineAndToastsOffline() throws Exception {
        NetworkState.wifi();
        start();
        click(R.id.rating);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is built on the app's package name.
        assertEquals("https://play.google.com/store/apps/details?id=freewifi.freewifispeedtest", intent.getDataString());

        NetworkState.offline();
        click(R.id.rating);
        assertEquals("No Connection !", ShadowToast.getTextOfLatestToast());
        // Offline, no intent is started at all.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void dateTextNamesTheMonthAndPadsMinutes() {
        HomeFragment home = HomeFragment.newInstance();
        assertEquals("Jan", home.getMonth(1));
        assertEquals("Sept", home.getMonth(9));
        assertEquals("Dec", home.getMonth(12));
        // Months out of range are not rejected: 13 gives Sept, the same as 9.
        assertEquals("Sept", home.getMonth(13));
        // Minutes below ten get a leading zero.
        assertEquals("05", home.getMinute(5));
        assertEquals("42", home.getMinute(42));
        // Expected shape, as in "Mar 7 -14:05": month, day, a space and a hyphen, then an unpadded
        // hour, a colon and two-digit minutes.
        assertTrue(home.getDateTime(), home.getDateTime().matches("[A-Z][a-z]{2,3} \\d{1,2} -\\d{1,2}:\\d\\d"));
    }

    @Test
    public void downloadFigureIsKbpsThenMbpsThenPinnedAt64() throws Exception {
        HomeFragment home = HomeFragment.newInstance();
        // 500 characters in at least a second: at most 4 kilobits a second.
        String kbps = download(home, new StubServer(500, 1000));
        assertTrue(kbps, kbps.matches("\\d+\\.\\d+ Kbps") && Double.parseDouble(kbps.split(" ")[0]) <= 4);
        // 200000 characters in at least a second: above 1024 Kbps, shown divided by 1024.
        String mbps = download(home, new StubServer(200_000, 1000));
        // Mbps keeps one decimal. 200000 characters times 8 is 1.6 million bits over at least a
        // second, so the figure cannot exceed 1.6.
        assertTrue(mbps, mbps.matches("\\d+\\.\\d Mbps") && Double.parseDouble(mbps.split(" ")[0]) <= 1.6);
        // The figure is capped: a 20 000 000-character body sent without delay reads exactly 64.0
        // Mbps.
        assertEquals("64.0 Mbps", download(home, new StubServer(20_000_000, 0)));
    }

    @Test
    public void uploadFigureIsBoundByTheDownloadFigure() throws Exception {
        HomeFragment home = HomeFragment.newInstance();
        // The upload figure depends on the download figure, so download runs first on the same
        // instance.
        assertEquals("64.0 Mbps", download(home, new StubServer(20_000_000, 0)));
        // No traffic counted: a fifth of the download figure, 65536 / 5 / 1024.
        assertEquals("12.8 Mbps", home.getSpeedUpload());
        // Even with no traffic counted, one POST reached the stub that setUp's upload URL points
        // to.
        assertEquals(1, server.posts.size());

        // More traffic than the download figure: half of it.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", exchange -> {
            // Raising the transmitted-byte counter to 16 MiB inside the handler makes the traffic
            // larger than the download figure, so the half rule applies: 65536 / 2 / 1024 = 32.0.
            ShadowTrafficStats.setTotalTxBytes(1 << 24);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        busy.start();
        System.setProperty("freewifi.upload.url", "http://127.0.0.1:" + busy.getAddress().getPort() + "/");
        assertEquals("32.0 Mbps", home.getSpeedUpload());
        // With this server stopped, the same URL now refuses the connection.
        busy.stop(0);

        // The upload fails: no figure.
        assertEquals("0", home.getSpeedUpload());
    }

    /**
     * Points the download at the given stub and always stops it, even when the measurement throws.
     */
    private static String download(HomeFragment home, StubServer page) {
        System.setProperty("freewifi.download.url", page.url());
        try {
            return home.getSpeedDownload();
        } finally {
            page.stop();
        }
    }

    /**
     * idle(0) runs whatever is already due on the main looper without moving time forward.
     */
    private void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        idle(0);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves the main looper forward by the given time and runs every task that falls due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
