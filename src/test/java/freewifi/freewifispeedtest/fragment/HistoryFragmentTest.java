/*
 * Seeds saved results straight into MySQLiteHelper, opens the History tab through MainActivity,
 * and checks the table rows, the delete button's visibility and the confirm dialog. Each test
 * starts with resetApp and Wi-Fi so no helper or rows carry over from an earlier test. Rows are
 * added before openHistory, which starts a new activity.
 */
package freewifi.freewifispeedtest.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import freewifi.freewifispeedtest.MainActivity;
import freewifi.freewifispeedtest.Model.History;
import freewifi.freewifispeedtest.NetworkState;
import freewifi.freewifispeedtest.R;
import freewifi.freewifispeedtest.Util.MySQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private MySQLiteHelper db;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        NetworkState.resetApp();
        NetworkState.wifi();
        // Rows added through this helper are the ones the fragment is expected to list.
        db = MySQLiteHelper.newInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void listsSavedResultsNewestFirst() {
        // The ping carries a trailing space, the form the home screen saves, and the row must show
        // it unchanged.
        db.addHistory(new History("wifi", "Mar 7 -14:05", "12.3 ", "1.9", "19.5"));
        db.addHistory(new History("mobile", "Mar 8 -09:30", "40.1 ", "512.0", "2.5"));
        openHistory();

        TableLayout table = activity.findViewById(R.id.table);
        assertEquals(2, table.getChildCount());
        // The second insert must come out as row 0.
        assertRow((TableRow) table.getChildAt(0), R.drawable.i_mobile, "Mar 8 -09:30", "40.1 ", "512.0", "2.5");
        assertRow((TableRow) table.getChildAt(1), R.drawable.i_wifi, "Mar 7 -14:05", "12.3 ", "1.9", "19.5");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void withNoResultsTheDeleteButtonIsHidden() {
        openHistory();
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.table)).getChildCount());
        // An empty history gives an empty table and an INVISIBLE, not GONE, delete button.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void deleteAsksThenCancelKeepsAndOkClearsEverything() {
        db.addHistory(new History("wifi", "Mar 7 -14:05", "12.3 ", "1.9", "19.5"));
        db.addHistory(new History("wifi", "Mar 7 -14:06", "11.0 ", "2.0", "20.1"));
        openHistory();
        TableLayout table = activity.findViewById(R.id.table);

        AlertDialog dialog = confirm();
        assertEquals(activity.getString(R.string.Confirm), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.Delete_data), shadowOf(dialog).getMessage().toString());
        // Cancel must leave both the table and the stored rows as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, table.getChildCount());
        assertEquals(2, db.getAllHistories().size());

        // A second press opens a new dialog. OK clears the database and the table together and
        // hides the button again.
        confirm().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, table.getChildCount());
        assertTrue(db.getAllHistories().isEmpty());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.delete).getVisibility());
    }

    /**
     * Clicks delete, idles so the dialog is shown, and returns the latest dialog Robolectric
     * recorded.
     */
    private AlertDialog confirm() {
        activity.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void openHistory() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.tab_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Row children are read by position: child 0 is a RelativeLayout whose first child is the type
     * icon, followed by the date, ping, upload and download TextViews. The icon is compared by the
     * drawable resource it was created from.
     */
    private static void assertRow(TableRow row, int icon, String date, String ping, String upload, String download) {
        ImageView type = (ImageView) ((RelativeLayout) row.getChildAt(0)).getChildAt(0);
        assertEquals(icon, shadowOf(type.getDrawable()).getCreatedFromResId());
        assertEquals(date, ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(ping, ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(upload, ((TextView) row.getChildAt(3)).getText().toString());
        assertEquals(download, ((TextView) row.getChildAt(4)).getText().toString());
    }
}
