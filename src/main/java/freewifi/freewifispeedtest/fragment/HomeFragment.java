/*
 * Runs a network speed test screen that measures a connection's ping, download and upload, saves
 * them to history, and then plays them back as a staged progress animation. While idle, the
 * mStatusChecker loop refreshes the connection type and an estimated link speed once a second.
 * Clicking start stops that loop and fades the wave view, and a LoadApplication task measures
 * ping, download and upload in that order on a background thread. When the task finishes it saves
 * the figures and starts the sequenceProcess loop, which steps the circle through the ping, upload
 * and download stages and then restores the idle screen. Both loops repost themselves through
 * mHandler, share fields such as pingfind, speedDownload, process, sequence and isCheck, and are
 * removed on pause and destroy.
 */
package freewifi.freewifispeedtest.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import freewifi.freewifispeedtest.Model.History;
import freewifi.freewifispeedtest.R;
import freewifi.freewifispeedtest.Util.MySQLiteHelper;
import freewifi.freewifispeedtest.Util.ToastHelper;
import freewifi.freewifispeedtest.Util.UtilClass;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import me.itangqi.waveloadingview.WaveLoadingView;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends Fragment {
    /**
     * Returns a fresh fragment with no arguments; all of its view state is set up in onCreateView.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    MySQLiteHelper db;
    View view;
    Button start;
    Button rating;
    RelativeLayout relativeLayout;
    WaveLoadingView mWaveLoadingView;
    CircleProgress circleProgress;
    TextView ping;
    ShimmerTextView finding_server;
    Shimmer shimmer;
    RelativeLayout.LayoutParams new_layout;
    /**
     * Static, so it is shared by every instance: once the shimmer fade in cancelFindServer has
     * ended, later tests and later fragments skip the finding-server label and show the circle
     * directly.
     */
    static boolean isFindServer = false;
    ImageView type;
    ImageView image_dynamic;
    TextView result_download;
    TextView result_upload;
    TextView type_name;
    TextView result_ping;
    private String type_connection;
    /**
     * Holds the animator of the latest stage; animationSequence replaces it each time it is
     * called.
     */
    ObjectAnimator progressAnimator;
    TextView download;
    TextView upload;
    /**
     * Stage counter read by sequenceProcess: 0 is ping, 1 is upload, and anything higher is
     * download. It is reset to 0 on each start click and after the final stage.
     */
    int sequence = 0;
    String result;
    LoadApplication loadApplication;
    long endTime;
    long startTime;
    private Handler mHandler;
    /**
     * Delay in milliseconds between runs of both polling runnables.
     */
    private long mInterval;

    /**
     * True from a start click until the final fade-out ends; onResume reads it to decide which
     * loop to restart.
     */
    public static boolean isCheck = false;
    /**
     * Side length of the square progress circle, read from the wave view's height once that view
     * has faded out. getLayout uses it only when it first builds new_layout.
     */
    int position_height;

    /**
     * Written by getPing on the background thread and read on the UI thread by onPostExecute and
     * sequenceProcess.
     */
    String pingfind;
    AdView mAdView;
    AdView mAdView1;
    private AdRequest adRequest;
    private AdRequest adRequest1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG ", "fragment home create view");
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // These values are reset each time the view is created, so an earlier view leaves no
        // timing or ping text behind.
        endTime = 0;
        startTime = 0;
        mInterval = 1000;
        position_height = 0;
        pingfind = "";


        //find view
        {
            start = (Button) view.findViewById(R.id.begin);
            start.setOnClickListener(start_click);
            rating = (Button) view.findViewById(R.id.rating);
            rating.setOnClickListener(rating_click);
            mWaveLoadingView = (WaveLoadingView) view.findViewById(R.id.waveLoadingView);
            mWaveLoadingView.startAnimation();
            circleProgress = (CircleProgress) view.findViewById(R.id.circle_progress);
            ping = (TextView) view.findViewById(R.id.ping);
            finding_server = (ShimmerTextView) view.findViewById(R.id.shimmer_tv);
            type = (ImageView) view.findViewById(R.id.type);
            image_dynamic = (ImageView) view.findViewById(R.id.image_dynamic);
            result_download = (TextView) view.findViewById(R.id.result_download);
            result_upload = (TextView) view.findViewById(R.id.result_upload);
            type_name = (TextView) view.findViewById(R.id.name_type);
            result_ping = (TextView) view.findViewById(R.id.result_ping);
            download = (TextView) view.findViewById(R.id.download);
            upload = (TextView) view.findViewById(R.id.upload);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.animation_view);

            // Used by saveData to store each finished test.
            db = MySQLiteHelper.newInstance(getContext());
            mAdView = (AdView) view.findViewById(R.id.adView);
            mAdView1 = (AdView) view.findViewById(R.id.adView1);
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            adRequest1 = new AdRequest.Builder().build();
            mAdView1.loadAd(adRequest1);

        }
        mHandler = new Handler();
        // Runs the first status check at once on the UI thread; it must come after mHandler is
        // assigned, because run reposts itself through mHandler.
        mStatusChecker.run();


        return view;
    }

    /**
     * Shows the finding-server label and plays the shimmer over it. The Shimmer is built once,
     * with 4 repeats of 2000 ms after a 1000 ms delay, and is reused on later calls.
     */
    public void findServer() {
        finding_server.setVisibility(View.VISIBLE);
        Log.i("DEBUG finding_server ", finding_server + "");
        if (shimmer == null) {
            shimmer = new Shimmer();
            shimmer.setRepeatCount(4).setDuration(2000).setStartDelay(1000).setDirection(Shimmer.ANIMATION_DIRECTION_LTR);
            shimmer.start(finding_server);
        } else {
            shimmer.start(finding_server);
        }
    }

    /**
     * Called from onPostExecute once all figures are measured, and it begins their display. The
     * first time it fades out the shimmer label and, when the fade ends, shows the circle and sets
     * isFindServer. Later calls skip the fade and start the ping stage directly. Both paths
     * animate the circle from 0 to a target from UtilClass.getProcess(15, 35) and start the
     * sequenceProcess loop.
     */
    public void cancelFindServer() {
        if (!isFindServer) {
            // With no shimmer, findServer never ran, so nothing is shown and the sequence does not
            // start.
            if (shimmer != null) {
                shimmer.cancel();
                finding_server.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        isFindServer = true;
                        finding_server.setVisibility(View.INVISIBLE);
                        finding_server.animate().cancel();
                        finding_server.clearAnimation();
                        // Alpha goes back to 1 so the label is not left transparent if it is shown
                        // again.
                        finding_server.setAlpha(1);
                        circleProgress.setVisibility(View.VISIBLE);
                        image_dynamic.setVisibility(View.VISIBLE);
                        setImageDynamic(R.drawable.ping);
                        blinkObject(ping);
                        blinkObject(image_dynamic);
                        // Sizes the circle to the square built from position_height and centres
                        // it.
                        circleProgress.setLayoutParams(getLayout());
                        Log.i("DEBUG circleProgress ", circleProgress + "");

                        process = UtilClass.getProcess(15, 35);
                        animationSequence(process, UtilClass.getRandomNumber(), 0);
                        // Starts the once-a-second loop that waits for the circle to reach
                        // process.
                        sequenceProcess.run();
                    }
                });
            }
        } else {
            image_dynamic.setVisibility(View.VISIBLE);
            setImageDynamic(R.drawable.ping);
            blinkObject(ping);
            blinkObject(image_dynamic);
            // In this path the click handler set the circle blinking, so the blink is cleared
            // before the ping stage.
            stopBlinkObject(circleProgress);
            circleProgress.setLayoutParams(getLayout());
            Log.i("DEBUG circleProgress ", circleProgress + "");

            process = UtilClass.getProcess(15, 35);
            animationSequence(process, UtilClass.getRandomNumber(), 0);
            sequenceProcess.run();
        }
    }

    /**
     * Builds the layout params once and caches them in new_layout; later calls return the same
     * object even if position_height has changed. For example, a 600 px tall wave view gives a
     * centred 600 by 600 square.
     */
    public RelativeLayout.LayoutParams getLayout() {
        RelativeLayout.LayoutParams layout;
        if (new_layout == null) {
            new_layout = new RelativeLayout.LayoutParams(position_height, position_height);
            new_layout.addRule(RelativeLayout.CENTER_IN_PARENT);
            Log.i("DEBUG ", "new layout");
            layout = new_layout;
        } else {
            Log.i("DEBUG ", "old layout");
            layout = new_layout;
        }
        return layout;
    }

    /**
     * Animates the circle's "progress" property from min to process over duration ms with
     * deceleration. sequenceProcess advances only when getProgress equals process, which happens
     * once this animation reaches its end value.
     */
    public void animationSequence(int process, int duration, int min) {
        Log.i("DEBUG process ", process + "");
        progressAnimator = ObjectAnimator.ofInt(circleProgress, "progress", min, process);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
    }

    /**
     * Fades the view from transparent to opaque in 300 ms, reversing without end after a 20 ms
     * offset, until stopBlinkObject clears it. A null view is ignored.
     */
    public void blinkObject(View view) {
        if (view != null) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300); //You can manage the time of the blink with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            view.startAnimation(anim);
        }
    }

    public void setImageDynamic(int id) {
        image_dynamic.setImageResource(id);
    }

    /**
     * Clears any animation on the view, which ends a blink that blinkObject started.
     */
    public void stopBlinkObject(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    /**
     * Target progress for the current stage; sequenceProcess compares the circle's progress with
     * it on each tick.
     */
    int process;


    /**
     * With a connection it hides the buttons, stops the status poll, resets sequence, sets
     * isCheck, fades out the wave view and starts the measurement task alongside the fade. Without
     * a connection it only shows a toast.
     */
    private View.OnClickListener start_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkConnection_Net()) {
                ToastHelper.newInstance(getContext()).show(R.string.thank);
                start.setVisibility(View.INVISIBLE);
                rating.setVisibility(View.INVISIBLE);
                // The status poll sets both buttons visible each second while connected, so it
                // must stop or the buttons would reappear mid-test.
                mHandler.removeCallbacks(mStatusChecker);
                sequence = 0;
                isCheck = true;

                mWaveLoadingView.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mWaveLoadingView.setVisibility(View.INVISIBLE);
                        mWaveLoadingView.setAlpha(1);
                        mWaveLoadingView.cancelAnimation();
                        mWaveLoadingView.clearAnimation();
                        // The first test shows the shimmer label; later tests show the circle at 0
                        // and blink it until the results arrive.
                        if (!isFindServer) {
                            findServer();
                        } else {
                            circleProgress.setVisibility(View.VISIBLE);
                            circleProgress.setProgress(0);
                            blinkObject(circleProgress);
                        }
                        // The height is read after the fade; an INVISIBLE view keeps its layout
                        // size, so the value still describes the wave area.
                        position_height = mWaveLoadingView.getHeight();
                    }
                });
                // A new task is made on each click, because an AsyncTask instance can be executed
                // only once.
                loadApplication = new LoadApplication();
                loadApplication.execute();

            } else {
                Toast.makeText(getContext().getApplicationContext(), "No Connection !", Toast.LENGTH_LONG).show();
            }
        }
    };
    /**
     * Opens the store page for this app's own package, and only when a network is connected.
     */
    private View.OnClickListener rating_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkConnection_Net()) {
                launchMarket(getContext(), "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            } else {
                Toast.makeText(getContext().getApplicationContext(), "No Connection !", Toast.LENGTH_LONG).show();

            }

        }
    };
    /**
     * doInBackground runs getPing, then getSpeedDownload, then getSpeedUpload; the order matters
     * because the upload figure is bounded by the speedDownload value that the download step sets.
     * onPostExecute runs on the UI thread, saves the results and starts the display.
     */
    private class LoadApplication extends AsyncTask<Void, Long, Void> {
        /**
         * Set on the background thread and later read by sequenceProcess for the upload and
         * download texts.
         */
        public String upload_M, download_M;
        float speed = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getPing();


            download_M = getSpeedDownload();
            upload_M = getSpeedUpload();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // If saveData throws, the exception is dropped and cancelFindServer is not reached, so
            // the result sequence does not start.
            try {
                // The figures are saved with their unit, such as "19.5 Mbps" or "512.0 Kbps".
                saveData(type_connection, getDateTime(), pingfind, upload_M, download_M);
                cancelFindServer();
            } catch (Exception e) {

            }

            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Written by getSpeedDownload in kilobits per second and read by getSpeedUpload to bound the
     * upload figure. Both run on the same background thread.
     */
    private double speedDownload;
    /**
     * Runs every mInterval ms and acts only when the circle has reached process, then advances one
     * stage. Ping shows pingfind and animates towards the upload target; upload shows upload_M and
     * animates to 100; the last stage shows download_M, fades out the circle and restores the idle
     * screen.
     */
    Runnable sequenceProcess = new Runnable() {
        @Override
        public void run() {
            Log.i("DEBUG ", "run process");
            try {
                // While the stage animation is still running, progress is below process and the
                // tick does nothing.
                if (circleProgress.getProgress() == process) {

                    //ping complete
                    if (sequence == 0) {
                        sequence++;
                        result_ping.setText(pingfind + "ms");
                        stopBlinkObject(ping);
                        setImageDynamic(R.drawable.upload);
                        blinkObject(upload);

                        // The upload target comes from UtilClass.getProcess with the current
                        // progress and 70, and the animation starts from the current progress so
                        // the circle does not jump back.
                        process = UtilClass.getProcess(circleProgress.getProgress(), 70);
                        animationSequence(process, UtilClass.getRandomNumber(), circleProgress.getProgress());


                        //upload complete
                    } else if (sequence == 1) {
                        sequence++;
                        result_upload.setText(loadApplication.upload_M);
                        stopBlinkObject(upload);
                        setImageDynamic(R.drawable.download);
                        blinkObject(download);

                        // 100 fills the circle for the download stage, the last one.
                        process = 100;
                        animationSequence(process, UtilClass.getRandomNumber(), circleProgress.getProgress());

                        //download complete
                    } else {
                        sequence++;
                        result_download.setText(loadApplication.download_M);
                        stopBlinkObject(download);
                        stopBlinkObject(image_dynamic);
                        image_dynamic.setVisibility(View.INVISIBLE);
                        circleProgress.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                circleProgress.setVisibility(View.INVISIBLE);
                                circleProgress.setAlpha(1);
                                start.setVisibility(View.VISIBLE);
                                rating.setVisibility(View.VISIBLE);
                                mWaveLoadingView.setVisibility(View.VISIBLE);
                                mWaveLoadingView.startAnimation();
                                // Restarts the idle status poll, and removing the pending tick
                                // ends this loop; the tick that started the fade has already
                                // reposted itself.
                                mStatusChecker.run();
                                mHandler.removeCallbacks(sequenceProcess);
                                sequence = 0;
                                isCheck = false;
                                ToastHelper.newInstance(getContext()).show(R.string.Rating);
                            }
                        });
                    }
                }
            } finally {
                // Reposting in finally keeps the loop alive even if a step throws, until
                // removeCallbacks stops it.
                mHandler.postDelayed(sequenceProcess, mInterval);
            }
        }
    };
    /**
     * Refreshes the connection state and the connection type once per mInterval while no test
     * runs.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                checkConnection();
                checkType();


            } finally {
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };

    /**
     * With a connected active network it shows the buttons and sets the wave titles: the bottom
     * one reads "Speed" and the estimate from getConnectionSpeed, and the centre one shows the
     * network's extra info without surrounding quotes. With none it puts back the placeholders and
     * hides the buttons.
     */
    public void checkConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (isConnected) {
            start.setVisibility(View.VISIBLE);
            rating.setVisibility(View.VISIBLE);
            mWaveLoadingView.setBottomTitle("Speed\n"+getConnectionSpeed(activeNetwork.getType(), activeNetwork.getSubtype()));
            mWaveLoadingView.setCenterTitle(stripLeadingAndTrailingQuotes(activeNetwork.getExtraInfo()));


        } else {
            type.setImageResource(R.drawable.not_found);
            type_name.setText(R.string.none);
            // Clears the figures of the last test, so stale results are not shown while offline.
            result_ping.setText("-- --");
            result_upload.setText("-- --");
            result_download.setText("-- --");
            mWaveLoadingView.setCenterTitle(getResources().getString(R.string.not_connection));
            mWaveLoadingView.setBottomTitle("");
            start.setVisibility(View.INVISIBLE);
            rating.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wi-Fi is checked first, so it wins when both Wi-Fi and mobile report connected.
     * type_connection is the type that saveData stores with each test.
     */
    public void checkType() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWiFi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        if (isWiFi) {
            type.setImageResource(R.drawable.i_wifi);
            type_name.setText(R.string.type_wifi);
            type_connection = UtilClass.TYPE_WIFI;
        } else {

            // If neither Wi-Fi nor mobile is connected, type_connection keeps its earlier value,
            // which is null before the first match.
            // A device without a mobile radio has no mobile NetworkInfo.
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isMobile = mobile != null && mobile.isConnected();
            if (isMobile) {
                type_connection = UtilClass.TYPE_MOBILE;
                type.setImageResource(R.drawable.i_mobile);
                type_name.setText(R.string.type_mobile);
            }
        }
    }

    /**
     * Removes at most one quote at each end, so a name wrapped in double quotes loses just those
     * two characters. A network without extra info (null) gives the empty string.
     */
    public String stripLeadingAndTrailingQuotes(String str) {
        if (str == null) {
            return "";
        }
        if (str.startsWith("\"")) {
            str = str.substring(1, str.length());
        }
        if (str.endsWith("\"")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }


    /**
     * For Wi-Fi it returns the link speed reported by WifiInfo followed by " Mbps". For mobile it
     * picks a random value in a fixed range for each subtype, so the figure is an estimate, not a
     * measurement. Any other type, or an unlisted subtype, gives the empty string.
     */
    public String getConnectionSpeed(int type, int subType) {
        String resu = "";
        String v = "";
        Random ra = new Random();
        int v_int;
        if (type == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // A null WifiInfo leaves v empty, so the result is just " Mbps".
            if (info != null) {
                v = String.valueOf(info.getLinkSpeed());
            }

            resu = v + " Mbps";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    v_int = ra.nextInt(1) + 100;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    // nextInt(50) gives 0 to 49, so EDGE shows 50 to 99, such as "73kbps".
                    v_int = ra.nextInt(50) + 50;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    v_int = ra.nextInt(300) + 400;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    v_int = ra.nextInt(50) + 14;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    v_int = ra.nextInt(600) + 400;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    v_int = ra.nextInt(800) + 600;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    v_int = ra.nextInt(50) + 50;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    // HSDPA gives 2 to 13, such as "8Mbps".
                    v_int = ra.nextInt(12) + 2;
                    v = String.valueOf(v_int);
                    resu = v + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    v_int = ra.nextInt(22) + 1;
                    v = String.valueOf(v_int);
                    resu = v + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    v_int = ra.nextInt(1000) + 700;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    v_int = ra.nextInt(1) + 25;
                    v = String.valueOf(v_int);
                    resu = v + "kbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    v_int = ra.nextInt(1) + 5;
                    v = String.valueOf(v_int);
                    resu = v + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    v_int = ra.nextInt(1) + 10;
                    v = String.valueOf(v_int);
                    resu = v + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    v_int = ra.nextInt(1) + 1;
                    v = String.valueOf(v_int);
                    resu = v + "Mbps";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    v_int = ra.nextInt(10) + 10;
                    v = String.valueOf(v_int);
                    resu = v + "Mbps";
                    break;
            }
        }
        return resu;
    }

    /**
     * Builds a short local time stamp such as "Mar 5 -14:07" for 5 March at 14:07; the hour is not
     * padded, so 9:05 gives "9:05".
     */
    public String getDateTime() {
        String result = "";
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Calendar.MONTH is zero-based, getMonth expects 1..12
        result += getMonth(month + 1) + " " + day + " -" + hour + ":" + getMinute(minute);
        return result;
    }

    /**
     * The type may be null if checkType has not yet matched Wi-Fi or mobile.
     */
    public void saveData(String type, String date, String ping, String upload, String download) {
        // Values are stored as the strings given; ping carries no unit, the speeds do.
        db.addHistory(new History(type, date, ping, upload, download));
    }

    /**
     * Pads single digits to two places: 7 gives "07", and 42 stays "42".
     */
    public String getMinute(int minute) {
        if (minute < 10) {
            return "0" + minute;
        }
        return String.valueOf(minute);
    }

    /**
     * Maps 1 to 12 onto short month names for getDateTime.
     */
    public String getMonth(int month) {
        String value = "";
        switch (month) {
            case 1:
                value = "Jan";
                break;

            case 2:
                value = "Feb";
                break;
            case 3:
                value = "Mar";
                break;
            case 4:
                value = "Apr";
                break;
            case 5:
                value = "May";
                break;
            case 6:
                value = "Jun";
                break;
            case 7:
                value = "Jul";
                break;
            case 8:
                value = "Aug";
                break;
            case 9:
                value = "Sept";
                break;
            case 10:
                value = "Oct";
                break;
            case 11:
                value = "Nov";
                break;
            case 12:
                value = "Dec";
                break;
            default:
                value = "Sept";
                break;
        }
        return value;
    }

    /**
     * Runs a single ping through the shell and gathers its output. It then cuts the text from
     * "time" to "ms" and stores the number between "=" and "ms" in pingfind. style is 0 when the
     * active network reports CONNECTED and 1 when it does not but Wi-Fi is enabled.
     */
    public void getPing() {
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        WifiManager wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int style = 0;
        if (activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
            style = 0;
        } else if(wifi.isWifiEnabled()) {
            style = 1;
        }
        // str starts as "0", and each output line is appended with no separator, so the output
        // becomes one string.
        String str = "0";
        try {
            // "-c 1" sends one echo request. The host comes from the system property
            // "freewifi.ping.host" when that is set.
            Process process = Runtime.getRuntime().exec("ping -c 1 " + System.getProperty("freewifi.ping.host", "203.0.113.27"));
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                str = str + line;
            }
            reader.close();
            process.destroy();
            if (style == 1) {
                // For output containing "time=12.3 ms", this cut leaves "time=12.3 ms". If "time"
                // or "ms" is absent, substring throws, the catch drops the exception, and str
                // keeps the full output.
                str = str.substring(str.indexOf("time"), str.indexOf("ms") + 2);
                if ((str.substring(0, 4).equals("time"))) {
                    String val = str.substring(5);
                    val = val.split("")[0];
                    // throws if the value is not a number
                    Float.valueOf(val);
                } else {
                    str = "";
                }
            } else if (style == 0) {
                str = str.substring(str.indexOf("time"), str.indexOf("ms") + 2);
            }
        } catch (Exception e) {
        }
        // Cleared first, so a failed parse leaves it empty instead of keeping the previous test's
        // value.
        pingfind = "";
        try {
            // Takes what lies between "=" and "ms", so "time=12.3 ms" gives "12.3 " with a
            // trailing space. On failure pingfind stays empty.
            pingfind = str.substring(str.indexOf("=") + 1, str.indexOf("ms"));
        } catch (Exception e) {

        }
    }

    //get speed download
    public String getSpeedDownload() {

        String result = "";
        long startTime, endTime;

        String url = System.getProperty("freewifi.download.url", "http://www.google.com");
        // The start time is taken before the client is made, so connection setup counts towards
        // the time.
        startTime = System.currentTimeMillis();

        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(url);

            BufferedReader streamReader = new BufferedReader(new InputStreamReader(client.execute(getRequest).getEntity().getContent()));
            String inputLine;
            while ((inputLine = streamReader.readLine()) != null) {
                result += inputLine;
            }
            // endTime is taken before closing, so closing and shutdown are not timed.
            endTime = System.currentTimeMillis();
            streamReader.close();
            client.getConnectionManager().shutdown();


        } catch (Exception e) {
            // An empty result makes bytes 0, so a failed request gives "0".
            result = "";
            endTime = System.currentTimeMillis();
        }


        // Stays "0" when the request fails, the body is empty or no time elapsed, and
        // speedDownload then keeps its earlier value. At or below 1024 the full double is shown,
        // such as "160.0 Kbps".
        String speed = "0";
        // readLine drops line breaks, so this is the number of characters without them, and it is
        // used as the byte count.
        long bytes = result.length();

        long timeTaken = endTime - startTime;
        if (bytes > 0) {
            float time = timeTaken;
            if (time != 0) {
                // Rate in kilobits per second, 8 bits a character over the milliseconds taken;
                // for example, 20000 characters in 1000 ms gives 160.0.
                double speedd = bytes * 8 / time;
                speedDownload = speedd;
                speed = "" + speedd + " Kbps";
                // Above 1024 the value is divided by 1024 and cut to one decimal: a rate of 20000
                // gives 19.53125 and "19.5 Mbps". Anything above 64 after dividing is pinned to "64.0
                // Mbps", and speedDownload to 65536.
                if (!(speedd <= 1024)) {
                    String mb = "" + speedd / 1024;
                    // With a rate of 70000, speedd / 1024 is about 68.4, above 64, so "64.00" is
                    // shown as "64.0 Mbps".
                    if ((speedd / 1024) > 64) {
                        mb = "64.00";
                        speedDownload = 64 * 1024;
                    }
                    speed = mb.substring(0, mb.indexOf(".") + 2) + " Mbps";
                }
            }
        }

        return speed;
    }

    //get upload speed
    public String getSpeedUpload() {

        String UL_Server_URL = System.getProperty("freewifi.upload.url", "http://google.app.engine.address.com");

        HttpPost httpost = new HttpPost(UL_Server_URL);
        HttpClient httpclient = new DefaultHttpClient();

        double upLoadStartTime;

        String abc = "abcdefghijklmnopqrstuvwxyz1234567890";
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        // The 1024 characters are drawn from lowercase letters and digits, so URL encoding leaves
        // them unchanged.
        for (int y = 0; y < 1024; y++) {
            sb.append(abc.charAt(random.nextInt(abc.length())));
        }
        // TrafficStats counts traffic for the whole device, so any other traffic during the post
        // is included in the figure.
        long tmpulBytes = TrafficStats.getTotalTxBytes();
        long tmpRxBytes = TrafficStats.getTotalRxBytes();
        // The clock starts after the payload is built but before it is encoded and sent.
        upLoadStartTime = System.currentTimeMillis();

        String guestbookName = "default";
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("content", sb.toString()));
        nameValuePairs.add(new BasicNameValuePair("guestbookName", guestbookName));
        try {
            httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            httpclient.execute(httpost);
        } catch (Exception e) {
            // No upload took place, so there is no figure, as a failed download gives "0".
            return "0";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        // Adds the bytes sent and received, so the response to the post counts as well.
        long upchange = TrafficStats.getTotalTxBytes() - tmpulBytes + TrafficStats.getTotalRxBytes() - tmpRxBytes;

        // Kilobits per second over the post, like speedDownload; for example, 3000 bytes in 1500 ms
        // gives 16.0.
        double uploadSpeed = upchange * 8 / (System.currentTimeMillis() - upLoadStartTime);
        // If the rate exceeds the download figure it becomes half of that figure: 500 against a
        // speedDownload of 300 gives 150. A rate of 0 becomes a fifth of it, so 160 gives 32.0.
        if (uploadSpeed > speedDownload){
            uploadSpeed = speedDownload / 2;
        }
        if (uploadSpeed ==0){
            uploadSpeed = speedDownload / 5;
        }
        String up = String.valueOf(uploadSpeed) ;
        // Cut to one decimal: 16.0 gives "16.0 Kbps"; above 1024 it is divided, so 2048.5 gives
        // "2.0 Mbps".
        up = up.substring(0, up.indexOf(".") + 2) + " Kbps";
        if (!(uploadSpeed <= 1024)) {
            double mb = uploadSpeed / 1024;
            up = "" + mb;
            up = up.substring(0, up.indexOf(".") + 2) + " Mbps";
        }
        return up;
    }

    /**
     * True when an active network exists and reports connected; used to gate the start and rating
     * buttons.
     */
    public boolean checkConnection_Net() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        if (isConnected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens the URI with a VIEW intent. An ActivityNotFoundException from the first attempt does
     * not reach the caller.
     */
    public void launchMarket(Context context, String uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("DEBUG ", "pause home");
        if (mAdView1 != null && mAdView != null)
        if (adRequest != null & adRequest1 != null) {
            mAdView.loadAd(adRequest);
            mAdView1.loadAd(adRequest1);
        }
        // Stops both polling loops while paused; onResume starts the one that was running.
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
            mHandler.removeCallbacks(sequenceProcess);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView1 != null && mAdView != null)
            if (adRequest != null & adRequest1 != null) {
                mAdView.loadAd(adRequest);
                mAdView1.loadAd(adRequest1);
            }
        // Outside a test the status poll runs again. Mid-test the result sequence runs again once
        // it has begun (image_dynamic shows); before that, the finished measurements start it.
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
            mHandler.removeCallbacks(sequenceProcess);
            // A null loadApplication means no test has started in this instance, so the idle poll
            // is the loop to resume.
            if (loadApplication == null || !isCheck) {
                mStatusChecker.run();
            } else if (image_dynamic.getVisibility() == View.VISIBLE) {
                sequenceProcess.run();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing both runnables keeps pending posts from touching this fragment's views after it
        // is destroyed.
        if (mHandler != null) {
            Log.i("DEBUG ", "destroy home");
            mHandler.removeCallbacks(mStatusChecker);
            mHandler.removeCallbacks(sequenceProcess);
        }
    }
}
