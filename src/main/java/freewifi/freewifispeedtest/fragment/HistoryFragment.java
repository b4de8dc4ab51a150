/*
 * Shows saved speed-test results as a table and lets the user clear them. onCreateView inflates
 * the layout, takes the shared database helper and calls addData, which builds one TableRow per
 * stored History, newest first, with a network icon and four text cells. The delete button opens a
 * confirmation dialog; confirming empties the database table and calls addData again, whose empty
 * branch hides the button and clears the on-screen rows. The database helper must be set in
 * onCreateView before addData or deleteData run.
 */
package freewifi.freewifispeedtest.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import freewifi.freewifispeedtest.Model.History;
import freewifi.freewifispeedtest.R;
import freewifi.freewifispeedtest.Util.MySQLiteHelper;
import freewifi.freewifispeedtest.Util.UtilClass;

import java.util.List;

public class HistoryFragment extends Fragment {

    /**
     * Last list read from the database by addData, replaced on each call.
     */
    List<History> histories;
    private View view;
    private TableLayout tableLayout;
    /**
     * These view fields are reused for each row built in addData; after the loop they refer to the
     * cells of the last row added.
     */
    private TableRow tableRow;
    private RelativeLayout relativeLayout;
    private ImageView type;
    private TextView date;
    private TextView ping;
    private TextView upload;
    private TextView download;
    MySQLiteHelper db;
    Button button;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("DEBUG ", "fragment history create view");
        // A fresh layout is inflated each time the view is created, so addData adds to a newly
        // inflated table rather than to rows built by an earlier view.
        view = inflater.inflate(R.layout.fragment_history, container, false);

        tableLayout = (TableLayout) view.findViewById(R.id.table);
        db = MySQLiteHelper.newInstance(getContext());
        button = (Button) view.findViewById(R.id.delete);

        addData();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteData();
            }
        });
        return view;
    }


    public void addData() {
        histories = db.getAllHistories();
        // With rows present the table is only appended to, not cleared first; with none, the
        // button is hidden and every child of the table is removed.
        if (histories.size() > 0) {
            button.setVisibility(View.VISIBLE);
            // newest entries first
            for (int i = histories.size() - 1; i >= 0; i--) {
                // Each row gets a border drawable and padding of 5, 10, 5 and 5 px (left, top,
                // right, bottom).
                tableRow = new TableRow(getContext());
                TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                tableRow.setLayoutParams(layoutParams);
                tableRow.setBackgroundResource(R.drawable.row_border);
                tableRow.setPadding(5, 10, 5, 5);

                relativeLayout = new RelativeLayout(getContext());
                type = new ImageView(getContext());
                // Any type other than the Wi-Fi label, including the mobile label, gets the mobile
                // icon.
                if (histories.get(i).getType().equals(UtilClass.TYPE_WIFI)) {
                    type.setImageResource(R.drawable.i_wifi);
                } else {
                    type.setImageResource(R.drawable.i_mobile);
                }

                // Width 0 with a weight makes the row share its width by weight: 0.5, 1.35, 0.85,
                // 1.15 and 1.15 sum to 5, so the cells get 10%, 27%, 17%, 23% and 23% of the row.
                TableRow.LayoutParams params1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f);
                relativeLayout.setLayoutParams(params1);
                // Fixed 100x100 px icon centred in its cell.
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(100, 100);
                layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                type.setLayoutParams(layoutParam);
                type.setScaleType(ImageView.ScaleType.FIT_XY);
                relativeLayout.addView(type);
                tableRow.addView(relativeLayout);

                date = new TextView(getContext());
                date.setText(histories.get(i).getDate());
                date.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                date.setTextSize(13);
                date.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                date.setTextColor(Color.parseColor("#00e0ff"));

                // Text cells get a fixed height of 100 px, the same as the icon.
                TableRow.LayoutParams params2 = new TableRow.LayoutParams(0, 100, 1.35f);
                date.setLayoutParams(params2);
                tableRow.addView(date);

                ping = new TextView(getContext());
                ping.setText(histories.get(i).getPing());
                ping.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                ping.setTextColor(Color.parseColor("#00e0ff"));
                ping.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ping.setTextSize(13);
                TableRow.LayoutParams params3 = new TableRow.LayoutParams(0, 100, 0.85f);
                ping.setLayoutParams(params3);
                tableRow.addView(ping);

                upload = new TextView(getContext());
                upload.setText(histories.get(i).getUpload());
                upload.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                upload.setTextColor(Color.parseColor("#00e0ff"));
                upload.setTextSize(13);
                upload.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                TableRow.LayoutParams params4 = new TableRow.LayoutParams(0, 100, 1.15f);
                upload.setLayoutParams(params4);
                tableRow.addView(upload);

                download = new TextView(getContext());
                download.setText(histories.get(i).getDownload());
                download.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                download.setTextColor(Color.parseColor("#00e0ff"));
                download.setTextSize(13);
                download.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                TableRow.LayoutParams params5 = new TableRow.LayoutParams(0, 100, 1.15f);
                download.setLayoutParams(params5);
                tableRow.addView(download);

                tableLayout.addView(tableRow);
            }
        } else {
            button.setVisibility(View.INVISIBLE);
            tableLayout.removeAllViews();
        }

    }

    public void deleteData() {
        // The dialog uses the app's dialog style and can be cancelled, which deletes nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.DialogeTheme)
                .setTitle(getActivity().getString(R.string.Confirm))
                .setMessage(getActivity().getString(R.string.Delete_data))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Rows are deleted first so the following addData reads an empty list and
                        // takes the branch that hides the button and clears the table.
                        db.deleteHistory();
                        addData();

                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel needs no action; the dialog closes on its own.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }
}
