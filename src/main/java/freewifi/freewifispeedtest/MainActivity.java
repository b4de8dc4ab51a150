/*
 * Swaps one fragment at a time into R.id.container. onCreate loads the layout and adds a new
 * HomeFragment only on a first start. It then wires the three tab buttons to one shared listener,
 * which builds a new fragment for the tapped tab and replaces whatever is shown.
 */
package freewifi.freewifispeedtest;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import freewifi.freewifispeedtest.fragment.HistoryFragment;
import freewifi.freewifispeedtest.fragment.HomeFragment;
import freewifi.freewifispeedtest.fragment.SettingFragment;

/**
 * Hosts the three screens in one container and opens on the home screen; the buttons above it
 * switch between them.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the shown fragment itself, so replacing it
        // here would always jump back to home.
        if (savedInstanceState == null) {
            show(HomeFragment.newInstance());
        }
        findViewById(R.id.tab_home).setOnClickListener(tab_click);
        findViewById(R.id.tab_history).setOnClickListener(tab_click);
        findViewById(R.id.tab_details).setOnClickListener(tab_click);
    }

    private View.OnClickListener tab_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab_history:
                    show(HistoryFragment.newInstance());
                    break;
                case R.id.tab_details:
                    show(SettingFragment.newInstance());
                    break;
                // Any id other than history or details, tab_home included, lands here and shows
                // home.
                default:
                    show(HomeFragment.newInstance());
                    break;
            }
        }
    };

    private void show(Fragment fragment) {
        // Every tap builds a new instance, so a screen's state is not kept between tabs. commit
        // only schedules the change on the main thread, which is why the tests idle the main
        // looper before looking at the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
